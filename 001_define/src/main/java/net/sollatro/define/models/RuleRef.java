/*
 * Pairs a rule id with an active flag; both are fixed in the constructor, and the Boolean flag may
 * be null.
 */
package net.sollatro.define.models;

public class RuleRef {
    private String ruleId;
    private Boolean active;

    public RuleRef(String ruleId, Boolean active) {
        this.ruleId = ruleId;
        this.active = active;
    }

    public String getRuleId() {
        return ruleId;
    }

    public Boolean isActive() {
        return active;
    }
}
