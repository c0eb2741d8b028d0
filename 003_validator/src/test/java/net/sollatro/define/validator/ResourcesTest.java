/*
 * Tests three resource helpers directly: the define line reader, the stripping of NCI codes from
 * code list OIDs, and the reading of the standards a define declares.
 */
package net.sollatro.define.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.sollatro.define.models.Standard;
import net.sollatro.define.validator.resources.DefaultDefineLineReader;
import net.sollatro.define.validator.resources.MetadataExtractor;
import net.sollatro.define.validator.resources.NciCodeStripper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourcesTest {

    @Test
    void readsLinesInAnyOrder(@TempDir Path temp) throws IOException {
        File file = temp.resolve("define.xml").toFile();
        // The file starts with a UTF-8 byte order mark and has a padded second line. The asserts
        // expect the mark dropped, surrounding spaces trimmed, and lines readable repeatedly and
        // out of order.
        Files.write(file.toPath(), "\uFEFF<ODM>\n  <Study/>  \n</ODM>\n".getBytes(StandardCharsets.UTF_8));

        try (DefaultDefineLineReader reader = new DefaultDefineLineReader(file)) {
            assertEquals("<Study/>", reader.getLine(2));
            assertEquals("<Study/>", reader.getLine(2));
            assertEquals("</ODM>", reader.getLine(3));
            assertEquals("<ODM>", reader.getLine(1));
            // A line past the end of the file gives null rather than an error.
            assertNull(reader.getLine(9));
        }
    }

    @Test
    void stripsNciCodesFromCodeListOids() {
        // Per these cases, a C-plus-digits segment right after a CL. prefix is removed. Letters
        // without digits, another letter or prefix, or a blank remainder leave the OID unchanged,
        // and null stays null.
        assertEquals("CL.AESEV", NciCodeStripper.strip("CL.C66769.AESEV"));
        assertEquals("CL.A.B", NciCodeStripper.strip("CL.C1.A.B"));
        assertNull(NciCodeStripper.strip(null));
        assertEquals("CL.AESEV", NciCodeStripper.strip("CL.AESEV"));
        assertEquals("IT.C1.A", NciCodeStripper.strip("IT.C1.A"));
        assertEquals("CL.X1.A", NciCodeStripper.strip("CL.X1.A"));
        assertEquals("CL.C.A", NciCodeStripper.strip("CL.C.A"));
        assertEquals("CL.C1. ", NciCodeStripper.strip("CL.C1. "));
    }

    @Test
    void readsTheStandardsOfADefine21() throws IOException {
        List<Standard> standards = List.copyOf(MetadataExtractor.getStandards(Defines.DEFINE_21));

        assertEquals("STD.SDTMIG", standards.get(0).getOid());
        assertEquals("COM.STD", standards.get(0).getCommentOid());
        assertEquals("CDISC/NCI", standards.get(1).getName());
        // For the Define 2.0 sample, an empty list is expected.
        assertEquals(List.of(), List.copyOf(MetadataExtractor.getStandards(Defines.DEFINE_20)));
    }
}
