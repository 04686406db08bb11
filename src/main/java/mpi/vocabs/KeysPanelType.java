package mpi.vocabs;

/**
 * The argument is typed Object, so implementers must cast it.
 */
public interface KeysPanelType {
	// this interface is used to do a callback to the presenting object of this jlist
	// this object needs to implement this interface and
	// add the newly created iMDIVocab to it's own display lists
	void addNewVocab(Object newVocab);
}
