/*
 * Immutable OR of AND groups, built through a Builder whose add methods refuse null groups. build
 * copies the current list, so later builder calls do not change an instance that is already built.
 * toString joins each group's text with " OR " and adds no brackets. With DefaultAndConjunction
 * groups this prints text like "A EQ 1 AND B EQ 2 OR C EQ 3".
 */
package net.sollatro.define.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public final class DefaultOrConjunction implements OrConjunction {

    private final Collection<AndConjunction> conjunctions;

    private DefaultOrConjunction(Builder builder) {
        // Read-only copy of the builder's list; an empty builder gives an OR with no groups, which
        // prints as "".
        this.conjunctions = Collections.unmodifiableCollection(new ArrayList<>(builder.conjunctions));
    }

    @Override
    public Collection<AndConjunction> getConjunctions() {
        return conjunctions;
    }

    @Override
    public String toString() {
        return conjunctions.stream()
                .map(Object::toString)
                .collect(Collectors.joining(" OR "));
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(AndConjunction... conjunctions) {
        return builder().addConjunctions(Arrays.asList(conjunctions));
    }

    public static Builder builder(Collection<AndConjunction> conjunctions) {
        return builder().addConjunctions(conjunctions);
    }

    public static final class Builder {
        private final List<AndConjunction> conjunctions = new ArrayList<>();

        private Builder() {
        }

        public Builder addConjunction(AndConjunction conjunction) {
            Objects.requireNonNull(conjunction);
            this.conjunctions.add(conjunction);
            return this;
        }

        /**
         * Groups are added one at a time, so a null item throws after the earlier ones are already
         * in the builder.
         */
        public Builder addConjunctions(Collection<AndConjunction> conjunctions) {
            for (AndConjunction conjunction : conjunctions) {
                addConjunction(conjunction);
            }

            return this;
        }

        public DefaultOrConjunction build() {
            return new DefaultOrConjunction(this);
        }
    }
}
