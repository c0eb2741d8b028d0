package net.sollatro.define.parser;

import java.util.Collection;

/**
 * Alternatives, any one of which may hold. Each is an AND of comparisons.
 */
public interface OrConjunction {

    Collection<AndConjunction> getConjunctions();
}
