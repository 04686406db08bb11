/*
 * A single shared main window hosts several application panels and shows one at a time. Each added
 * panel contributes a toolbar tab along the top. Picking a tab finds the panel whose application
 * has that tab's title as its name, then moves that panel's regional wrapper panels into the west,
 * center and east columns formed by two nested horizontal split panes. The first panel added is
 * shown at once. Closing the window asks each registered application to exit, in the order they
 * were registered, and then ends the process.
 */
package mpi.metadata.util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ApplicationFrame extends JFrame {
	/**
	 * Created lazily by getApplicationFrame; because the constructor is private, that method is
	 * the only way to obtain the frame.
	 */
	private static ApplicationFrame appframe;
	public static boolean TEST = false;
	/**
	 * Registered ApplicationPanel objects in the order they were added, which is also the tab
	 * order in toolbars.
	 */
	private Vector apps = new Vector();
	/**
	 * Panel currently shown; null until the first panel is added.
	 */
	private ApplicationPanel selApp;
	private JPanel eastP, westP, centerP;
	private JTabbedPane toolbars;
	private JSplitPane  split1,split2;

    /** Singleton Method **/
	public static ApplicationFrame getApplicationFrame() {
		if (appframe == null) appframe = new ApplicationFrame();
		return appframe;
	}

	private ApplicationFrame() {
		init();
	}
	
	private void init() {
		
		toolbars = new JTabbedPane();
		toolbars.setTabPlacement(JTabbedPane.BOTTOM);
		// The tab title is the application name, so selection goes by name; if two applications
		// share a name, each match is applied in turn and the last one stays shown.
		toolbars.addChangeListener(
			new ChangeListener() { 
				public void stateChanged(ChangeEvent e) { 
					int index = toolbars.getSelectedIndex();
					String title = toolbars.getTitleAt(index);
					selectApplication(title);
				}
			}
		);
		System.out.println("[ApplicationFrame] Initializing Application Frame");
		Container cont = getContentPane();
		cont.setLayout(new BorderLayout());
	
		eastP = new JPanel(new BorderLayout());
		westP = new JPanel(new BorderLayout());
		centerP = new JPanel(new BorderLayout());
		// split1 divides west from center, and split2 puts that pair beside east, giving three
		// resizable columns.
		split1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,westP,centerP);
		split2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,split1,eastP);
		cont.add(split2,BorderLayout.CENTER);
		
		cont.add(toolbars,BorderLayout.NORTH);
		centerP.setPreferredSize(new Dimension(600,600));
		
		// If an application's exitApplication throws, the exception is printed, the remaining
		// applications are not asked to exit, and System.exit is not reached.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				try {
					exitApplication();
				} catch (Exception ex) {ex.printStackTrace();}
			}
		});
	
		
	}
	
	public void addApplicationPanel(ApplicationPanel panel) {
		apps.addElement(panel);
		toolbars.addTab(panel.getApplication().getName(),panel.getToolBar());
		// Only the first panel becomes current here; later panels are shown only through tab
		// selection or selectApplication.
		if (apps.size() < 2) {
			setApplication(panel);
		}
	}
	
	public void selectApplication(String name) {
		for (int i=0;i<apps.size();i++) {
			ApplicationPanel appp = (ApplicationPanel) apps.elementAt(i);
			Application app = appp.getApplication();
			if (app.getName().equals(name)) {
				setApplication(appp);
			}
		}
	}
	
	/**
	 * Matches by object identity, not by name, so applications with the same name can still be
	 * told apart.
	 */
	public void selectApplication(Application application) {
		for (int i=0;i<apps.size();i++) {
			ApplicationPanel appp = (ApplicationPanel) apps.elementAt(i);
			Application app = appp.getApplication();
			if (app == application) {
				setApplication(appp);
			}
		}
	}
	
		
	public Application getSelectedApplication() {return selApp.getApplication();}
		
	/**
	 * Selecting the panel already shown does nothing. Otherwise all three columns are emptied and
	 * refilled: east and west each stack a top (NORTH), a middle (CENTER) and a bottom (SOUTH)
	 * region, and the center takes NORTH, CENTER and SOUTH. A null region leaves its place empty.
	 */
	private void setApplication(ApplicationPanel app) {
		if (app != selApp) {
			centerP.removeAll();
			eastP.removeAll();
			westP.removeAll();
			 
			ApplicationPanel.WrapperPanel be = app.getPanel(ApplicationPanel.BOTTOM_EAST);
			ApplicationPanel.WrapperPanel bw = app.getPanel(ApplicationPanel.BOTTOM_WEST);
			ApplicationPanel.WrapperPanel te = app.getPanel(ApplicationPanel.TOP_EAST);
			ApplicationPanel.WrapperPanel tw = app.getPanel(ApplicationPanel.TOP_WEST);
			ApplicationPanel.WrapperPanel e = app.getPanel(ApplicationPanel.EAST);
			ApplicationPanel.WrapperPanel w = app.getPanel(ApplicationPanel.WEST);
			ApplicationPanel.WrapperPanel s = app.getPanel(ApplicationPanel.SOUTH);
			ApplicationPanel.WrapperPanel n = app.getPanel(ApplicationPanel.NORTH);
			ApplicationPanel.WrapperPanel c = app.getPanel(ApplicationPanel.CENTER);
			
			if (be != null) eastP.add(be,BorderLayout.SOUTH);
			if (bw != null) westP.add(bw,BorderLayout.SOUTH);
			if (te != null) eastP.add(te,BorderLayout.NORTH);
			if (tw != null) westP.add(tw,BorderLayout.NORTH);
			if (e != null) eastP.add(e,BorderLayout.CENTER);
			if (w != null) westP.add(w,BorderLayout.CENTER);
	
			if (s != null) centerP.add(s,BorderLayout.SOUTH);
			if (n != null) centerP.add(n,BorderLayout.NORTH);
			if (c != null) centerP.add(c,BorderLayout.CENTER);
			selApp = app;
		}
		
	}
	
	/**
	 * Every application is asked to exit before the process stops with status 0. An exception from
	 * any of them propagates, and the process is not stopped.
	 */
	public void exitApplication() throws Exception {
		for (int i=0;i<apps.size();i++) {
			ApplicationPanel appp  = (ApplicationPanel) apps.elementAt(i);
			Application app = appp.getApplication();
			app.exitApplication();
		}
		System.exit(0);
	}

}
