/*
 * Runs the structure validator over the fixture defines, each edited by one text replacement. It
 * checks which rule ids are reported, and in what order, along with line numbers, line text,
 * messages and details. Every run passes null as the standard.
 */
package net.sollatro.define.validator;

import static net.sollatro.define.validator.Defines.DEFINE_21;
import static net.sollatro.define.validator.Defines.RULES;
import static net.sollatro.define.validator.Defines.ids;
import static net.sollatro.define.validator.Defines.read;
import static net.sollatro.define.validator.Defines.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sollatro.define.models.Rule;
import net.sollatro.validator.api.model.Diagnostic;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefineStructureValidatorTest {

    @TempDir
    Path temp;

    /**
     * Each call writes define.xml into the shared temp directory, overwriting the previous edit.
     * The result is copied into a list so diagnostics can be picked by index.
     */
    private List<Diagnostic> validate(String target, String replacement) throws IOException {
        File define = write(temp, read(DEFINE_21), target, replacement);
        return List.copyOf(new DefineStructureValidator().validate(define, null, RULES));
    }

    @Test
    void soundDefinesHaveNoDiagnostics() throws IOException {
        assertEquals("", ids(new DefineStructureValidator().validate(DEFINE_21, null, RULES)));
        assertEquals("", ids(new DefineStructureValidator().validate(Defines.DEFINE_20, null, RULES)));
    }

    @Test
    void reportsAMissingAttributeWithItsLine() throws IOException {
        // Dropping the Name attribute from AE.AETERM's ItemDef should give a single DD0003 on the
        // edited line.
        List<Diagnostic> diagnostics = validate("<ItemDef OID=\"IT.AE.AETERM\" Name=\"AETERM\"", "<ItemDef OID=\"IT.AE.AETERM\"");

        assertEquals("DD0003", ids(diagnostics));
        Diagnostic diagnostic = diagnostics.get(0);
        assertEquals(59, diagnostic.getLineNumber());
        assertEquals("<ItemDef OID=\"IT.AE.AETERM\" DataType=\"text\" Length=\"200\">", diagnostic.getLine());
        // The message comes from the rule in RULES, while the details carry the parser's own text.
        assertEquals("Message of DD0003", diagnostic.getMessage());
        assertEquals("Attribute 'Name' must appear on element 'ItemDef'.", diagnostic.getDetails());
    }

    @Test
    void reportsMisplacedElementsDuplicatesAndDanglingReferences() throws IOException {
        List<Diagnostic> misplaced = validate("<ItemGroupDef OID=\"IG.AE\"", "<Alias Context=\"x\" Name=\"y\"/><ItemGroupDef OID=\"IG.AE\"");
        assertEquals("DD0007", ids(misplaced));
        assertEquals(34, misplaced.get(0).getLineNumber());

        // Giving SUPPAE.USUBJID's ItemDef the OID of AE.USUBJID is expected to yield three ids in
        // this order. The last one reports the reference to the old OID that no longer resolves.
        List<Diagnostic> duplicate = validate("<ItemDef OID=\"IT.SUPPAE.USUBJID\"", "<ItemDef OID=\"IT.AE.USUBJID\"");
        assertEquals("DD0012 DD0003 DD0015", ids(duplicate));
        assertEquals(68, duplicate.get(0).getLineNumber());
        assertEquals("There is no ID/IDREF binding for IDREF 'IT.SUPPAE.USUBJID'.", duplicate.get(2).getDetails());

        assertEquals("DD0019", ids(validate("FileType=\"Snapshot\"", "FileType=\"Other\"")));
        assertEquals("OD0075", ids(validate("Name=\"AETERM\" DataType=\"text\"", "Name=\"AETERM\" DataType=\"txt\"")));
    }

    @Test
    void malformedXmlStopsTheValidation() throws IOException {
        // Breaking the closing tag makes the file unreadable. Only OD0001 is expected, with the
        // broken line as its text.
        List<Diagnostic> diagnostics = validate("</Study>", "</Stud>");

        assertEquals("OD0001", ids(diagnostics));
        assertEquals("</Stud>", diagnostics.get(0).getLine());
    }

    @Test
    void reportsOnlyTheGivenRules() throws IOException {
        Map<String, Rule> rules = new HashMap<>(RULES);
        // With DD0003 removed from the rule map, the same edit as the duplicate case yields only
        // the other two ids. An issue of a rule outside the set is dropped.
        rules.remove("DD0003");
        File define = write(temp, read(DEFINE_21), "<ItemDef OID=\"IT.SUPPAE.USUBJID\"", "<ItemDef OID=\"IT.AE.USUBJID\"");

        assertEquals("DD0012 DD0015", ids(new DefineStructureValidator().validate(define, null, rules)));
    }
}
