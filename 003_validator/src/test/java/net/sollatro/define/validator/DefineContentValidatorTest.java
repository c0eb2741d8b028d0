/*
 * Checks that a per-rule type override changes only the type of a content diagnostic. The same
 * study and lookup are validated twice: once with DD0104 mapped to Warning and once without
 * overrides.
 */
package net.sollatro.define.validator;

import static net.sollatro.define.validator.Defines.DEFINE_21;
import static net.sollatro.define.validator.Defines.RULES;
import static net.sollatro.define.validator.Defines.read;
import static net.sollatro.define.validator.Defines.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.models.Study;
import net.sollatro.define.parsers.xml.XPathEvaluator;
import net.sollatro.define.parsers.xml.XmlStudyParser;
import net.sollatro.define.validator.resources.DefaultStandardLookup;
import net.sollatro.define.validator.resources.StandardLookup;
import net.sollatro.validator.api.model.ConfigOptions;
import net.sollatro.validator.api.model.Diagnostic;

import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefineContentValidatorTest {

    @Test
    void overridesTheRuleType(@TempDir Path temp) throws Exception {
        // Deleting the page reference leaves AE.AETERM with a Collected origin but no pages, which
        // is the case DD0104 reports.
        File define = write(temp, read(DEFINE_21), "<def:PDFPageRef PageRefs=\"12 14\" Type=\"PhysicalRef\"/>", "");
        Study study = new XmlStudyParser(define).parse();
        // An empty config array gives the lookup no arguments, so none names a standard file. Its
        // XPath evaluator reads the same edited define.
        StandardLookup lookup = DefaultStandardLookup.newInstance(DefineMetadata.V2_1,
                ConfigOptions.builder().withConfigs(new String[0]).build(),
                XPathEvaluator.newInstance(SAXReader.createDefault().read(define), DefineMetadata.V2_1));

        List<Diagnostic> overridden = List.copyOf(new DefineContentValidator().validate(study, lookup, RULES, Map.of("DD0104", "Warning")));
        assertEquals("DD0104", overridden.get(0).getRuleId());
        assertEquals("Warning", overridden.get(0).getType());
        assertEquals(0, overridden.get(0).getLineNumber());
        assertEquals("Variable AE.AETERM has origin Collected but no pages", overridden.get(0).getDetails());

        // Without the override map, the type falls back to the rule's own, which is Error in
        // RULES.
        assertEquals("Error", List.copyOf(new DefineContentValidator().validate(study, lookup, RULES)).get(0).getType());
    }
}
