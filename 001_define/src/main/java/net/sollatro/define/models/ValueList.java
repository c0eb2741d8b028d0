package net.sollatro.define.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A value list (def:ValueListDef) and its value-level items.
 */
public class ValueList {
    private String oid;
    private final List<Item> items = new ArrayList<>();

    public String getOid() {
        return oid;
    }

    public ValueList setOid(String oid) {
        this.oid = oid;

        return this;
    }

    public List<Item> getItems() {
        return items;
    }
}
