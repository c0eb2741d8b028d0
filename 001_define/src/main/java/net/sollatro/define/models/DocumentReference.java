/*
 * Holds a document id, a Document object and a pages string, each set through a setter that
 * returns this for chaining and read back through a getter; the no-argument constructor leaves all
 * three null.
 */
package net.sollatro.define.models;

public class DocumentReference {
    private String documentId;
    private Document document;
    private String pages;

    public DocumentReference() {
    }

    public String getDocumentId() {
        return documentId;
    }

    public DocumentReference setDocumentId(String documentId) {
        this.documentId = documentId;

        return this;
    }

    public Document getDocument() {
        return document;
    }

    public DocumentReference setDocument(Document document) {
        this.document = document;

        return this;
    }

    public String getPages() {
        return pages;
    }

    public DocumentReference setPages(String pages) {
        this.pages = pages;

        return this;
    }
}
