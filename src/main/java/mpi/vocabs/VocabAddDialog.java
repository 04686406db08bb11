/*
 * Modal dialog with one URL field and OK, Cancel and Apply buttons. The constructor builds the
 * layout, packs, centres the dialog on screen and shows it, so the constructor blocks until the
 * dialog closes. Apply and OK pass the trimmed URL to IMDIVocab.get and then refresh the shared
 * IMDIVocabOverview table model. OK and Cancel also dispose the dialog.
 */
package mpi.vocabs;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import mpi.metadata.util.GUIConstants;

/**
 * A dialog for adding a vocabulary by its URL.
 */
public class VocabAddDialog extends JDialog
    implements ActionListener, GUIConstants
{
	JLabel lblURL = new JLabel("URL");
	JTextField tfURL = new JTextField(40);
	
	String strInstitute = "";
	String strProject = "";
	String strCode = "";
	String strFullName = "";
	String strFilename = "";
	String strUserid = "";
	
    /**
     * Only the field initialisers run here: no layout is built and the dialog is not shown.
     */
    public VocabAddDialog() {
    }
    
    public VocabAddDialog(Dialog owner) {
    	
    	super(owner, "Vocab add", true);        
    	init();
    	
    	pack();
    	
    	// Centring uses the packed size, so pack must come first; e.g. a 1920x1080 screen and a
    	// 400x100 dialog give the location (760, 490).
    	Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    	setLocation((int) (dim.getWidth() / 2 - getWidth() / 2),
    			(int) (dim.getHeight() / 2 - getHeight() / 2));  

    	// Since the dialog is modal, this call returns only after the dialog is disposed.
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
    	JButton butApply = new JButton("Apply");
    	butOK.addActionListener(this);
    	butOK.setActionCommand("OK");
    	butOK.setPreferredSize(BUTTON_SIZE);
    	butCancel.addActionListener(this);
    	butCancel.setActionCommand("CANCEL");
    	butCancel.setPreferredSize(BUTTON_SIZE);
    	butApply.addActionListener(this);
    	butApply.setActionCommand("APPLY");
    	butApply.setPreferredSize(BUTTON_SIZE);    	
        butPanel.add(Box.createHorizontalGlue());
        butPanel.add(butOK);
        butPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        butPanel.add(butCancel);
        butPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        butPanel.add(butApply);
        
    	
    	northPanel.setLayout(gridbag);
	// RELATIVE makes the label next-to-last in its row and REMAINDER ends that row with the text
	// field, so both sit on one line.
	gbc.gridwidth = GridBagConstraints.RELATIVE;
    	gridbag.setConstraints(lblURL, gbc);
        northPanel.add(lblURL);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(tfURL, gbc);
        northPanel.add(tfURL);
        // Pressing Enter in the URL field acts as OK.
        getRootPane().setDefaultButton(butOK);
        cont.add(northPanel, BorderLayout.NORTH);
	cont.add(butPanel, BorderLayout.SOUTH);	
        // Every mouse move over the dialog repacks it to its preferred size.
        addMouseMotionListener(new MouseMotionListener() {
      	public void mouseDragged(MouseEvent e) {}
      	public void mouseMoved(MouseEvent e) {
      		pack();
      	}
      });
    }
    
    private void doApply() {
    	IMDIVocab.get(tfURL.getText().trim());
        // The static values array is fed to the model's update, and the array the model now holds
        // is stored back, so the overview and the model keep the same array.
        IMDIVocabOverview.values = IMDIVocabOverview.dataModel.update(IMDIVocabOverview.values); 
        }
    
    public void actionPerformed(ActionEvent e) {

    	String command = e.getActionCommand();
    	// Commands are the strings set in init; any other command does nothing.
    	if (command.equals("APPLY")) {
    		doApply();
    		
    	} else  if (command.equals("OK")) {
    		doApply();
    		dispose();
    		
    	} else if (command.equals("CANCEL")) {
    		dispose();
    		
    	} 

    }

    public void show() {
    	super.show();
    }
}
