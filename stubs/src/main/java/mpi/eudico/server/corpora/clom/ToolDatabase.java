/*
 * Stand-in for a type of the annotation tools of the separate annotation program, which is not
 * part of this one.
 */
package mpi.eudico.server.corpora.clom;

import java.util.Vector;

import mpi.eudico.server.corpora.authorization.Identity;
import mpi.eudico.tool.Tool;
import mpi.eudico.tool.ToolID;

/**
 * Makes the annotation tools.
 */
public interface ToolDatabase {
	/** @param dataSet the nodes (TreeViewable) the tool works on */
	Tool createTool(ToolID toolID, Identity identity, Vector dataSet);
}
