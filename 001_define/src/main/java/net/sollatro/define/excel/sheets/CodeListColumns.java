/*
 * String constants naming the columns of a codelist sheet.
 */
package net.sollatro.define.excel.sheets;

public interface CodeListColumns
{
	
	public static final String ID = "ID";
	public static final String NAME = "Name";
	/**
	 * Codelist-level columns come first in this list and term-level columns from ORDER onward.
	 */
	public static final String CODELIST_DESCRIPTION = "Codelist Description";
	public static final String EXTENSIBLE = "Extensible";
	public static final String NCI_CODELIST_CODE = "NCI Codelist Code";
	public static final String DATA_TYPE = "Data Type";
	public static final String TERMINOLOGY = "Terminology";
	public static final String COMMENT = "Comment";
	public static final String ORDER = "Order";
	public static final String TERM = "Term";
	public static final String NCI_TERM_CODE = "NCI Term Code";
	public static final String DECODED_VALUE = "Decoded Value";
	/**
	 * Refer to this constant by its declared name; its value reads "Synonyms".
	 */
	public static final String SYNONYNMS = "Synonyms";
	public static final String TERM_DESCRIPTION = "Term Description";
	
}
