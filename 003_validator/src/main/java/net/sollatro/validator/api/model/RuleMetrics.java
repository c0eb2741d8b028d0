package net.sollatro.validator.api.model;

/**
 * Metrics collected for a rule during a validation.
 */
public interface RuleMetrics {
}
