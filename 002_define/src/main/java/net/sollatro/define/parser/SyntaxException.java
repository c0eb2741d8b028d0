package net.sollatro.define.parser;

/**
 * Thrown to indicate a syntax error in a parsed expression.
 */
public final class SyntaxException
    extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String expression;
    private final int position;

    SyntaxException(String message, Position position) {
        super(message);
        // A null position is allowed and leaves the expression null and the offset 0.
        this.expression = (position == null) ? null : position.getFullExpression();
        this.position = (position == null) ? 0 : position.getOffset();
    }

    /**
     * The full expression that was being parsed.
     *
     * @return the full expression that was being parsed
     */
    public String getExpression() {
        return expression;
    }

    /**
     * The offset in the expression at which the error occurred.
     *
     * @return the offset in the expression at which the error occurred
     */
    public int getPosition() {
        return position;
    }

}
