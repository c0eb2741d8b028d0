/*
 * String constants naming the columns of a comment sheet.
 */
package net.sollatro.define.excel.sheets;

public interface CommentColumns
{
	
	public static final String ID = "ID";
	public static final String DESCRIPTION = "Description";
	public static final String DOCUMENT = "Document";
	public static final String PAGES = "Pages";
	
}
