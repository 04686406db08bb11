/*
 * Enumeration with four choices: two placeholder values, then true and false.
 */
package mpi.metadata.util;

public class BooleanConstraint extends EnumerationConstraint {

    public BooleanConstraint() {
		addElement("Unspecified");
		addElement("Unknown");
		addElement("true");
		addElement("false");
    }
    
}
