/*
 * Checks the where-clause and selection-criteria evaluators, which return a result with a validity
 * flag and the parsed parts instead of throwing on bad text.
 */
package net.sollatro.define.evaluator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.sollatro.define.evaluator.arm.SelectionCriteriaEvaluator;
import net.sollatro.define.models.EvaluatedRangeCheck;
import net.sollatro.define.models.EvaluatedWhereClause;
import net.sollatro.define.models.arm.EvaluatedSelectionCriteria;

import org.junit.jupiter.api.Test;

class EvaluatorTest {

    @Test
    void evaluatesWhereClauses() {
        // Two comparisons joined by AND become two range checks in order, and IN splits its list
        // into values.
        EvaluatedWhereClause clause = new WhereClauseEvaluator().parse("QNAM EQ AESOSP AND QVAL IN (A, B)");

        assertTrue(clause.getIsValid());
        EvaluatedRangeCheck first = clause.getRangeChecks().get(0);
        assertEquals("QNAM", first.getVariable());
        assertEquals("EQ", first.getComparator());
        assertEquals(List.of("AESOSP"), first.getValues());
        assertEquals(List.of("A", "B"), clause.getRangeChecks().get(1).getValues());

        // A comparator without a value is invalid.
        assertFalse(new WhereClauseEvaluator().parse("QNAM EQ").getIsValid());
        // IS NULL is rejected unless the options turn null checks on.
        assertFalse(new WhereClauseEvaluator().parse("QNAM IS NULL").getIsValid());
        assertTrue(new WhereClauseEvaluator().parse("QNAM IS NULL", new WhereClauseEvaluatorOptions()
                .setNullChecksAllowed(true)).getIsValid());
    }

    @Test
    void evaluatesSelectionCriteria() {
        // Each dataset name with its bracketed clause becomes one criterion, in text order.
        EvaluatedSelectionCriteria criteria = new SelectionCriteriaEvaluator().parse("ADSL[SAFFL EQ Y] ADAE[AESER EQ Y]");

        assertTrue(criteria.getIsValid());
        assertEquals("ADAE", criteria.getSelectionCriterionList().get(1).getDataset());
        assertEquals("AESER", criteria.getSelectionCriterionList().get(1).getWhereClause().getRangeChecks().get(0).getVariable());

        // The = symbol makes these criteria invalid.
        assertFalse(new SelectionCriteriaEvaluator().parse("ADSL[SAFFL = Y]").getIsValid());
        // Empty text is invalid rather than an empty valid result.
        assertFalse(new SelectionCriteriaEvaluator().parse("").getIsValid());
    }
}
