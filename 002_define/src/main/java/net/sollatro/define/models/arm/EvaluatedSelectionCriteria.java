/*
 * Holds a list of evaluated selection criteria together with a validity flag supplied by the
 * caller. The list reference is stored and returned as given, so changes made to it elsewhere show
 * through.
 */
package net.sollatro.define.models.arm;

import java.util.List;

public class EvaluatedSelectionCriteria {
        private final List<EvaluatedSelectionCriterion> selectionCriterionList;
        private final boolean isValid;

        public EvaluatedSelectionCriteria(List<EvaluatedSelectionCriterion> criterionList, boolean isValid) {
            this.selectionCriterionList = criterionList;
            this.isValid = isValid;
        }

        public List<EvaluatedSelectionCriterion> getSelectionCriterionList() {
            return selectionCriterionList;
        }

        public boolean getIsValid() {
            return this.isValid;
        }
}
