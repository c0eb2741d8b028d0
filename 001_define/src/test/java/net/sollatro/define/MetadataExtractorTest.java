package net.sollatro.define;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.models.Standard;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MetadataExtractorTest {

    static final File DEFINE_20 = new File("src/test/resources/define20.xml");
    static final File DEFINE_21 = new File("src/test/resources/define21.xml");

    @TempDir
    Path temp;

    private File write(String content) throws IOException {
        return Files.writeString(temp.resolve("define.xml"), content).toFile();
    }

    @Test
    void detectsTheDefineVersion() throws IOException {
        assertEquals(DefineMetadata.V2, MetadataExtractor.getDefineMetadata(DEFINE_20));
        assertEquals(DefineMetadata.V2_1, MetadataExtractor.getDefineMetadata(DEFINE_21));
        assertEquals(DefineMetadata.V1, MetadataExtractor.getDefineMetadata(write(
                "<ODM xmlns:def=\"http://www.cdisc.org/ns/def/v1.0\">\n<MetaDataVersion\n\tdef:DefineVersion=\"1.0.0\"/></ODM>")));
        // Without a DefineVersion attribute the def namespace decides, and with neither it is 2.0.
        assertEquals(DefineMetadata.V2_1, MetadataExtractor.getDefineMetadata(write(
                "<ODM xmlns:def=\"http://www.cdisc.org/ns/def/v2.1\"><MetaDataVersion/></ODM>")));
        assertEquals(DefineMetadata.V2, MetadataExtractor.getDefineMetadata(write("<ODM/>")));
    }

    @Test
    void readsTheDeclaredStandards() throws IOException {
        List<Standard> standards = List.copyOf(MetadataExtractor.getStandards(DEFINE_21));

        assertEquals(2, standards.size());
        Standard ig = standards.get(0);
        assertEquals("STD.SDTMIG", ig.getOid());
        assertEquals("SDTMIG", ig.getName());
        assertTrue(ig.isImplementationGuide());
        assertEquals("3.3", ig.getVersion());
        assertEquals("Final", ig.getStatus());
        assertEquals("COM.STD", ig.getCommentOid());
        assertTrue(standards.get(1).isControlledTerminology());
        assertEquals("SDTM", standards.get(1).getPublishingSet());

        assertTrue(MetadataExtractor.getStandards(DEFINE_20).isEmpty());
    }
}
