/*
 * Turns text of the form dataset.variable, optionally followed by where and one or more conditions
 * joined by and, into a Predecessor; any text that does not fit yields null instead of an
 * exception. The public parse call makes a fresh State holding the text and a cursor index, and
 * State walks the text left to right: first the primary reference, then the where clause, then a
 * check that only whitespace remains. Every pattern starts with \G and every helper advances the
 * shared cursor past what it consumed, so the steps must run in this order. A condition is
 * [dataset.]variable, then = or eq, then a value that may be quoted.
 */
package net.sollatro.define.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public final class PredecessorParser {

    /**
     * Keywords are matched case-insensitively and need a word boundary after them, so AND or Where
     * count but andy does not.
     */
    @Nonnull
    private static final Pattern AND_PATTERN = Pattern.compile("\\Gand\\b", Pattern.CASE_INSENSITIVE);

    @Nonnull
    private static final Pattern WHERE_PATTERN = Pattern.compile("\\Gwhere\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Quoted-string fragments: inside the quotes a doubled quote stands for one literal quote, so
     * 'it''s' is a single token.
     */
    private static final String MATCHED_DOUBLE_QUOTED_STRING = "(?:\"(?:\"\"|[^\"])*\")",
        MATCHED_SINGLE_QUOTED_STRING = "(?:'(?:''|[^'])*')";

    /**
     * Names need at least two word characters; a single letter such as x does not match, which
     * fails the whole parse.
     */
    @Nonnull
    private static final Pattern IDENTIFIER = Pattern.compile("\\G\\w{2,}");

    /**
     * Quoted alternatives are tried before \S+, so a quoted value may contain spaces, while an
     * unquoted one ends at the first whitespace.
     */
    @Nonnull
    private static final Pattern UNWRAPPED_VALUE_PATTERN = Pattern.compile("\\G(?:" +
        MATCHED_DOUBLE_QUOTED_STRING + "|" + MATCHED_SINGLE_QUOTED_STRING + "|\\S+)");

    @Nonnull
    public static final Pattern EQ_OPERATOR_PATTERN = Pattern.compile("\\Geq\\b", Pattern.CASE_INSENSITIVE);

    private PredecessorParser() {
    }

    @Nonnull
    public static PredecessorParser create() {
        return new PredecessorParser();
    }

    /**
     * Blank or null input returns null at once; otherwise the result is null whenever any part of
     * the grammar fails.
     */
    @Nullable
    public Predecessor parse(@Nullable String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }

        final State state = new State(text);
        return state.parse();
    }

    private static final class State {

        @Nonnull
        private final String text;

        /**
         * Cursor into text; helpers only move it forward, so a failed step can leave it partly
         * advanced, which is why each failure aborts the whole parse.
         */
        private int index;

        public State(@Nonnull String text) {
            this.text = text;
        }

        public Predecessor parse() {
            skipWhitespace();

            final Predecessor.Builder builder = parsePrimary();
            if (builder == null) {
                return null;
            }

            skipWhitespace();

            if (!parseConditions(builder)) {
                return null;
            }

            skipWhitespace();

            // Text that no rule consumed, as in ds.x extra, makes the input invalid.
            if (index != text.length()) {
                return null;
            }

            return builder.build();
        }

        @Nullable
        private Predecessor.Builder parsePrimary() {
            final String datasetName = matchToken(IDENTIFIER);
            if (datasetName == null) {
                return null;
            }

            if (!skipToken('.')) {
                return null;
            }

            final String variableName = matchToken(IDENTIFIER);
            if (variableName == null) {
                return null;
            }

            final Predecessor.Builder builder = Predecessor.builder();
            builder.setDatasetName(datasetName);
            builder.setVariableName(variableName);
            return builder;
        }

        /**
         * No text after the primary means no conditions; otherwise the clause must start with
         * where and hold at least one condition.
         */
        private boolean parseConditions(@Nonnull Predecessor.Builder builder) {
            if (index == text.length()) {
                return true;
            }

            if (!skipToken(WHERE_PATTERN)) {
                return false;
            }

            skipWhitespace();
            // The loop succeeds once a condition is not followed by and; a failed condition,
            // including a missing one after a trailing and, returns false.
            while (parseCondition(builder)) {
                // Allowed -> end of condition stream
                skipWhitespace();
                if (!skipToken(AND_PATTERN)) {
                    // Allowed -> last condition was reached
                    return true;
                }

                // Allowed -> new condition after and operator
                skipWhitespace();
            }

            return false;
        }

        private boolean parseCondition(@Nonnull Predecessor.Builder builder) {
            final String datasetOrVariableName = matchToken(IDENTIFIER);
            if (datasetOrVariableName == null) {
                return false;
            }

            final @Nullable String datasetName, variableName;
            // A dot after the first name makes it the dataset and the next name the variable;
            // without a dot the dataset stays null.
            if (skipToken('.')) {
                variableName = matchToken(IDENTIFIER);
                if (variableName == null) {
                    return false;
                }

                datasetName = datasetOrVariableName;
            } else {
                datasetName = null;
                variableName = datasetOrVariableName;
            }

            skipWhitespace();
            if (index == text.length()) {
                return false;
            }

            // The operator may be = directly after the name, as in y=1, or the word eq, which must
            // be followed by a non-word character or the end.
            if (!skipToken('=') && !skipToken(EQ_OPERATOR_PATTERN)) {
                return false;
            }

            skipWhitespace();

            final String value = parseValue();
            if (value == null) {
                return false;
            }

            final PredecessorCondition condition = PredecessorCondition.of(datasetName, variableName, value);
            builder.addCondition(condition);
            return true;
        }

        @Nullable
        private String parseValue() {
            final StringBuilder valueBuilder = new StringBuilder();

            // Adjacent fragments with no whitespace between them are joined, so "a b"c is read as
            // one raw value; the loop stops at whitespace or end of text.
            while (index < text.length()) {
                final String valuePart = matchToken(UNWRAPPED_VALUE_PATTERN);
                if (valuePart == null) {
                    break;
                }

                valueBuilder.append(valuePart);
            }

            final String quotedValue = valueBuilder.toString();
            // Nothing matched, as in y = at the end of the text, means the condition has no value.
            if (quotedValue.isEmpty()) {
                return null;
            }

            return unquote(quotedValue);
        }

        @Nullable
        private String matchToken(@Nonnull Pattern token) {
            final Matcher matcher = token.matcher(text);
            // With a \G pattern, find(index) matches only at the cursor, never further along the
            // text.
            if (!matcher.find(index)) {
                return null;
            }

            final String value = matcher.group();
            index += value.length();
            return value;
        }

        private void skipWhitespace() {
            while (index < text.length() && Character.isWhitespace(text.charAt(index))) {
                index += 1;
            }
        }

        private boolean skipToken(char token) {
            if (index < text.length() && text.charAt(index) == token) {
                index += 1;
                return true;
            }

            return false;
        }

        private boolean skipToken(@Nonnull Pattern pattern) {
            final Matcher matcher = pattern.matcher(text);
            if (matcher.find(index)) {
                index = matcher.end();
                return true;
            }

            return false;
        }

        /**
         * Only a value that starts with a quote is unwrapped; unwrap strips the quotes only if the
         * value also ends with that quote, then doubled quotes collapse, so "say ""hi""" becomes
         * say "hi". Unquoted values such as 42 are returned unchanged.
         */
        @Nonnull
        private static String unquote(@Nonnull String quotedValue) {
            final char first = quotedValue.charAt(0);
            if (first == '"') {
                final String result = StringUtils.unwrap(quotedValue, '"');
                return Strings.CS.replace(result, "\"\"", "\"");
            } else if (first == '\'') {
                final String result = StringUtils.unwrap(quotedValue, '\'');
                return Strings.CS.replace(result, "''", "'");
            } else {
                return quotedValue;
            }
        }
    }
}
