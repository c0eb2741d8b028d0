package net.sollatro.define.validator.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sollatro.define.models.Rule;
import net.sollatro.define.validator.resources.DefineLineReader;
import net.sollatro.define.validator.resources.RuleSet;
import net.sollatro.validator.api.model.Diagnostic;
import net.sollatro.validator.api.model.SourceDetails;

/**
 * Turns the issues that the checks find into diagnostics of the rules in the rule set; an issue
 * of a rule that is not in the set is dropped.
 */
public class MessageTransformer {

    private final SourceDetails sourceDetails;
    private final RuleSet ruleSet;
    private final DefineLineReader lineReader;
    private final Map<String, String> ruleOverrides;
    /**
     * Filled in the order map is called, which is the order the diagnostics are reported in.
     */
    private final List<Diagnostic> diagnostics = new ArrayList<>();

    public MessageTransformer(SourceDetails sourceDetails, RuleSet ruleSet, DefineLineReader lineReader) {
        this(sourceDetails, ruleSet, lineReader, Collections.emptyMap());
    }

    /**
     * @param ruleOverrides rule id to the type reported instead of the rule's own
     */
    public MessageTransformer(SourceDetails sourceDetails, RuleSet ruleSet, DefineLineReader lineReader,
                              Map<String, String> ruleOverrides) {
        this.sourceDetails = sourceDetails;
        this.ruleSet = ruleSet;
        this.lineReader = lineReader;
        this.ruleOverrides = ruleOverrides;
    }

    /**
     * @param message the details of this occurrence
     * @param lineNumber the line in the define, or 0 when there is none
     */
    public void map(String id, String message, int lineNumber) {
        // Checked first, so an issue of a rule that is not applied never reads its line from the
        // define.
        Rule rule = ruleSet.getRule(id);
        if (rule == null) {
            return;
        }

        // An override replaces only the type; the rule's message is kept, and ids without an
        // override keep the rule's own type.
        String type = ruleOverrides.getOrDefault(id, rule.getType());
        // A line number of 0 or below is not asked of the reader, so the diagnostic then carries a
        // null line.
        String line = lineNumber > 0 ? lineReader.getLine(lineNumber) : null;
        diagnostics.add(new Diagnostic(sourceDetails, id, type, rule.getMessage(), message, lineNumber, line));
    }

    public Collection<Diagnostic> getDiagnostics() {
        // A read-only view, so diagnostics added later through map still show in it.
        return Collections.unmodifiableList(diagnostics);
    }
}
