/*
 * Lets enums expose a text literal; the static helpers read a literal without failing on null and
 * look up a constant by its literal.
 */
package net.sollatro.define.parser;

import java.util.EnumSet;

import org.apache.commons.lang3.Strings;

public interface LiteralEnum {

    public static String getLiteral(LiteralEnum value) {
        return value == null ? null : value.getLiteral();
    }

    /**
     * Compares literals case-insensitively in declaration order and returns the first match, or
     * null when none matches.
     */
    public static <TEnum extends Enum<TEnum> & LiteralEnum> TEnum parse(Class<TEnum> clz, String value) {
        return EnumSet.allOf(clz).stream()
                .filter(e -> Strings.CI.equals(value, LiteralEnum.getLiteral(e)))
                .findFirst()
                .orElse(null);
    }

    String getLiteral();
}
