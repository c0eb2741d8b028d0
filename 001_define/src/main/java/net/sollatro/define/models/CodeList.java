package net.sollatro.define.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A code list with its terms; the NCI code comes from its nci:ExtCodeID alias.
 */
public class CodeList {
    private String oid;
    private String name;
    private String nciCode;
    private String extensible;
    private String commentOid;
    private String nonStandard;
    private String standardOid;
    private final List<CodeListItem> items = new ArrayList<>();

    public String getOid() {
        return oid;
    }

    public CodeList setOid(String oid) {
        this.oid = oid;

        return this;
    }

    public String getName() {
        return name;
    }

    public CodeList setName(String name) {
        this.name = name;

        return this;
    }

    public String getNciCode() {
        return nciCode;
    }

    public CodeList setNciCode(String nciCode) {
        this.nciCode = nciCode;

        return this;
    }

    public String getExtensible() {
        return extensible;
    }

    public CodeList setExtensible(String extensible) {
        this.extensible = extensible;

        return this;
    }

    public String getCommentOid() {
        return commentOid;
    }

    public CodeList setCommentOid(String commentOid) {
        this.commentOid = commentOid;

        return this;
    }

    public String getNonStandard() {
        return nonStandard;
    }

    public CodeList setNonStandard(String nonStandard) {
        this.nonStandard = nonStandard;

        return this;
    }

    public String getStandardOid() {
        return standardOid;
    }

    public CodeList setStandardOid(String standardOid) {
        this.standardOid = standardOid;

        return this;
    }

    public List<CodeListItem> getItems() {
        return items;
    }
}
