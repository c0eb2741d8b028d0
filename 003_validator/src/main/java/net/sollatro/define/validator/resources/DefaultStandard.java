package net.sollatro.define.validator.resources;

import java.util.List;
import java.util.Objects;

import net.sollatro.define.models.CodeListItem;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.models.Item;
import net.sollatro.define.models.ItemGroup;
import net.sollatro.define.models.Study;
import net.sollatro.define.parsers.xml.bodyparsers.DefineV2BodyParser;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;

/**
 * A standard read from a Define-XML-shaped file: its datasets and variables are those of the
 * file's study, and its def:leaf documents are the terminology files it refers to.
 */
final class DefaultStandard implements Standard {

    private final String standardName;
    private final String standardVersion;
    private final Study study;

    /**
     * Built only through newInstance, once the study has been parsed.
     */
    private DefaultStandard(String standardName, String standardVersion, Study study) {
        this.standardName = standardName;
        this.standardVersion = standardVersion;
        this.study = study;
    }

    /**
     * Name and version come from the file itself: the MetaDataVersion's def:StandardName and
     * def:StandardVersion, or the first implementation guide of a Define 2.1 file.
     */
    static Standard newInstance(DefineMetadata metadata, Document document) {
        Study study = DefineV2BodyParser.newInstance(metadata, document, false).parse();

        // An implementation guide among the study's standards wins over the MetaDataVersion name
        // and version, and only the first one counts.
        return study.getStandards().stream()
                .filter(net.sollatro.define.models.Standard::isImplementationGuide)
                .findFirst()
                .map(standard -> new DefaultStandard(standard.getName(), standard.getVersion(), study))
                .orElseGet(() -> new DefaultStandard(study.getStandardName(), study.getStandardVersion(), study));
    }

    /**
     * The file is read as a define of the version that knows the standard's name.
     */
    static Standard newInstance(Document document, String standardName, String standardVersion) {
        DefineMetadata metadata = DefineMetadata.findByStandardName(standardName);
        Study study = DefineV2BodyParser.newInstance(metadata, document, false).parse();

        return new DefaultStandard(standardName, standardVersion, study);
    }

    @Override
    public String getStandardName() {
        return standardName;
    }

    @Override
    public String getStandardVersion() {
        return standardVersion;
    }

    @Override
    public Item getVariableFromItemGroup(ItemGroup itemGroup, Item item) {
        // Matching is by dataset and variable name only, so the given item group and item need not
        // come from this standard. The result is null when the dataset is not in the standard.
        ItemGroup standardItemGroup = getItemGroupByName(itemGroup.getName());

        return standardItemGroup == null ? null : standardItemGroup.getItem(item.getName());
    }

    @Override
    public ItemGroup getItemGroupByName(String datasetName) {
        return study.getItemGroup(datasetName);
    }

    @Override
    public boolean isEventsOrInterventionsVariable(CodeListItem codeItem) {
        return getVariableFromEventsOrInterventions(codeItem) != null;
    }

    /**
     * The first variable named as the term's coded value in a dataset of the EVENTS or
     * INTERVENTIONS class, or null.
     */
    @Override
    public Item getVariableFromEventsOrInterventions(CodeListItem codeItem) {
        // Item groups are visited in study order, so when several EVENTS or INTERVENTIONS datasets
        // have a variable of this name, the earliest dataset wins.
        return study.getItemGroups().stream()
                .filter(itemGroup -> StringUtils.equalsAny(itemGroup.getCategory(),
                        DefineMetadata.Categories.EVENTS, DefineMetadata.Categories.INTERVENTIONS))
                .map(itemGroup -> itemGroup.getItem(codeItem.getCodedValue()))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    @Override
    public List<String> getTerminologyRefs() {
        // Documents without an href are skipped. The refs keep the study's document order, and
        // toList gives a list that cannot be changed.
        return study.getDocuments().stream()
                .map(net.sollatro.define.models.Document::getHref)
                .filter(Objects::nonNull)
                .toList();
    }
}
