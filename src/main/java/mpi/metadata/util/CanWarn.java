package mpi.metadata.util;

import java.util.Enumeration;

/**
 * The Interface CanWarn.
 */
public interface CanWarn {
	
	/**
	 * Adds the warning event listener.
	 * 
	 * @param l the listener
	 */
	public void addWarningEventListener(WarningEventListener l);
	
	/**
	 * Removes the warning event listener.
	 * 
	 * @param l the listener
	 */
	public void removeWarningEventListener(WarningEventListener l);
	
	/**
	 * Gets the warning event listeners.
	 * 
	 * @return the warning event listeners
	 */
	public Enumeration getWarningEventListeners();
	
	/**
	 * Throw warning event.
	 * 
	 * @param event the warning event
	 */
	public void throwWarningEvent(WarningEvent event);
}
