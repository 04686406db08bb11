package mpi.metadata.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JPanel;

/**
 * Holds one application's toolbar and the panels it shows in the areas of the ApplicationFrame.
 */
public class ApplicationPanel {
	public static final int BOTTOM_EAST = 0;
	public static final int BOTTOM_WEST = 1;
	public static final int TOP_EAST = 2;
	public static final int TOP_WEST = 3;
	public static final int EAST = 4;
	public static final int WEST = 5;
	public static final int SOUTH = 6;
	public static final int NORTH = 7;
	public static final int CENTER = 8;

	private Application application;
	private Component toolbar;
	private Hashtable panels = new Hashtable();

	public ApplicationPanel(Application application, Component toolbar) {
		this.application = application;
		this.toolbar = toolbar;
	}

	public Application getApplication() {return application;}

	public Component getToolBar() {return toolbar;}

	/**
	 * Puts a component in one of the areas; a null component empties the area.
	 */
	public void setPanel(int area, Component comp) {
		if (comp == null) panels.remove(new Integer(area));
		else panels.put(new Integer(area), new WrapperPanel(comp));
	}

	/**
	 * Null when the area is empty.
	 */
	public WrapperPanel getPanel(int area) {
		return (WrapperPanel) panels.get(new Integer(area));
	}

	/**
	 * A panel wrapping the component of one area.
	 */
	public static class WrapperPanel extends JPanel {
		public WrapperPanel(Component comp) {
			super(new BorderLayout());
			add(comp, BorderLayout.CENTER);
		}
	}
}
