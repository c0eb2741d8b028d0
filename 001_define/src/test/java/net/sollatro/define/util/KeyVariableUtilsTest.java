/*
 * Checks how KeyVariableUtils turns a dataset's keys, plus the supplemental qualifiers that act as
 * keys, into items and display text, using the parsed define21 sample.
 */
package net.sollatro.define.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import net.sollatro.define.models.Item;
import net.sollatro.define.models.ItemGroup;
import net.sollatro.define.models.Study;
import net.sollatro.define.parsers.xml.XmlStudyParser;

import org.junit.jupiter.api.Test;

class KeyVariableUtilsTest {

    /**
     * Parsed anew for each test instance as its fields are initialised.
     */
    private final Study study = new XmlStudyParser(new File("src/test/resources/define21.xml")).parse();
    private final ItemGroup ae = study.getItemGroup("AE");

    private static List<String> oids(List<Item> items) {
        return items.stream().map(Item::getOid).collect(Collectors.toList());
    }

    @Test
    void sortsDatasetAndSupplementalKeys() {
        // Dataset keys keep their order, and the supplemental key follows as QNAM.value, resolved
        // to its value-level item.
        assertEquals("STUDYID, USUBJID, AESEQ, QNAM.AESOSP", KeyVariableUtils.getKeyVariablesText(study, ae));
        assertEquals(List.of("AE.STUDYID", "AE.USUBJID", "AE.AESEQ", "SUPPAE.QVAL.AESOSP"),
                oids(KeyVariableUtils.getKeyVariableItems(study, ae)));
        // For the SUPP dataset itself, only its own keys are listed.
        assertEquals("USUBJID, QNAM", KeyVariableUtils.getKeyVariablesText(study, study.getItemGroup("SUPPAE")));
    }

    @Test
    void resolvesKeyText() {
        // Names are matched ignoring case and surrounding spaces, and blank entries are dropped.
        assertEquals(List.of("AE.USUBJID", "SUPPAE.QVAL.AESOSP"),
                oids(KeyVariableUtils.getKeyVariables(study, ae, " usubjid, ,qnam.aesosp")));
        // Unknown keys and qualifiers, and a qualifier of a SUPP dataset itself, are skipped.
        assertEquals(List.of(), KeyVariableUtils.getKeyVariables(study, ae, "AEXX, QNAM.AEOTHER"));
        assertEquals(List.of(), KeyVariableUtils.getKeyVariables(study, study.getItemGroup("SUPPAE"), "QNAM.AESOSP"));
        // A dataset with no keys gives null text, not an empty string.
        assertNull(KeyVariableUtils.getKeyVariablesText(study, new ItemGroup().setName("DM")));
    }
}
