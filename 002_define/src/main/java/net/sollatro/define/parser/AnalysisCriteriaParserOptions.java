/*
 * Immutable options for AnalysisCriteriaParser, built through Builder; the single flag decides
 * whether the inner where parser is told to allow operator symbols.
 */
package net.sollatro.define.parser;

public final class AnalysisCriteriaParserOptions {

    private final boolean allowOperatorSymbols;

    private AnalysisCriteriaParserOptions(Builder builder) {
        this.allowOperatorSymbols = builder.allowOperatorSymbols;
    }

    public boolean getAllowOperatorSymbols() {
        return allowOperatorSymbols;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Defaults to true, so a builder built without setters allows operator symbols.
         */
        private boolean allowOperatorSymbols = true;

        private Builder() {
        }

        public Builder setAllowOperatorSymbols(boolean allow) {
            allowOperatorSymbols = allow;
            return this;
        }

        public AnalysisCriteriaParserOptions build() {
            return new AnalysisCriteriaParserOptions(this);
        }
    }
}
