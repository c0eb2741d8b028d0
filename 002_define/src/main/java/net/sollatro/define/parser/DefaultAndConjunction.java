/*
 * Immutable AND group of comparisons, built through a Builder that refuses null entries. build
 * copies the builder's list, so the builder can keep changing or be reused without touching
 * conjunctions already built. toString joins each comparison's own text with " AND ", which gives
 * "" for an empty group.
 */
package net.sollatro.define.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public final class DefaultAndConjunction implements AndConjunction {

    private final Collection<Comparison> comparisons;

    private DefaultAndConjunction(Builder builder) {
        // Callers of getComparisons get a read-only copy and cannot add or remove items.
        this.comparisons = Collections.unmodifiableCollection(new ArrayList<>(builder.comparisons));
    }

    @Override
    public Collection<Comparison> getComparisons() {
        return comparisons;
    }

    @Override
    public String toString() {
        return comparisons.stream()
                .map(Object::toString)
                .collect(Collectors.joining(" AND "));
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each varargs element still goes through addComparison, so a null element throws
     * NullPointerException.
     */
    public static Builder builder(Comparison... comparisons) {
        return builder().addComparisons(Arrays.asList(comparisons));
    }

    public static Builder builder(Collection<Comparison> comparisons) {
        return builder().addComparisons(comparisons);
    }

    public static final class Builder {
        private final List<Comparison> comparisons = new ArrayList<>();

        private Builder() {
        }

        public Builder addComparison(Comparison comparison) {
            Objects.requireNonNull(comparison);
            comparisons.add(comparison);
            return this;
        }

        /**
         * Items are added in iteration order. A null collection fails at the loop, and a null item
         * throws after the earlier items were already added.
         */
        public Builder addComparisons(Collection<Comparison> comparisons) {
            for (Comparison comparison : comparisons) {
                addComparison(comparison);
            }

            return this;
        }

        public DefaultAndConjunction build() {
            return new DefaultAndConjunction(this);
        }
    }
}
