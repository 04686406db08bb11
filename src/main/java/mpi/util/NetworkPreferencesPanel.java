/*
 * A Swing preferences panel that edits the HTTP proxy settings held in static BCApp fields.
 * getPreferencesPanel hands out one shared instance per application name. init lays out a checkbox
 * and two text fields, and the checkbox switches whether the fields are editable. doSave pushes
 * the widget values into JVM system properties, BCApp and the controller, while doCancel reloads
 * the widgets from BCApp, discarding unsaved edits.
 */
package mpi.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import mpi.bc.BCApp;
import mpi.metadata.util.PreferenceController;
import mpi.metadata.util.PreferencesPanel;

public class NetworkPreferencesPanel extends PreferencesPanel 
									 implements ActionListener {

    /**
     * Field initializers run before the constructor bodies, so the icon is already loaded when
     * setIcon is called.
     */
    private ImageIcon NETW_ICON = 
    	new ImageIcon(getClass().getResource("/mpi/bc/resources/icons/network.xbm"),"Network");
	/**
	 * The widgets take the BCApp values at construction; later changes to BCApp reach them only
	 * through setProperty.
	 */
	private JCheckBox useProxyCB = new JCheckBox("use HTTP proxy",BCApp.useProxy);
	private JLabel proxyHostLB = new JLabel("proxy host");
	private JTextField proxyHostTF = new JTextField(BCApp.proxyHost);
	private JLabel proxyPortLB = new JLabel("proxy port");
	private JTextField proxyPortTF = new JTextField(BCApp.proxyPort);
	private JFrame frame = new JFrame();

	/**
	 * Maps application name to its panel; static, so every caller in the JVM shares the same
	 * panels.
	 */
	private static Hashtable prefpanels = new Hashtable();

	public static NetworkPreferencesPanel 
		getPreferencesPanel(PreferenceController controller, String appname){
		// A second call with the same name returns the cached panel and ignores the controller it
		// was given.
		NetworkPreferencesPanel prefPanel = (NetworkPreferencesPanel)prefpanels.get(appname);
		if (prefPanel == null){
			prefPanel = new NetworkPreferencesPanel(controller);
			prefpanels.put(appname, prefPanel);
		}
		return prefPanel;
	}
	
	private NetworkPreferencesPanel(){
		setIcon(NETW_ICON);
		
		init();
	}
	
	private NetworkPreferencesPanel(PreferenceController controller){
		super(controller);
		setIcon(NETW_ICON);
		
		init();
	}
	
	private void init(){
		JTextArea infop = new JTextArea("The HTTP proxy settings.");
		infop.setBorder(null);
		infop.setWrapStyleWord(true);
		infop.setLineWrap(true);
		infop.setBackground(null);
		infop.setAlignmentX(Component.LEFT_ALIGNMENT);
		// The maximum size caps how far the Y-axis BoxLayout stretches the text area, so it does
		// not fill the panel.
		infop.setMaximumSize(new Dimension(500,10));
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(infop);
		add(Box.createRigidArea(new Dimension(12,12)));

		useProxyCB.setAlignmentX(Component.LEFT_ALIGNMENT);
		useProxyCB.addActionListener(this);
		useProxyCB.setActionCommand("useProxy");
		add(useProxyCB);
		add(Box.createRigidArea(new Dimension(12,12)));
		
		proxyHostLB.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(proxyHostLB);
		add(Box.createRigidArea(new Dimension(6,6)));
		
		proxyHostTF.setAlignmentX(Component.LEFT_ALIGNMENT);
		proxyHostTF.setMaximumSize(new Dimension(500,10));
		add(proxyHostTF);
		add(Box.createRigidArea(new Dimension(6,6)));
		
		proxyPortLB.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(proxyPortLB);
		add(Box.createRigidArea(new Dimension(6,6)));
		
		proxyPortTF.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(proxyPortTF);
		proxyPortTF.setMaximumSize(new Dimension(500,10));
		
		// The glue takes the leftover height, keeping the controls packed at the top.
		add(Box.createVerticalGlue());

		// Brings the fields' enabled state in line with the checkbox's starting value.
		enableProxyFields(useProxyCB.isSelected());
	}
	public void actionPerformed(ActionEvent e){
		if (e.getActionCommand().equals("useProxy")) {
			enableProxyFields(useProxyCB.isSelected());
		}
	}
	private void enableProxyFields(boolean s) {
		if (s){
			proxyHostTF.setEnabled(true);				
			proxyPortTF.setEnabled(true);				
		} else {
			proxyHostTF.setEnabled(false);				
			proxyPortTF.setEnabled(false);				
		}
	}
	 

	public void setDialogParentFrame(JFrame frame) {		
		this.frame = frame;
	}
	/**
	 * Copies BCApp back into the widgets; because doSave writes BCApp, this returns the panel to
	 * the last saved state.
	 */
	private void setProperty() {
		useProxyCB.setSelected(BCApp.useProxy);
		proxyHostTF.setText(BCApp.proxyHost);
		proxyPortTF.setText(BCApp.proxyPort);
		enableProxyFields(BCApp.useProxy);
	}
	/**
	 * Does all resetting when cancel is pressed.
	 */
	 public void doCancel() {
		// hier moeten de BCApp-eigenschappen die eventueel gewijzigd zijn
		// teruggezet worden
		setProperty();
	 }
	 /**
	  * Does all updating etc. when save is pressed.
	  */
	  public void doSave() {
		 // Host and port are kept as trimmed text; no number parsing is done here.
		 String proxyHost = proxyHostTF.getText().trim();
		 String proxyPort = proxyPortTF.getText().trim();
		 
		 // The standard Java networking properties http.proxyHost and http.proxyPort are written
		 // when the checkbox is selected and removed when it is not.
		 Properties props = System.getProperties();
		 // System properties are JVM-wide, so this switches the proxy for all later HTTP
		 // connections in the process, not just this panel's.
		 if (useProxyCB.isSelected()) {
			 props.put("http.proxyHost",proxyHost);
			 props.put("http.proxyPort",proxyPort);
		 } else {
			 props.remove("http.proxyHost");
			 props.remove("http.proxyPort");
		 }

		  
		 // Host and port are stored even when the proxy is off, so they reappear when it is turned
		 // back on.
		 BCApp.useProxy = useProxyCB.isSelected();
		 // The controller can be null, in which case only the static BCApp fields change; the flag
		 // is stored as "true" or "false".
		 if (controller!=null)controller.setProperty("BCApp.useProxy",(new Boolean(BCApp.useProxy)).toString());
		 
		 BCApp.proxyHost = proxyHost;
		 if (controller!=null)controller.setProperty("BCApp.proxyHost",proxyHost);
		  
		 BCApp.proxyPort = proxyPort;
		 if (controller!=null)controller.setProperty("BCApp.proxyPort",proxyPort);

		 System.out.println("NetworkPreferencePanel: setting useProxy: "+BCApp.useProxy 
											+", proxyHost: "+BCApp.proxyHost
											+", port: "+BCApp.proxyPort);
	 }
}
