/*
 * Checks a define.xml file in two stages, with every issue routed into one MessageTransformer
 * whose diagnostics are returned. The schema is validated first, then content rules run over the
 * parsed document. The public entry point takes the default standard from its caller, while the
 * package-level variant derives it from the configuration. Both extract the define metadata and
 * end in the private validate. That method stops after the schema stage when it fails; otherwise
 * it builds an XPath evaluator and a StandardLookup over the schema-checked document and hands
 * both to ContentValidator. The line reader opened on the file stays open until the diagnostics
 * have been read.
 */
package net.sollatro.define.validator;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sollatro.define.MetadataExtractor;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.models.Rule;
import net.sollatro.define.parsers.xml.XPathEvaluator;
import net.sollatro.define.validator.content.ContentValidator;
import net.sollatro.define.validator.report.MessageTransformer;
import net.sollatro.define.validator.resources.DefaultDefineLineReader;
import net.sollatro.define.validator.resources.DefaultStandardLookup;
import net.sollatro.define.validator.resources.DefineLineReader;
import net.sollatro.define.validator.resources.RuleSet;
import net.sollatro.define.validator.resources.Standard;
import net.sollatro.define.validator.resources.StandardLookup;
import net.sollatro.define.validator.resources.Terminology;
import net.sollatro.define.validator.schema.SchemaResult;
import net.sollatro.define.validator.schema.SchemaValidator;
import net.sollatro.validator.api.model.ConfigOptions;
import net.sollatro.validator.api.model.Diagnostic;
import net.sollatro.validator.api.model.SourceDetails;
import net.sollatro.validator.data.InternalEntityDetails;

import org.dom4j.Document;

/**
 * Validates the structure of a define.xml file
 */
public final class DefineStructureValidator {

    /**
     * Validates the structure of a define.xml
     *
     * @param define file with define.xml content
     * @param defaultStandard the default standard
     * @param rules the rules to apply
     * @return returned collection of diagnostics
     */
    public Collection<Diagnostic> validate(File define, Standard defaultStandard, Map<String, Rule> rules) throws IOException {
        // The source details carry the file's absolute path, so diagnostics point at this define.
        SourceDetails sourceDetails = sourceDetails(define);
        RuleSet ruleSet = RuleSet.fromMap(rules);
        // The reader is closed when this block ends, which is after getDiagnostics has been read
        // below.
        try (DefineLineReader lineReader = new DefaultDefineLineReader(define)) {
            // No config arguments are given, so the default standard comes only from the parameter
            // and not from the configuration.
            ConfigOptions configOptions = ConfigOptions.builder()
                    .withConfigs(new String[0])
                    .build();
            MessageTransformer transformer = new MessageTransformer(sourceDetails, ruleSet, lineReader);
            DefineMetadata defineMetadata = MetadataExtractor.getDefineMetadata(define);
            // The boolean result is ignored; only the collected diagnostics are returned.
            validate(defineMetadata, define, configOptions, defaultStandard, transformer);
            return transformer.getDiagnostics();
        }
    }

    /**
     * The source of the diagnostics of a define file.
     */
    static SourceDetails sourceDetails(File define) {
        Map<SourceDetails.Property, Object> sourcePropertyToValue = new LinkedHashMap<>();
        sourcePropertyToValue.put(SourceDetails.Property.Name, "DEFINE");
        // The absolute path keeps the location independent of the working directory.
        sourcePropertyToValue.put(SourceDetails.Property.Location, define.getAbsolutePath());
        sourcePropertyToValue.put(SourceDetails.Property.Label, "Define.xml");

        return new InternalEntityDetails(SourceDetails.Reference.Data, sourcePropertyToValue, null);
    }

    /**
     * Validates the structure of a define.xml, using the default standard from the configuration.
     */
    static boolean validate(File define, ConfigOptions configOptions, MessageTransformer transformer) throws IOException {
        DefineMetadata defineMetadata = MetadataExtractor.getDefineMetadata(define);
        // This is null when the configuration has fewer than two arguments or the standard file
        // cannot be parsed, and the null is passed on as is.
        Standard defaultStandard = DefaultStandardLookup.getDefaultStandard(defineMetadata, configOptions);
        return validate(defineMetadata, define, configOptions, defaultStandard, transformer);
    }

    /**
     * Validates the structure of a define.xml
     */
    private static boolean validate(DefineMetadata defineMetadata,
                            File define,
                            ConfigOptions configOptions,
                            Standard defaultStandard,
                            MessageTransformer transformer) throws IOException {
        // This is null when defaultStandard is null or its terminology files cannot be parsed, and
        // the same value feeds the lookup built further down.
        Terminology defaultTerminology = DefaultStandardLookup.getDefaultTerminology(configOptions, defaultStandard);
        // when schema issues are detected, validation rule checks cannot proceed
        SchemaValidator schemaValidator = new SchemaValidator(defineMetadata, define, defaultStandard, transformer);
        SchemaResult schemaResult = schemaValidator.validate();
        if (!schemaResult.isSuccessful()) {
            // Returns true here, and no content rule runs.
            return true;
        }
        // The document parsed during schema validation is reused rather than reading the file
        // again.
        Document document = schemaResult.getDocument();

        XPathEvaluator xpath = XPathEvaluator.newInstance(document, defineMetadata);
        // Building the lookup is where the standard and terminology files named in the define are
        // located and parsed.
        StandardLookup standardLookup = DefaultStandardLookup.newInstance(defineMetadata,
                                                                          configOptions,
                                                                          defaultStandard,
                                                                          defaultTerminology,
                                                                          xpath);

        ContentValidator contentValidator = new ContentValidator(standardLookup, transformer);
        // Once the schema stage succeeds, the content checks' result becomes this method's result.
        return contentValidator.validate(define, document);
    }

}
