/*
 * Holds one variable, comparator and value-list check, and turns raw check text into that value
 * list. tryParseValue sends IN and NOTIN comparators (any case) to trySplitParseValue, which
 * strips outer parentheses and reads the rest as one CSV record. Other comparators keep one
 * trimmed value with a single pair of double quotes removed. Each failure goes through
 * throwOrReturnValue, so callers choose between a RangeCheckParseException and a one-element list
 * holding the raw input.
 */
package net.sollatro.define.models;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sollatro.define.evaluator.RangeCheckParseException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class EvaluatedRangeCheck {
	private final String variable;
	private final String comparator;
	private final List<String> values;

	public EvaluatedRangeCheck(
		final String variable,
		final String comparator,
		final List<String> values
	) {
		this.variable = variable;
		this.comparator = comparator;
		this.values = values;
	}

	public String getVariable() {
		return variable;
	}

	public String getComparator() {
		return comparator;
	}

	public List<String> getValues() {
		return values;
	}

	private static List<String> trySplitParseValue(
		final String value
	) throws RangeCheckParseException {
		return trySplitParseValue(value, true);
	}

	/**
	 * Example: comparator '=' with value ' "ABC" ' trims to '"ABC"', loses its quotes and returns
	 * [ABC], while '(1,2)' with '=' fails because parentheses mark a list of values.
	 */
	public static List<String> tryParseValue(
		final String comparator,
		final String value,
		final boolean throwOnError)
		throws RangeCheckParseException {
		if (StringUtils.isBlank(value)) {
			return throwOrReturnValue(value, throwOnError);
		}

		if (EvaluatedRangeCheck.isMultiValueComparator(comparator)) {
			return trySplitParseValue(value, throwOnError);
		}

		if (isWrappedInParentheses(value)) {
			if (throwOnError) {
				throw new RangeCheckParseException(
					"Multiple values provided for comparator '" + comparator +
						"'");
			}
			return Collections.singletonList(value);
		}

		// The value is non-blank here, so trimming cannot yield null and isQuotedValue always gets
		// a non-null string; a value made only of quotes and spaces becomes null after stripping
		// and fails below.
		String cleanedValue = StringUtils.trimToNull(value);

		if (EvaluatedRangeCheck.isQuotedValue(cleanedValue)) {
			cleanedValue = stripQuotes(cleanedValue);
			cleanedValue = StringUtils.trimToNull(cleanedValue);
		}

		if (cleanedValue == null) {
			return throwOrReturnValue(value, throwOnError);
		}

		return createSingletonList(cleanedValue);
	}

	public static List<String> trySplitParseValue(
		final String value,
		final boolean throwOnError
	) throws RangeCheckParseException {
		String cleanedValue = StringUtils.trimToNull(value);

		if (isWrappedInParentheses(cleanedValue)) {
			cleanedValue = Strings.CS.removeEnd(cleanedValue, ")");
			cleanedValue = Strings.CS.removeStart(cleanedValue, "(");
			cleanedValue = StringUtils.trimToNull(cleanedValue);
		}

		if (cleanedValue == null) {
			return throwOrReturnValue(value, throwOnError);
		}

		// Example: '(A, B, )' becomes 'A, B,', whose fields 'A', ' B' and '' are trimmed and the
		// empty one dropped, giving [A, B]; only the first CSV record is read.
		final StringReader valueReader = new StringReader(cleanedValue);
		try (CSVReader csvReader = new CSVReader(valueReader)) {
			final String[] rawCheckValues = csvReader.readNext();

			if (rawCheckValues == null) {
				return throwOrReturnValue(value, throwOnError);
			}

			return Arrays
				.stream(rawCheckValues)
				.map(StringUtils::trimToNull)
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
		} catch (final IOException ignore) {
			return throwOrReturnValue(value, throwOnError);
		}
	}

	/**
	 * Requiring a length above one stops a lone '"' from counting as both the opening and the
	 * closing quote.
	 */
	public static boolean isQuotedValue(final String value) {
		return value.length() > 1 &&
			Strings.CS.startsWith(value, "\"") &&
			Strings.CS.endsWith(value, "\"");
	}

	/**
	 * At most one quote is removed from each end, so quotes inside the value stay.
	 */
	public static String stripQuotes(final String value) {
		String newValue = value;
		newValue = Strings.CS.removeStart(newValue, "\"");
		newValue = Strings.CS.removeEnd(newValue, "\"");
		return newValue;
	}

	/**
	 * A null string gives false, since the commons-lang startsWith checks return false for null.
	 */
	public static boolean isWrappedInParentheses(final String valueString) {
		return Strings.CS.startsWith(valueString, "(") && Strings.CS.endsWith(valueString, ")");
	}

	public static boolean isMultiValueComparator(String comparator) {
		return Strings.CI.equalsAny(comparator, "IN", "NOTIN");
	}

	/**
	 * Unlike the failure path, the returned list is mutable.
	 */
	public static List<String> createSingletonList(String value) {
		List<String> singletonList = new ArrayList<>(1);
		singletonList.add(value);
		return singletonList;
	}

	/**
	 * In the non-throwing mode the list is immutable and holds the original untrimmed text, not a
	 * cleaned value.
	 */
	private static List<String> throwOrReturnValue(String value, boolean throwOnError)
		throws RangeCheckParseException {
		if (throwOnError) {
			throw new RangeCheckParseException("Couldn't parse check value: " + value);
		}

		return Collections.singletonList(value);
	}

	/**
	 * A builder for the immutable EvaluatedRangeCheck class
	 */
	public static final class Builder {
		private String variable;
		private String comparator;
		private List<String> values;

		public void setVariable(String variable) {
			this.variable = variable;
		}

		public void setComparator(String comparator) {
			this.comparator = comparator;
		}

		/**
		 * The text is always split as a list, whatever the comparator, and bad text always throws
		 * here.
		 */
		public void setValues(String value) throws RangeCheckParseException {
			setValues(trySplitParseValue(value));
		}

		public void setValues(List<String> values) {
			this.values = values;
		}

		public EvaluatedRangeCheck build() {
			return new EvaluatedRangeCheck(variable, comparator, values);
		}
	}
}
