/*
 * Immutable comparison of one identifier, a Comparator and a list of string values, created only
 * through Builder. build enforces the shape each operator needs: a non-blank identifier, a
 * non-null comparator, no values for null checks and at least one otherwise, and at most one value
 * unless the comparator is multi-value. toString relies on those rules to print the comparison
 * back as text.
 */
package net.sollatro.define.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public final class DefaultComparison implements Comparison {

    private final String identifier;
    private final Comparator comparator;
    private final List<String> values;

    private DefaultComparison(Builder builder) {
        this.identifier = builder.identifier;
        this.comparator = builder.comparator;
        // Copied into a read-only list, so later builder changes cannot alter it and callers of
        // getValues cannot modify it.
        this.values = Collections.unmodifiableList(new ArrayList<>(builder.values));
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public Comparator getComparator() {
        return comparator;
    }

    @Override
    public Collection<String> getValues() {
        return values;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(identifier);
        builder.append(" ");
        builder.append(LiteralEnum.getLiteral(comparator));

        // Null checks carry no values
        if (comparator.isNullCheck()) {
            return builder.toString();
        }

        builder.append(" ");
        List<String> escapedValues = getEscapedValues(values);

        // Multi-value operators print a bracketed, comma-separated list, e.g. ARM IN (A, "Drug
        // B"). Every other operator reaching this point has exactly one value, which build
        // guarantees and get(0) reads.
        if (comparator == Comparator.IN || comparator == Comparator.NOT_IN) {
            builder.append("(");
            builder.append(String.join(", ", escapedValues));
            builder.append(")");
        } else {
            builder.append(escapedValues.get(0));
        }

        return builder.toString();
    }

    private static List<String> getEscapedValues(List<String> values) {
        return values.stream().map(DefaultComparison::escapeValue).collect(Collectors.toList());
    }

    /**
     * A value holding a comma, a double quote or whitespace is wrapped in double quotes, with
     * inner quotes doubled: Drug B becomes "Drug B" and 5"x becomes "5""x". Other values, such as
     * 18, print unchanged.
     */
    private static String escapeValue(String value) {
        if (StringUtils.containsAny(value, ',', '"') || StringUtils.containsWhitespace(value)) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }

        return value;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * These shortcuts set the identifier and comparator and add the values. A null value fails at
     * once; the other rules wait until build.
     */
    public static Builder builder(String identifier, Comparator comparator, String... values) {
        return builder(identifier, comparator, Arrays.asList(values));
    }

    public static Builder builder(String identifier, Comparator comparator, Collection<String> values) {
        return builder().setIdentifier(identifier)
                .setComparator(comparator)
                .addValues(values);
    }

    public static final class Builder {
        private final List<String> values = new ArrayList<>();
        private String identifier;
        /**
         * Defaults to EQUAL_TO, so a builder given only an identifier and one value builds an
         * equality test.
         */
        private Comparator comparator = Comparator.EQUAL_TO;

        private Builder() {
        }

        public Builder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder setComparator(Comparator comparator) {
            this.comparator = comparator;
            return this;
        }

        public Builder addValue(String value) {
            Objects.requireNonNull(value);
            this.values.add(value);
            return this;
        }

        public Builder addValues(String... values) {
            Objects.requireNonNull(values);

            for (String value : values) {
                addValue(value);
            }

            return this;
        }

        public Builder addValues(Collection<String> values) {
            Objects.requireNonNull(values);

            for (String value : values) {
                addValue(value);
            }

            return this;
        }

        public DefaultComparison build() {
            // Checks run in this order, so when several rules are broken the first one listed is
            // reported; for example, a blank identifier is reported before a missing value.
            if (StringUtils.isBlank(identifier)) {
                throw new IllegalStateException("A where clause identifier cannot be blank.");
            }

            if (comparator == null) {
                throw new IllegalStateException("A where clause must specify a comparison operator");
            }

            if (comparator.isNullCheck()) {
                if (!this.values.isEmpty()) {
                    throw new IllegalStateException("The specified comparator cannot have a value.");
                }
            } else {
                if (this.values.isEmpty()) {
                    throw new IllegalStateException("A where clause must have at least one value.");
                }
            }

            // Example: EQUAL_TO with values 1 and 2 passes the emptiness check above but fails
            // here; IN with the same values passes.
            if (!comparator.isMultiValueCheck() && this.values.size() > 1) {
                throw new IllegalStateException("The specified comparator only supports a single value.");
            }

            return new DefaultComparison(this);
        }
    }
}
