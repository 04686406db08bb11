/*
 * Carries one ID change for an element: an added ID has a null old value and a removed ID has a
 * null new value, as IDController fires them.
 */
package mpi.metadata.util;

import java.util.EventObject;

public class IDChangedEvent extends EventObject {
    private String oldID;
    private String newID;
    private String elementID;

    public IDChangedEvent(String elementID, String oldID, String newID, Object source) {
	super(source);
	this.oldID = oldID;
	this.newID = newID;
	this.elementID = elementID;
    }

    public String getElementID() {
	return elementID;
    }

    public String getOldID() {
	return oldID;
    }

    public String getNewID() {
	return newID;
    }
}
