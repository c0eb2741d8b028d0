/*
 * String constants naming value-level sheet columns. Each constant name and value matches the one
 * in VariableColumns, and WHERE_CLAUSE is the only column that interface lacks.
 */
package net.sollatro.define.excel.sheets;

public interface ValueLevelColumns
{
	
	public static final String ORDER = "Order";
	public static final String DATASET = "Dataset";
	public static final String VARIABLE = "Variable";
	public static final String VARIANT = "Variant";
	/**
	 * This is the one column that ties a value-level row to a condition rather than to a whole
	 * variable.
	 */
	public static final String WHERE_CLAUSE = "Where Clause";
	public static final String LABEL = "Label";
	public static final String DATA_TYPE = "Data Type";
	public static final String LENGTH = "Length";
	public static final String SIGNIFICANT_DIGITS = "Significant Digits";
	public static final String FORMAT = "Format";
	public static final String MANDATORY = "Mandatory";
	public static final String ASSIGNED_VALUE = "Assigned Value";	
	public static final String CODELIST = "Codelist";
	public static final String DECODED_VARIABLE = "Decoded Variable";
	/**
	 * The three expected-codelist columns mirror those in VariableColumns with identical values,
	 * so keep both interfaces in step when renaming.
	 */
	public static final String CODELIST_EXPECTED = "Codelist Expected";
	public static final String EXPECTED_CODELIST_ID = "Expected Codelist ID";
	public static final String EXPECTED_CODELIST_NAME = "Expected Codelist Name";
	public static final String ORIGIN = "Origin";
	public static final String SOURCE = "Source";
	public static final String PAGES = "Pages";
	public static final String METHOD = "Method";
	public static final String PREDECESSOR = "Predecessor";
	public static final String COMMENT = "Comment";
	public static final String DEVELOPER_NOTES = "Developer Notes";
	
}
