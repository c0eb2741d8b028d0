/*
 * String constants naming the columns of an analysis result sheet.
 */
package net.sollatro.define.excel.sheets;

public interface AnalysisResultColumns
{

	public static final String DISPLAY = "Display";
	/**
	 * AnalysisDisplayColumns also declares ID and PAGES, so a class implementing both interfaces
	 * must qualify those names.
	 */
	public static final String ID = "ID";
	public static final String DESCRIPTION = "Description";
	public static final String VARIABLES = "Variables";
	public static final String REASON = "Reason";
	public static final String PURPOSE = "Purpose";
	/**
	 * The value has a space that the constant name replaces with an underscore, so compare against
	 * the constant rather than its name.
	 */
	public static final String SELECTION_CRITERIA = "Selection Criteria";
	public static final String JOIN_COMMENT = "Join Comment";
	public static final String DOCUMENTATION = "Documentation";
	public static final String DOCUMENTATION_REFS = "Documentation Refs";
	public static final String PROGRAMMING_CONTEXT = "Programming Context";
	public static final String PROGRAMMING_CODE = "Programming Code";
	public static final String PROGRAMMING_DOCUMENT = "Programming Document";
	public static final String PAGES = "Pages";

}
