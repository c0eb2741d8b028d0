/*
 * String constants naming the columns of a dataset sheet.
 */
package net.sollatro.define.excel.sheets;

public interface DatasetColumns
{
	/**
	 * These are compile-time constants, so classes that use them copy the values in, and a change
	 * here needs those classes rebuilt.
	 */
	public static final String DATASET = "Dataset";
	public static final String VARIANT = "Variant";
	public static final String LABEL = "Label";
	public static final String DESCRIPTION = "Description";
	public static final String CLASS = "Class";
	/**
	 * Unlike most multiword values here, this one has no space.
	 */
	public static final String SUB_CLASS = "SubClass";
	public static final String STRUCTURE = "Structure";
	public static final String KEY_VARIABLES = "Key Variables";
	public static final String STANDARD = "Standard";
	public static final String PROTOTYPE = "Prototype";
	public static final String HAS_NO_DATA = "Has No Data";
	public static final String REPEATING = "Repeating";
	public static final String REFERENCE_DATA = "Reference Data";
	public static final String COMMENT = "Comment";
	public static final String DEVELOPER_NOTES = "Developer Notes";
	public static final String FILENAME = "Filename";
	public static final String FILE_FORMAT = "File Format";
	public static final String FILE_FORMAT_OPTIONS = "File Format Options";
}
