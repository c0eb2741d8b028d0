package net.sollatro.define.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A where clause (def:WhereClauseDef): its range checks, all of which must hold.
 */
public class WhereClause {
    private String oid;
    private final List<RangeCheck> rangeChecks = new ArrayList<>();

    public String getOid() {
        return oid;
    }

    public WhereClause setOid(String oid) {
        this.oid = oid;

        return this;
    }

    public List<RangeCheck> getRangeChecks() {
        return rangeChecks;
    }

    public RangeCheck getRangeCheck(int index) {
        return rangeChecks.get(index);
    }
}
