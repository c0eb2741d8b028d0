/*
 * Feeds sample Define 2.1, 2.0 and 1.0 files and a broken file through XmlStudyParser and checks
 * the Study it builds, from datasets and variables to code lists, value lists, where clauses and
 * documents. A listener registered before each parse records started and stopped events in two
 * lists. The tests inspect these lists to check that a parse reports Parsing at its start and
 * Completed on success. On failure the exception still reaches the caller, after a stopped event
 * that keeps the Parsing state.
 */
package net.sollatro.define.parsers.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.sollatro.define.GeneratorEvent;
import net.sollatro.define.GeneratorListener;
import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.Item;
import net.sollatro.define.models.ItemGroup;
import net.sollatro.define.models.RangeCheck;
import net.sollatro.define.models.Study;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlStudyParserTest {

    /**
     * JUnit creates a new test instance per method by default, so these lists start empty in each
     * test.
     */
    private final List<GeneratorEvent> started = new ArrayList<>();
    private final List<GeneratorEvent> stopped = new ArrayList<>();

    /**
     * The listener has to be added before parse() is called, or the events it should record are
     * missed.
     */
    private Study parse(File define) {
        XmlStudyParser parser = new XmlStudyParser(define);
        parser.addGeneratorListener(new GeneratorListener() {
            @Override
            public void generatorStarted(GeneratorEvent event) {
                started.add(event);
            }

            // Progress events are not checked, so they are dropped.
            @Override
            public void generatorProgressUpdated(GeneratorEvent event) {
            }

            @Override
            public void generatorStopped(GeneratorEvent event) {
                stopped.add(event);
            }
        });
        return parser.parse();
    }

    @Test
    void readsADefine21() {
        Study study = parse(new File("src/test/resources/define21.xml"));

        // The first start event carries the Parsing state and the file name without its directory.
        assertEquals(GeneratorEvent.State.Parsing, started.get(0).getState());
        assertEquals("define21.xml", started.get(0).getName());
        assertEquals(GeneratorEvent.State.Completed, stopped.get(0).getState());

        assertEquals("2.1.0", study.getDefineVersion());
        assertEquals("STUDY", study.getCommentOid());
        assertEquals("SDTMIG", study.getStandard("SDTMIG").getName());
        assertEquals("STD", study.getStandard("SDTMIG").getCommentOid());

        ItemGroup ae = study.getItemGroup("AE");
        assertEquals("AE", ae.getOid());
        assertEquals("Adverse Events", ae.getDescription());
        // Keys come back as one comma-separated text in key order.
        assertEquals("STUDYID,USUBJID,AESEQ", ae.getKeys());
        assertEquals("EVENTS", ae.getCategory());
        assertEquals(List.of("ADVERSE EVENT"), ae.getSubcategories());
        assertEquals("SDTMIG", ae.getStandardOid());

        Item aeterm = ae.getItem("AETERM");
        assertEquals("AE.AETERM", aeterm.getOid());
        assertEquals("Collected", aeterm.getOrigin());
        assertEquals("Investigator", aeterm.getSource());
        // Several page references are joined with a single space.
        assertEquals("12 14", aeterm.getPages());
        assertEquals("4", aeterm.getOrder());
        assertEquals("AESEV", ae.getItem("AESEV").getCodeListOid());
        assertEquals("Yes", ae.getItem("AESEV").getHasNoData());
        // The key sequence is parsed into an Integer, while the order above stays text.
        assertEquals(Integer.valueOf(3), ae.getItem("AESEQ").getKeySequence());

        CodeList severity = study.getCodeList("AESEV");
        assertEquals("C66769", severity.getNciCode());
        assertEquals("CT", severity.getStandardOid());
        assertEquals("Severe", severity.getItems().get(1).getDecodedValue());
        assertEquals("QNAM", study.getCodeList("QNAM").getCommentOid());
        // A code list item without a decode gives null rather than empty text.
        assertNull(study.getCodeList("QNAM").getItems().get(0).getDecodedValue());

        assertEquals("SUPPAE.QVAL", study.getItemGroup("SUPPAE").getItem("QVAL").getValueListOid());
        Item qualifier = study.getValueList("SUPPAE.QVAL").getItems().get(1);
        assertEquals("SUPPAE.QVAL.AESOSP", qualifier.getWhereClauseOid());
        // getItemByOID also finds value-level items, returning an item equal to the one held by
        // the value list.
        assertEquals(qualifier, study.getItemByOID("SUPPAE.QVAL.AESOSP"));
        // The where clause's first range check names its dataset and variable by OID, along with
        // the comparator and value.
        RangeCheck check = study.getWhereClause("SUPPAE.QVAL.AESOSP").getRangeCheck(0);
        assertEquals("SUPPAE", check.getItemGroupOid());
        assertEquals("QNAM", check.getItemOid());
        assertEquals("EQ", check.getComparator());
        assertEquals("AESOSP", check.getValue());

        assertEquals("BLANKCRF", study.getDocuments().get(0).getId());
        assertEquals("Annotated CRF", study.getDocuments().get(0).getTitle());
        assertEquals("blankcrf.pdf", study.getDocuments().get(0).getHref());
    }

    @Test
    void readsADefine20() {
        Study study = parse(new File("src/test/resources/define20.xml"));

        // In a 2.0 file the study-level standard name keeps its hyphenated spelling.
        assertEquals("SDTM-IG", study.getStandardName());
        assertEquals("3.1.2", study.getStandardVersion());
        ItemGroup ae = study.getItemGroup("AE");
        assertEquals("EVENTS", ae.getCategory());
        assertEquals("USUBJID,AETERM", ae.getKeys());
        assertEquals("CRF", ae.getItem("AETERM").getOrigin());
        // A single page reference comes back as plain text.
        assertEquals("7", ae.getItem("AETERM").getPages());
        assertEquals("HEADACHE", study.getCodeList("AETERM").getItems().get(0).getCodedValue());
    }

    @Test
    void readsADefine10() {
        ItemGroup ae = parse(new File("src/test/resources/define10.xml")).getItemGroup("AE");

        assertEquals("Adverse Events", ae.getDescription());
        // For 1.0 the full origin text is kept, and the page list is taken out of it.
        assertEquals("CRF Pages 2, 3", ae.getItem("AETERM").getOrigin());
        assertEquals("2, 3", ae.getItem("AETERM").getPages());
        assertEquals("CRF", ae.getItem("AESEV").getOrigin());
        // A plain CRF origin with no page text leaves pages null.
        assertNull(ae.getItem("AESEV").getPages());
    }

    @Test
    void reportsAndRethrowsAFailure(@TempDir Path temp) throws Exception {
        // Unclosed elements make this file malformed XML.
        File broken = Files.writeString(temp.resolve("broken.xml"), "<ODM><Study>").toFile();

        // The failure surfaces as IllegalStateException after exactly one start event and a stop
        // event still in the Parsing state.
        assertThrows(IllegalStateException.class, () -> parse(broken));
        assertEquals(1, started.size());
        assertEquals(GeneratorEvent.State.Parsing, stopped.get(0).getState());
    }
}
