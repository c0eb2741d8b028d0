/*
 * Parses text such as ADSL[...] ADAE[...] into one DatasetCriteria per dataset, kept in input
 * order. A Position cursor walks the string: parseDataset reads a name, the loop then requires
 * "[", the shared WhereClauseParser reads a conjunction of comparisons, and the loop then requires
 * "]". The next block may begin after optional whitespace. The where parser is built once in the
 * constructor and is reused for every bracket. tryParse wraps parse and turns blank input or a
 * SyntaxException into an empty list.
 */
package net.sollatro.define.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public final class AnalysisCriteriaParser {

    /**
     * The pattern is anchored at the start of the remaining text and matches a run of letters,
     * digits, underscores and dots, so "ADSL.X [" yields "ADSL.X".
     */
    private static final Pattern IDENTIFIER_PATTERN = Pattern.compile("^[\\w.]+");
    private final WhereClauseParser whereParser;

    public AnalysisCriteriaParser() {
        this(null);
    }

    public AnalysisCriteriaParser(AnalysisCriteriaParserOptions options) {
        if (options == null) {
            options = AnalysisCriteriaParserOptions.builder().build();
        }

        // Only the operator-symbol switch follows the caller's options; OR, WHERE, brackets and
        // null checks are off for every instance.
        WhereClauseParserOptions whereParserOptions = WhereClauseParserOptions.builder()
                .setOrAllowed(false)
                .setWhereAllowed(false)
                .setBracketsAllowed(false)
                .setOperatorSymbolsAllowed(options.getAllowOperatorSymbols())
                .setNullChecksAllowed(false)
                .build();

        whereParser = new WhereClauseParser(whereParserOptions);
    }

    public Collection<DatasetCriteria> parse(String expression) throws SyntaxException {
        // Null becomes "", which the loop below sees as already empty, so the result is an empty
        // list.
        expression = StringUtils.defaultString(expression);
        Position position = new Position(expression, 0);
        return parse(position);
    }

    /**
     * Null, blank and malformed input all give an empty list, so the result alone does not tell
     * "no criteria" apart from "bad syntax".
     */
    public Collection<DatasetCriteria> tryParse(String expression) {
        if (StringUtils.isBlank(expression)) {
            return Collections.emptyList();
        }

        try {
            return parse(expression);
        } catch (SyntaxException exception) {
            return Collections.emptyList();
        }
    }

    private Collection<DatasetCriteria> parse(Position expression) throws SyntaxException {
        // Leading whitespace is skipped here and whitespace after each "]" is skipped in the loop,
        // so the loop ends once only whitespace remained.
        expression = expression.trimStart();
        List<DatasetCriteria> criteria = new ArrayList<>();

        while (!expression.isEmpty()) {
            DatasetResult result = parseDataset(expression);
            String dataset = result.getDatasetName();
            expression = result.getSubExpression().trimStart();

            // Example: "ADSL AGE GT 18" fails here, because after the name ADSL the trimmed text
            // starts with "A", not "[".
            if (!expression.startsWith("[")) {
                throw new SyntaxException("Syntax error: Expected opening [ for dataset criteria.", expression);
            }

            expression = expression.at(1);
            // Whatever sub-expression comes back must begin at the closing "]"; any text the where
            // parser leaves before it raises the error below.
            WhereClauseParser.ConjunctionResult conjunctionResult = whereParser.parseConjunction(expression, true);
            AndConjunction conjunction = conjunctionResult.getConjunction();
            Collection<Comparison> comparisons = conjunction.getComparisons();
            expression = conjunctionResult.getSubExpression();

            if (!expression.startsWith("]")) {
                throw new SyntaxException("Syntax error: Expected closing ] for dataset criteria.", expression);
            }

            // Skipping "]" and then whitespace leaves the cursor on the next dataset name or at
            // the end of the input.
            expression = expression.at(1).trimStart();
            DatasetCriteria datasetCriteria = new DatasetCriteriaImpl(dataset, comparisons);
            criteria.add(datasetCriteria);
        }

        return criteria;
    }

    private DatasetResult parseDataset(Position expression) {
        Matcher matcher = IDENTIFIER_PATTERN.matcher(expression.getValue());

        if (matcher.find()) {
            String value = matcher.group();
            Position subExpression = expression.at(value.length()).trimStart();
            return new DatasetResult(value, subExpression);
        }

        // This is reached when no name starts at the current offset, e.g. "[AGE GT 18]" with
        // nothing before the bracket.
        throw new SyntaxException("Syntax error: Expected dataset name.", expression);
    }

    private static final class DatasetResult {
        private final String datasetName;
        private final Position subExpression;

        private DatasetResult(String datasetName, Position subExpression) {
            this.datasetName = datasetName;
            this.subExpression = subExpression;
        }

        public String getDatasetName() {
            return datasetName;
        }

        public Position getSubExpression() {
            return subExpression;
        }
    }

    private static final class DatasetCriteriaImpl implements DatasetCriteria {
        private final String dataset;
        private final Collection<Comparison> criteria;

        private DatasetCriteriaImpl(String dataset, Collection<Comparison> criteria) {
            this.dataset = dataset;
            this.criteria = criteria;
        }

        @Override
        public String getDataset() {
            return dataset;
        }

        @Override
        public Collection<Comparison> getComparisons() {
            return this.criteria;
        }

        /**
         * Example: dataset ADSL whose comparisons print as AGE GT 18 and SEX EQ M gives "ADSL[AGE
         * GT 18 AND SEX EQ M]"; with no comparisons it gives "ADSL[]".
         */
        @Override
        public String toString() {
            String joined = criteria.stream()
                    .map(Object::toString)
                    .collect(Collectors.joining(" AND ", "[", "]"));

            return dataset + joined;
        }
    }
}
