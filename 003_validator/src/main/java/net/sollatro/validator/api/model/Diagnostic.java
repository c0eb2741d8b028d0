package net.sollatro.validator.api.model;

/**
 * One issue found by a validation: the rule that found it, the rule's type (or its override) and
 * message, the details of this occurrence and, for a line above 0, that line of the source.
 */
public final class Diagnostic {

    private final SourceDetails source;
    private final String ruleId;
    private final String type;
    private final String message;
    private final String details;
    private final int lineNumber;
    private final String line;

    public Diagnostic(SourceDetails source, String ruleId, String type, String message, String details,
                      int lineNumber, String line) {
        this.source = source;
        this.ruleId = ruleId;
        this.type = type;
        this.message = message;
        this.details = details;
        this.lineNumber = lineNumber;
        this.line = line;
    }

    public SourceDetails getSource() {
        return source;
    }

    public String getRuleId() {
        return ruleId;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getLine() {
        return line;
    }

    @Override
    public String toString() {
        return ruleId + " " + type + (lineNumber > 0 ? " line " + lineNumber : "") + ": " + message + " (" + details + ")";
    }
}
