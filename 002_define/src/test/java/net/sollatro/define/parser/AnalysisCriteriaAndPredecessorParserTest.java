/*
 * Checks AnalysisCriteriaParser, which splits text into one criteria per bracketed dataset, and
 * PredecessorParser, which reads a dataset-qualified variable with optional WHERE conditions. The
 * predecessor parser returns null rather than throwing on bad input.
 */
package net.sollatro.define.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class AnalysisCriteriaAndPredecessorParserTest {

    @Test
    void parsesOneCriteriaPerDataset() {
        // The result is copied into a list so it can be indexed; dataset order follows the text.
        List<DatasetCriteria> criteria = List.copyOf(new AnalysisCriteriaParser()
                .parse("ADSL[SAFFL EQ Y] ADAE[AESER EQ Y AND AGE GE 18]"));

        assertEquals(2, criteria.size());
        assertEquals("ADSL", criteria.get(0).getDataset());
        // toString gives back the dataset and its bracketed clause as written.
        assertEquals("ADSL[SAFFL EQ Y]", criteria.get(0).toString());
        assertEquals("ADAE[AESER EQ Y AND AGE GE 18]", criteria.get(1).toString());
    }

    @Test
    void missingBracketIsASyntaxError() {
        AnalysisCriteriaParser parser = new AnalysisCriteriaParser();

        // A bracket missing on either side throws.
        assertThrows(SyntaxException.class, () -> parser.parse("ADSL[SAFFL EQ Y"));
        assertThrows(SyntaxException.class, () -> parser.parse("ADSL SAFFL EQ Y]"));
        // tryParse gives an empty result instead of throwing.
        assertTrue(parser.tryParse("ADSL[SAFFL EQ Y").isEmpty());
        // With operator symbols turned off, >= is a syntax error.
        assertThrows(SyntaxException.class, () -> new AnalysisCriteriaParser(AnalysisCriteriaParserOptions.builder()
                .setAllowOperatorSymbols(false).build()).parse("ADSL[AGE >= 18]"));
    }

    @Test
    void parsesPredecessors() {
        PredecessorParser parser = PredecessorParser.create();

        Predecessor plain = parser.parse("AE.AETERM");
        assertEquals("AE", plain.getDatasetName());
        assertEquals("AETERM", plain.getVariableName());
        assertTrue(plain.getConditions().isEmpty());

        Predecessor conditional = parser.parse("VS.VSORRES where VS.VSTESTCD = 'TEMP' and VSPOS eq \"SITTING\"");
        // asText upper-cases keywords, writes eq as = and turns double quotes into single quotes.
        assertEquals("VS.VSORRES WHERE VS.VSTESTCD = 'TEMP' AND VSPOS = 'SITTING'", conditional.asText());
    }

    @Test
    void rejectsMalformedPredecessors() {
        PredecessorParser parser = PredecessorParser.create();

        // A name without a dataset prefix, trailing text, a condition with no comparator or value,
        // a dangling AND and blank text all give null.
        assertNull(parser.parse("AETERM"));
        assertNull(parser.parse("AE.AETERM extra"));
        assertNull(parser.parse("AE.AETERM WHERE AESEV"));
        assertNull(parser.parse("AE.AETERM WHERE AESEV = 'MILD' AND"));
        assertNull(parser.parse(" "));
    }
}
