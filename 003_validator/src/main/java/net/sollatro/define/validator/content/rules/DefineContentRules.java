/*
 * Holds the content checks for one Study, each a public method with a ValidationRule id that
 * returns one message per problem and an empty list when there are none. Rules compare the study
 * with two sources. The first is the DefineMetadata of the define version, taken from the
 * StandardLookup once in the constructor, for known standards, dataset classes, origins and page
 * needs. The second is the standard and terminology files from the lookup, for variables,
 * qualifiers and code list terms. A dataset or code list is matched to these by its StandardOID,
 * falling back to the study-level standard or the lookup's defaults.
 */
package net.sollatro.define.validator.content.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.CodeListItem;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.models.Item;
import net.sollatro.define.models.ItemGroup;
import net.sollatro.define.models.StandardType;
import net.sollatro.define.models.Study;
import net.sollatro.define.models.ValueList;
import net.sollatro.define.validator.content.ValidationRule;
import net.sollatro.define.validator.resources.Standard;
import net.sollatro.define.validator.resources.StandardLookup;
import net.sollatro.define.validator.resources.Terminology;

import org.apache.commons.lang3.StringUtils;

/**
 * The content rules of a define. Each rule returns the details of its failures, one per issue.
 */
public final class DefineContentRules {

    private final Study study;
    private final StandardLookup standardLookup;
    /**
     * Taken once from the lookup so every rule checks against the same version.
     */
    private final DefineMetadata metadata;

    public DefineContentRules(Study study, StandardLookup standardLookup) {
        this.study = study;
        this.standardLookup = standardLookup;
        this.metadata = standardLookup.getDefineMetadata();
    }

    /**
     * A standard of the define that its Define version does not know.
     */
    @ValidationRule(id = "DD0101", isPreCheck = true)
    public List<String> unknownStandardVersion() {
        // Only implementation-guide standards are checked; other declared standards are left out.
        List<net.sollatro.define.models.Standard> declared = study.getStandards().stream()
                .filter(net.sollatro.define.models.Standard::isImplementationGuide)
                .toList();

        // When none are declared, the study-level name and version are checked instead. For
        // example, under V2_1 SDTMIG 3.3 passes, while SDTMIG 9.9 gives a message ending with the
        // metadata's toString.
        return (declared.isEmpty() ? Stream.of(studyStandard()) : declared.stream())
                .filter(standard -> !metadata.getStandards().hasStandardVersion(standard.getName(), standard.getVersion()))
                .map(standard -> "Standard " + standard.getName() + " " + standard.getVersion() + " is not known to " + metadata)
                .toList();
    }

    /**
     * A dataset class that its SDTM or ADaM standard does not have.
     */
    @ValidationRule(id = "DD0102")
    public List<String> unknownDatasetClass() {
        List<String> failures = new ArrayList<>();
        for (ItemGroup itemGroup : study.getItemGroups()) {
            net.sollatro.define.models.Standard standard = declaredStandard(itemGroup);
            // An unknown name gives null, which, like any type other than SDTM or ADAM, leaves
            // classes null and skips the dataset.
            StandardType type = metadata.getStandards().getStandardType(standard.getName());
            // Classes depend on the standard version; for instance, under V2 ADaM 1.0 has six.
            Set<String> classes = type == StandardType.SDTM ? metadata.getClasses().sdtm(standard.getVersion())
                    : type == StandardType.ADAM ? metadata.getClasses().adam(standard.getVersion())
                    : null;
            // A dataset without a category is not reported.
            if (classes != null && itemGroup.getCategory() != null && !classes.contains(itemGroup.getCategory())) {
                failures.add("Dataset " + itemGroup.getName() + " has class " + itemGroup.getCategory()
                        + ", which is not a class of " + standard.getName() + " " + standard.getVersion());
            }
        }
        return failures;
    }

    /**
     * A variable origin that its dataset's standard does not allow.
     */
    @ValidationRule(id = "DD0103")
    public List<String> unknownOrigin() {
        List<String> failures = new ArrayList<>();
        for (ItemGroup itemGroup : study.getItemGroups()) {
            StandardType type = metadata.getStandards().getStandardType(declaredStandard(itemGroup).getName());
            // SEND datasets are checked too; any other type gets an empty set, which skips all of
            // its variables.
            Set<String> origins = type == StandardType.SDTM ? metadata.getOrigins().sdtm()
                    : type == StandardType.ADAM ? metadata.getOrigins().adam()
                    : type == StandardType.SEND ? metadata.getOrigins().send()
                    : Collections.emptySet();
            for (Item item : itemGroup.getItems()) {
                // An origin that differs from an allowed one only in case is accepted.
                if (item.getOrigin() != null && !origins.isEmpty()
                        && origins.stream().noneMatch(origin -> origin.equalsIgnoreCase(item.getOrigin()))) {
                    failures.add("Variable " + variable(itemGroup, item) + " has origin " + item.getOrigin()
                            + ", which its standard does not allow");
                }
            }
        }
        return failures;
    }

    /**
     * A variable or value-level item whose origin needs page references, with none.
     */
    @ValidationRule(id = "DD0104")
    public List<String> missingPages() {
        List<String> failures = new ArrayList<>();
        for (ItemGroup itemGroup : study.getItemGroups()) {
            for (Item item : itemGroup.getItems()) {
                // Dataset variables and value-level items are reported with different prefixes,
                // the latter by OID because no dataset name is taken for them.
                if (lacksPages(item)) {
                    failures.add("Variable " + variable(itemGroup, item) + " has origin " + item.getOrigin() + " but no pages");
                }
            }
        }
        for (ValueList valueList : study.getValueLists()) {
            for (Item item : valueList.getItems()) {
                if (lacksPages(item)) {
                    failures.add("Value-level item " + item.getOid() + " has origin " + item.getOrigin() + " but no pages");
                }
            }
        }
        return failures;
    }

    /**
     * A variable of a standard dataset that the standard does not define.
     */
    @ValidationRule(id = "DD0105")
    public List<String> nonStandardVariable() {
        List<String> failures = new ArrayList<>();
        for (ItemGroup itemGroup : study.getItemGroups()) {
            Standard standard = standard(itemGroup);
            // Only datasets that the standard file defines are checked, so a dataset it does not
            // know never reports here.
            if (standard != null && standard.getItemGroupByName(itemGroup.getName()) != null) {
                for (Item item : itemGroup.getItems()) {
                    // A variable is reported when the standard has no entry for it within this
                    // dataset.
                    if (standard.getVariableFromItemGroup(itemGroup, item) == null) {
                        failures.add("Variable " + variable(itemGroup, item) + " is not in " + standard.getStandardName()
                                + " " + standard.getStandardVersion());
                    }
                }
            }
        }
        return failures;
    }

    /**
     * A supplemental qualifier that the standard defines as a variable of an EVENTS or
     * INTERVENTIONS dataset.
     */
    @ValidationRule(id = "DD0106")
    public List<String> qualifierIsStandardVariable() {
        List<String> failures = new ArrayList<>();
        for (ItemGroup itemGroup : study.getItemGroups()) {
            Standard standard = standard(itemGroup);
            // The QNAM variable's code list holds the qualifier names; with no QNAM or no such
            // code list the dataset is skipped.
            Item qnam = itemGroup.getItem("QNAM");
            CodeList qualifiers = qnam == null ? null : study.getCodeList(qnam.getCodeListOid());
            // Datasets that are not supplemental are skipped even when they have a QNAM.
            if (itemGroup.isSuppqual() && standard != null && qualifiers != null) {
                for (CodeListItem term : qualifiers.getItems()) {
                    // The message names the OID of the EVENTS or INTERVENTIONS variable that the
                    // qualifier matches.
                    if (standard.isEventsOrInterventionsVariable(term)) {
                        failures.add("Qualifier " + term.getCodedValue() + " of " + itemGroup.getName()
                                + " is the standard variable " + standard.getVariableFromEventsOrInterventions(term).getOid());
                    }
                }
            }
        }
        return failures;
    }

    /**
     * A term missing from a non-extensible code list of the terminology, or whose decode differs
     * from the terminology's preferred term.
     */
    @ValidationRule(id = "DD0107")
    public List<String> termNotInTerminology() {
        List<String> failures = new ArrayList<>();
        for (CodeList codeList : study.getCodeLists()) {
            Terminology terminology = terminology(codeList);
            // The reference code list is found by NCI code, so a code list with no code or no
            // terminology is skipped.
            CodeList reference = terminology == null || codeList.getNciCode() == null ? null : terminology.getCodeList(codeList.getNciCode());
            if (reference == null) {
                continue;
            }
            for (CodeListItem term : codeList.getItems()) {
                CodedDecodedValue defined = new CodedDecodedValue(term.getCodedValue(), term.getDecodedValue());
                // Terms are matched by coded value only, taking the first match, and
                // StringUtils.equals lets a null coded value match a null one.
                CodedDecodedValue expected = reference.getItems().stream()
                        .filter(item -> StringUtils.equals(item.getCodedValue(), defined.getCodedValue()))
                        .map(item -> new CodedDecodedValue(item.getCodedValue(), item.getDecodedValue()))
                        .findFirst()
                        .orElse(null);
                // A missing term is reported only when the reference is marked No for extensible,
                // in any case, so extensible lists accept extra terms. A term with no decode is
                // never checked for its decode, and decodes compare exactly, case included.
                if (expected == null && "No".equalsIgnoreCase(reference.getExtensible())) {
                    failures.add("Term " + defined.getCodedValue() + " of " + codeList.getOid()
                            + " is not in the non-extensible code list " + reference.getNciCode());
                } else if (expected != null && defined.getDecodedValue() != null
                        && !defined.getDecodedValue().equals(expected.getDecodedValue())) {
                    failures.add("Term " + defined.getCodedValue() + " of " + codeList.getOid() + " is decoded as "
                            + defined.getDecodedValue() + " instead of " + expected.getDecodedValue());
                }
            }
        }
        return failures;
    }

    /**
     * The standard the define declares for a dataset: its Define 2.1 def:Standard, else the
     * study's StandardName and StandardVersion.
     */
    private net.sollatro.define.models.Standard declaredStandard(ItemGroup itemGroup) {
        // A StandardOID that names no study standard falls back the same way as a missing one.
        net.sollatro.define.models.Standard standard = itemGroup.getStandardOid() == null ? null : study.getStandard(itemGroup.getStandardOid());

        // The fallback is a new Standard built on each call from the study-level fields, which may
        // be null.
        return standard != null ? standard : studyStandard();
    }

    private net.sollatro.define.models.Standard studyStandard() {
        return new net.sollatro.define.models.Standard()
                .setName(study.getStandardName())
                .setVersion(study.getStandardVersion());
    }

    /**
     * The standard file of a dataset: the one given for its Define 2.1 StandardOID, else the
     * default standard.
     */
    private Standard standard(ItemGroup itemGroup) {
        // A StandardOID the lookup does not know also gives the default standard; callers check
        // the result for null and then skip the dataset.
        Standard standard = itemGroup.getStandardOid() == null ? null : standardLookup.getStandard(itemGroup.getStandardOid());

        return standard != null ? standard : standardLookup.getDefaultStandard();
    }

    private Terminology terminology(CodeList codeList) {
        // Code lists without a terminology of their own use the default terminology, and a null
        // result skips the code list.
        Terminology terminology = codeList.getStandardOid() == null ? null : standardLookup.getTerminology(codeList.getStandardOid());

        return terminology != null ? terminology : standardLookup.getDefaultTerminology();
    }

    private boolean lacksPages(Item item) {
        // Whitespace-only pages count as missing; for example, a V2 variable with origin CRF and
        // pages made of spaces is reported.
        return metadata.getOrigins().arePagesRequired(item) && StringUtils.isBlank(item.getPages());
    }

    private static String variable(ItemGroup itemGroup, Item item) {
        // Gives names such as AE.AETERM for messages.
        return itemGroup.getName() + "." + item.getName();
    }
}
