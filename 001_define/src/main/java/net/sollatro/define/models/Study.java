package net.sollatro.define.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The study model of a define: its datasets, code lists, value lists, where clauses, documents
 * and declared standards. Every OID is held without its Define prefix.
 */
public class Study {
    private String defineVersion;
    private String commentOid;
    private String standardName;
    private String standardVersion;
    private final Map<String, Standard> standards = new LinkedHashMap<>();
    private final List<ItemGroup> itemGroups = new ArrayList<>();
    private final Map<String, CodeList> codeLists = new LinkedHashMap<>();
    private final Map<String, ValueList> valueLists = new LinkedHashMap<>();
    private final Map<String, WhereClause> whereClauses = new LinkedHashMap<>();
    private final List<Document> documents = new ArrayList<>();

    public String getDefineVersion() {
        return defineVersion;
    }

    public Study setDefineVersion(String defineVersion) {
        this.defineVersion = defineVersion;

        return this;
    }

    public String getCommentOid() {
        return commentOid;
    }

    public Study setCommentOid(String commentOid) {
        this.commentOid = commentOid;

        return this;
    }

    /**
     * The single standard of a Define 1.0 or 2.0 study (def:StandardName).
     */
    public String getStandardName() {
        return standardName;
    }

    public Study setStandardName(String standardName) {
        this.standardName = standardName;

        return this;
    }

    public String getStandardVersion() {
        return standardVersion;
    }

    public Study setStandardVersion(String standardVersion) {
        this.standardVersion = standardVersion;

        return this;
    }

    /**
     * Registers a Define 2.1 def:Standard under its OID.
     */
    public Study setStandard(String oid, Standard standard) {
        standards.put(oid, standard);

        return this;
    }

    public Standard getStandard(String oid) {
        return standards.get(oid);
    }

    public Collection<Standard> getStandards() {
        return standards.values();
    }

    public Study addItemGroup(ItemGroup itemGroup) {
        itemGroups.add(itemGroup);

        return this;
    }

    public List<ItemGroup> getItemGroups() {
        return itemGroups;
    }

    /**
     * Returns the first dataset with this name, or null.
     */
    public ItemGroup getItemGroup(String name) {
        return itemGroups.stream()
                .filter(itemGroup -> name != null && name.equals(itemGroup.getName()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Finds an item by OID among the variables of every dataset, then the value-level items.
     */
    public Item getItemByOID(String oid) {
        return Stream.concat(itemGroups.stream().flatMap(itemGroup -> itemGroup.getItems().stream()),
                        valueLists.values().stream().flatMap(valueList -> valueList.getItems().stream()))
                .filter(item -> oid != null && oid.equals(item.getOid()))
                .findFirst()
                .orElse(null);
    }

    public Study addCodeList(CodeList codeList) {
        codeLists.put(codeList.getOid(), codeList);

        return this;
    }

    public CodeList getCodeList(String oid) {
        return codeLists.get(oid);
    }

    public Collection<CodeList> getCodeLists() {
        return codeLists.values();
    }

    public Study addValueList(ValueList valueList) {
        valueLists.put(valueList.getOid(), valueList);

        return this;
    }

    public ValueList getValueList(String oid) {
        return valueLists.get(oid);
    }

    public Collection<ValueList> getValueLists() {
        return valueLists.values();
    }

    public Study addWhereClause(WhereClause whereClause) {
        whereClauses.put(whereClause.getOid(), whereClause);

        return this;
    }

    public WhereClause getWhereClause(String oid) {
        return whereClauses.get(oid);
    }

    public Study addDocument(Document document) {
        documents.add(document);

        return this;
    }

    public List<Document> getDocuments() {
        return documents;
    }
}
