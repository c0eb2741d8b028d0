package net.sollatro.define.validator.report;

import net.sollatro.validator.api.model.Diagnostic;
import net.sollatro.validator.api.model.RuleMetrics;

/**
 * Rule metrics that can also record failures
 */
public interface WritableRuleMetrics extends RuleMetrics {

    /**
     * Records a failure.
     * @param diagnostic recorded failure
     */
    void recordFailure(Diagnostic diagnostic);

}
