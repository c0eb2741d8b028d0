/*
 * Immutable cursor over an expression, holding the full string plus an offset. trimStart and at
 * each return a new Position, so an earlier one stays valid after the parser advances. getValue
 * and startsWith look only at the text from the offset onward.
 */
package net.sollatro.define.parser;

/**
 * Represents a location in an expression string.
 */
/* package */ final class Position {

    private final String expression;
    private final int position;

    public Position(String expression, int position) {
        this.expression = expression;
        this.position = position;
    }

    public String getFullExpression() {
        return expression;
    }

    public int getOffset() {
        return position;
    }

    public String getValue() {
        return expression.substring(position);
    }

    public Position trimStart() {
        int index = position;

        while (index < expression.length() && Character.isWhitespace(expression.charAt(index))) {
            index++;
        }

        return new Position(expression, index);
    }

    public boolean isEmpty() {
        // Only an offset exactly equal to the string's length counts as empty.
        return position == expression.length();
    }

    public Position at(int length) {
        return new Position(expression, position + length);
    }

    public boolean startsWith(String value) {
        return getValue().startsWith(value);
    }
}
