package net.sollatro.define.evaluator.arm;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.sollatro.define.evaluator.WhereClauseEvaluator;
import net.sollatro.define.models.EvaluatedWhereClause;
import net.sollatro.define.models.arm.EvaluatedSelectionCriteria;
import net.sollatro.define.models.arm.EvaluatedSelectionCriterion;
import net.sollatro.define.parser.AnalysisCriteriaParser;
import net.sollatro.define.parser.AnalysisCriteriaParserOptions;
import net.sollatro.define.parser.DatasetCriteria;
import net.sollatro.define.parser.SyntaxException;

/**
 * Provides an entrypoint to parse a selection criteria, returning it as an instance of
 * {@link EvaluatedSelectionCriteria}
 */
public class SelectionCriteriaEvaluator {

	public SelectionCriteriaEvaluator() {
		// default ctor
	}

	/**
	 * Parse out the provided selection criteria
	 *
	 * @param selectionCriteriaText The selection criteria to parse
	 * @return An {@link EvaluatedSelectionCriteria evaluated set of selection criteria}
	 * representing the provided selection criteria
	 */
	public EvaluatedSelectionCriteria parse(final String selectionCriteriaText) {
		try {
			// Operator symbols are rejected, so comparisons must use word operators.
			AnalysisCriteriaParser parser = new AnalysisCriteriaParser(AnalysisCriteriaParserOptions.builder()
				.setAllowOperatorSymbols(false)
				.build());

			final Collection<DatasetCriteria> criteria = parser.parse(selectionCriteriaText);

			final List<EvaluatedSelectionCriterion> evaluatedCriteria = criteria
				.stream()
				.map(SelectionCriteriaEvaluator::getEvaluatedSelectionCriterion)
				.collect(Collectors.toList());

			// An empty parse result is reported as invalid rather than as an empty valid set.
			if (evaluatedCriteria.isEmpty()) {
				return new EvaluatedSelectionCriteria(Collections.emptyList(), false);
			}

			return new EvaluatedSelectionCriteria(evaluatedCriteria, true);
		} catch (SyntaxException exception) {
			return new EvaluatedSelectionCriteria(Collections.emptyList(), false);
		}
	}

	private static EvaluatedSelectionCriterion getEvaluatedSelectionCriterion(final DatasetCriteria criteria) {
		final String dataset = criteria.getDataset();
		// Each dataset's comparisons are wrapped as a where clause that is always marked valid.
		final EvaluatedWhereClause whereClause = WhereClauseEvaluator.getEvaluatedWhereClause(criteria
			.getComparisons());

		return new EvaluatedSelectionCriterion(dataset, whereClause);
	}
}
