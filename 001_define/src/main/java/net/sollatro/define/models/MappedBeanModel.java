/*
 * Adds a nullable Integer id to the row and sheet record; when chaining, call setId first, because
 * the inherited setters return ExcelRecord.
 */
package net.sollatro.define.models;

public class MappedBeanModel extends ExcelRecord {
    private Integer id;

    public MappedBeanModel setId(Integer id) {
        this.id = id;

        return this;
    }

    public Integer getId() {
        return id;
    }
}
