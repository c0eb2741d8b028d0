package net.sollatro.define.models;

/**
 * A variable of a dataset, or a value-level item of a value list, as an ItemRef and its ItemDef
 * give it.
 */
public class Item {
    private String oid;
    private String name;
    private String origin;
    private String source;
    private String pages;
    private String codeListOid;
    private String valueListOid;
    private String whereClauseOid;
    private Integer keySequence;
    private String order;
    private String hasNoData;
    private String nonStandard;

    public String getOid() {
        return oid;
    }

    public Item setOid(String oid) {
        this.oid = oid;

        return this;
    }

    public String getName() {
        return name;
    }

    public Item setName(String name) {
        this.name = name;

        return this;
    }

    public String getOrigin() {
        return origin;
    }

    public Item setOrigin(String origin) {
        this.origin = origin;

        return this;
    }

    public String getSource() {
        return source;
    }

    public Item setSource(String source) {
        this.source = source;

        return this;
    }

    public String getPages() {
        return pages;
    }

    public Item setPages(String pages) {
        this.pages = pages;

        return this;
    }

    public String getCodeListOid() {
        return codeListOid;
    }

    public Item setCodeListOid(String codeListOid) {
        this.codeListOid = codeListOid;

        return this;
    }

    public String getValueListOid() {
        return valueListOid;
    }

    public Item setValueListOid(String valueListOid) {
        this.valueListOid = valueListOid;

        return this;
    }

    public String getWhereClauseOid() {
        return whereClauseOid;
    }

    public Item setWhereClauseOid(String whereClauseOid) {
        this.whereClauseOid = whereClauseOid;

        return this;
    }

    public Integer getKeySequence() {
        return keySequence;
    }

    public Item setKeySequence(Integer keySequence) {
        this.keySequence = keySequence;

        return this;
    }

    public String getOrder() {
        return order;
    }

    public Item setOrder(String order) {
        this.order = order;

        return this;
    }

    public String getHasNoData() {
        return hasNoData;
    }

    public Item setHasNoData(String hasNoData) {
        this.hasNoData = hasNoData;

        return this;
    }

    public String getNonStandard() {
        return nonStandard;
    }

    public Item setNonStandard(String nonStandard) {
        this.nonStandard = nonStandard;

        return this;
    }
}
