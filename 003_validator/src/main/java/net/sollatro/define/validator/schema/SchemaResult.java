package net.sollatro.define.validator.schema;

import org.dom4j.Document;

/**
 * The outcome of a schema validation: the document read in the same pass, if it could be read.
 */
public final class SchemaResult {

    private final Document document;
    private final boolean fatal;

    SchemaResult(Document document, boolean fatal) {
        this.document = document;
        this.fatal = fatal;
    }

    /**
     * True when the document was read and no fatal issue was found, so content checks can run.
     */
    public boolean isSuccessful() {
        // A null document always counts as unsuccessful, and so does a document that was read but
        // had a fatal issue.
        return document != null && !fatal;
    }

    public Document getDocument() {
        return document;
    }
}
