/*
 * Immutable reference to one variable in a dataset, optionally narrowed by conditions, together
 * with its text form. Instances come only from Builder: the builder collects names and conditions,
 * and the private constructor checks both names. If either name is blank, build throws
 * IllegalStateException. asText prints "dataset.variable", followed by " WHERE " and the
 * conditions joined with " AND " when there are any; toString returns the same text.
 */
package net.sollatro.define.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a predecessor of a data point which may be used to
 * identify the specific data point.
 *
 * Example option without a condition: AETERM.AEDECOD
 * Example option with a single condition: AETERM.AEDECOD WHERE VSTESTCD = 'TEMP'
 */
public final class Predecessor {

    @Nonnull
    private final String datasetName;
    @Nonnull
    private final String variableName;
    @Nonnull
    private final List<PredecessorCondition> conditions;

    private Predecessor(@Nonnull Builder builder) {
        // The check uses isBlank, so an empty or whitespace-only name is rejected just like null.
        if (StringUtils.isBlank(builder.datasetName)) {
            throw new IllegalStateException("The predecessor dataset name cannot be null.");
        }

        if (StringUtils.isBlank(builder.variableName)) {
            throw new IllegalStateException("The predecessor variable name cannot be null.");
        }

        this.datasetName = builder.datasetName;
        this.variableName = builder.variableName;
        // The copy is taken at build time, so conditions added to the builder afterwards never
        // reach this instance.
        this.conditions = Collections.unmodifiableList(new ArrayList<>(builder.conditions));
    }

    @Nonnull
    public String getDatasetName() {
        return datasetName;
    }

    @Nonnull
    public String getVariableName() {
        return variableName;
    }

    @Nonnull
    public Collection<PredecessorCondition> getConditions() {
        return conditions;
    }

    @Nonnull
    public String asText() {
        StringBuilder builder = new StringBuilder();
        builder.append(datasetName);
        builder.append(".");
        builder.append(variableName);

        // With no conditions the text stops at "AETERM.AEDECOD". With conditions VSTESTCD = TEMP
        // and VSPOS = SITTING it becomes "AETERM.AEDECOD WHERE VSTESTCD = 'TEMP' AND VSPOS =
        // 'SITTING'".
        if (!conditions.isEmpty()) {
            builder.append(" WHERE ");
            String conditionText = conditions.stream()
                    .map(PredecessorCondition::asText)
                    .collect(Collectors.joining(" AND "));

            builder.append(conditionText);
        }

        return builder.toString();
    }

    @Override
    @Nonnull
    public String toString() {
        return asText();
    }

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Names are checked only when build runs, while null conditions are refused as soon as they
     * are added; the same builder can be built again to give independent instances.
     */
    public static final class Builder {

        @Nullable
        private String datasetName;
        @Nullable
        private String variableName;
        @Nonnull
        private final List<PredecessorCondition> conditions = new ArrayList<>();

        private Builder() {
        }

        @Nonnull
        public Builder setDatasetName(@Nullable String datasetName) {
            this.datasetName = datasetName;
            return this;
        }

        @Nonnull
        public Builder setVariableName(@Nullable String variableName) {
            this.variableName = variableName;
            return this;
        }

        @Nonnull
        public Builder addCondition(@Nonnull PredecessorCondition condition) {
            Objects.requireNonNull(condition);
            this.conditions.add(condition);
            return this;
        }

        @Nonnull
        public Builder addConditions(@Nonnull Collection<PredecessorCondition> conditions) {
            // A null collection throws before anything is added; a null item throws after the
            // earlier items were added.
            for (PredecessorCondition condition : conditions) {
                addCondition(condition);
            }

            return this;
        }

        @Nonnull
        public Predecessor build() {
            return new Predecessor(this);
        }
    }
}
