package net.sollatro.define.validator.resources;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.CodeListItem;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Controlled terminology read from files in ODM form: each CodeList carries its NCI code
 * (nciodm:ExtCodeID) and whether it is extensible (nciodm:CodeListExtensible), each
 * EnumeratedItem its coded value and its nciodm:PreferredTerm, held as the decoded value.
 */
public final class Terminology {

    private final Map<String, CodeList> codeLists;

    private Terminology(Map<String, CodeList> codeLists) {
        this.codeLists = codeLists;
    }

    public static Terminology parseFiles(File... files) throws IOException, DocumentException {
        Map<String, CodeList> codeLists = new HashMap<>();
        for (File file : files) {
            // Each file is parsed in turn; one that fails stops the whole load with
            // DocumentException.
            Document document = SAXReader.createDefault().read(file);
            // local-name() matches CodeList elements under any namespace prefix, anywhere in the
            // document.
            for (Node node : document.selectNodes("//*[local-name()='CodeList']")) {
                Element element = (Element) node;
                CodeList codeList = new CodeList()
                        .setOid(element.attributeValue("OID"))
                        .setName(element.attributeValue("Name"))
                        .setNciCode(element.attributeValue("ExtCodeID"))
                        .setExtensible(element.attributeValue("CodeListExtensible"));
                for (Element term : element.elements("EnumeratedItem")) {
                    codeList.getItems().add(new CodeListItem()
                            .setCodedValue(term.attributeValue("CodedValue"))
                            .setDecodedValue(term.elementText("PreferredTerm")));
                }
                // Keyed by NCI code: a later code list with the same code, in this file or a later
                // one, replaces the earlier. Code lists without ExtCodeID all share the null key.
                codeLists.put(codeList.getNciCode(), codeList);
            }
        }
        return new Terminology(codeLists);
    }

    /**
     * Returns null when the terminology has no code list with this NCI code.
     */
    public CodeList getCodeList(String nciCode) {
        return codeLists.get(nciCode);
    }
}
