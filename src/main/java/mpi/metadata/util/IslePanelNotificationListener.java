package mpi.metadata.util;

/**
 * Interface to be implemented by all objects intending to subscribe as notification listeners.
 * Just implement the 2 methods.
 *
 */
public interface IslePanelNotificationListener{
	
	/**
	 * Method signature of the notification method.
	 * @param fromNodeID, The node id of the node at the origin of this notification
	 * @param newValue, The new value of the notification
	 * @param changeType,  The type of notification change (one of the legal values delivered by IslePanelNotificationCenter).
	 */
	public void notifyChange(String fromNodeID, String newValue, int changeType);
	


	/**
	 * Allows the notification center to determine if this object can handle notifications or not.
	 * The return value can thus depend upon the current state of the object.
	 * @param fromNodeId, The node id of the origin node of this notification
	 * @param changeType,  The change type of this notification
	 * @return boolean, true, if this object can handle notifications in the current moment
	 */
	public boolean validFor(String fromNodeId, int changeType);
		
}
