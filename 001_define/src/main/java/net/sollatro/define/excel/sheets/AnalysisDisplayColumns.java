/*
 * String constants naming the columns of an analysis display sheet.
 */
package net.sollatro.define.excel.sheets;

public interface AnalysisDisplayColumns
{

	public static final String ID = "ID";
	public static final String TITLE = "Title";
	public static final String DOCUMENT = "Document";
	public static final String PAGES = "Pages";

}
