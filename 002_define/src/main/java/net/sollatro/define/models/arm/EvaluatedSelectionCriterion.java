/*
 * Immutable pairing of a dataset name with its evaluated where clause; both values are stored as
 * passed, with no null or blank checks.
 */
package net.sollatro.define.models.arm;

import net.sollatro.define.models.EvaluatedWhereClause;

public class EvaluatedSelectionCriterion {
    private final String dataset;
    private final EvaluatedWhereClause whereClause;

    public EvaluatedSelectionCriterion(String dataset, EvaluatedWhereClause whereClause) {
        this.dataset = dataset;
        this.whereClause = whereClause;
    }

    public String getDataset() {
        return dataset;
    }

    public EvaluatedWhereClause getWhereClause() {
        return whereClause;
    }
}
