/*
 * String constants naming document sheet columns.
 */
package net.sollatro.define.excel.sheets;

public interface DocumentColumns
{
	
	public static final String ID = "ID";
	public static final String TITLE = "Title";
	public static final String HREF = "Href";
	
}
