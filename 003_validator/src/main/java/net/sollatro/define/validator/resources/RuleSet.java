package net.sollatro.define.validator.resources;

import java.util.HashMap;
import java.util.Map;

import net.sollatro.define.models.Rule;

/**
 * The rules a validation applies, by id.
 */
public final class RuleSet {

    private final Map<String, Rule> rules;

    private RuleSet(Map<String, Rule> rules) {
        this.rules = rules;
    }

    public static RuleSet fromMap(Map<String, Rule> rules) {
        // The map is copied, so later changes to the caller's map do not change which rules apply.
        return new RuleSet(new HashMap<>(rules));
    }

    /**
     * Returns null for a rule that is not applied.
     */
    public Rule getRule(String id) {
        return rules.get(id);
    }
}
