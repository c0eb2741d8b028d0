/*
 * Runs content rules over an already parsed Study and returns the resulting diagnostics, with no
 * define file behind it. Each call builds its own source details, rule set, message transformer
 * and content validator, so no state is shared between calls. The transformer is handed to
 * ContentValidator, and validateStudy must run before the transformer's diagnostics are read.
 */
package net.sollatro.define.validator;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sollatro.define.models.Rule;
import net.sollatro.define.models.Study;
import net.sollatro.define.validator.content.ContentValidator;
import net.sollatro.define.validator.report.MessageTransformer;
import net.sollatro.define.validator.resources.DefineLineReader;
import net.sollatro.define.validator.resources.NoopDefineLineReader;
import net.sollatro.define.validator.resources.RuleSet;
import net.sollatro.define.validator.resources.StandardLookup;
import net.sollatro.validator.api.model.Diagnostic;
import net.sollatro.validator.api.model.SourceDetails;
import net.sollatro.validator.data.InternalEntityDetails;

/**
 * Validates the content of a parsed study. The validation issues are returned as diagnostics.
 */
public class DefineContentValidator {

    /**
     * Validates the study without rule overrides.
     */
    public Collection<Diagnostic> validate(Study study, StandardLookup standardLookup, Map<String, Rule> rules) {
        // Delegates with an empty, immutable override map, so the transformer gets no rule
        // overrides.
        return validate(study, standardLookup, rules, Collections.emptyMap());
    }

    /**
     * Validates the study, applying the given rule overrides.
     */
    public Collection<Diagnostic> validate(Study study, StandardLookup standardLookup, Map<String, Rule> rules, Map<String, String> ruleOverrides) {
        // A LinkedHashMap keeps Name, Location and Label in the order they are put.
        Map<SourceDetails.Property, Object> sourcePropertyToValue = new LinkedHashMap<>();
        sourcePropertyToValue.put(SourceDetails.Property.Name, "DEFINE");
        // Location is left empty because the study here is not read from a file.
        sourcePropertyToValue.put(SourceDetails.Property.Location, "");
        sourcePropertyToValue.put(SourceDetails.Property.Label, "Define.xml");

        SourceDetails sourceDetails = new InternalEntityDetails(SourceDetails.Reference.Data, sourcePropertyToValue, null);
        RuleSet ruleSet = RuleSet.fromMap(rules);

        // With no file to quote from, every line lookup yields an empty string whatever the line
        // number.
        DefineLineReader lineReader = new NoopDefineLineReader();
        MessageTransformer transformer = new MessageTransformer(sourceDetails, ruleSet, lineReader, ruleOverrides);

        ContentValidator contentValidator = new ContentValidator(standardLookup, transformer);
        // Must run before getDiagnostics below, since the transformer collects what this call
        // reports.
        contentValidator.validateStudy(study);

        return transformer.getDiagnostics();
    }
}
