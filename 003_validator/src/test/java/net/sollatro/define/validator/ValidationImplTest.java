/*
 * Checks the full validation end to end. Each test writes a copy of the sample define, or of the
 * standard file, with one text fragment replaced, and validates it. It then compares the resulting
 * diagnostic ids with the single id that the edit should trigger, or with an empty string when
 * nothing should be reported. Keeping every edit to one fragment is what lets a test pin down one
 * rule.
 */
package net.sollatro.define.validator;

import static net.sollatro.define.validator.Defines.DEFINE_10;
import static net.sollatro.define.validator.Defines.DEFINE_21;
import static net.sollatro.define.validator.Defines.RULES;
import static net.sollatro.define.validator.Defines.STANDARD;
import static net.sollatro.define.validator.Defines.TERMINOLOGY_DIR;
import static net.sollatro.define.validator.Defines.ids;
import static net.sollatro.define.validator.Defines.read;
import static net.sollatro.define.validator.Defines.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.sollatro.validator.api.model.ConfigOptions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The whole validation with the standard file and its terminology, and each content rule.
 */
class ValidationImplTest {

    /**
     * JUnit injects a new temporary directory for each test, so edited copies never carry over
     * from one test to another.
     */
    @TempDir
    Path temp;

    /**
     * The define is listed first and the standard second in the configs, and ctdir points at the
     * terminology directory so that the standard's terminology reference can be resolved.
     */
    private String validate(File define, File standard) throws IOException {
        ConfigOptions options = ConfigOptions.builder()
                .withConfigs(new String[] {define.getPath(), standard.getPath()})
                .withProperty("ctdir", TERMINOLOGY_DIR)
                .build();
        return ids(new ValidationImpl().validate(define, options, RULES));
    }

    /**
     * Replaces target with replacement in the text of the 2.1 sample, writes the result into the
     * temporary directory and validates it against the standard file.
     */
    private String validate(String target, String replacement) throws IOException {
        return validate(write(temp, read(DEFINE_21), target, replacement), STANDARD);
    }

    @Test
    void validatesWithTheStandardFile() throws IOException {
        assertEquals("", validate(DEFINE_21, STANDARD));
        // Dropping the Mandatory attribute from an ItemRef breaks the schema, which is reported as
        // DD0003.
        assertEquals("DD0003", validate("<ItemRef ItemOID=\"IT.AE.AETERM\" Mandatory=\"Yes\"", "<ItemRef ItemOID=\"IT.AE.AETERM\""));

        // Only the define is configured here, with SetClassLoader set to false, and a mangled
        // closing tag makes the document malformed, which is reported as OD0001.
        ConfigOptions noClassLoader = ConfigOptions.builder()
                .withConfigs(new String[] {DEFINE_21.getPath()})
                .withProperty("SetClassLoader", "false")
                .build();
        File faulty = write(temp, read(DEFINE_21), "</Study>", "</Stud>");
        assertEquals("OD0001", ids(new ValidationImpl().validate(faulty, noClassLoader, RULES)));
    }

    @Test
    void aStandardNamedOtherReportsNoSchemaMessages() throws IOException {
        // The renamed copy goes into its own subdirectory. Against a standard named OTHER-IG, the
        // missing Mandatory attribute, which gives DD0003 under SDTMIG, reports nothing.
        File other = write(Files.createDirectory(temp.resolve("standard")), read(STANDARD), "Name=\"SDTMIG\"", "Name=\"OTHER-IG\"");
        File faulty = write(temp, read(DEFINE_21), "<ItemRef ItemOID=\"IT.AE.AETERM\" Mandatory=\"Yes\"", "<ItemRef ItemOID=\"IT.AE.AETERM\"");

        assertEquals("", validate(faulty, other));
    }

    @Test
    void anUnknownStandardHoldsTheOtherRulesBack() throws IOException {
        // With version 9.9, the same class edit that otherwise gives DD0102 yields only DD0101, so
        // an unknown standard stops the content rules.
        String unknown = read(DEFINE_21).replace("Version=\"3.3\"", "Version=\"9.9\"");

        assertEquals("DD0101", validate(write(temp, unknown, "Name=\"EVENTS\"", "Name=\"EVENT\""), STANDARD));
    }

    @Test
    void datasetClassesFollowTheStandard() throws IOException {
        assertEquals("DD0102", validate("Name=\"EVENTS\"", "Name=\"EVENT\""));
    }

    @Test
    void originsFollowTheStandardIgnoringCase() throws IOException {
        // CRF is not an allowed origin type, whereas PROTOCOL differs from the allowed Protocol
        // only in case and passes.
        assertEquals("DD0103", validate("<def:Origin Type=\"Protocol\"/>", "<def:Origin Type=\"CRF\"/>"));
        assertEquals("", validate("<def:Origin Type=\"Protocol\"/>", "<def:Origin Type=\"PROTOCOL\"/>"));
    }

    @Test
    void collectedVariablesNeedPages() throws IOException {
        // Removing a page reference, or turning the assigned AESOSP into a collected variable
        // without pages, gives DD0104 in both cases.
        assertEquals("DD0104", validate("<def:PDFPageRef PageRefs=\"12 14\" Type=\"PhysicalRef\"/>", ""));
        assertEquals("DD0104", validate("Name=\"AESOSP\" DataType=\"text\" Length=\"200\">\n        <def:Origin Type=\"Assigned\"/>",
                "Name=\"AESOSP\" DataType=\"text\" Length=\"200\">\n        <def:Origin Type=\"Collected\" Source=\"Investigator\"/>"));
        // Define 1.0 gives the pages in the origin: AETERM has them, AESEV's plain CRF has none.
        assertEquals("DD0104", validate(DEFINE_10, STANDARD));
    }

    @Test
    void variablesOfStandardDatasetsMustBeInTheStandard() throws IOException {
        // AESEVX is not a variable of the standard dataset, so the renamed variable gives DD0105.
        assertEquals("DD0105", validate("Name=\"AESEV\"", "Name=\"AESEVX\""));
    }

    @Test
    void qualifiersMustNotBeStandardVariables() throws IOException {
        // Listing AESMIE, a variable the standard already defines, as a qualifier value gives
        // DD0106.
        assertEquals("DD0106", validate("<EnumeratedItem CodedValue=\"AESOSP\"/>", "<EnumeratedItem CodedValue=\"AESMIE\"/>"));
    }

    @Test
    void termsFollowTheTerminology() throws IOException {
        // Changing the decoded text or the coded value away from the terminology gives DD0107,
        // while adding the Moderate item after Mild is accepted.
        assertEquals("DD0107", validate("Severe</TranslatedText>", "Very severe</TranslatedText>"));
        assertEquals("DD0107", validate("CodedValue=\"SEVERE\"", "CodedValue=\"EXTREME\""));
        assertEquals("", validate("<Decode><TranslatedText xml:lang=\"en\">Mild</TranslatedText></Decode>",
                "<Decode><TranslatedText xml:lang=\"en\">Mild</TranslatedText></Decode></CodeListItem><CodeListItem CodedValue=\"MODERATE\"><Decode><TranslatedText xml:lang=\"en\">Moderate</TranslatedText></Decode>"));
    }
}
