package net.sollatro.define;

/**
 * Immutable progress record passed to GeneratorListener; only the optional subevent can change
 * after construction, and the timestamp is fixed when the event is built.
 */
public class GeneratorEvent
{
	
	/**
	 * Sentinel for "unknown" current or "indefinite" maximum; the getters document negative values
	 * as meaning this, so callers must test for less than zero rather than equality with -1.
	 */
	private static int NULL_INT = -1;
	
	/**
	 * The state of the generator (e.g. parsing, generating, completed).
	 */
	public enum State { Parsing, Processing, Generating, Completed };
	
	private final long current;
	private final long maximum;
	private final String name;
	private final long timestamp;
	private final State state;
	
	/**
	 * Stays null unless setSubevent is called, so getSubevent can return null.
	 */
	private GeneratorEvent subevent = null;
	
	/**
	 * A new GeneratorEvent.
	 * 
	 * @param state The state of the generator.
	 * @param current The current progress (e.g. 1, after having processed the first section).
	 * @param maximum The maximum progress (e.g. the number of datasets).
	 * @param name  A human-friendly name (e.g. the dataset name).
	 */
	public GeneratorEvent(State state, long current, long maximum, String name)
	{
		// Taken at construction, not at delivery, so a listener sees when the event was built.
		this.timestamp = System.currentTimeMillis();
		this.state = state;
		this.current = current;
		this.maximum = maximum;
		this.name = name;
	}
	
	/**
	 * A new GeneratorEvent.
	 * 
	 * @param state The state of the generator
	 * @param current The current position
	 * @param name A human-friendly name
	 */
	public GeneratorEvent(State state, long current, String name)
	{
		// No maximum means indefinite progress; listeners cannot compute a percentage for such
		// events.
		this(state, current, NULL_INT, name);
	}
	
	/**
	 * A new GeneratorEvent.
	 * 
	 * @param state The state of the generator
	 * @param name A human-friendly name
	 */
	public GeneratorEvent(State state, String name)
	{
		// Both current and maximum are unknown, so this event carries only a state and a name.
		this(state, NULL_INT, NULL_INT, name);
	}
	
	/**
	 * A new GeneratorEvent.
	 * 
	 * @param state The state of the generator
	 * @param current The current position
	 */
	public GeneratorEvent(State state, long current)
	{
		this(state, current, NULL_INT, null);
	}
	
	/**
	 * A new GeneratorEvent.
	 * 
	 */
	public GeneratorEvent()
	{
		// State and name are null here, so listeners must handle a null getState().
		this(null, NULL_INT, NULL_INT, null);
	}
	
	/**
	 * Current progress (or less than zero, if unknown).
	 */
	public long getCurrent()
	{
		return this.current;
	}
	
	/**
	 * Maximum (or less than zero, if indefinite).
	 */
	public long getMaximum()
	{
		return this.maximum;
	}
	
	/**
	 * Human-friendly name (e.g. the dataset name).
	 */
	public String getName()
	{
		return this.name;
	}
	
	/**
	 * State of the generator (e.g. parsing, generating, complete).
	 */
	public State getState()
	{
		return this.state;
	}
	
	/**
	 * Once a sub-completion percentage is available, it may also be retrieved.  This is normalized as a new GeneratorEvent, to
	 * allow information in addition to the percentage (such as a messsage indicating which sub-process is happening). 
	 * 
	 * @return A GeneratorEvent indicating a sub-completion percentage, if appropriate, or null.
	 */
	public GeneratorEvent getSubevent()
	{
		return this.subevent;
	}
	
	/**
	 * Current timestamp of the event
	 * 
	 * @return Timestamp
	 */
	public long getTimestamp()
	{
		return this.timestamp;
	}
	
	/**
	 * Sets a sub-event (typically, sub-completion).
	 * @param subevent The sub-event, or null.
	 */
	public void setSubevent(GeneratorEvent subevent)
	{
		// Replaces any earlier subevent; passing null clears it.
		this.subevent = subevent;
	}
	
}
