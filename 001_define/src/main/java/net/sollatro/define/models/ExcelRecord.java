/*
 * Holds a public row number and sheet name, set through setters that return this for chaining, and
 * provides the Yes and No string constants.
 */
package net.sollatro.define.models;

public class ExcelRecord {
    public static final String YES_LITERAL = "Yes";
    public static final String NO_LITERAL  = "No";

    public int    rowNum;
    public String sheetName;

    public ExcelRecord setRow(int rowNum) {
        this.rowNum = rowNum;

        return this;
    }

    public ExcelRecord setSheetName(String sheetName) {
        this.sheetName = sheetName;

        return this;
    }

    public String getSheetName() {
        return sheetName;
    }
}
