package mpi.bc;

/**
 * An entry of a node's popup menu: the label, the command DirBrowsPanel dispatches on and its
 * arguments. An optional Action computes the first argument when the entry is chosen.
 */
public class NodeAction {
	public String name;
	public String command;
	private Object[] args;
	private Action action;

	public NodeAction(String name, String command, Object[] args) {
		this(name, command, args, null);
	}

	public NodeAction(String name, String command, Object[] args, Action action) {
		this.name = name;
		this.command = command;
		this.args = args;
		this.action = action;
	}

	/** Argument i; the first runs the action, if any, with the browse tool as its context. */
	public Object getArg(int i, BrowseTool bt) {
		if (action != null && i == 0) return action.execute(bt);
		if (args == null || i >= args.length) return null;
		return args[i];
	}

	public String toString() {
		return name;
	}
}
