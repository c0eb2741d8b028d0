package net.sollatro.define;

import net.sollatro.define.models.Study;

/**
 * The interface of the class that parses a Define-XML document and produces a Study model.
 */
public interface StudyParser
{
	
	/**
	 * Performs the actual parsing.
	 * 
	 * @return The parsed Study.
	 */
	public Study parse();
	
	/**
	 * Adds an observer for definexml progress events.
	 * 
	 * @param generatorListener The GeneratorListener that will receive Generator events.
	 */
	public void addGeneratorListener(GeneratorListener generatorListener);
	
}
