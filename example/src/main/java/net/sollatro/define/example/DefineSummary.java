/*
 * Parses one Define-XML file and prints a summary of it: the version read from its metadata, the
 * declared standards, each dataset's key variables and the diagnostics from validating it. The
 * command-line arguments double as the validation configs, so the define is the first config entry
 * and an optional standard file the second. Validation uses a fixed rule map built by rules(),
 * where all schema ids share one message and each content id has its own.
 */
package net.sollatro.define.example;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.sollatro.define.MetadataExtractor;
import net.sollatro.define.models.ItemGroup;
import net.sollatro.define.models.Rule;
import net.sollatro.define.models.Standard;
import net.sollatro.define.models.Study;
import net.sollatro.define.parsers.xml.XmlStudyParser;
import net.sollatro.define.util.KeyVariableUtils;
import net.sollatro.define.validator.ValidationImpl;
import net.sollatro.validator.api.model.ConfigOptions;
import net.sollatro.validator.api.model.Diagnostic;

import org.apache.commons.lang3.StringUtils;

/**
 * Prints a define's version, its declared standards, each dataset's key variables and the
 * diagnostics of its validation.
 * <p>
 * Usage: {@code DefineSummary <define.xml> [standard file]}
 */
public final class DefineSummary {

    /**
     * The ids that the schema check reports, each with the same message.
     */
    private static final String[] SCHEMA_RULE_IDS = {"DD0001", "DD0002", "DD0003", "DD0004", "DD0006", "DD0007",
            "DD0012", "DD0015", "DD0019", "DD0020", "DD0029", "DD0030", "DD0044", "DD0048", "DD0062", "OD0001",
            "OD0013", "OD0017", "OD0019", "OD0021", "OD0072", "OD0073", "OD0074", "OD0075", "OD0076"};

    private DefineSummary() {
    }

    /**
     * Without a define path, it prints the usage and exits with status 2 before any file is read.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: DefineSummary <define.xml> [standard file]");
            System.exit(2);
        }
        File define = new File(args[0]);

        // The version comes from the metadata extractor, separately from the full parse that
        // follows.
        System.out.println("Define-XML version: " + MetadataExtractor.getDefineMetadata(define).getDefineMetadataVersion());

        Study study = new XmlStudyParser(define).parse();
        System.out.println("Standards:");
        // When the study lists no standards, the study-level name and version are printed instead,
        // so the section still shows a line.
        if (study.getStandards().isEmpty()) {
            System.out.println("  " + study.getStandardName() + " " + study.getStandardVersion());
        }
        for (Standard standard : study.getStandards()) {
            System.out.println("  " + standard.getName() + " " + standard.getVersion() + " (" + standard.getType() + ")");
        }

        System.out.println("Key variables:");
        for (ItemGroup itemGroup : study.getItemGroups()) {
            String keys = KeyVariableUtils.getKeyVariablesText(study, itemGroup);
            // A null key text prints as (none).
            System.out.println("  " + itemGroup.getName() + ": " + StringUtils.defaultString(keys, "(none)"));
        }

        // The configuration's second entry, when given, is the standard file.
        ConfigOptions options = ConfigOptions.builder().withConfigs(args).build();
        // Every argument becomes a config, so the define path itself is the first entry, matching
        // the order that the tests use.
        Collection<Diagnostic> diagnostics = new ValidationImpl().validate(define, options, rules());
        System.out.println("Diagnostics: " + diagnostics.size());
        diagnostics.forEach(diagnostic -> System.out.println("  " + diagnostic));
    }

    /**
     * The LinkedHashMap's insertion order keeps the schema ids first, then DD0101 to DD0107. Every
     * rule is an Error with no properties, and a repeated id would overwrite its message rather
     * than add a second rule.
     */
    private static Map<String, Rule> rules() {
        Map<String, String> messages = new LinkedHashMap<>();
        Stream.of(SCHEMA_RULE_IDS).forEach(id -> messages.put(id, "The define does not conform to its schema"));
        messages.put("DD0101", "Unknown standard or standard version");
        messages.put("DD0102", "Dataset class not in its standard");
        messages.put("DD0103", "Origin not allowed by the standard");
        messages.put("DD0104", "Missing pages for the origin");
        messages.put("DD0105", "Variable not in the standard dataset");
        messages.put("DD0106", "Supplemental qualifier is a standard variable");
        messages.put("DD0107", "Term does not match the controlled terminology");

        Map<String, Rule> rules = new LinkedHashMap<>();
        messages.forEach((id, message) -> rules.put(id, Rule.builder()
                .setId(id)
                .setType("Error")
                .setMessage(message)
                .setProperties(Map.of())
                .build()));
        return rules;
    }
}
