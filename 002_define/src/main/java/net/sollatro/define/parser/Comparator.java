/*
 * Lists the comparison operators, each with its text literal and two flags. The multi-value flag
 * marks IN and NOTIN, which take a list of values. The null-check flag marks IS NULL and IS NOT
 * NULL, which take no values. DefaultComparison.Builder uses these flags to decide how many values
 * a comparison may hold, and toString prints the literal.
 */
package net.sollatro.define.parser;

public enum Comparator implements LiteralEnum {

    EQUAL_TO("EQ", false, false),
    NOT_EQUAL_TO("NE", false, false),
    LESS_THAN("LT", false, false),
    LESS_THAN_EQUAL_TO("LE", false, false),
    GREATER_THAN("GT", false, false),
    GREATER_THAN_EQUAL_TO("GE", false, false),
    IN("IN", true, false),
    NOT_IN("NOTIN", true, false),
    IS_NULL("IS NULL", false, true),
    IS_NOT_NULL("IS NOT NULL", false, true);

    /**
     * Switch case labels must be compile-time constants, which the enum's literal field is not, so
     * the literals are repeated here and must stay in step with the constants above.
     */
    private static final String EQUAL_TO_LITERAL = "EQ";
    private static final String NOT_EQUAL_TO_LITERAL = "NE";
    private static final String LESS_THAN_LITERAL = "LT";
    private static final String LESS_THAN_EQUAL_TO_LITERAL = "LE";
    private static final String GREATER_THAN_LITERAL = "GT";
    private static final String GREATER_THAN_EQUAL_TO_LITERAL = "GE";
    private static final String IN_LITERAL = "IN";
    private static final String NOT_IN_LITERAL = "NOTIN";
    private static final String IS_NULL_LITERAL = "IS NULL";
    private static final String IS_NOT_NULL_LITERAL = "IS NOT NULL";

    private final String literal;
    private final boolean multiValueCheck;
    private final boolean nullCheck;

    Comparator(String literal, boolean isMultiValue, boolean isNullComparator) {
        this.literal = literal;
        this.multiValueCheck = isMultiValue;
        this.nullCheck = isNullComparator;
    }

    /**
     * Upper-cases the input and then needs an exact match, so "ge" gives GREATER_THAN_EQUAL_TO.
     * Text such as "is  null" with two spaces, or any unknown text, gives null rather than
     * throwing.
     */
    public static Comparator parse(String literal) {
        if (literal == null) {
            return null;
        }

        switch (literal.toUpperCase()) {
            case EQUAL_TO_LITERAL:
                return EQUAL_TO;
            case NOT_EQUAL_TO_LITERAL:
                return NOT_EQUAL_TO;
            case LESS_THAN_LITERAL:
                return LESS_THAN;
            case LESS_THAN_EQUAL_TO_LITERAL:
                return LESS_THAN_EQUAL_TO;
            case GREATER_THAN_LITERAL:
                return GREATER_THAN;
            case GREATER_THAN_EQUAL_TO_LITERAL:
                return GREATER_THAN_EQUAL_TO;
            case IN_LITERAL:
                return IN;
            case NOT_IN_LITERAL:
                return NOT_IN;
            case IS_NULL_LITERAL:
                return IS_NULL;
            case IS_NOT_NULL_LITERAL:
                return IS_NOT_NULL;
            default:
                return null;
        }
    }

    @Override
    public String getLiteral() {
        return literal;
    }

    public boolean isMultiValueCheck() {
        return multiValueCheck;
    }

    public boolean isNullCheck() {
        return nullCheck;
    }

    @Override
    public String toString() {
        return literal;
    }
}
