/*
 * String constants naming the columns of a method sheet.
 */
package net.sollatro.define.excel.sheets;

public interface MethodColumns
{
	
	public static final String ID = "ID";
	public static final String NAME = "Name";
	public static final String TYPE = "Type";
	public static final String DESCRIPTION = "Description";
	/**
	 * The method expression is split into two columns: its context and its code.
	 */
	public static final String EXPRESSION_CONTEXT = "Expression Context";
	public static final String EXPRESSION_CODE = "Expression Code";
	public static final String DOCUMENT = "Document";
	public static final String PAGES = "Pages";
	
}
