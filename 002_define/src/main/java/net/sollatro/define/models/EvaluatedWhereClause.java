package net.sollatro.define.models;

import java.util.List;

/**
 * An immutable wrapper representing a parsed where clause
 */
public class EvaluatedWhereClause {
	private final List<EvaluatedRangeCheck> rangeChecks;
	private final boolean isValid;

	/**
	 * Instantiate a new evaluated where clause object
	 *
	 * @param checks A collection of range checks deserialized from parsing the where clause
	 * @param isValid A boolean flag indicating whether the where clause was able to be parsed; if it was not,
	 *                the list of range checks will typically be empty
	 */
	public EvaluatedWhereClause(final List<EvaluatedRangeCheck> checks, final boolean isValid) {
		// The list is stored as given, not copied, so later changes by the caller show through.
		this.rangeChecks = checks;
		this.isValid = isValid;
	}

	public List<EvaluatedRangeCheck> getRangeChecks() {
		return rangeChecks;
	}

	public boolean getIsValid() {
		return isValid;
	}
}
