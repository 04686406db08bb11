/*
 * Signals a duplicate ID and can carry that ID; the one-argument constructor leaves it null.
 */
package mpi.metadata.util;

public class IDExistsException extends Exception {
    private String id;
    
    public IDExistsException(String message, String id) {
	super(message);
	this.id = id;
    }
    
    public IDExistsException(String msg) {
	super(msg);
    }
    
    public String getID() {
	return id;
    }
}
