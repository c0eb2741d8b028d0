package net.sollatro.define.evaluator;

/**
 * An internal exception that indicates a RangeCheck was not able to be parsed
 */
public class RangeCheckParseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so parsing helpers can throw it without declaring it; the evaluator catches it
	 * and reports an invalid clause.
	 */
	public RangeCheckParseException(final String message) {
		super(message);
	}

	public RangeCheckParseException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
