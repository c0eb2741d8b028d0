package net.sollatro.define.validator;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import net.sollatro.define.models.Rule;
import net.sollatro.define.validator.report.MessageTransformer;
import net.sollatro.define.validator.resources.DefaultDefineLineReader;
import net.sollatro.define.validator.resources.DefineLineReader;
import net.sollatro.define.validator.resources.RuleSet;
import net.sollatro.define.validator.util.ClassLoaderScope;
import net.sollatro.validator.api.model.ConfigOptions;
import net.sollatro.validator.api.model.Diagnostic;

/**
 * The validator's entry point: checks a define's structure and content with the standard file
 * that the configuration names as its second entry, and the standards and terminologies its
 * properties name.
 */
public final class ValidationImpl {

    /**
     * The try-with-resources block closes both resources on return and on any exception. The
     * diagnostics are collected before that happens.
     */
    public Collection<Diagnostic> validate(File define, ConfigOptions options, Map<String, Rule> rules) throws IOException {
        // Resources close in reverse order, so the class loader scope stays open until the line
        // reader has been closed.
        try (ClassLoaderScope scope = ClassLoaderScope.newInstance(options);
             DefineLineReader lineReader = new DefaultDefineLineReader(define)) {
            // The transformer holds the line reader, so it is only usable inside this block.
            MessageTransformer transformer = new MessageTransformer(DefineStructureValidator.sourceDetails(define), RuleSet.fromMap(rules), lineReader);
            DefineStructureValidator.validate(define, options, transformer);
            return transformer.getDiagnostics();
        }
    }
}
