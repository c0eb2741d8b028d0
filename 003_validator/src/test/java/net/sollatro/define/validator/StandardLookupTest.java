/*
 * Builds a standard lookup over the sample Define-XML 2.1 document and checks which standards and
 * terminologies it resolves from the configuration options. The first test supplies the standard
 * file and the terminology through properties whose keys carry an OID, then reads them back by the
 * name that follows the "STD." prefix. The second test shows that absent files and properties
 * leave entries out rather than making the build fail.
 */
package net.sollatro.define.validator;

import static net.sollatro.define.validator.Defines.DEFINE_21;
import static net.sollatro.define.validator.Defines.STANDARD;
import static net.sollatro.define.validator.Defines.TERMINOLOGY_DIR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.parsers.xml.XPathEvaluator;
import net.sollatro.define.validator.resources.DefaultStandardLookup;
import net.sollatro.define.validator.resources.StandardLookup;
import net.sollatro.validator.api.model.ConfigOptions;

import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;

class StandardLookupTest {

    /**
     * Each call parses the define again and builds the options here, so callers pass an unbuilt
     * builder and every assertion works on a fresh lookup tied to version 2.1.
     */
    private static StandardLookup lookup(ConfigOptions.Builder options) throws Exception {
        return DefaultStandardLookup.newInstance(DefineMetadata.V2_1, options.build(),
                XPathEvaluator.newInstance(SAXReader.createDefault().read(DEFINE_21), DefineMetadata.V2_1));
    }

    @Test
    void findsTheDeclaredStandardsUnderTheirOids() throws Exception {
        StandardLookup lookup = lookup(ConfigOptions.builder()
                .withConfigs(new String[] {DEFINE_21.getPath(), STANDARD.getPath()})
                .withProperty("standard=STD.SDTMIG", STANDARD.getPath())
                .withProperty("terminology=STD.CT", TERMINOLOGY_DIR + "/terminology.xml")
                .withProperty("ctdir", TERMINOLOGY_DIR));

        assertEquals("SDTMIG", lookup.getStandard("SDTMIG").getStandardName());
        assertEquals("3.3", lookup.getStandard("SDTMIG").getStandardVersion());
        // The CT terminology comes from the "terminology=STD.CT" property, which points at the
        // same terminology.xml that the ctdir property names.
        assertEquals("No", lookup.getTerminology("CT").getCodeList("C66769").getExtensible());
        assertEquals("SDTMIG", lookup.getDefaultStandard().getStandardName());
        // The standard refers to its terminology as %System.ctdir%/terminology.xml.
        assertEquals("Severe", lookup.getDefaultTerminology().getCodeList("C66769").getItems().get(2).getDecodedValue());
        // No DefineXMLTerminology property is set here; the next test sets one and expects the
        // define terminology to be found.
        assertNull(lookup.getDefineTerminology());
    }

    @Test
    void skipsMissingFilesAndProperties() throws Exception {
        StandardLookup lookup = lookup(ConfigOptions.builder()
                .withConfigs(new String[] {DEFINE_21.getPath()})
                .withProperty("standard=STD.SDTMIG", "missing.xml")
                .withProperty("DefineXMLTerminology", TERMINOLOGY_DIR + "/terminology.xml"));

        // missing.xml does not exist, yet the test expects the lookup to be built anyway, just
        // without SDTMIG or a default standard.
        assertFalse(lookup.hasStandard("SDTMIG"));
        assertFalse(lookup.hasTerminology("CT"));
        assertNull(lookup.getDefaultStandard());
        assertNull(lookup.getDefaultTerminology());
        assertNotNull(lookup.getDefineTerminology().getCodeList("C66769"));

        // With the standard file listed but no ctdir property, the default terminology is still
        // returned, but it holds no code list C66769.
        StandardLookup withoutTerminology = lookup(ConfigOptions.builder()
                .withConfigs(new String[] {DEFINE_21.getPath(), STANDARD.getPath()}));
        assertNull(withoutTerminology.getDefaultTerminology().getCodeList("C66769"));
    }
}
