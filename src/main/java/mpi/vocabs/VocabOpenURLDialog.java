/*
 * Modal dialog that asks for a URL. The constructor lays out a URL field with OK and Cancel
 * buttons, centres the dialog and shows it, blocking until it closes. OK hands the field text,
 * untrimmed, to the owner frame through CVEditor.setOpenURL and then disposes. Cancel only
 * disposes.
 */
package mpi.vocabs;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import mpi.metadata.tools.cveditor.CVEditor;
import mpi.metadata.util.GUIConstants;

/**
 * A dialog for opening a vocabulary with URL. The parent should be CVEditor.
 */
public class VocabOpenURLDialog extends JDialog
    implements ActionListener, GUIConstants
{
	JLabel lblURL = new JLabel("URL");
	JTextField tfURL = new JTextField(40);
	/**
	 * Kept for doOK, which casts it to CVEditor; any other frame type makes that cast throw
	 * ClassCastException.
	 */
	JFrame owner;

    /**
     * Builds no components and does not show the dialog.
     */
    public VocabOpenURLDialog() {
    }
    
    public VocabOpenURLDialog(JFrame owner) {
    	super(owner, "Vocab open from URL", true);      
		this.owner = owner;
    	init();
    	
    	pack();
    	
    	Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    	// Centres using the packed size; e.g. a 1280x1024 screen and a 500x90 dialog give (390,
    	// 467).
    	setLocation((int) (dim.getWidth() / 2 - getWidth() / 2),
    			(int) (dim.getHeight() / 2 - getHeight() / 2));  

    	show();
    } 
    
    public void init() {
    	GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
    	
   		Container cont = getContentPane();

    	cont.setLayout(new BorderLayout());
    	JPanel northPanel = new JPanel(new BorderLayout());
    	JPanel butPanel = new JPanel();
    	butPanel.setLayout(new BoxLayout(butPanel, BoxLayout.X_AXIS));
    	JButton butOK = new JButton("OK");
    	JButton butCancel = new JButton("Cancel");
    	butOK.addActionListener(this);
    	butOK.setActionCommand("OK");
    	butOK.setPreferredSize(BUTTON_SIZE);
    	butCancel.addActionListener(this);
    	butCancel.setActionCommand("CANCEL");
    	butCancel.setPreferredSize(BUTTON_SIZE);
        butPanel.add(Box.createHorizontalGlue());
        butPanel.add(butOK);
        butPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        butPanel.add(butCancel);
        
    	
    	northPanel.setLayout(gridbag);
		// RELATIVE and then REMAINDER put the label and the field on one row, with the field
		// closing it.
		gbc.gridwidth = GridBagConstraints.RELATIVE;
    	gridbag.setConstraints(lblURL, gbc);
        northPanel.add(lblURL);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(tfURL, gbc);
        northPanel.add(tfURL);
        // Enter in the field triggers OK.
        getRootPane().setDefaultButton(butOK);
        cont.add(northPanel, BorderLayout.NORTH);
	    cont.add(butPanel, BorderLayout.SOUTH);	
        // Mouse movement over the dialog repacks it.
        addMouseMotionListener(new MouseMotionListener() {
      	public void mouseDragged(MouseEvent e) {}
      	public void mouseMoved(MouseEvent e) {
      		pack();
      	}
      });
    }

    /**
     * Passes the raw text, so surrounding spaces reach the owner as typed.
     */
    private void doOK() {
		((CVEditor) owner).setOpenURL(this.tfURL.getText());
    }
    
    public void actionPerformed(ActionEvent e) {

    	String command = e.getActionCommand();
    	
    	// Any command other than OK or CANCEL is ignored.
    	if  (command.equals("OK")) {
    		doOK();
    		dispose();
    		
    	} else if (command.equals("CANCEL")) {
    		dispose();
    		
    	} 

    }

    public void show() {
    	super.show();
    }
}
