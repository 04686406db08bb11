/*
 * Contract for a node in the browsable tree. It lists corpus, metadata and language-resource
 * children and answers access checks per Identity. It also reports a pruning mode and supplies
 * descriptive strings plus a content type and stream.
 */
package mpi.bc;

import java.io.IOException;
import java.io.InputStream;

import mpi.eudico.server.corpora.authorization.Identity;

public interface HierarchicalNode extends BCIconFunctions, BCActionFunctions {
    String iconpath = "resources/icons";

    /**
     * Values for getPrune().
     */
    int NO_PRUNE = 0;
    int HAND_PRUNE = 1;
    int AUTO_PRUNE = 2;

    HierarchicalNode[] getCorporaNodes(Identity id);
    HierarchicalNode[] getMetaDataNodes(Identity id);
    HierarchicalNode[] getLanguageResourceNodes(Identity id);

    boolean hasChildren(Identity id);
    boolean isAccessible(Identity id);
    boolean isSelectable(Identity id);
    int getPrune();
    boolean expand();

    String getFullPath();
    String toString();    
    String getTag();
    String getTitle();
    String getDescription();
    String getInfo();
    String getContentType(Identity id, Object obj);
    InputStream getContentStream(Identity id, Object obj) throws IOException;

    void setIdentity(Identity id);
    Identity getIdentity();
    boolean equals(Object o);
}
