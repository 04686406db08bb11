package mpi.bc;

import mpi.eudico.server.corpora.authorization.Identity;

/**
 * Action lists are built once by createActions; the file node factory does this right after
 * creating a node.
 */
public interface BCActionFunctions {

    /** Returns a list of actions the user can select for the node.
     * @param user The identity of the user for which the actions should be
     *        calculated
     * @return An array of actions
     **/
    public NodeAction[] getNodeActions(Identity user);

    /** Returns the best guess as a single prefered action for the given user */
    public NodeAction getPreferedNodeAction(Identity user);

    /** Creates a list actions this BCnode can perform */
    public void createActions();
} // end class
