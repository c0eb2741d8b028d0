/*
 * Fixed set of five standard kinds, one of them for non-CDISC standards.
 */
package net.sollatro.define.models;

public enum StandardType {
    SDTM, ADAM, SEND, BIMO, NonCDISC
}
