/*
 * Provides shared behaviour for file-backed hierarchy nodes. Identity comes from the canonical
 * path, which also serves as the URL string. Content type is looked up from the extension of the
 * URL's file part, and content is read through the file's own stream. Selection and access both
 * require that the file exists and is not protected. createActions builds the node's action list
 * from these values, so the file state it reports must already be settled when it runs.
 */
package mpi.bc;

import java.io.IOException;
import java.io.InputStream;

import mpi.eudico.server.corpora.authorization.Identity;

/**
 * This class implements common functionality for actual file nodes.
 **/
public abstract class AbstractHierarchicalFileNode extends RFile implements HierarchicalNode {

    /**
     * Creates a new instance ...
     */
    public AbstractHierarchicalFileNode(String parent, String child) {
        super(parent, child);
        // Only this constructor sets the expand flag explicitly; the single-string constructor
        // leaves it at the field default, false.
        _expand = false;
        if (Browser.debug) System.out.println("AbstractHierarchicalFileNode constr(String,String)");
    }

    /**
     * Creates a new instance ...
     */
    public AbstractHierarchicalFileNode(String s) {
        super(s);
        if (Browser.debug) System.out.println("AbstractHierarchicalFileNode constr(String)");
    }

    ////////////////////////////////////////////////////////////////////////
    // Reimplement in concrete classes
    ////////////////////////////////////////////////////////////////////////

    public HierarchicalNode[] getCorporaNodes(Identity i) {
        // Subclasses override this; at this level no corpus children are produced, only null.
        return null;

    }

    public HierarchicalNode[] getMetaDataNodes(Identity i) {
        return null;
    }

    public HierarchicalNode[] getLanguageResourceNodes(Identity i) {
        return null;

    }

	/** Does nothing for file nodes. */
	public void setInfo(String info) {
	}
    
    ////////////////////////////////////////////////////////////////////////
    // already implemented in this class
    ////////////////////////////////////////////////////////////////////////

    public String getFullPath() {
        return getCanonicalPath();
    }

    public String getURLString() {
        return getFullPath();
    }

    public String getContentType(Identity i, Object o) {
        if (Browser.debug) System.out.println("AbstractHierarchicalFileNode:getContentType; Entering " + getURLString() + " " + o);
        // The MIME string is derived from the file part of the URL, so only the extension decides
        // it, not the file's bytes.
        return MimeType.getMimeTypeStringFromExtension ( getURL().getFile() );
    }

    public InputStream getContentStream(Identity i, Object o) throws IOException {
        return openStream();
    }

    public int getPrune() {
        return 0;
    }

    public boolean isSelectable(Identity i) {
        if ( exists() && !isProtected() ) {
            return true;
        } else {
            return false;
        }
    }
    private boolean _accessible = false;

    public boolean isAccessible(Identity i) {
        // Only a true result is cached; a false one is recomputed on every call, so a file that
        // later appears or loses protection becomes accessible.
        if (_accessible) {
            return true;
        }
        _accessible = exists() && !isProtected();
        return _accessible;
    }

    /**
     * Adds the actions available for this file node.
     */
    public void createActions() {
        if (Browser.debug) {
            System.out.println("AbstractHierarchicalFileNode:createActions; Entering ; file " + getURLString());
        }
        super.createActions();
        // The exists and protected values are captured into the label when the actions are built
        // and are not refreshed afterwards.
        actions.add ( new NodeAction("Show URL", "showDescription", new String[]{"URL: " + getFullPath() + " exists " + exists() + " protected: " + isProtected()}) );
        actions.add ( new NodeAction("Show Description", "showDescription", new String[]{getDescription()}) );
        // The content-type action is offered only for accessible files, and its Action computes
        // the type when it is executed, not here.
        if ( isAccessible(null) ) {
            actions.add ( new NodeAction("Show Content-Type", "showDescription", null, new Action(){ public String execute(Object o) {
                    return getContentType(null, getFullPath());
                } }) );
        }
        if (Browser.debugMode) {
            actions.add( new NodeAction("Expand Branch", "expand", new String[]{getContentType(null, getFullPath())}) );
        }
        actions.add(new NodeAction("Clone Node", "clone", new String[]{getFullPath()}));
        if (Browser.debug) {
            System.out.println("AbstractHierarchicalFileNode:createActions; Leaving ");
        }

    }
    protected boolean _expand;

    public boolean expand() {
        return _expand;
    }
}
