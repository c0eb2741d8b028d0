package net.sollatro.define.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A dataset (ItemGroupDef) and its variables, in ItemRef order.
 */
public class ItemGroup {
    private static final String SUPP_PREFIX = "SUPP";

    private String oid;
    private String name;
    private String description;
    private String category;
    private final List<String> subcategories = new ArrayList<>();
    private String keys;
    private String hasNoData;
    private String nonStandard;
    private String standardOid;
    private String commentOid;
    private final List<Item> items = new ArrayList<>();

    public String getOid() {
        return oid;
    }

    public ItemGroup setOid(String oid) {
        this.oid = oid;

        return this;
    }

    public String getName() {
        return name;
    }

    public ItemGroup setName(String name) {
        this.name = name;

        return this;
    }

    public String getDescription() {
        return description;
    }

    public ItemGroup setDescription(String description) {
        this.description = description;

        return this;
    }

    /**
     * The dataset class, e.g. EVENTS.
     */
    public String getCategory() {
        return category;
    }

    public ItemGroup setCategory(String category) {
        this.category = category;

        return this;
    }

    /**
     * The live list of subclasses; callers add to it.
     */
    public List<String> getSubcategories() {
        return subcategories;
    }

    /**
     * The key variable names, comma-joined in key sequence order.
     */
    public String getKeys() {
        return keys;
    }

    public ItemGroup setKeys(String keys) {
        this.keys = keys;

        return this;
    }

    public String getHasNoData() {
        return hasNoData;
    }

    public ItemGroup setHasNoData(String hasNoData) {
        this.hasNoData = hasNoData;

        return this;
    }

    public String getNonStandard() {
        return nonStandard;
    }

    public ItemGroup setNonStandard(String nonStandard) {
        this.nonStandard = nonStandard;

        return this;
    }

    public String getStandardOid() {
        return standardOid;
    }

    public ItemGroup setStandardOid(String standardOid) {
        this.standardOid = standardOid;

        return this;
    }

    public String getCommentOid() {
        return commentOid;
    }

    public ItemGroup setCommentOid(String commentOid) {
        this.commentOid = commentOid;

        return this;
    }

    public ItemGroup addItem(Item item) {
        items.add(item);

        return this;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * Returns the first variable with this name, or null.
     */
    public Item getItem(String name) {
        return items.stream()
                .filter(item -> name != null && name.equals(item.getName()))
                .findFirst()
                .orElse(null);
    }

    /**
     * True for a supplemental qualifier dataset, whose name starts with SUPP.
     */
    public boolean isSuppqual() {
        return name != null && name.startsWith(SUPP_PREFIX);
    }

    /**
     * The name of this dataset's supplemental qualifier dataset, e.g. SUPPAE for AE.
     */
    public String getSuppName() {
        return SUPP_PREFIX + name;
    }
}
