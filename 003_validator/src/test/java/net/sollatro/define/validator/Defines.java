/*
 * Shared fixtures for the validator tests. They provide paths to the sample defines, standard and
 * terminology, a rule map covering the ids the tests expect, and helpers to read a fixture, write
 * an edited copy and list diagnostic ids.
 */
package net.sollatro.define.validator;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sollatro.define.models.Rule;
import net.sollatro.validator.api.model.Diagnostic;

/**
 * The test defines, standard and terminology, and a rule for every id the validator reports.
 */
final class Defines {

    /**
     * These paths are relative to the working directory, so the tests expect to run from the
     * module directory, with the define samples in a sibling module.
     */
    static final File DEFINE_10 = new File("../001_define/src/test/resources/define10.xml");
    static final File DEFINE_20 = new File("../001_define/src/test/resources/define20.xml");
    static final File DEFINE_21 = new File("../001_define/src/test/resources/define21.xml");
    static final File STANDARD = new File("src/test/resources/standard.xml");
    static final String TERMINOLOGY_DIR = new File("src/test/resources").getAbsolutePath();

    /**
     * Every rule has type Error and the message "Message of" plus its id, so tests can check both
     * without real rule texts.
     */
    static final Map<String, Rule> RULES = Stream.of("DD0001", "DD0002", "DD0003", "DD0004", "DD0006", "DD0007",
                    "DD0012", "DD0015", "DD0019", "DD0020", "DD0029", "DD0030", "DD0044", "DD0048", "DD0062", "OD0001",
                    "OD0013", "OD0017", "OD0019", "OD0021", "OD0072", "OD0073", "OD0074", "OD0075", "OD0076",
                    "DD0101", "DD0102", "DD0103", "DD0104", "DD0105", "DD0106", "DD0107")
            .collect(Collectors.toMap(Function.identity(), id -> Rule.builder().setId(id).setType("Error")
                    .setMessage("Message of " + id).build()));

    private Defines() {
    }

    static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (IOException exception) {
            // Wrapping the exception lets read be called inside expressions without a throws
            // clause.
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * Writes the text with one replacement, which must apply.
     */
    static File write(Path dir, String text, String target, String replacement) throws IOException {
        // Fails the test, with the target as its message, when the text lacks the target.
        // String.replace then changes every occurrence, not only the first.
        assertTrue(text.contains(target), target);
        return Files.writeString(dir.resolve("define.xml"), text.replace(target, replacement)).toFile();
    }

    static String ids(Collection<Diagnostic> diagnostics) {
        // Ids are joined by single spaces in the collection's order, so a test can compare the
        // whole sequence as one string.
        return diagnostics.stream().map(Diagnostic::getRuleId).collect(Collectors.joining(" "));
    }
}
