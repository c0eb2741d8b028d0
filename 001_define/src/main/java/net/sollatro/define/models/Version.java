/*
 * Represents a version of one to four non-negative numbers plus an optional trimmed suffix; -1 in
 * a numeric field marks a part that was not given. parse turns text such as "1.2.3-rc1" into the
 * matching constructor call. The asMajor to asRevision methods cut parts off or fill them with
 * zeros, and toString writes back only the parts that are present.
 */
package net.sollatro.define.models;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("DuplicatedCode")
public final class Version implements Comparable<Version> {

    private static final String MAJOR_PART = "major";
    private static final String MINOR_PART = "minor";
    private static final String BUILD_PART = "build";
    private static final String REVISION_PART = "revision";

    /**
     * Major is compared signed and the other parts unsigned, so an absent part (-1, read as
     * 4294967295) ranks above any given value: 1 sorts after 1.5, because minor -1 beats 5.
     */
    private static final Comparator<Version> BASE_COMPARATOR = Comparator
            .comparing(Version::getMajor)
            .thenComparing(Version::getMinor, Integer::compareUnsigned)
            .thenComparing(Version::getBuild, Integer::compareUnsigned)
            .thenComparing(Version::getRevision, Integer::compareUnsigned);

    /**
     * Adds the suffix case-sensitively, with no suffix sorting last, so 1.0-beta comes before 1.0;
     * compareTo uses this comparator.
     */
    public static final Comparator<Version> COMPARATOR =
            BASE_COMPARATOR.thenComparing(Version::getSuffix,
                    Comparator.nullsLast(String::compareTo));

    /**
     * Ignores suffix case, so 1.0-RC and 1.0-rc compare as zero here while equals still tells them
     * apart.
     */
    public static final Comparator<Version> CASE_INSENSITIVE_COMPARATOR =
            BASE_COMPARATOR.thenComparing(Version::getSuffix,
                    Comparator.nullsLast(String::compareToIgnoreCase));

    /**
     * A field holds -1 only for a part that the chosen constructor omits; every part that is given
     * is checked to be zero or more.
     */
    private final int major;
    private final int minor;
    private final int build;
    private final int revision;
    private final String suffix;

    public Version() {
        this(0, 0);
    }

    public Version(int major) {
        this(major, null);
    }

    public Version(int major, String suffix) {
        checkNonNegative(major, MAJOR_PART);

        this.major = major;
        this.minor = -1;
        this.build = -1;
        this.revision = -1;

        // Blank suffixes become null and others lose surrounding spaces, so " rc1 " is stored as
        // "rc1".
        this.suffix = StringUtils.trimToNull(suffix);
    }

    public Version(int major, int minor) {
        this(major, minor, null);
    }

    public Version(int major, int minor, String suffix) {
        checkNonNegative(major, MAJOR_PART);
        checkNonNegative(minor, MINOR_PART);

        this.major = major;
        this.minor = minor;
        this.build = -1;
        this.revision = -1;

        this.suffix = StringUtils.trimToNull(suffix);
    }

    public Version(int major, int minor, int build) {
        this(major, minor, build, null);
    }

    public Version(int major, int minor, int build, String suffix) {
        checkNonNegative(major, MAJOR_PART);
        checkNonNegative(minor, MINOR_PART);
        checkNonNegative(build, BUILD_PART);

        this.major = major;
        this.minor = minor;
        this.build = build;
        this.revision = -1;
        this.suffix = StringUtils.trimToNull(suffix);
    }

    public Version(int major, int minor, int build, int revision) {
        this(major, minor, build, revision, null);
    }

    public Version(int major, int minor, int build, int revision, String suffix) {
        checkNonNegative(major, MAJOR_PART);
        checkNonNegative(minor, MINOR_PART);
        checkNonNegative(build, BUILD_PART);
        checkNonNegative(revision, REVISION_PART);

        this.major = major;
        this.minor = minor;
        this.build = build;
        this.revision = revision;

        this.suffix = StringUtils.trimToNull(suffix);
    }

    /**
     * Throws before any field is set, so a negative input can never pass for the -1 absent marker.
     */
    private void checkNonNegative(int part, String name) {
        if (part < 0) {
            throw new IllegalArgumentException("The " + name + " version cannot be negative.");
        }
    }

    public static Version parse(String s) {
        return parse(s, 0);
    }

    /**
     * Returns null for null or empty input, non-numeric parts, or more than four parts; throws
     * only on bad padding.
     */
    public static Version parse(String s, int padding) {
        if (padding < 0 || padding > 4) {
            throw new IllegalArgumentException("Padding must be between 0 and 4.");
        }

        if (StringUtils.isEmpty(s)) {
            return null;
        }

        // Find the suffix; there is one if the string itself has a dash
        String[] prefixSuffix = StringUtils.splitPreserveAllTokens(s, "-", 2);
        // Limit 2 splits at the first dash only: "1.2-rc-1" gives prefix "1.2" and suffix "rc-1".
        String prefix = prefixSuffix[0];
        String suffix = prefixSuffix.length == 2 ? prefixSuffix[1] : null;

        // Split up the prefix, whose dots separate the individual parts of the version
        String[] parts = StringUtils.splitPreserveAllTokens(prefix, '.');
        // Empty pieces are kept, so "1..2" yields an empty part that parses to -1 and is filtered
        // out, which makes the length check below return null. An overflowing part such as
        // "99999999999" fails the same way.
        int[] partValues = Arrays.stream(parts)
                .mapToInt(Version::parseInt).filter(i -> i >= 0).toArray();

        // If any parts of the version are non-integers, return null
        if (partValues.length != parts.length) {
            return null;
        }

        // Pad out the parts with default 0 values if necessary
        if (partValues.length < padding) {
            // Fills with zeros and only grows the array: "2" with padding 3 becomes 2.0.0, while
            // "1.2.3" with padding 2 keeps three parts.
            partValues = Arrays.copyOf(partValues, padding);
        }

        // Use the constructor matching the correct number of parts
        if (partValues.length == 1) {
            // A trailing dash as in "1.0-" gives an empty suffix, which the constructor turns into
            // null, so the result equals plain "1.0".
            return new Version(partValues[0], suffix);
        } else if (partValues.length == 2) {
            return new Version(partValues[0], partValues[1], suffix);
        } else if (partValues.length == 3) {
            return new Version(partValues[0], partValues[1], partValues[2], suffix);
        } else if (partValues.length == 4) {
            return new Version(partValues[0], partValues[1], partValues[2], partValues[3], suffix);
        } else {
            // Or, if the number of parts is not as expected, return null
            return null;
        }
    }

    /**
     * Maps text that cannot be parsed, or is out of int range, to -1, which the caller treats as
     * invalid because given parts are never negative.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            return -1;
        }
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getBuild() {
        return build;
    }

    public int getRevision() {
        return revision;
    }

    public String getSuffix() {
        return suffix;
    }

    public Version asMajor(boolean keepSuffix) {
        return new Version(major, keepSuffix ? suffix : null);
    }

    public Version asMinor(boolean keepSuffix) {
        return new Version(major, Math.max(0, minor), keepSuffix ? suffix : null);
    }

    public Version asBuild(boolean keepSuffix) {
        return new Version(major, Math.max(0, minor), Math.max(0, build),
                keepSuffix ? suffix : null);
    }

    public Version asRevision(boolean keepSuffix) {
        return new Version(major, Math.max(0, minor), Math.max(0, build), Math.max(0, revision),
                keepSuffix ? suffix : null);
    }

    @Override
    public String toString() {
        // Skips -1 parts; constructors leave only trailing parts absent, so the output has no
        // gaps, and 1.2 with suffix rc prints "1.2-rc".
        String result = IntStream.of(major, minor, build, revision)
                .filter(i -> i >= 0).mapToObj(Integer::toString).collect(Collectors.joining("."));

        if (suffix != null) {
            result = result + "-" + suffix;
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Version version = (Version) o;
        // COMPARATOR gives zero only when all four numbers and the suffix match exactly, so equals
        // stays consistent with hashCode.
        return compareTo(version) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(major, minor, build, revision, suffix);
    }

    @Override
    public int compareTo(Version other) {
        return COMPARATOR.compare(this, other);
    }
}
