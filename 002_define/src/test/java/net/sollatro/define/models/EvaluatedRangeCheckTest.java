/*
 * Checks how EvaluatedRangeCheck turns value text into a list of values, and how its boolean flag
 * decides between throwing and returning the raw text unchanged.
 */
package net.sollatro.define.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import net.sollatro.define.evaluator.RangeCheckParseException;

import org.junit.jupiter.api.Test;

class EvaluatedRangeCheckTest {

    @Test
    void parsesSingleQuotedAndListValues() {
        // Surrounding spaces are trimmed.
        assertEquals(List.of("Y"), EvaluatedRangeCheck.tryParseValue("EQ", " Y ", true));
        // Double quotes are removed and an inner space is kept.
        assertEquals(List.of("A B"), EvaluatedRangeCheck.tryParseValue("EQ", "\"A B\"", true));
        // The case of the comparator does not matter, and IN splits a parenthesised list, quoted
        // entries included.
        assertEquals(List.of("A", "B C"), EvaluatedRangeCheck.tryParseValue("in", "(A, \"B C\")", true));
        // Empty entries in a list are dropped.
        assertEquals(List.of("A", "B"), EvaluatedRangeCheck.trySplitParseValue("(A, ,B)", true));
    }

    @Test
    void badValuesThrowOrComeBackUnchanged() {
        // With the flag true a list after EQ throws; with false the raw text comes back as the
        // single value.
        assertThrows(RangeCheckParseException.class, () -> EvaluatedRangeCheck.tryParseValue("EQ", "(A, B)", true));
        assertEquals(List.of("(A, B)"), EvaluatedRangeCheck.tryParseValue("EQ", "(A, B)", false));
        // Quoted blank text throws when the flag is true, and unquoted blank text comes back as it
        // is when the flag is false.
        assertThrows(RangeCheckParseException.class, () -> EvaluatedRangeCheck.tryParseValue("EQ", "\" \"", true));
        assertEquals(List.of(" "), EvaluatedRangeCheck.tryParseValue("EQ", " ", false));
        // An empty list throws when the flag is true.
        assertThrows(RangeCheckParseException.class, () -> EvaluatedRangeCheck.trySplitParseValue("()", true));
        assertEquals(List.of("()"), EvaluatedRangeCheck.trySplitParseValue("()", false));
    }

    @Test
    void builderParsesValueText() {
        EvaluatedRangeCheck.Builder builder = new EvaluatedRangeCheck.Builder();
        builder.setVariable("ARM");
        builder.setComparator("IN");
        // With IN already set as the comparator, this text is split as a list.
        builder.setValues("(A, B)");

        assertEquals(List.of("A", "B"), builder.build().getValues());
        // setValues checks the text at once, throwing before build is called.
        assertThrows(RangeCheckParseException.class, () -> builder.setValues(""));
    }
}
