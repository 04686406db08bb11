/*
 * Stand-in for the tool database of the separate annotation program; its annotation tools are
 * not part of this program, so no tool can be made here.
 */
package mpi.eudico.server.corpora.clomimpl.abstr;

import java.util.Vector;

import mpi.eudico.server.corpora.authorization.Identity;
import mpi.eudico.server.corpora.clom.ToolDatabase;
import mpi.eudico.tool.Tool;
import mpi.eudico.tool.ToolID;

public class ToolDatabaseImpl implements ToolDatabase {
	private static ToolDatabaseImpl instance = new ToolDatabaseImpl();

	public static ToolDatabase Instance() {
		return instance;
	}

	/**
	 * @throws UnsupportedOperationException always
	 */
	public Tool createTool(ToolID toolID, Identity identity, Vector dataSet) {
		throw new UnsupportedOperationException("The tool \"" + toolID.getName()
			+ "\" belongs to the separate annotation program, which is not part of this one");
	}
}
