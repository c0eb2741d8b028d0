package net.sollatro.define.validator.resources;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Strips out some NCI codes from code list item OIDs.
 */
public final class NciCodeStripper {

    private NciCodeStripper() {
    }

    /**
     * If there is a code list item OID in the form of 'CL.C####.OID' then it returns 'CL.OID' where '####'
     * is a number and 'OID' is the remainder of the oid (i.e. split by '.' and appended in order, allowing for
     * '.' within the OID). If the OID does not match the expected format, the oid is unchanged.
     *
     * @param oid Object Identifier value to check
     * @return the code list item OID, stripped of the NCI code
     */
    @Nullable
    public static String strip(@Nullable String oid) {
        // The limit of three keeps any further dots inside the last part, so "CL.C123.A.B" becomes
        // "CL.A.B".
        String[] split = StringUtils.splitByWholeSeparatorPreserveAllTokens(oid, ".", 3);
        // Null input and OIDs with fewer than three parts come back unchanged.
        if (split == null || split.length != 3) {
            return oid;
        }
        String first = split[0], second = split[1], remaining = split[2];
        if (!"CL".equals(first)) {
            return oid;
        }
        if (!isNciCode(second)) {
            return oid;
        }
        // "CL.C123." is left as is, because stripping it would leave an empty OID part.
        if (StringUtils.isBlank(remaining)) {
            return oid;
        }
        return first + "." + remaining;
    }

    private static boolean isNciCode(@Nonnull String nciCode) {
        // A bare "C" leaves an empty remainder, and StringUtils.isNumeric rejects an empty string,
        // so "C" alone is not a code.
        if (!nciCode.startsWith("C")) {
            return false;
        }
        String remaining = nciCode.substring(1);
        return StringUtils.isNumeric(remaining);
    }
}
