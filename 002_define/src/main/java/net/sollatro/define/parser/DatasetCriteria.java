/*
 * Names one dataset and the comparisons parsed for it.
 */
package net.sollatro.define.parser;

import java.util.Collection;

public interface DatasetCriteria {

    String getDataset();

    Collection<Comparison> getComparisons();
}
