/*
 * Holds a fixed set of yes/no switches for what a where-clause parser accepts: the where keyword,
 * or, operator and conjunction symbols, brackets, null checks and complex names. A Builder
 * collects the switches through chained setters, and build copies them into a new instance whose
 * getters only read them back. Defaults allow everything except null checks and complex names.
 */
package net.sollatro.define.parser;

public final class WhereClauseParserOptions {

    /**
     * Final and set only in the constructor, so an instance never changes after build.
     */
    private final boolean allowWhere,
        allowOr,
        allowOperatorSymbols,
        allowConjunctionSymbols,
        allowBrackets,
        allowNullChecks,
        allowComplexNames;

    /**
     * Copies the builder's current values, so later setter calls on the same builder do not alter
     * options already built.
     */
    private WhereClauseParserOptions(Builder builder) {
        allowWhere = builder.allowWhere;
        allowOr = builder.allowOr;
        allowOperatorSymbols = builder.allowOperatorSymbols;
        allowConjunctionSymbols = builder.allowConjunctionSymbols;
        allowBrackets = builder.allowBrackets;
        allowNullChecks = builder.allowNullChecks;
        allowComplexNames = builder.allowComplexNames;
    }

    public boolean isWhereAllowed() {
        return allowWhere;
    }

    public boolean isOrAllowed() {
        return allowOr;
    }

    public boolean isOperatorSymbolsAllowed() {
        return allowOperatorSymbols;
    }

    public boolean isConjunctionSymbolsAllowed() {
        return allowConjunctionSymbols;
    }

    public boolean isBracketsAllowed() {
        return allowBrackets;
    }

    public boolean isNullChecksAllowed() {
        return allowNullChecks;
    }

    public boolean isComplexNamesAllowed() {
        return allowComplexNames;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        /**
         * Defaults used when a setter is not called: five switches on, null checks and complex
         * names off.
         */
        private boolean allowWhere = true,
            allowOr = true,
            allowOperatorSymbols = true,
            allowConjunctionSymbols = true,
            allowBrackets = true,
            allowNullChecks = false,
            allowComplexNames = false;

        private Builder() { }

        /**
         * Each setter returns the same builder so calls can be chained before build.
         */
        public Builder setWhereAllowed(boolean allow) {
            allowWhere = allow;
            return this;
        }

        public Builder setOrAllowed(boolean allow) {
            allowOr = allow;
            return this;
        }

        public Builder setOperatorSymbolsAllowed(boolean allow) {
            allowOperatorSymbols = allow;
            return this;
        }

        public Builder setConjunctionSymbolsAllowed(boolean allow) {
            allowConjunctionSymbols = allow;
            return this;
        }

        public Builder setBracketsAllowed(boolean allow) {
            allowBrackets = allow;
            return this;
        }

        public Builder setNullChecksAllowed(boolean allow) {
            allowNullChecks = allow;
            return this;
        }

        public Builder setComplexNamesAllowed(boolean allow) {
            allowComplexNames = allow;
            return this;
        }

        /**
         * May be called more than once; each call yields a separate snapshot of the current
         * settings.
         */
        public WhereClauseParserOptions build() {
            return new WhereClauseParserOptions(this);
        }
    }

}
