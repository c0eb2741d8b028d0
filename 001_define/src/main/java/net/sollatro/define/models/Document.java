package net.sollatro.define.models;

/**
 * A document the define refers to (a def:leaf).
 */
public class Document {
    private String id;
    private String title;
    private String href;

    public String getId() {
        return id;
    }

    public Document setId(String id) {
        this.id = id;

        return this;
    }

    public String getTitle() {
        return title;
    }

    public Document setTitle(String title) {
        this.title = title;

        return this;
    }

    public String getHref() {
        return href;
    }

    public Document setHref(String href) {
        this.href = href;

        return this;
    }
}
