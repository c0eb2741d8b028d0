/*
 * Exercises DefineMetadata's per-version lookups of standard names, dataset classes and origins
 * that need pages, and the parsing and ordering rules of Version. Each test asserts fixed results
 * for fixed inputs against the V1, V2 and V2_1 constants.
 */
package net.sollatro.define.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DefineMetadataTest {

    @Test
    void translatesAndFindsStandards() {
        // Going from V2 to V2_1 the hyphenated name becomes SDTMIG, while a name with no mapping
        // comes back unchanged.
        assertEquals("SDTMIG", DefineMetadata.translateStandardName("SDTM-IG", DefineMetadata.V2, DefineMetadata.V2_1));
        assertEquals("MY-IG", DefineMetadata.translateStandardName("MY-IG", DefineMetadata.V2, DefineMetadata.V2_1));

        assertEquals(DefineMetadata.V2_1, DefineMetadata.findByStandardName("ADaMIG"));
        assertEquals(DefineMetadata.V1, DefineMetadata.findByStandardName("BIMO"));
        // A name that no version claims falls back to V2 instead of null.
        assertEquals(DefineMetadata.V2, DefineMetadata.findByStandardName("UNKNOWN"));

        DefineMetadata.Standards standards = DefineMetadata.V2_1.getStandards();
        assertEquals(StandardType.SEND, standards.getStandardType("SENDIG-DART"));
        assertEquals(StandardType.NonCDISC, standards.getStandardType("OTHER"));
        // Only the V2_1 spelling SDTMIG is known here, so the hyphenated name gives null, whereas
        // OTHER maps to NonCDISC.
        assertNull(standards.getStandardType("SDTM-IG"));
        assertTrue(standards.hasStandardVersion("SDTMIG", "3.3"));
        assertFalse(standards.hasStandardVersion("SDTMIG", "9.9"));
        // V1 does not list SENDIG-AR.
        assertFalse(DefineMetadata.V1.getStandards().hasStandard("SENDIG-AR"));
    }

    @Test
    void comparesAndParsesVersions() {
        // A version string compares equal to a constant when its padded parts match, so 2.1.0
        // equals V2_1.
        assertEquals(0, DefineMetadata.compare("2.1.0", DefineMetadata.V2_1));
        assertTrue(DefineMetadata.compare("2.0", DefineMetadata.V2_1) < 0);
        assertTrue(DefineMetadata.compare(DefineMetadata.V2_1, DefineMetadata.V1) > 0);
        assertEquals(DefineMetadata.V2_1, DefineMetadata.parse("2.1"));
        // A version that no constant matches parses to null.
        assertNull(DefineMetadata.parse("3.0"));
        assertEquals("Define.xml v2.0.0", DefineMetadata.V2.toString());
    }

    @Test
    void adamClassesDependOnTheVersion() {
        assertEquals(6, DefineMetadata.V2.getClasses().adam("1.0").size());
        assertTrue(DefineMetadata.V2.getClasses().adam("1.1").contains(DefineMetadata.Classes.OCCURRENCE_DATA_STRUCTURE));
    }

    @Test
    void pagesAreRequiredPerVersion() {
        // Under V1 an origin text mentioning a page needs pages, and an item with no origin does
        // not.
        assertTrue(DefineMetadata.V1.getOrigins().arePagesRequired(new Item().setOrigin("eCRF page 3")));
        assertFalse(DefineMetadata.V1.getOrigins().arePagesRequired(new Item()));
        assertTrue(DefineMetadata.V2.getOrigins().arePagesRequired(new Item().setOrigin("CRF")));
        // The V2 check is case-sensitive: CRF needs pages, crf does not.
        assertFalse(DefineMetadata.V2.getOrigins().arePagesRequired(new Item().setOrigin("crf")));
        // For V2_1 the origin alone is not enough: Collected needs pages with source Subject but
        // not with Sponsor.
        assertTrue(DefineMetadata.V2_1.getOrigins().arePagesRequired(new Item().setOrigin("Collected").setSource("Subject")));
        assertFalse(DefineMetadata.V2_1.getOrigins().arePagesRequired(new Item().setOrigin("Collected").setSource("Sponsor")));
    }

    @Test
    void parsesAndOrdersVersions() {
        // The second argument pads to that many parts, so 2.1 becomes 2.1.0; without it the text
        // keeps its own part count.
        assertEquals("2.1.0", Version.parse("2.1", 3).toString());
        assertEquals("2.1", Version.parse("2.1").toString());
        // Padding fills the numeric parts and keeps the whole qualifier after the first hyphen,
        // later hyphens included.
        assertEquals("1.0.0.0-rc-2", Version.parse("1-rc-2", 4).toString());
        assertNull(Version.parse("1.x"));
        assertNull(Version.parse(""));
        assertNull(Version.parse("1..2"));
        assertNull(Version.parse("1.2.3.4.5"));
        // Text with five parts parses to null, but asking to pad to five parts throws.
        assertThrows(IllegalArgumentException.class, () -> Version.parse("1", 5));

        // A qualified version orders before the same numbers without a qualifier.
        assertTrue(Version.parse("1.0-beta").compareTo(Version.parse("1.0")) < 0);
        // Expects 1.2 to order after 1.2.5, so a missing part is not treated as zero here.
        assertTrue(Version.parse("1.2").compareTo(Version.parse("1.2.5")) > 0);
        // Parts compare as numbers, so 10 orders after 9.
        assertTrue(Version.parse("1.10").compareTo(Version.parse("1.9")) > 0);
        // A trailing hyphen with an empty qualifier equals no qualifier.
        assertEquals(Version.parse("1-"), Version.parse("1"));
        // The case-insensitive comparator ignores the case of the qualifier.
        assertTrue(Version.CASE_INSENSITIVE_COMPARATOR.compare(Version.parse("1-RC"), Version.parse("1-rc")) == 0);
    }
}
