package net.sollatro.define.evaluator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.sollatro.define.models.EvaluatedRangeCheck;
import net.sollatro.define.models.EvaluatedWhereClause;
import net.sollatro.define.parser.AndConjunction;
import net.sollatro.define.parser.Comparison;
import net.sollatro.define.parser.OrConjunction;
import net.sollatro.define.parser.SyntaxException;
import net.sollatro.define.parser.WhereClauseParser;
import net.sollatro.define.parser.WhereClauseParserOptions;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Provides an entrypoint to parse a generic where clause, returning it as an instance of
 * {@link EvaluatedWhereClause}
 */
public class WhereClauseEvaluator {
	public WhereClauseEvaluator() {
		// default ctor
	}

	/**
	 * Parse out the provided where clause with the default options
	 *
	 * @param whereClauseText The where clause to parse
	 * @return  The evaluated representation of the where clause, with an isValid flag
	 * indicating whether the where clause was able to be parsed
	 */
	public EvaluatedWhereClause parse(final String whereClauseText) {
		// A null options argument makes the overload below fall back to default options.
		return parse(whereClauseText, null);
	}

	/**
	 * Parse out the provided where clause with the provided options
	 *
	 * @param whereClauseText The where clause to parse
	 * @param options A set of parsing options, if null, the default options will be used
	 * @return The evaluated representation of the where clause, with an isValid flag
	 * indicating whether the where clause was able to be parsed
	 */
	public EvaluatedWhereClause parse(final String whereClauseText, WhereClauseEvaluatorOptions options) {
		if (options == null) {
			// Defaults leave both null checks and complex names disallowed, since boolean fields
			// start false.
			options = new WhereClauseEvaluatorOptions();
		}

		try {
			final List<EvaluatedRangeCheck> checks = parseImpl(whereClauseText, options);
			// A clause that parses but yields no comparisons is still reported as invalid.
			final boolean isValid = CollectionUtils.isNotEmpty(checks);
			return new EvaluatedWhereClause(checks, isValid);
		} catch (final RangeCheckParseException | SyntaxException ignored) {
			return new EvaluatedWhereClause(Collections.emptyList(), false);
		}
	}

	private List<EvaluatedRangeCheck> parseImpl(final String whereClause, final WhereClauseEvaluatorOptions options) throws RangeCheckParseException, SyntaxException {
		// The parser is restricted to plain AND-joined comparisons: no brackets, WHERE keyword,
		// OR, or symbolic operators and conjunctions.
		final WhereClauseParser parser = new WhereClauseParser(WhereClauseParserOptions.builder()
			.setBracketsAllowed(false)
			.setWhereAllowed(false)
			.setOrAllowed(false)
			.setOperatorSymbolsAllowed(false)
			.setConjunctionSymbolsAllowed(false)
			.setNullChecksAllowed(options.isNullChecksAllowed())
			.setComplexNamesAllowed(options.isComplexNamesAllowed())
			.build());

		final List<EvaluatedRangeCheck> rangeChecks = new ArrayList<>();

		final OrConjunction result = parser.parse(whereClause);
		// With OR disallowed, the result should hold a single AND group, but every group is
		// flattened into one list in order.
		for (AndConjunction conjunction : result.getConjunctions()) {
			for (Comparison comparison : conjunction.getComparisons()) {
				final EvaluatedRangeCheck rangeCheck = getEvaluatedRangeCheck(comparison);
				rangeChecks.add(rangeCheck);
			}
		}

		return rangeChecks;
	}

	/**
	 * Wrap the provided collection of {@link Comparison parsed comparisons} in an instance of
	 * {@link EvaluatedWhereClause}, marked as valid
	 *
	 * @param comparisons The set of parsed comparisons to evaluate
	 * @return An evaluated representation of the collection of comparisons
	 */
	public static EvaluatedWhereClause getEvaluatedWhereClause(final Collection<Comparison> comparisons) {
		// Always marked valid, even when the collection is empty; callers must check emptiness
		// themselves if it matters.
		final List<EvaluatedRangeCheck> checks = comparisons
			.stream()
			.map(WhereClauseEvaluator::getEvaluatedRangeCheck)
			.collect(Collectors.toList());

		return new EvaluatedWhereClause(checks, true);
	}

	/**
	 * Wrap the provided {@link Comparison parsed comparison} in an instance of
	 * {@link EvaluatedRangeCheck}
	 *
	 * @param comparison The comparison to convert
	 * @return The evaluated comparison
	 */
	public static EvaluatedRangeCheck getEvaluatedRangeCheck(final Comparison comparison) {
		// Values are trimmed here, but quotes and parentheses are left as the parser produced
		// them.
		final List<String> values = comparison.getValues()
			.stream()
			.map(String::trim)
			.collect(Collectors.toList());

		return new EvaluatedRangeCheck(comparison.getIdentifier(), comparison.getComparator().getLiteral(), values);
	}
}
