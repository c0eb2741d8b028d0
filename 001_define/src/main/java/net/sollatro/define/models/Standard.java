/*
 * Describes a standard by OID, name, type, publishing set, version, status and comment OID, each
 * set through a setter that returns this for chaining. The type string drives the two predicates:
 * "IG" marks an implementation guide and "CT" marks controlled terminology. Any other type, null
 * included, makes both predicates false.
 */
package net.sollatro.define.models;

public final class Standard {
    public static final String CONTROLLED_TERMINOLOGY_TYPE = "CT";
    public static final String IMPLEMENTATION_GUIDE_TYPE = "IG";

    public static final String CDISC_NCI = "CDISC/NCI";

    private String oid;
    private String name;
    private String type;
    private String publishingSet;
    private String version;
    private String status;
    private String commentOid;

    public String getOid() {
        return oid;
    }

    public Standard setOid(String oid) {
        this.oid = oid;

        return this;
    }

    public String getName() {
        return name;
    }

    public Standard setName(String name) {
        this.name = name;

        return this;
    }

    public String getType() {
        return type;
    }

    public Standard setType(String type) {
        this.type = type;

        return this;
    }

    /**
     * Calls equals on the constant, so a null type returns false instead of throwing; matching is
     * case-sensitive, so "ig" is false.
     */
    public boolean isImplementationGuide() {
        return IMPLEMENTATION_GUIDE_TYPE.equals(type);
    }

    public boolean isControlledTerminology() {
        return CONTROLLED_TERMINOLOGY_TYPE.equals(type);
    }

    public String getPublishingSet() {
        return publishingSet;
    }

    public Standard setPublishingSet(String publishingSet) {
        this.publishingSet = publishingSet;

        return this;
    }

    public String getVersion() {
        return version;
    }

    public Standard setVersion(String version) {
        this.version = version;

        return this;
    }

    public String getStatus() {
        return status;
    }

    public Standard setStatus(String status) {
        this.status = status;

        return this;
    }

    public String getCommentOid() {
        return commentOid;
    }

    public Standard setCommentOid(String commentOid) {
        this.commentOid = commentOid;

        return this;
    }
}
