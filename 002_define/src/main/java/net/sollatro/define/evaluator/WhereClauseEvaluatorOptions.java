package net.sollatro.define.evaluator;

/**
 * A set of options allowing for customization of the where clause evaluator parsing behaviour
 */
public final class WhereClauseEvaluatorOptions {
	/**
	 * Both flags default to false, so a fresh instance disallows null checks and complex names.
	 */
	private boolean allowNullChecks;
	private boolean allowComplexNames;

	/**
	 * Gets whether the where clause parser is configured to parse where clauses with null checks (e.g. 'x = null' or 'null = x')
	 *
	 * @return A flag indicating whether null checks are allowed,
	 *              true if they are and false if they aren't
	 */
	public boolean isNullChecksAllowed() {
		return allowNullChecks;
	}

	/**
	 * Sets whether the where clause parse is able to parse null checks
	 *
	 * @param allow Whether to allow parsing null checks, true if it should and
	 *              false if not
	 */
	public WhereClauseEvaluatorOptions setNullChecksAllowed(final boolean allow) {
		allowNullChecks = allow;
		return this;
	}

	/**
	 * Gets whether where clauses will be able to contain complex names
	 *
	 * @return A boolean flag indicating whether complex name comparisons are allowed,
	 *              true if they are allowed and false if they are not
	 */
	public boolean isComplexNamesAllowed() {
		return allowComplexNames;
	}

	/**
	 * Set whether where clause parser will be configured to parsing comparisons where the identifier is a complex name
	 *
	 * @param allow flag indicating whether to allow complex names
	 */
	public WhereClauseEvaluatorOptions setComplexNamesAllowed(final boolean allow) {
		allowComplexNames = allow;
		return this;
	}
}
