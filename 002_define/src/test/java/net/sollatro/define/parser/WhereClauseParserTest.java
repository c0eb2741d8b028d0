/*
 * Checks WhereClauseParser, whose result is an OR of AND groups of comparisons, printed by
 * toString with comparators as words and lists in parentheses. Each switch in
 * WhereClauseParserOptions is changed in turn to show how the same text then parses differently.
 * Broken text yields a SyntaxException carrying its expression and position, or null from
 * tryParse.
 */
package net.sollatro.define.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class WhereClauseParserTest {

    /**
     * Builds a parser with the given options and returns the printed form of its result.
     */
    private static String parse(WhereClauseParserOptions.Builder options, String clause) {
        return new WhereClauseParser(options.build()).parse(clause).toString();
    }

    @Test
    void parsesWhereAndOrSymbolsListsAndQuotes() {
        // Covers a leading WHERE, quoted values, && for AND, square brackets for a list, and OR
        // splitting the clause into two groups.
        OrConjunction result = new WhereClauseParser().parse(
                "WHERE AETERM = \"HEAD ACHE\" && AESEV IN (MILD, 'MODERATE') OR AGE >= 18 AND ARM NOTIN [A, B]");

        List<AndConjunction> groups = List.copyOf(result.getConjunctions());
        assertEquals(2, groups.size());
        List<Comparison> first = List.copyOf(groups.get(0).getComparisons());
        assertEquals("AETERM", first.get(0).getIdentifier());
        assertEquals(Comparator.EQUAL_TO, first.get(0).getComparator());
        assertEquals(List.of("HEAD ACHE"), List.copyOf(first.get(0).getValues()));
        assertEquals(List.of("MILD", "MODERATE"), List.copyOf(first.get(1).getValues()));
        // Symbols are printed as words, so >= becomes GE, and brackets are printed as parentheses.
        assertEquals("AGE GE 18 AND ARM NOTIN (A, B)", groups.get(1).toString());
    }

    @Test
    void optionSwitchesChangeTheOutcome() {
        WhereClauseParserOptions.Builder defaults = WhereClauseParserOptions.builder();

        assertEquals("A EQ 1 OR B EQ 2", parse(defaults, "A EQ 1 OR B EQ 2"));
        // With OR not allowed, everything after EQ is read as one value and printed quoted because
        // it contains spaces.
        assertEquals("A EQ \"1 OR B EQ 2\"", parse(WhereClauseParserOptions.builder().setOrAllowed(false), "A EQ 1 OR B EQ 2"));

        assertEquals("A LT 1", parse(defaults, "A < 1"));
        // Once symbols are disallowed, < is a syntax error rather than a comparator.
        assertThrows(SyntaxException.class, () -> parse(WhereClauseParserOptions.builder().setOperatorSymbolsAllowed(false), "A < 1"));
        assertEquals("A EQ 1 AND B EQ 2", parse(defaults, "A EQ 1 && B EQ 2"));
        assertEquals("A EQ \"1 && B EQ 2\"", parse(WhereClauseParserOptions.builder().setConjunctionSymbolsAllowed(false), "A EQ 1 && B EQ 2"));

        assertEquals("A IN (1, 2)", parse(defaults, "A IN [1, 2]"));
        // Without brackets the bracketed text stays a single value, which IN then prints inside
        // parentheses.
        assertEquals("A IN ([1, 2])", parse(WhereClauseParserOptions.builder().setBracketsAllowed(false), "A IN [1, 2]"));

        // Null checks are off by default.
        assertThrows(SyntaxException.class, () -> parse(defaults, "A IS NULL"));
        assertEquals("A IS NOT NULL", parse(WhereClauseParserOptions.builder().setNullChecksAllowed(true), "A IS NOT NULL"));

        // A name containing a space needs complex names to be allowed.
        assertThrows(SyntaxException.class, () -> parse(defaults, "AE TERM EQ X"));
        assertEquals("AE TERM EQ X", parse(WhereClauseParserOptions.builder().setComplexNamesAllowed(true), "AE TERM EQ X"));

        // With WHERE not allowed, the word is taken as the identifier.
        assertEquals("WHERE EQ 1", parse(WhereClauseParserOptions.builder().setWhereAllowed(false), "WHERE EQ 1"));
    }

    @Test
    void brokenClauseReportsItsPosition() {
        SyntaxException exception = assertThrows(SyntaxException.class, () -> new WhereClauseParser().parse("A EQ 1 AND"));
        assertEquals("A EQ 1 AND", exception.getExpression());
        // The position equals the text length, because the clause ends right after AND where a
        // comparison was expected.
        assertEquals(10, exception.getPosition());

        assertThrows(SyntaxException.class, () -> new WhereClauseParser().parse("A IN (1, 2"));
        assertThrows(SyntaxException.class, () -> new WhereClauseParser().parse("A EQ 'open"));
        assertThrows(SyntaxException.class, () -> new WhereClauseParser().parse("WHERE"));
        // tryParse returns null for incomplete text and for null input instead of throwing.
        assertNull(new WhereClauseParser().tryParse("A EQ"));
        assertNull(new WhereClauseParser().tryParse(null));
    }
}
