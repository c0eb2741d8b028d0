/*
 * A read-only view over the define metadata, the default standard and terminology, the define
 * terminology, and the standards and terminologies keyed by OID, with presence checks and lookups
 * for each.
 */
package net.sollatro.define.validator.resources;

import java.util.Collection;

import net.sollatro.define.models.DefineMetadata;

public interface StandardLookup {

    DefineMetadata getDefineMetadata();

    Standard getDefaultStandard();

    Terminology getDefaultTerminology();

    Terminology getDefineTerminology();

    boolean hasStandard(String standardOid);

    Standard getStandard(String standardOid);

    Collection<Standard> getStandards();

    boolean hasTerminology(String terminologyOid);

    Terminology getTerminology(String terminologyOid);

    Collection<Terminology> getTerminologies();
}
