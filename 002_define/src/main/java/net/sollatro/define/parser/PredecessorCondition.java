/*
 * Immutable "variable = value" test, optionally prefixed by a dataset name and created through the
 * two of factories. Only the variable name is checked; a blank one throws
 * IllegalArgumentException. asText wraps the value in single quotes, doubling any single quote
 * inside it. It puts "dataset." in front only when a dataset name was given.
 */
package net.sollatro.define.parser;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a condition used to identify a predecessor data point
 * such as a row in a dataset.
 */
public final class PredecessorCondition {

    @Nullable
    private final String datasetName;
    @Nonnull
    private final String variableName;
    @Nonnull
    private final String value;

    private PredecessorCondition(@Nullable String datasetName, @Nonnull String variableName, @Nonnull String value) {
        this.datasetName = datasetName;
        this.variableName = variableName;
        this.value = value;
    }

    @Nonnull
    public static PredecessorCondition of(@Nonnull String variableName, @Nonnull String value) {
        // The dataset name stays null, so asText prints only the variable, " = " and the quoted
        // value.
        return of(null, variableName, value);
    }

    @Nonnull
    public static PredecessorCondition of(@Nullable String datasetName, @Nonnull String variableName, @Nonnull String value) {
        if (StringUtils.isBlank(variableName)) {
            throw new IllegalArgumentException("The predecessor variable name cannot be blank.");
        }

        return new PredecessorCondition(datasetName, variableName, value);
    }

    @Nullable
    public String getDatasetName() {
        return datasetName;
    }

    @Nonnull
    public String getVariableName() {
        return variableName;
    }

    @Nonnull
    public String getValue() {
        return value;
    }

    @Nonnull
    public String asText() {
        StringBuilder builder = new StringBuilder();
        // Example: dataset VS, variable VSTESTCD and value TEMP give "VS.VSTESTCD = 'TEMP'".
        if (datasetName != null) {
            builder.append(datasetName);
            builder.append(".");
        }

        builder.append(variableName);
        builder.append(" = ");
        String quotedValue = quoteValue(value);
        builder.append(quotedValue);
        return builder.toString();
    }

    @Nonnull
    private static String quoteValue(@Nonnull String value) {
        // Example: O'Brien becomes 'O''Brien', and TEMP becomes 'TEMP'.
        return "'" + value.replace("'", "''") + "'";
    }

    @Override
    public String toString() {
        return asText();
    }
}
