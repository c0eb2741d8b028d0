/*
 * Exposes the comparisons that one AND group joins together.
 */
package net.sollatro.define.parser;

import java.util.Collection;

public interface AndConjunction {

    Collection<Comparison> getComparisons();
}
