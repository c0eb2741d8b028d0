/*
 * Turns a textual filter such as WHERE a = 1 AND b IN (2, 3) OR c IS NULL into an OrConjunction of
 * AndConjunctions of Comparisons, and throws SyntaxException with the failing Position on bad
 * input. A small regex tokenizer, getNextToken, tries an ordered list of anchored token
 * definitions and returns the first match plus the remaining Position. That list is fixed at
 * construction from the options. parseStart drops a leading WHERE, parseConjunctions splits groups
 * on OR, parseConjunction splits comparisons on AND, and parseComparison reads the identifier,
 * operator and values. getValue assembles each value until a junction word, comma or closing
 * delimiter, and trimQuotes strips quotes last.
 */
package net.sollatro.define.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public final class WhereClauseParser {
    /**
     * Each keyword pattern is anchored with ^, so it only matches at the current read position.
     * The \b keeps it from matching the start of a longer word, so WHEREVER is left for the
     * identifier pattern.
     */
    private static final Pattern WHERE_PATTERN = Pattern.compile("^WHERE\\b", Pattern.CASE_INSENSITIVE);

    private static final Pattern AND_PATTERN = Pattern.compile("^AND\\b", Pattern.CASE_INSENSITIVE);
    /**
     * The greedy {1,2} makes && one AND token rather than two; a third & would start another
     * token.
     */
    private static final Pattern AND_SYMBOL_PATTERN = Pattern.compile("^&{1,2}");

    private static final Pattern OR_PATTERN = Pattern.compile("^OR\\b", Pattern.CASE_INSENSITIVE);
    /**
     * Same shape as the AND symbol: | or || yields a single OR token.
     */
    private static final Pattern OR_SYMBOL_PATTERN = Pattern.compile("^\\|{1,2}");

    private static final Pattern EQ_PATTERN = Pattern.compile("^EQ\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern NE_PATTERN = Pattern.compile("^NE\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LT_PATTERN = Pattern.compile("^LT\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LE_PATTERN = Pattern.compile("^LE\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern GT_PATTERN = Pattern.compile("^GT\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern GE_PATTERN = Pattern.compile("^GE\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern EQ_SYMBOL_PATTERN = Pattern.compile("^=");
    private static final Pattern NE_SYMBOL_PATTERN = Pattern.compile("^!=");
    private static final Pattern LE_SYMBOL_PATTERN = Pattern.compile("^<=");
    private static final Pattern LT_SYMBOL_PATTERN = Pattern.compile("^<");
    private static final Pattern GE_SYMBOL_PATTERN = Pattern.compile("^>=");
    private static final Pattern GT_SYMBOL_PATTERN = Pattern.compile("^>");
    private static final Pattern IN_PATTERN = Pattern.compile("^IN\\b", Pattern.CASE_INSENSITIVE);
    /**
     * The \s* allows zero spaces, so NOTIN and NOT   IN both match; the same holds for ISNULL and
     * ISNOTNULL below.
     */
    private static final Pattern NOT_IN_PATTERN = Pattern.compile("^NOT\\s*IN\\b", Pattern.CASE_INSENSITIVE);
    /**
     * On IS NOT NULL this pattern fails because NOT follows IS, so the two null-check patterns
     * never shadow each other.
     */
    private static final Pattern IS_NULL_PATTERN = Pattern.compile("^IS\\s*NULL\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern IS_NOT_NULL_PATTERN = Pattern.compile("^IS\\s*NOT\\s*NULL\\b", Pattern.CASE_INSENSITIVE);

    private static final Pattern LEFT_PARENTHESIS_PATTERN = Pattern.compile("^\\(");
    private static final Pattern RIGHT_PARENTHESIS_PATTERN = Pattern.compile("^\\)");
    private static final Pattern LEFT_BRACKET_PATTERN = Pattern.compile("^\\[");
    private static final Pattern RIGHT_BRACKET_PATTERN = Pattern.compile("^]");

    private static final Pattern COMMA_PATTERN = Pattern.compile("^,");

    /**
     * A quoted string in which a doubled quote stands for one quote, so "a""b" is matched whole.
     * An unterminated quote fails this alternative and falls through to the unquoted alternative
     * in the patterns below.
     */
    private static final String MATCHED_DOUBLE_QUOTED_STRING = "(?:\"(?:\"\"|[^\"])*\")";
    private static final String MATCHED_SINGLE_QUOTED_STRING = "(?:'(?:''|[^'])*')";
    // Match double quoted string, single quoted string, or one or more characters
    // other than whitespace, commas and parentheses
    private static final Pattern PARENTHESIS_VALUE_PATTERN = Pattern.compile("^(?:" +
            MATCHED_DOUBLE_QUOTED_STRING + "|" + MATCHED_SINGLE_QUOTED_STRING + "|[^\\s(),]+)");
    // Match double quoted string, single quoted string, or one or more characters
    // other than whitespace, commas and square brackets
    private static final Pattern BRACKET_VALUE_PATTERN = Pattern.compile("^(?:" +
            MATCHED_DOUBLE_QUOTED_STRING + "|" + MATCHED_SINGLE_QUOTED_STRING + "|[^\\s\\[\\],]+)");
    // Match double quoted string, single quoted string, or at least one non-whitespace character
    private static final Pattern UNWRAPPED_VALUE_PATTERN = Pattern.compile("^(?:" +
            MATCHED_DOUBLE_QUOTED_STRING + "|" + MATCHED_SINGLE_QUOTED_STRING + "|\\S+)");
    // Match double quoted string, single quoted string, or at least one non-whitespace,
    // non-comma character
    private static final Pattern UNWRAPPED_VALUE_LIST_PATTERN = Pattern.compile("^(?:" +
            MATCHED_DOUBLE_QUOTED_STRING + "|" + MATCHED_SINGLE_QUOTED_STRING + "|[^\\s,]+)");

    /**
     * Used by getValue to carry runs of whitespace into a multi-word value.
     */
    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("^\\s+");

    /**
     * Never null after construction, because the constructor substitutes default options.
     */
    private final WhereClauseParserOptions options;
    /**
     * Kept apart from the list so getSimpleIdentifierToken can force an identifier read where a
     * keyword stands in the name position.
     */
    private final TokenDefinition identifierDefinition;
    /**
     * Tried in list order and the first match wins, so the order of this list encodes token
     * precedence.
     */
    private final List<TokenDefinition> definitions;

    /**
     * Creates a default instance of the parser
     */
    public WhereClauseParser() {
        // Delegates with null, which the other constructor replaces by options built from an empty
        // builder.
        this(null);
    }

    /**
     * @param options The parser options
     */
    public WhereClauseParser(final WhereClauseParserOptions options) {
        WhereClauseParserOptions mutableOptions = options;

        if(mutableOptions == null) {
            mutableOptions = WhereClauseParserOptions.builder().build();
        }

        this.options = mutableOptions;
        // Reuses the unwrapped value pattern: a quoted string or any run of non-whitespace. It
        // matches whatever the keyword patterns reject, and it also swallows adjoining symbols. So
        // age=5 with no spaces becomes one identifier, and the operator search then hits end of
        // string.
        this.identifierDefinition = new TokenDefinition(TokenType.IDENTIFIER, UNWRAPPED_VALUE_PATTERN);
        this.definitions = getTokenDefinitions(this.options, this.identifierDefinition);
    }

    /**
     * Builds the tokenizer table. Optional entries appear only when the matching option is on, so
     * with OR disabled the text OR falls through to the identifier pattern instead of splitting
     * groups. The identifier catch-all is appended last, so every keyword and delimiter gets a
     * chance first.
     */
    private static List<TokenDefinition> getTokenDefinitions(final WhereClauseParserOptions options,
                                       final TokenDefinition identifierDefinition) {
        final List<TokenDefinition> definitions = new ArrayList<>();

        if(options.isWhereAllowed()) {
            definitions.add(new TokenDefinition(TokenType.WHERE, WHERE_PATTERN));
        }

        definitions.add(new TokenDefinition(TokenType.AND, AND_PATTERN));

        if(options.isConjunctionSymbolsAllowed()) {
            definitions.add(new TokenDefinition(TokenType.AND, AND_SYMBOL_PATTERN));
        }

        if(options.isOrAllowed()) {
            definitions.add(new TokenDefinition(TokenType.OR, OR_PATTERN));

            if(options.isConjunctionSymbolsAllowed()) {
                definitions.add(new TokenDefinition(TokenType.OR, OR_SYMBOL_PATTERN));
            }
        }

        definitions.add(new TokenDefinition(TokenType.EQUAL_TO, EQ_PATTERN));
        definitions.add(new TokenDefinition(TokenType.NOT_EQUAL_TO, NE_PATTERN));
        definitions.add(new TokenDefinition(TokenType.LESS_THAN_EQUAL_TO, LE_PATTERN));
        definitions.add(new TokenDefinition(TokenType.LESS_THAN, LT_PATTERN));
        definitions.add(new TokenDefinition(TokenType.GREATER_THAN_EQUAL_TO, GE_PATTERN));
        definitions.add(new TokenDefinition(TokenType.GREATER_THAN, GT_PATTERN));

        if(options.isOperatorSymbolsAllowed()) {
            definitions.add(new TokenDefinition(TokenType.EQUAL_TO, EQ_SYMBOL_PATTERN));
            definitions.add(new TokenDefinition(TokenType.NOT_EQUAL_TO, NE_SYMBOL_PATTERN));
            // LE is added before LT and GE before GT. Otherwise the anchored < and > patterns
            // would match the first character of <= or >= and leave a stray = behind.
            definitions.add(new TokenDefinition(TokenType.LESS_THAN_EQUAL_TO, LE_SYMBOL_PATTERN));
            definitions.add(new TokenDefinition(TokenType.LESS_THAN, LT_SYMBOL_PATTERN));
            definitions.add(new TokenDefinition(TokenType.GREATER_THAN_EQUAL_TO, GE_SYMBOL_PATTERN));
            definitions.add(new TokenDefinition(TokenType.GREATER_THAN, GT_SYMBOL_PATTERN));
        }

        definitions.add(new TokenDefinition(TokenType.IN, IN_PATTERN));
        definitions.add(new TokenDefinition(TokenType.NOT_IN, NOT_IN_PATTERN));

        if(options.isNullChecksAllowed()) {
            definitions.add(new TokenDefinition(TokenType.IS_NULL, IS_NULL_PATTERN));
            definitions.add(new TokenDefinition(TokenType.IS_NOT_NULL, IS_NOT_NULL_PATTERN));
        }

        definitions.add(new TokenDefinition(TokenType.LEFT_PARENTHESIS, LEFT_PARENTHESIS_PATTERN));
        definitions.add(new TokenDefinition(TokenType.RIGHT_PARENTHESIS, RIGHT_PARENTHESIS_PATTERN));
        definitions.add(new TokenDefinition(TokenType.LEFT_BRACKET, LEFT_BRACKET_PATTERN));
        definitions.add(new TokenDefinition(TokenType.RIGHT_BRACKET, RIGHT_BRACKET_PATTERN));

        definitions.add(new TokenDefinition(TokenType.COMMA, COMMA_PATTERN));

        definitions.add(identifierDefinition);

        return definitions;
    }

    /**
     * @param expression The where clause to parse
     * @return The parsed object
     * @throws SyntaxException Thrown if the where clause cannot be parsed
     */
    public OrConjunction parse(final String expression) throws SyntaxException {
        // Same parsing as tryParse, but SyntaxException reaches the caller.
        return parseStart(expression);
    }

    /**
     * @param expression The where clause to parse
     * @return The parsed object, or null if the parsing failed
     */
    public OrConjunction tryParse(final String expression) {
        // Only SyntaxException is turned into null; any other exception still propagates.
        try {
            return parseStart(expression);
        } catch (final SyntaxException exception) {
            return null;
        }
    }

    private OrConjunction parseStart(final String expression) {
        // A null expression is replaced by the empty string before reading, so it follows the same
        // path as an empty clause and reports that the clause was empty.
        final Position position = new Position(StringUtils.defaultString(expression), 0);

        return parseStart(position);
    }

    private DefaultOrConjunction parseStart(Position expression) {
        // The first token is read only to detect a leading WHERE. When there is none, the original
        // position is kept and parseConjunctions reads that token again.
        final TokenResult result = getNextToken(expression);
        final Token token = result.getToken();

        // A null token means nothing but whitespace was given.
        if(token == null) {
            throw new SyntaxException("Syntax error: The where clause was empty.", expression);
        }

        if(this.options.isWhereAllowed() && token.getType() == TokenType.WHERE) {
            // Rejects a bare WHERE, since nothing would be left to parse after it.
            if(StringUtils.isEmpty(result.getSubExpression().getValue())) {
                throw new SyntaxException("Syntax error: Encountered end of " +
                        "string after 'WHERE'.", expression);
            }

            expression = result.getSubExpression();
        }

        final Collection<AndConjunction> conjunctions = parseConjunctions(expression);

        return DefaultOrConjunction.builder(conjunctions).build();
    }

    /**
     * Collects AND groups separated by OR. parseConjunction stops in front of an OR without
     * consuming it, so this loop reads that token, checks that it is OR and steps past it before
     * the next group. A trailing OR, as in a = 1 OR, is an error.
     */
    private Collection<AndConjunction> parseConjunctions(Position expression) {
        final List<AndConjunction> conjunctions = new ArrayList<>();

        AndConjunction conjunction;

        while(!expression.isEmpty()) {
            final ConjunctionResult result = parseConjunction(expression, false);
            conjunction = result.getConjunction();
            conjunctions.add(conjunction);
            expression = result.getSubExpression();

            if(this.options.isOrAllowed()) {
                if(!expression.isEmpty()) {
                    final TokenResult subResult = getNextToken(expression);
                    final Token subToken = subResult.getToken();

                    if(subToken != null && subToken.getType() != TokenType.OR) {
                        throw new SyntaxException("Syntax error: Expected 'OR'.",
                                subResult.getSubExpression());
                    }

                    expression = subResult.getSubExpression();

                    if(expression.isEmpty()) {
                        throw new SyntaxException("Syntax error: Encountered end of " +
                                "string after 'OR'.", expression);
                    }
                }
            } else if(!expression.isEmpty()) {
                // With OR disabled, parseConjunction returns only once its remainder is empty, or
                // else throws, so any token still found here is reported as unexpected.
                final TokenResult subResult = getNextToken(expression);
                final Token subToken = subResult.getToken();

                if(subToken != null) {
                    throw new SyntaxException("Syntax error: Encountered unexpected token.",
                            subResult.getSubExpression());
                }
            }
        }

        return conjunctions;
    }

    /**
     * Reads comparisons joined by AND and returns them with the position where reading stopped.
     * Reading ends at end of input, or in front of an OR, which is left for the caller. When
     * isAnalysisCriteria is true, any other token after a comparison also ends the group
     * unconsumed instead of raising Expected AND or OR. The caller can then continue from the
     * returned position.
     */
    ConjunctionResult parseConjunction(Position expression, boolean isAnalysisCriteria) {

        final List<Comparison> comparisons = new ArrayList<>();

        while(!expression.isEmpty()) {
            final ComparisonResult result = parseComparison(expression, isAnalysisCriteria);
            final Comparison comparison = result.getComparison();

            comparisons.add(comparison);

            expression = result.getSubExpression();

            final TokenResult subResult = getNextToken(expression);
            final Token subToken = subResult.getToken();
            final Position andExpression = subResult.getSubExpression();

            // No token means only whitespace was left; the loop condition decides whether to go
            // on.
            if(subToken == null) {
                continue;
            } else if(subToken.getType() == TokenType.AND) {
                // A dangling AND, as in a = 1 AND, has nothing to parse after it.
                if(andExpression.isEmpty()) {
                    throw new SyntaxException("Syntax error: Encountered end of " +
                            "string after 'AND'.", andExpression);
                }

                expression = andExpression;
            } else if(!this.options.isOrAllowed() || subToken.getType() != TokenType.OR) {
                if(isAnalysisCriteria) {
                    break;
                }

                throw new SyntaxException("Syntax error: Expected 'AND' or 'OR'.",
                        andExpression);
            } else {
                // OR is left unconsumed; parseConjunctions reads and validates it.
                break;
            }
        }

        final AndConjunction conjunction = DefaultAndConjunction.builder(comparisons).build();
        return new ConjunctionResult(conjunction, expression);
    }

    /**
     * Reads the identifier, operator and values in that order. For example, 'first name' = 'Bob'
     * yields the identifier first name, EQUAL_TO and the single value Bob. Null checks take no
     * values and leave the position right after the operator.
     */
    private ComparisonResult parseComparison(Position expression, boolean isAnalysisCriteria) {
        final TokenResult idResult = getIdentifierToken(expression);
        final String identifier = idResult.getToken().getValue();
        expression = idResult.getSubExpression();

        final TokenResult opResult = getNextToken(expression);
        final Token operator = opResult.getToken();

        if(operator == null) {
            throw new SyntaxException("Syntax error: Encountered end " +
                    "of string when searching for the comparison operator.", expression);
        }

        // In simple name mode, an operator position holding anything but a comparator fails here,
        // such as the b in a b 1.
        final Comparator comparator = getComparator(operator, opResult.getSubExpression());
        final Position subExpression;
        final List<String> values;

        if(comparator.isNullCheck()) {
            subExpression = opResult.getSubExpression();
            values = Collections.emptyList();
        } else {
            final boolean isValueList = comparator == Comparator.IN || comparator == Comparator.NOT_IN;
            expression = opResult.getSubExpression();
            final ValuesResult valuesResult = parseValues(expression, isValueList, isAnalysisCriteria);
            subExpression = valuesResult.getSubExpression();
            values = valuesResult.getValues();
        }

        // Quotes on the identifier are removed only after the values are read, so an unmatched
        // quote in the name is reported at the end of the comparison.
        final String cleanedIdentifier = trimQuotes(identifier, subExpression);

        final Comparison comparison = DefaultComparison.builder(
                cleanedIdentifier, comparator, values).build();

        return new ComparisonResult(comparison, subExpression);
    }

    /**
     * Complex names may span several tokens; simple names are a single token.
     */
    private TokenResult getIdentifierToken(final Position expression) {
        return this.options.isComplexNamesAllowed()
                ? getComplexIdentifierToken(expression)
                : getSimpleIdentifierToken(expression);
    }

    /**
     * Takes tokens until the next one is a comparator or input ends. It returns the raw source
     * text from the start position to where that comparator begins, trimmed. For first name = x,
     * the tokens first and name are taken and the identifier keeps its inner spacing. Keyword
     * tokens are not special here, so a AND b = 1 gives the identifier a AND b.
     */
    private TokenResult getComplexIdentifierToken(final Position expression) {
        final TokenResult start = getNextToken(expression);

        if(start.getToken() == null) {
            throw new SyntaxException("Syntax error: Encountered end of " +
                    "string when searching for an identifier.", expression);
        }

        TokenResult current = start;
        boolean done = false;

        while(!done) {
            final TokenResult next = getNextToken(current.getSubExpression());
            final Token token = next.getToken();

            if(token == null || token.getType().isComparator()) {
                done = true;
            } else {
                current = next;
            }
        }

        // With a single token, its value is used directly. Otherwise the span is cut from the full
        // expression by offsets, which keeps the original spacing between tokens.
        String identifier = start == current
                ? start.getToken().getValue()
                : expression.getFullExpression().substring(expression.getOffset(),
                        current.getSubExpression().getOffset());

        identifier = identifier.trim();

        final Token token = new Token(TokenType.IDENTIFIER, identifier);

        return new TokenResult(token, current.getSubExpression());
    }

    /**
     * Accepts one token as the name. If that token is a keyword or delimiter, such as a field
     * literally named in, the identifier pattern is matched directly at the same place. Such names
     * therefore still parse: in = 5 yields the identifier in.
     */
    private TokenResult getSimpleIdentifierToken(final Position expression) {
        TokenResult idResult = getNextToken(expression);
        final Token identifier = idResult.getToken();

        if(identifier == null) {
            throw new SyntaxException("Syntax error: Encountered end of " +
                    "string when searching for an identifier.", expression);
        }

        if(identifier.getType() == TokenType.IDENTIFIER) {
            return idResult;
        }

        idResult = getTokenResult(this.identifierDefinition, expression.trimStart());

        if(idResult == null) {
            throw new SyntaxException("Syntax error: Expected an identifier.",
                    expression.trimStart());
        }

        return idResult;
    }

    /**
     * Maps the operator token type onto Comparator. Token types whose comparator flag is false end
     * in the default branch.
     */
    private static Comparator getComparator(final Token operator,
                                            final Position expression) {
        switch(operator.getType()) {
            case EQUAL_TO:
                return Comparator.EQUAL_TO;
            case NOT_EQUAL_TO:
                return Comparator.NOT_EQUAL_TO;
            case LESS_THAN:
                return Comparator.LESS_THAN;
            case LESS_THAN_EQUAL_TO:
                return Comparator.LESS_THAN_EQUAL_TO;
            case GREATER_THAN:
                return Comparator.GREATER_THAN;
            case GREATER_THAN_EQUAL_TO:
                return Comparator.GREATER_THAN_EQUAL_TO;
            case IN:
                return Comparator.IN;
            case NOT_IN:
                return Comparator.NOT_IN;
            case IS_NULL:
                return Comparator.IS_NULL;
            case IS_NOT_NULL:
                return Comparator.IS_NOT_NULL;
            default:
                throw new SyntaxException("Syntax error: Encountered unknown comparison operator.",
                        expression);
        }
    }

    /**
     * Chooses how to read the right-hand side. IN and NOT IN accept (a, b), or [a, b] when
     * brackets are allowed, or a bare comma list that ends where a value is followed by something
     * other than a comma, such as AND. Every other operator reads one value, which may still
     * contain spaces and commas. For example, a = (1) reads the single value (1), because
     * parentheses open a list only for IN and NOT IN.
     */
    private ValuesResult parseValues(Position expression, final boolean isValueList,
                                            boolean isAnalysisCriteria) {
        if(expression.isEmpty()) {
            if(isValueList) {
                throw new SyntaxException("Syntax error: Encountered end of " +
                        "string when searching for comparison value list.", expression);
            } else {
                throw new SyntaxException("Syntax error: Encountered end of " +
                        "string when searching for comparison value.", expression);
            }
        }

        final ValuesResult result;

        if(isValueList && expression.startsWith("(")) {
            // Steps past the opening delimiter; parseValueList consumes the closing one.
            expression = expression.at(1);
            result = getValueListResult(expression, TokenType.RIGHT_PARENTHESIS);
        } else if(isValueList && this.options.isBracketsAllowed() && expression.startsWith("[")) {
            expression = expression.at(1);
            result = getValueListResult(expression, TokenType.RIGHT_BRACKET);
        } else if(isValueList) {
            result = parseValueList(expression, null);
            checkValueListLength(result.getValues(), true, result.getSubExpression());
        } else {
            final ValueResult valueResult = parseValue(expression, isAnalysisCriteria);
            // The single value is wrapped as a one-element list so every branch returns the same
            // result type.
            result = new ValuesResult(Collections.singletonList(valueResult.getValue()), valueResult.getSubExpression());
        }

        return result;
    }

    /**
     * Handles a delimited list. For (), getValue finds nothing before the closing delimiter, so no
     * values are collected and the list is rejected as empty. The error position is the start of
     * the list content.
     */
    private ValuesResult getValueListResult(Position expression, final TokenType closing) {
        expression = expression.trimStart();
        final ValuesResult result = parseValueList(expression, closing);
        checkValueListLength(result.getValues(), true, expression);

        return result;
    }

    /**
     * Reads values separated by commas. With a closing type, the list must end at that delimiter,
     * and running out of input first is an error. With closing null, it also ends at end of input
     * or at the first other token, which stays unconsumed. The nesting depth reported by getValue
     * is fed into the next call, so (f(x), 2) yields the values f(x) and 2.
     */
    private ValuesResult parseValueList(Position expression, final TokenType closing) {
        if(expression.isEmpty()) {
            throw new SyntaxException("Syntax error: Encountered end of string while searching for the next value or closing parenthesis.", expression);
        }

        final List<String> values = new ArrayList<>();
        int parentheses = 0;
        Token valueToken, nextToken;
        boolean done = false;

        while(!done && !expression.isEmpty()) {
            final TokenResult valueResult = getValue(expression, closing, parentheses, true, false);
            valueToken = valueResult.getToken();

            // A null value token, as from a closing delimiter with nothing before it, adds
            // nothing; an empty list is rejected later by checkValueListLength.
            if(valueToken != null) {
                values.add(valueToken.getValue());
            }

            expression = valueResult.getSubExpression();
            parentheses = valueResult.getParenthesesCount();

            final TokenResult nextResult = getNextToken(expression);
            nextToken = nextResult.getToken();

            if(nextToken == null) {
                if(closing == null) {
                    expression = nextResult.getSubExpression();
                } else {
                    throw new SyntaxException("Syntax error: Encountered " +
                            "end of string while searching for the next value or closing parenthesis.", expression);
                }
            } else if(nextToken.getType() == TokenType.COMMA) {
                expression = nextResult.getSubExpression();
            } else if(nextToken.getType() == closing) {
                expression = nextResult.getSubExpression();
                done = true;
            } else if(closing == null) {
                done = true;
            } else {
                throw new SyntaxException("Syntax error: Expected a comma or a closing parenthesis.",
                        nextResult.getSubExpression());
            }
        }

        return new ValuesResult(values, expression);
    }

    /**
     * Rejects an empty list always, and more than one value when isValueList is false.
     */
    private void checkValueListLength(final Collection<String> values,
                                             final boolean isValueList,
                                             final Position expression) {
        if(values.isEmpty()) {
            throw new SyntaxException("Syntax error: Encountered an empty value list.", expression);
        } else if(!isValueList && values.size() > 1) {
            throw new SyntaxException("Syntax error: Encountered multiple values for a comparison " +
                    "other than IN or NOTIN.", expression);
        }
    }

    /**
     * Reads a single value with no enclosing delimiter. isAnalysisCriteria selects the bracket
     * pattern, so reading halts at ].
     */
    private ValueResult parseValue(final Position expression, boolean isAnalysisCriteria) {
        final TokenResult result = getValue(expression, null, 0, false, isAnalysisCriteria);
        final Token token = result.getToken();

        if(token == null) {
            throw new SyntaxException("Syntax error: Encountered end of string while searching for a value.",
                    expression);
        } else {
            return new ValueResult(token.getValue(), result.getSubExpression());
        }
    }

    /**
     * Builds one value from consecutive pattern matches and the whitespace between them, so a
     * value may span words. In name = John Smith AND age = 3, the fragments John and Smith are
     * joined and reading halts at AND, giving John Smith. Inside a delimited list, the count of
     * nested opening delimiters is carried in and out. An inner closing delimiter is therefore
     * kept in the value, and only one at depth zero ends it, without being consumed.
     */
    private TokenResult getValue(final Position expression,
                                        final TokenType closing,
                                        final int parenthesesCount,
                                        final boolean isValueList,
                                        final boolean isAnalysisCriteria) {
        // Empty input gives a null token and returns the incoming depth unchanged.
        if(expression.isEmpty()) {
            return new TokenResult(null, expression, parenthesesCount);
        }

        int mutableParenthesesCount = parenthesesCount;
        Position mutableExpression = expression;
        boolean isFound;
        String value, whitespace;
        Matcher matcher, whitespaceMatcher;

        final StringBuilder valueBuilder = new StringBuilder();
        final String open = getOpeningParenthesis(closing);
        final String close = getClosingParenthesis(closing);
        final Pattern valuePattern = getValuePattern(closing, isValueList, isAnalysisCriteria);

        while(!mutableExpression.isEmpty()) {
            isFound = false;

            matcher = valuePattern.matcher(mutableExpression.getValue());

            if(matcher.find()) {
                value = matcher.group();

                // Junction words end a value only outside delimited lists, so IN (and, or) keeps
                // them as values. The check compares the whole fragment, so a quoted 'AND' or a
                // word such as ANDY stays part of the value.
                if(closing == null && isJunction(value)) {
                    break;
                }

                valueBuilder.append(value);
                mutableExpression = mutableExpression.at(value.length());
                isFound = true;
            }

            whitespaceMatcher = WHITESPACE_PATTERN.matcher(mutableExpression.getValue());

            if(whitespaceMatcher.find()) {
                whitespace = whitespaceMatcher.group();
                valueBuilder.append(whitespace);
                mutableExpression = mutableExpression.at(whitespace.length());
            }

            // Analysis criteria stop before ], leaving it unconsumed for the caller.
            if(isAnalysisCriteria && mutableExpression.startsWith("]")) {
                break;
            } else if(mutableExpression.startsWith(",")) {
                if(isValueList) {
                    break;
                } else {
                    valueBuilder.append(",");
                    mutableExpression = mutableExpression.at(1);
                }
            } else if(closing != null && mutableExpression.startsWith(open)) {
                ++mutableParenthesesCount;
                valueBuilder.append(open);
                mutableExpression = mutableExpression.at(1);
            } else if(closing != null && mutableExpression.startsWith(close)) {
                // At depth zero this is the list's own closing delimiter. Reading stops before it
                // so parseValueList can see it as the closing token.
                if(mutableParenthesesCount == 0) {
                    break;
                } else {
                    --mutableParenthesesCount;
                    valueBuilder.append(close);
                    mutableExpression = mutableExpression.at(1);
                }
            } else if(!isFound) {
                throw new SyntaxException("Syntax error: Failed to find a value.",
                        mutableExpression);
            }

            whitespaceMatcher = WHITESPACE_PATTERN.matcher(mutableExpression.getValue());

            if(whitespaceMatcher.find()) {
                whitespace = whitespaceMatcher.group();
                valueBuilder.append(whitespace);
                mutableExpression = mutableExpression.at(whitespace.length());
            }
        }

        // Nothing was gathered, as when the input starts with the closing delimiter.
        if(valueBuilder.length() == 0) {
            return new TokenResult(null, mutableExpression, mutableParenthesesCount);
        }

        value = valueBuilder.toString();

        // Whitespace gathered after the last fragment is removed before quotes are checked, so a
        // closing quote is the final character.
        value = trimQuotes(StringUtils.stripEnd(value, null), mutableExpression);

        final Token token = new Token(TokenType.VALUE, value);

        return new TokenResult(token, mutableExpression, mutableParenthesesCount);
    }

    /**
     * Mirrors the junction token definitions. AND in any case always counts, the & forms only with
     * conjunction symbols, and OR and its symbols only when OR is allowed. With OR disabled, a = 1
     * OR b = 2 therefore reads the single value 1 OR b = 2.
     */
    private boolean isJunction(final String value) {
        if(Strings.CI.equals(value, "AND")) {
            return true;
        } else if(this.options.isConjunctionSymbolsAllowed()
                && Strings.CS.equalsAny(value, "&", "&&")) {
            return true;
        } else if(this.options.isOrAllowed()) {
            if(value.equalsIgnoreCase("OR")) {
                return true;
            } else if(this.options.isConjunctionSymbolsAllowed()
                    && Strings.CS.equalsAny(value, "|", "||")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gives the opening delimiter text used for depth counting; types other than the two closing
     * delimiters give the empty string.
     */
    private static String getOpeningParenthesis(final TokenType closing) {
        if(closing == null) {
            return "";
        }

        switch(closing) {
            case RIGHT_PARENTHESIS:
                return "(";
            case RIGHT_BRACKET:
                return "[";
            default:
                return "";
        }
    }

    /**
     * Counterpart of getOpeningParenthesis for the closing delimiter text.
     */
    private static String getClosingParenthesis(final TokenType closing) {
        if(closing == null) {
            return "";
        }

        switch(closing) {
            case RIGHT_PARENTHESIS:
                return ")";
            case RIGHT_BRACKET:
                return "]";
            default:
                return "";
        }
    }

    /**
     * Analysis criteria always use the bracket pattern, whatever closing is. Bare list values stop
     * at commas, and single unwrapped values take any non-whitespace run. Delimited lists exclude
     * their own delimiters so getValue can count them.
     */
    private static Pattern getValuePattern(final TokenType closing,
                                                  final boolean isValueList,
                                                  final boolean isAnalysisCriteria) {
        if(isAnalysisCriteria) {
            return BRACKET_VALUE_PATTERN;
        } else if(closing == null) {
            if(isValueList) {
                return UNWRAPPED_VALUE_LIST_PATTERN;
            } else {
                return UNWRAPPED_VALUE_PATTERN;
            }
        } else {
            switch(closing) {
                case RIGHT_PARENTHESIS:
                    return PARENTHESIS_VALUE_PATTERN;
                case RIGHT_BRACKET:
                    return BRACKET_VALUE_PATTERN;
                default:
                    return UNWRAPPED_VALUE_PATTERN;
            }
        }
    }

    /**
     * Only values beginning with a quote are examined; all others are returned as given, including
     * ones that merely end in a quote.
     */
    private static String trimQuotes(final String value, final Position expression) {
        if(value.startsWith("\"")) {
            return trimQuotes(value, '"', expression);
        } else if(value.startsWith("'")) {
            return trimQuotes(value, '\'', expression);
        } else {
            return value;
        }
    }

    /**
     * Removes one pair of outer quotes and turns each doubled inner quote into one. Quotes at the
     * first and last position count alone, an inner quote followed by the same quote counts as an
     * escaped pair, and any other inner quote is standalone. For 'it''s' the count is 4, so the
     * result is it's. For 'a' 'b' the count is even but standalone quotes exist, so the text is
     * returned unchanged.
     */
    private static String trimQuotes(final String value,
                                            final char quote,
                                            final Position expression) {
        char nextChar;
        boolean hasStandalone = false;
        int quoteCount = 0;

        // A doubled quote inside the value is an escaped quote
        for(int i = 0; i < value.length(); ++i) {
            nextChar = value.charAt(i);

            if(nextChar == quote) {
                quoteCount++;

                if(i > 0 && i + 1 < value.length()) {
                    if(value.charAt(i + 1) == quote) {
                        ++quoteCount;
                        ++i;
                    } else {
                        hasStandalone = true;
                    }
                }
            }
        }

        // An odd total cannot be balanced, as with 'abc, whose count is 1.
        if((quoteCount & 1) == 1) {
            throw new SyntaxException("Syntax error: Unmatched quote for value.", expression);
        } else if(value.charAt(value.length() - 1) != quote || hasStandalone) {
            return value;
        } else {
            String retVal = value.substring(1, value.length() - 1);
            retVal = Strings.CS.replace(retVal, String.valueOf(quote) + quote, String.valueOf(quote));
            return retVal;
        }
    }

    /**
     * Trims leading space, then tries each definition in order and returns the first match. When
     * the rest is empty or no definition matches, the token is null. The position returned is the
     * trimmed one, so callers can still advance past whitespace.
     */
    private TokenResult getNextToken(final Position expression) {
        Position mutableExpression = expression.trimStart();

        if(mutableExpression.isEmpty()) {
            return new TokenResult(null, mutableExpression);
        }

        TokenResult result;

        for(final TokenDefinition definition : this.definitions) {
            result = getTokenResult(definition, mutableExpression);

            if(result != null) {
                return result;
            }
        }

        return new TokenResult(null, mutableExpression);
    }

    /**
     * Matches one definition at the very start of the current value, since every pattern begins
     * with ^, and returns null when it does not match. The returned position skips the matched
     * text and then passes through trimStart.
     */
    private static TokenResult getTokenResult(final TokenDefinition definition,
                                                     final Position expression) {
        final Pattern pattern = definition.getPattern();
        final Matcher matcher = pattern.matcher(expression.getValue());

        if(!matcher.find()) {
            return null;
        }

        final String value = matcher.group();
        final Token token = new Token(definition.getType(), value);
        final Position subExpression = expression.at(value.length()).trimStart();

        return new TokenResult(token, subExpression);
    }

    /**
     * The comparator flag marks the operator types. getComplexIdentifierToken stops a multi-token
     * name at the first of them, and getComparator maps exactly those. VALUE is produced only by
     * getValue, never by the definition table.
     */
    private enum TokenType {
        WHERE(false),
        AND(false),
        OR(false),
        EQUAL_TO(true), NOT_EQUAL_TO(true),
        LESS_THAN(true), LESS_THAN_EQUAL_TO(true),
        GREATER_THAN(true), GREATER_THAN_EQUAL_TO(true),
        IN(true), NOT_IN(true),
        IS_NULL(true), IS_NOT_NULL(true),
        LEFT_PARENTHESIS(false), RIGHT_PARENTHESIS(false),
        LEFT_BRACKET(false), RIGHT_BRACKET(false),
        COMMA(false),
        IDENTIFIER(false),
        VALUE(false);

        private final boolean comparator;

        TokenType(final boolean isComparator) {
            this.comparator = isComparator;
        }

        public boolean isComparator() {
            return this.comparator;
        }
    }

    /**
     * Pairs a token type with an anchored pattern. Several definitions share a type, such as AND
     * for the word form and the symbol form.
     */
    private static final class TokenDefinition {
        private final TokenType type;
        private final Pattern pattern;

        private TokenDefinition(final TokenType type, final Pattern pattern) {
            this.type = type;
            this.pattern = pattern;
        }

        public TokenType getType() {
            return this.type;
        }

        public Pattern getPattern() {
            return this.pattern;
        }
    }

    private static final class Token {
        private final TokenType type;
        private final String value;

        public Token(final TokenType type, final String value) {
            this.type = type;
            this.value = value;
        }

        public TokenType getType() {
            return this.type;
        }

        public String getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            return this.type + ": " + this.value;
        }
    }

    /**
     * A null token means no token was found. parenthesesCount is the nesting depth that getValue
     * hands back to parseValueList, and the two-argument constructor sets it to zero.
     */
    private static final class TokenResult {
        private final Token token;
        private final Position subExpression;
        private final int parenthesesCount;

        private TokenResult(final Token token, final Position subExpression) {
            this(token, subExpression, 0);
        }

        private TokenResult(final Token token,
                            final Position subExpression,
                            final int parenthesesCount) {
            this.token = token;
            this.subExpression = subExpression;
            this.parenthesesCount = parenthesesCount;
        }

        public Token getToken() {
            return this.token;
        }

        public Position getSubExpression() {
            return this.subExpression;
        }

        public int getParenthesesCount() {
            return this.parenthesesCount;
        }
    }

    /**
     * Package-visible because parseConjunction is. Its position is where reading stopped: in front
     * of any OR or, in analysis criteria mode, any other stopping token.
     */
    static final class ConjunctionResult {
        private final AndConjunction conjunction;
        private final Position subExpression;

        private ConjunctionResult(final AndConjunction conjunction,
                                  final Position subExpression) {
            this.conjunction = conjunction;
            this.subExpression = subExpression;
        }

        public AndConjunction getConjunction() {
            return this.conjunction;
        }

        public Position getSubExpression() {
            return this.subExpression;
        }
    }

    /**
     * Holds a comparison and the position just after its last value or null-check operator.
     */
    private static final class ComparisonResult {
        private final Comparison comparison;
        private final Position subExpression;

        private ComparisonResult(final Comparison comparison,
                                 final Position subExpression) {
            this.comparison = comparison;
            this.subExpression = subExpression;
        }

        public Comparison getComparison() {
            return this.comparison;
        }

        public Position getSubExpression() {
            return this.subExpression;
        }
    }

    /**
     * Holds the values of one comparison and the position after them; toString joins the values
     * with a comma and a space.
     */
    private static final class ValuesResult {
        private final List<String> values;
        private final Position subExpression;

        private ValuesResult(final List<String> values,
                             final Position subExpression) {
            this.values = values;
            this.subExpression = subExpression;
        }

        public List<String> getValues() {
            return this.values;
        }

        public Position getSubExpression() {
            return this.subExpression;
        }

        @Override
        public String toString() {
            return String.join(", ", this.values);
        }
    }

    /**
     * Holds a single value and the position after it.
     */
    private static final class ValueResult {
        private final String value;
        private final Position subExpression;

        private ValueResult(final String value,
                            final Position subExpression) {
            this.value = value;
            this.subExpression = subExpression;
        }

        public String getValue() {
            return this.value;
        }

        public Position getSubExpression() {
            return this.subExpression;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }
}
