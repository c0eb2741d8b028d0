/*
 * Builds a read-only index of the standard and controlled-terminology files that a define.xml
 * refers to, plus a default standard and terminology taken from the configuration. The static
 * newInstance factories gather the standards listed in the define through MetadataExtractor. For
 * each one they look up a "standard=" or "terminology=" property holding a file path, parse that
 * file and key the result by its OID with the define's standard prefix removed. An entry with a
 * blank key, no property, a missing file or a parse failure is logged and left out, so a later
 * lookup simply misses it. After construction the instance only reads its fields.
 */
package net.sollatro.define.validator.resources;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sollatro.define.MetadataExtractor;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.parsers.xml.XPathEvaluator;
import net.sollatro.validator.api.model.ConfigOptions;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link StandardLookup} interface
 * where default standards and terminologies can be supplied and additional
 * standards and terminologies can be found within the {@link ConfigOptions}.
 * <p>
 * All methods reference standard OIDs with the define's standard prefix removed.
 * <p>
 * The standard details are pulled in at instantiation.
 */
public final class DefaultStandardLookup implements StandardLookup {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultStandardLookup.class);

    private final DefineMetadata defineMetadata;
    private final Standard defaultStandard;
    /**
     * Built from the default standard's terminology references; it is null when there is no
     * default standard or parsing fails.
     */
    private final Terminology defaultTerminology;
    /**
     * Comes from the DefineXMLTerminology property; it is null when that property is blank, does
     * not name a regular file, or cannot be parsed.
     */
    private final Terminology defineTerminology;
    /**
     * Holds only implementation-guide entries, keyed by OID with the define's standard prefix
     * stripped.
     */
    private final Map<String, Standard> standardLookup;
    /**
     * Holds only controlled-terminology entries, keyed the same prefix-stripped way as the
     * standards.
     */
    private final Map<String, Terminology> terminologyLookup;

    private DefaultStandardLookup(DefineMetadata defineMetadata,
                                  Standard defaultStandard,
                                  Terminology defaultTerminology,
                                  Terminology defineTerminology,
                                  Map<String, Standard> standardLookup,
                                  Map<String, Terminology> terminologyLookup) {
        this.defineMetadata = defineMetadata;
        this.defaultStandard = defaultStandard;
        this.defaultTerminology = defaultTerminology;
        this.defineTerminology = defineTerminology;
        this.standardLookup = standardLookup;
        this.terminologyLookup = terminologyLookup;
    }

    @Override
    public DefineMetadata getDefineMetadata() {
        return defineMetadata;
    }

    @Override
    public Standard getDefaultStandard() {
        return defaultStandard;
    }

    @Override
    public Terminology getDefaultTerminology() {
        return defaultTerminology;
    }

    @Override
    public Terminology getDefineTerminology() {
        return defineTerminology;
    }

    /**
     * Callers must pass the OID with the prefix already removed; a full OID such as "STD.IG.1"
     * misses where "IG.1" would hit.
     */
    @Override
    public boolean hasStandard(String standardOid) {
        return standardLookup.containsKey(standardOid);
    }

    /**
     * Returns null for a key that is not in the map, including any entry skipped during
     * construction.
     */
    @Override
    public Standard getStandard(String standardOid) {
        return standardLookup.get(standardOid);
    }

    @Override
    public Collection<Standard> getStandards() {
        // This is an unmodifiable view over the map's values, and nothing in this class changes
        // that map after construction.
        return Collections.unmodifiableCollection(standardLookup.values());
    }

    @Override
    public boolean hasTerminology(String terminologyOid) {
        return terminologyLookup.containsKey(terminologyOid);
    }

    @Override
    public Terminology getTerminology(String terminologyOid) {
        return terminologyLookup.get(terminologyOid);
    }

    @Override
    public Collection<Terminology> getTerminologies() {
        return Collections.unmodifiableCollection(terminologyLookup.values());
    }

    /**
     * Constructs a lookup of the {@link Standard} files used in a define.xml.
     *
     * @param defineMetadata the metadata from the define.xml
     * @param configOptions the configuration selecting related standards and terminologies
     * @param xpath an xpath evaluator
     * @return the standard lookup
     */
    public static StandardLookup newInstance(DefineMetadata defineMetadata, ConfigOptions configOptions, XPathEvaluator xpath) {
        // The default standard is read from the second config argument; see getDefaultStandard.
        Standard defaultStandard = getDefaultStandard(defineMetadata, configOptions);
        Terminology defaultTerminology = getDefaultTerminology(configOptions, defaultStandard);
        return newInstance(defineMetadata, configOptions, defaultStandard, defaultTerminology, xpath);
    }

    /**
     * Constructs a lookup of the {@link Standard} files used in a define.xml.
     *
     * @param defineMetadata the metadata from the define.xml
     * @param configOptions the configuration selecting related standards and terminologies
     * @param defaultStandard the default standard file
     * @param defaultTerminology the default terminology file
     * @param xpath an xpath evaluator
     * @return the standard lookup
     */
    public static StandardLookup newInstance(DefineMetadata defineMetadata,
                                             ConfigOptions configOptions,
                                             Standard defaultStandard,
                                             Terminology defaultTerminology,
                                             XPathEvaluator xpath) {
        // The define terminology comes only from configuration and does not depend on the
        // standards listed in the define.
        Terminology defineTerminology = getDefineTerminology(configOptions);
        // Both lookups below filter this same collection, one keeping implementation guides and
        // the other controlled terminologies.
        Collection<net.sollatro.define.models.Standard> standards = MetadataExtractor.getStandards(defineMetadata, xpath);
        Map<String, Standard> standardLookup = getStandardLookup(defineMetadata, configOptions, standards);
        Map<String, Terminology> terminologyLookup = getTerminologyLookup(defineMetadata, configOptions, standards);
        return new DefaultStandardLookup(defineMetadata,
                                         defaultStandard,
                                         defaultTerminology,
                                         defineTerminology,
                                         standardLookup,
                                         terminologyLookup);
    }

    /**
     * Parses the file named by the config argument at index 1; for example configs ["a", "b.xml"]
     * parses b.xml. With fewer than two arguments it returns null without logging, and a read or
     * parse failure is logged and also yields null.
     */
    public static Standard getDefaultStandard(DefineMetadata defineMetadata, ConfigOptions configOptions) {
        List<String> args = configOptions.getConfigs();
        if (args.size() >= 2) {
            File targetStandard = new File(args.get(1));
            try {
                return Standard.parseFile(defineMetadata, targetStandard);
            } catch (IOException | DocumentException exception) {
                LOGGER.error("Failed to parse the default standard.", exception);
            }
        }
        return null;
    }

    public static Terminology getDefaultTerminology(ConfigOptions configOptions, Standard defaultStandard) {
        // With no default standard there are no terminology references to follow.
        if (defaultStandard == null) {
            return null;
        }
        // Each reference is expanded with applySubstitutions, and only paths naming a regular file
        // are kept. Missing files are warned about and dropped, so parseFiles may receive fewer
        // files than references, even none.
        File[] terminologyFiles = defaultStandard.getTerminologyRefs()
                .stream()
                .map(terminologyFilePath -> applySubstitutions(configOptions, terminologyFilePath))
                .map(File::new)
                .filter(terminologyFile -> {
                    if (!terminologyFile.isFile()) {
                        LOGGER.warn("Terminology {} is not an existing file, will not be parsed", terminologyFile);
                        return false;
                    }
                    return true;
                }).toArray(File[]::new);
        try {
            // A parse failure of any kept file yields null for the whole default terminology.
            return Terminology.parseFiles(terminologyFiles);
        } catch (IOException | DocumentException exception) {
            LOGGER.error("Failed to parse the default standard.", exception);
        }

        return null;
    }

    /**
     * Checks every config property key in turn and replaces all occurrences of "%System.<key>%"
     * with that property's value. For example, with property Root=/data the path
     * "%System.Root%/ct.xml" becomes "/data/ct.xml". Tokens without a matching property are left
     * as they are.
     */
    private static String applySubstitutions(ConfigOptions configOptions, String path) {
        String replacedPath = path;
        for (String key : configOptions.getProperties()) {
            String pattern = "%System." + key + "%";
            if (replacedPath.contains(pattern)) {
                String replacement = configOptions.getProperty(key);
                replacedPath = replacedPath.replace(pattern, replacement);
            }
        }
        return replacedPath;
    }

    private static Terminology getDefineTerminology(ConfigOptions configOptions) {
        String terminologyPathValue = configOptions.getProperty("DefineXMLTerminology");

        // A missing or whitespace-only property is treated as not configured and logged only at
        // info level.
        if (StringUtils.isBlank(terminologyPathValue)) {
            LOGGER.info("No define XML terminology file was provided.");
            return null;
        }
        Path terminologyPath = Paths.get(terminologyPathValue);
        // Files.isRegularFile rejects both missing paths and directories.
        if (!Files.isRegularFile(terminologyPath)) {
            LOGGER.warn("Terminology {} is not an existing file, will not be parsed", terminologyPath);
            return null;
        }
        try {
            return Terminology.parseFiles(terminologyPath.toFile());
        } catch (IOException | DocumentException exception) {
            LOGGER.error("Define terminology '" + terminologyPathValue + "' could not be parsed.", exception);
            return null;
        }
    }

    private static Map<String, Standard> getStandardLookup(DefineMetadata defineMetadata,
                                                           ConfigOptions configOptions,
                                                           Collection<net.sollatro.define.models.Standard> metadataLookup) {
        // Each implementation guide passes through a chain of checks; a failure at any step maps
        // it to null, and the filter below drops it.
        return metadataLookup.stream()
                .filter(net.sollatro.define.models.Standard::isImplementationGuide)
                .map(metadata -> {
                    String oid = metadata.getOid();
                    // The prefix removal is case-sensitive and leaves the OID unchanged when it
                    // does not start with the prefix. For example, prefix "STD." and OID
                    // "STD.IG.1" give the key "IG.1", while the property looked up still uses the
                    // full OID, "standard=STD.IG.1". An OID equal to the prefix gives a blank key
                    // and is skipped.
                    String oidKey = Strings.CS.removeStart(oid, defineMetadata.getPrefixes().standard());
                    if (StringUtils.isBlank(oidKey)) {
                        LOGGER.warn("Encountered a standard with a blank OID.");
                        return null;
                    }
                    String propertyKey = "standard=" + oid;
                    if (!configOptions.hasProperty(propertyKey)) {
                        LOGGER.warn("No configuration was provided for the standard: " + oid);
                        return null;
                    }
                    File filePath = new File(configOptions.getProperty(propertyKey));
                    if (!filePath.isFile()) {
                        LOGGER.warn("The standard file does not exist or does not refer to a regular file: " + filePath);
                        return null;
                    }
                    try {
                        String standardName = metadata.getName();
                        String standardVersion = metadata.getVersion();
                        // The name and version passed in come from the define's metadata, not from
                        // the parsed file.
                        Standard standard = Standard.parseFile(filePath, standardName, standardVersion);
                        return ImmutablePair.of(oidKey, standard);
                    } catch (IOException | DocumentException exception) {
                        LOGGER.error("Failed to parse a standard (" + oid + "/" + metadata.getType()+ ")", exception);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(ImmutablePair::getLeft, ImmutablePair::getRight, (x, y) -> x));
    }

    private static Map<String, Terminology> getTerminologyLookup(DefineMetadata defineMetadata,
                                                                 ConfigOptions configOptions,
                                                                 Collection<net.sollatro.define.models.Standard> metadataLookup) {
        // Follows the same steps as getStandardLookup, but for controlled-terminology entries and
        // "terminology=" properties.
        return metadataLookup.stream()
                .filter(net.sollatro.define.models.Standard::isControlledTerminology)
                .map(metadata -> {
                    String oid = metadata.getOid();
                    String oidKey = Strings.CS.removeStart(oid, defineMetadata.getPrefixes().standard());
                    if (StringUtils.isBlank(oidKey)) {
                        LOGGER.warn("Encountered a terminology with a blank OID.");
                        return null;
                    }
                    String propertyKey = "terminology=" + oid;
                    if (!configOptions.hasProperty(propertyKey)) {
                        LOGGER.warn("No configuration was provided for the terminology: " + oid);
                        return null;
                    }
                    File filePath = new File(configOptions.getProperty(propertyKey));
                    if (!filePath.isFile()) {
                        LOGGER.warn("The terminology file does not exist or does not refer to a regular file: " + filePath);
                        return null;
                    }
                    try {
                        // Each terminology entry is parsed from its single configured file.
                        Terminology terminology = Terminology.parseFiles(filePath);
                        return ImmutablePair.of(oidKey, terminology);
                    } catch (IOException | DocumentException exception) {
                        LOGGER.error("Failed to parse a terminology (" + oid + "/" + metadata.getType()+ ")", exception);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(ImmutablePair::getLeft, ImmutablePair::getRight, (x, y) -> x));
    }
}
