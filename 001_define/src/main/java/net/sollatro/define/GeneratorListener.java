package net.sollatro.define;

/**
 * Receives GeneratorEvent callbacks for one run: a start, any number of progress updates, then a
 * stop.
 */
public interface GeneratorListener
{
	
	/**
	 * Indicates that reading/generation has started.
	 * 
	 * @param event The event associated with the start.
	 */
	public void generatorStarted(GeneratorEvent event);
	
	/**
	 * Indicates that reading/generation progress has changed.
	 * 
	 * @param event The event associated with the progress update.
	 */
	public void generatorProgressUpdated(GeneratorEvent event);
	
	/**
	 * The Generator has stopped (e.g. either completed successfully or an error occurred).
	 * 
	 * @param event The event associated with the stop.
	 */
	public void generatorStopped(GeneratorEvent event);
	
}
