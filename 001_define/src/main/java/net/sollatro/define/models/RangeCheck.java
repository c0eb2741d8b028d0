package net.sollatro.define.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One condition of a where clause. Its def:ItemOID, without prefix, is split at the first dot:
 * IT.SUPPAE.QNAM is item group SUPPAE and item QNAM.
 */
public class RangeCheck {
    private String itemGroupOid;
    private String itemOid;
    private String comparator;
    private final List<String> values = new ArrayList<>();

    public String getItemGroupOid() {
        return itemGroupOid;
    }

    public RangeCheck setItemGroupOid(String itemGroupOid) {
        this.itemGroupOid = itemGroupOid;

        return this;
    }

    public String getItemOid() {
        return itemOid;
    }

    public RangeCheck setItemOid(String itemOid) {
        this.itemOid = itemOid;

        return this;
    }

    public String getComparator() {
        return comparator;
    }

    public RangeCheck setComparator(String comparator) {
        this.comparator = comparator;

        return this;
    }

    public List<String> getValues() {
        return values;
    }

    /**
     * The first value, or null when there is none.
     */
    public String getValue() {
        return values.isEmpty() ? null : values.get(0);
    }
}
