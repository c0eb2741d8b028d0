/*
 * Reads a Study out of an already parsed dom4j document, using the define metadata from the
 * standard lookup, then checks it with one DefineContentRules instance. Rule methods are found
 * once by reflection and kept in id order, so every run calls them in the same order. Each
 * returned failure text goes to the shared MessageTransformer, and the boolean results tell the
 * caller whether anything was reported.
 */
package net.sollatro.define.validator.content;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.sollatro.define.models.Study;
import net.sollatro.define.parsers.xml.bodyparsers.DefineV2BodyParser;
import net.sollatro.define.validator.content.rules.DefineContentRules;
import net.sollatro.define.validator.report.MessageTransformer;
import net.sollatro.define.validator.resources.StandardLookup;

import org.dom4j.Document;

/**
 * Runs the {@link ValidationRule} methods of {@link DefineContentRules} on a study, pre-checks
 * first; when a pre-check reports, the other rules do not run. Each failure is mapped under the
 * rule's id.
 */
public class ContentValidator {

    /**
     * Only public methods that carry ValidationRule are kept, sorted by id as text, so DD0101 runs
     * before DD0102.
     */
    private static final List<Method> RULES = Arrays.stream(DefineContentRules.class.getMethods())
            .filter(method -> method.isAnnotationPresent(ValidationRule.class))
            .sorted(Comparator.comparing(method -> method.getAnnotation(ValidationRule.class).id()))
            .toList();

    private final StandardLookup standardLookup;
    private final MessageTransformer transformer;

    public ContentValidator(StandardLookup standardLookup, MessageTransformer transformer) {
        this.standardLookup = standardLookup;
        this.transformer = transformer;
    }

    /**
     * Reads the study from the schema-checked document and validates it.
     *
     * @return true when an issue was reported
     */
    public boolean validate(File define, Document document) {
        Study study = DefineV2BodyParser.newInstance(standardLookup.getDefineMetadata(), document, true).parse();
        return validateStudy(study);
    }

    /**
     * @return true when an issue was reported
     */
    public boolean validateStudy(Study study) {
        DefineContentRules rules = new DefineContentRules(study, standardLookup);

        // The || short-circuits, so the other rules run only when no pre-check reported; false
        // means neither pass reported anything.
        return run(rules, true) || run(rules, false);
    }

    private boolean run(DefineContentRules rules, boolean preChecks) {
        boolean reported = false;
        for (Method method : RULES) {
            ValidationRule rule = method.getAnnotation(ValidationRule.class);
            // Each pass walks all rules and skips those of the other kind.
            if (rule.isPreCheck() == preChecks) {
                for (String failure : invoke(method, rules)) {
                    transformer.map(rule.id(), failure, 0);
                    reported = true;
                }
            }
        }
        return reported;
    }

    @SuppressWarnings("unchecked")
    private static List<String> invoke(Method method, DefineContentRules rules) {
        try {
            // Rule methods are called with no arguments, and their result is cast to a list of
            // strings.
            return (List<String>) method.invoke(rules);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        } catch (InvocationTargetException exception) {
            // A runtime exception thrown inside a rule is rethrown as it is, while a checked one
            // is wrapped in IllegalStateException.
            throw exception.getCause() instanceof RuntimeException
                    ? (RuntimeException) exception.getCause()
                    : new IllegalStateException(exception.getCause());
        }
    }
}
