/*
 * One identifier tested by a comparator against a collection of values.
 */
package net.sollatro.define.parser;

import java.util.Collection;

public interface Comparison {

    String getIdentifier();

    Comparator getComparator();

    Collection<String> getValues();
}
