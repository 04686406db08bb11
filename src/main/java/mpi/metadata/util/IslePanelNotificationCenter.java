package mpi.metadata.util;

import java.util.Vector;

/**
 * A static "center" for IslePanelNotification and registered IslePanelNotificationListeners
 *
 */
public class IslePanelNotificationCenter{
	/** Notification type constants. Important for subscribers */
	public static int ADD_NODE		  =	 0;
	/**
	 * Listeners compare changeType against these values, so changing a number changes which
	 * notifications each listener accepts.
	 */
	public static int INSERT_NODE     =  1;
	public static int REMOVE_NODE     =	 2;
	public static int UPDATE_NODE 	  =	10;
	
	/** The registered listeneres*/
	private static Vector listeners = new Vector();
	/**
	 * Register an IslePanelNotificationListener
	 * @param l, The listener to register
	 */
    public static void addIslePanelNotificationListener(IslePanelNotificationListener l){
    	// Registering the same listener twice adds it twice, so it is notified twice per call;
    	// removeIslePanelNotificationListener drops only the first occurrence.
    	listeners.addElement(l);
    }
    
    /**
     * Removes an IslePanelNotificationListener
     * @param l, the listener to remove
     */
    public static void removeIslePanelNotificationListener(IslePanelNotificationListener l){
    	listeners.removeElement(l);
    }
    
    /**
     * Sends a notification to all listeners that &quot;declare&quot; themeselves valid to receive
     * the notification. The validity is dependent upon the nodeID of the origin node a
     * and the type of the notification.
     * @param fromNodeID The node id of the origin node from which to_ value this notification is
     * derived.
     * @param newValue , The new value of the affected node (note:: stored by its node id)
     * @param changeType , One of the listed above types
     */
    public static void notify(String fromNodeID, String newValue, int changeType){
    	// Listeners are asked in registration order. validFor is asked again for every
    	// notification, so a listener's current state decides delivery each time. The size is
    	// re-read on each pass, so listeners added during a notification are reached too.
    	for(int i=0;i<listeners.size();i++){
    		IslePanelNotificationListener l = (IslePanelNotificationListener)listeners.elementAt(i);
    		if(l.validFor(fromNodeID, changeType)){
    			l.notifyChange(fromNodeID, newValue, changeType);
    		}
    	}
    }

   
}
