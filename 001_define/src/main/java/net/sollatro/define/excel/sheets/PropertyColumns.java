/*
 * Two columns naming an attribute and its value.
 */
package net.sollatro.define.excel.sheets;

public interface PropertyColumns
{

	public static final String ATTRIBUTE = "Attribute";
	public static final String VALUE = "Value";
	
}
