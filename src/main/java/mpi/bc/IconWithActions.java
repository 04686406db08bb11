package mpi.bc;

import java.util.Vector;

import javax.swing.ImageIcon;

import mpi.bc.tools.LocalToolEntry;
import mpi.bc.tools.LocalTools;
import mpi.eudico.server.corpora.authorization.Identity;

/**
 * Base of the nodes: the icon shown in the tree, the actions of the popup menu, the prefered
 * action (run on a double click) and the identity the node is seen with.
 */
public class IconWithActions implements BCIconFunctions {
	protected Vector actions = new Vector();
	protected String preferedNodeActionName;
	private SelectableIcon nodeIcon;
	private Identity identity;
	private static SelectableIcon defaultIcon;

	public void createActions() {
	}

	public void resetActions() {
		actions.clear();
	}

	public NodeAction[] getNodeActions(Identity id) {
		return (NodeAction[]) actions.toArray(new NodeAction[actions.size()]);
	}

	public NodeAction getPreferedNodeAction(Identity id) {
		for (int i = 0; i < actions.size(); i++) {
			NodeAction na = (NodeAction) actions.get(i);
			if (na.name.equals(preferedNodeActionName)) return na;
		}
		return null;
	}

	public void setNodeIcon(SelectableIcon icon) {
		nodeIcon = icon;
	}

	public ImageIcon getNodeIcon(boolean sel) {
		if (nodeIcon == null) setDefaultNodeIcon();
		return (nodeIcon == null) ? null : nodeIcon.getIcon(sel);
	}

	protected void setDefaultNodeIcon() {
		if (defaultIcon == null) defaultIcon = new SelectableIcon("default.xbm");
		nodeIcon = defaultIcon;
	}

	public void setIdentity(Identity id) {
		identity = id;
	}

	public Identity getIdentity() {
		return identity;
	}

	/**
	 * Adds an "exec" action for every local tool configured for this node class that can open the
	 * given resources (their mime types in the same order).
	 */
	protected void addLocalTools(Vector mimeTypes, Vector resources) {
		Vector ents = LocalTools.getLocalTools(BCApp.OS).getLocalToolEntries(getClass());
		for (int i = 0; i < ents.size(); i++) {
			LocalToolEntry lte = (LocalToolEntry) ents.get(i);
			String cmd = lte.getCommand(mimeTypes, resources);
			if (Browser.debug) System.out.println("IconWithActions:addLocalTools; " + lte + " -> " + cmd);
			if (cmd == null) continue;
			actions.add(new NodeAction(lte.name, "exec", new String[]{cmd}));
			if (lte.def) preferedNodeActionName = lte.name;
		}
	}
}
