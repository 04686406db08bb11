/*
 * Tracks IDs per element in a table from element ID to a vector of IDs, and keeps each ID unique
 * across all elements. Adding, changing and removing an ID update the table and then notify every
 * registered listener, in registration order, with an IDChangedEvent.
 */
package mpi.metadata.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class IDController {
    private Vector listeners;
    private Hashtable ids;

    public IDController() {
	listeners = new Vector();
	ids = new Hashtable();
    }

    public void addID(String ID, String elementID) throws IDExistsException {
	System.out.println("Adding id: " + ID + " for element: " + elementID);
	if (idExists(ID))
	    throw new IDExistsException("The ID " + ID + " already exists in this document.", ID);
	Vector vec = (Vector)ids.get(elementID);
	if (vec == null)
	    vec = new Vector();
	vec.addElement(ID);
	ids.put(elementID, vec);
	throwIDChangedEvent(new IDChangedEvent(elementID, null, ID, this));
    }

    /**
     * Changing an ID to itself returns at once with no event; otherwise the old ID is removed and
     * the new one appended, even if the element had no entry before.
     */
    public void changeID(String oldID, String newID, String elementID) throws IDExistsException {
	if (oldID.equals(newID))
	    return;
	if (idExists(newID))
	    throw new IDExistsException("The ID " + newID + " already exists in this document.", newID);
	Vector vec = (Vector)ids.get(elementID);
	if (vec != null)
	    vec.removeElement(oldID);
	vec = (Vector)ids.get(elementID);
	if (vec == null)
	    vec = new Vector();
	vec.addElement(newID);
	ids.put(elementID, vec);
	throwIDChangedEvent(new IDChangedEvent(elementID, oldID, newID, this));
    }

    /**
     * The event fires even when the ID or the element was never recorded.
     */
    public void removeID(String ID, String elementID) {
	Vector vec = (Vector)ids.get(elementID);
	if (vec != null)
	    vec.removeElement(ID);
	throwIDChangedEvent(new IDChangedEvent(elementID, ID, null, this));
    }

    /**
     * Null means the element was never recorded; an element whose IDs were all removed gives an
     * empty array.
     */
    public String[] getIDs(String elementID) {
	Vector vec = (Vector)ids.get(elementID);
	if (vec == null)
	    return null;
	else {
	    String[] IDs = new String[vec.size()];
	    for (int i = 0; i < vec.size(); i++)
		IDs[i] = (String)vec.elementAt(i);
	    return IDs;
	}
    }

    public void addIDChangedListener(IDChangedListener l) {
	listeners.addElement(l);
    }

    private void throwIDChangedEvent(IDChangedEvent e) {
	for (int i = 0; i < listeners.size(); i++) {
	    IDChangedListener idl = (IDChangedListener)listeners.elementAt(i);
	    idl.idChanged(e);
	}
    }

    /**
     * Scans every element's vector, so the cost grows with the total number of IDs.
     */
    public boolean idExists(String ID) {
	Enumeration enumeration = ids.elements();
	while (enumeration.hasMoreElements()) {
	    Vector vec = (Vector)enumeration.nextElement();
	    if (vec.contains(ID))
		return true;
	}
	return false;
    }
}
