/*
 * String constants naming variable sheet columns. Compared with ValueLevelColumns, it adds
 * DESCRIPTION, CORE, COMMON, ROLE, HAS_NO_DATA and BLINDED and lacks WHERE_CLAUSE; every shared
 * constant has the same value in both.
 */
package net.sollatro.define.excel.sheets;

public interface VariableColumns
{

	/**
	 * Because interface fields are implicitly static and final constants, users copy these values
	 * in when compiled, so a changed value needs those users rebuilt.
	 */
	public static final String ORDER = "Order";
	public static final String DATASET = "Dataset";
	public static final String VARIABLE = "Variable";
	public static final String VARIANT = "Variant";
	public static final String LABEL = "Label";
	public static final String DESCRIPTION = "Description";
	public static final String DATA_TYPE = "Data Type";
	public static final String LENGTH = "Length";
	public static final String SIGNIFICANT_DIGITS = "Significant Digits";
	public static final String FORMAT = "Format";
	public static final String CORE = "Core";
	public static final String MANDATORY = "Mandatory";
	public static final String ASSIGNED_VALUE = "Assigned Value";
	public static final String CODELIST = "Codelist";
	public static final String DECODED_VARIABLE = "Decoded Variable";
	public static final String CODELIST_EXPECTED = "Codelist Expected";
	public static final String EXPECTED_CODELIST_ID = "Expected Codelist ID";
	public static final String EXPECTED_CODELIST_NAME = "Expected Codelist Name";
	public static final String COMMON = "Common";
	public static final String ORIGIN = "Origin";
	public static final String SOURCE = "Source";
	public static final String PAGES = "Pages";
	public static final String METHOD = "Method";
	public static final String PREDECESSOR = "Predecessor";
	public static final String ROLE = "Role";
	/**
	 * DatasetColumns declares the same HAS_NO_DATA value, so a class implementing both must
	 * qualify the name.
	 */
	public static final String HAS_NO_DATA = "Has No Data";
	public static final String COMMENT = "Comment";
	public static final String DEVELOPER_NOTES = "Developer Notes";
	public static final String BLINDED = "Blinded";
}
