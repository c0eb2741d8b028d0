/*
 * Describes a parsed standard that rules query for item groups by dataset name, variables within a
 * group, events-or-interventions variables for a code list item, and its terminology references.
 * The two static factories each read the XML with dom4j from a buffered file stream and delegate
 * to DefaultStandard.newInstance. One factory uses the define metadata; the other uses an explicit
 * name and version taken from the define's standard entry. The stream is closed before the result
 * is returned, and read or parse errors propagate to the caller.
 */
package net.sollatro.define.validator.resources;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.sollatro.define.models.CodeListItem;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.models.Item;
import net.sollatro.define.models.ItemGroup;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

public interface Standard {

    String getStandardName();

    String getStandardVersion();

    Item getVariableFromItemGroup(ItemGroup itemGroup, Item item);

    ItemGroup getItemGroupByName(String datasetName);

    boolean isEventsOrInterventionsVariable(CodeListItem codeItem);

    Item getVariableFromEventsOrInterventions(CodeListItem codeItem);

    List<String> getTerminologyRefs();

    static Standard parseFile(DefineMetadata metadata, File standard) throws IOException, DocumentException {
        Standard parsedStandard;
        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(standard))) {
            // The absolute path is passed as the system id of the document being read.
            Document document = new SAXReader().read(inputStream, standard.getAbsolutePath());
            parsedStandard = DefaultStandard.newInstance(metadata, document);
        }
        return parsedStandard;
    }

    /**
     * DefaultStandardLookup uses this variant for each implementation guide listed in the define.
     */
    static Standard parseFile(File standard, String standardName, String standardVersion) throws IOException, DocumentException {
        Standard parsedStandard;
        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(standard))) {
            Document document = new SAXReader().read(inputStream, standard.getAbsolutePath());
            parsedStandard = DefaultStandard.newInstance(document, standardName, standardVersion);
        }
        return parsedStandard;
    }
}
