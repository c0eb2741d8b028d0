/*
 * String constants naming the columns of a dictionary sheet.
 */
package net.sollatro.define.excel.sheets;

public interface DictionaryColumns
{
	
	public static final String ID = "ID";
	public static final String NAME = "Name";
	public static final String DATA_TYPE = "Data Type";
	public static final String DICTIONARY = "Dictionary";
	public static final String VERSION = "Version";

}
