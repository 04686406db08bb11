/*
 * A dialog that edits one anonym record through four text fields and writes it back through the
 * Anonyms class. Either constructor builds the form with init, packs it, centers it on screen and
 * shows it. For a modal dialog the constructor call therefore returns only after the dialog is
 * disposed. The strButtons string decides whether Apply, OK or both appear. Apply stores the
 * fields and keeps the dialog open. OK removes the entry named by the original code and name,
 * stores the fields, saves and closes.
 */
package mpi.metadata.anonyms;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mpi.metadata.util.GUIConstants;

/**
 * A dialog for entering or editing a single anonym (institute, project, code and full name).
 */
public class AnonymsDialog extends JDialog implements ActionListener, ListSelectionListener, GUIConstants {

    JLabel lblInstitute = new JLabel("Institute");
    JLabel lblProject = new JLabel("Project");
    JLabel lblCode = new JLabel("Code");
    JLabel lblFullName = new JLabel("Full name");

    JTextField tfInstitute = new JTextField(20);
    JTextField tfProject = new JTextField(20);
    JTextField tfCode = new JTextField(20);
    JTextField tfFullName = new JTextField(20);

    /**
     * Trimmed field texts captured when Apply or OK is pressed, then passed to Anonyms.set.
     */
    String strInstitute = "";
    String strProject = "";
    String strCode = "";
    String strFullName = "";        
    
    String strFilename = "";
    String strUserid = "";  

    /**
     * Code and full name the dialog was opened with, or empty when the add constructor is used. OK
     * passes this pair to Anonyms.remove before Anonyms.set, so the entry is looked up by the
     * values it had before editing, not by the edited ones.
     */
    String strCodeOrg = "";
    String strFullNameOrg = "";

    public AnonymsDialog() {
    }

    /**
     * Opens a blank form, except for institute and project, which init fills from the global ids.
     */
    public AnonymsDialog(JDialog owner, String text,  boolean modal, boolean bHideFields, String strButtons) {
        super(owner,text, modal);
        init(bHideFields, strButtons);

        pack();

        // Center the window
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the dialog. For example, a 1920-pixel-wide screen and a 400-pixel-wide dialog
        // give x = 960 - 200 = 760.
        setLocation((int)((dim.getWidth()/2.0) - (getWidth()/2)), (int)((dim.getHeight()/2.0) - (getHeight()/2)));
        // On a modal dialog, show blocks until dispose, so callers can read the updated data right
        // after the constructor returns.
        show();
    }

    public AnonymsDialog(JDialog owner, String text,  boolean modal, boolean bHideFields, String strButtons, String strInstitute, String strProject, String strCode, String strName) {
        super(owner,text, modal);

        // Recorded before init so that actionPerformed can find the entry as it was before the
        // user edited it.
        strCodeOrg = strCode;
        strFullNameOrg = strName;

        init(bHideFields, strButtons);

        // Set after init, which overwrites the global institute and project ids that init put into
        // these fields.
        tfInstitute.setText(strInstitute);
        tfProject.setText(strProject);
        tfCode.setText(strCode);
        tfFullName.setText(strName);

        pack();

        // Center the window
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((int)((dim.getWidth()/2.0) - (getWidth()/2)), (int)((dim.getHeight()/2.0) - (getHeight()/2)));
        show();
    }

    private void init(boolean bHideFields, String strButtons) {

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        Container cont = getContentPane();

        cont.setLayout( new BorderLayout());

        JPanel northPanel = new JPanel(new BorderLayout());

        JPanel butPanel = new JPanel();
        butPanel.setLayout(new BoxLayout(butPanel, BoxLayout.X_AXIS));
        JButton butApply = new JButton("Apply");
        JButton butOK = new JButton("OK");
        JButton butClose = new JButton("Close");

        northPanel.setLayout(gridbag);

        gbc.insets = new Insets(5,5,5,5);

        // RELATIVE puts each label in the next-to-last cell and REMAINDER makes its field end the
        // row, giving one label/field pair per row. The shared gbc keeps the 5-pixel insets for
        // all eight components.
        gbc.gridwidth = GridBagConstraints.RELATIVE;

        gridbag.setConstraints(lblInstitute, gbc);
        northPanel.add(lblInstitute);

        gbc.gridwidth = GridBagConstraints.REMAINDER;

        gridbag.setConstraints(tfInstitute, gbc);
        northPanel.add(tfInstitute);

        gbc.gridwidth = GridBagConstraints.RELATIVE;

        gridbag.setConstraints(lblProject, gbc);
        northPanel.add(lblProject);

        gbc.gridwidth = GridBagConstraints.REMAINDER;

        gridbag.setConstraints(tfProject, gbc);
        northPanel.add(tfProject);

        gbc.gridwidth = GridBagConstraints.RELATIVE;

        gridbag.setConstraints(lblCode, gbc);
        northPanel.add(lblCode);

        gbc.gridwidth = GridBagConstraints.REMAINDER;

        gridbag.setConstraints(tfCode, gbc);
        northPanel.add(tfCode);

        gbc.gridwidth = GridBagConstraints.RELATIVE;

        gridbag.setConstraints(lblFullName, gbc);
        northPanel.add(lblFullName);

        gbc.gridwidth = GridBagConstraints.REMAINDER;

        gridbag.setConstraints(tfFullName, gbc);
        northPanel.add(tfFullName);

        butApply.addActionListener(this);
        butApply.setActionCommand("APPLY");
        butApply.setPreferredSize(GUIConstants.BUTTON_SIZE);

        butOK.addActionListener(this);
        butOK.setActionCommand("OK");
        butOK.setPreferredSize(GUIConstants.BUTTON_SIZE);

        butClose.addActionListener(this);
        butClose.setActionCommand("CLOSE");
        butClose.setPreferredSize(GUIConstants.BUTTON_SIZE);

        // Leading glue pushes the buttons to the right edge of the panel.
        butPanel.add(Box.createHorizontalGlue());

        // indexOf tests for a substring, so a value such as "ADD EDIT" shows both Apply and OK.
        // Close is added in every case.
        if (strButtons.indexOf("ADD") != -1) {
            butPanel.add(butApply);
            butPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        }
        if (strButtons.indexOf("EDIT") != -1) {
            butPanel.add(butOK);
            butPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        }
        butPanel.add(butClose);

        // Enter triggers Apply when it is present, otherwise OK. When neither is present, no
        // default button is set.
        if (strButtons.indexOf("ADD") != -1) {
            getRootPane().setDefaultButton(butApply);
        } else {
            if (strButtons.indexOf("EDIT") != -1) {
                getRootPane().setDefaultButton(butOK);
            }
        }

        cont.add(northPanel, BorderLayout.NORTH);
        cont.add(butPanel, BorderLayout.SOUTH);

        // Prefills from the global ids. The editing constructor replaces these values afterwards.
        tfInstitute.setText(Anonyms.getGlobalInstituteId());
        tfProject.setText(Anonyms.getGlobalProjectId());
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        // The order matters: the old entry is removed, the new one is set, and only then is the
        // data saved, so the saved data holds the edited values.
        if (command.equals("OK")) {
            strInstitute = tfInstitute.getText().trim();
            strProject = tfProject.getText().trim();
            strCode = tfCode.getText().trim();
            strFullName = tfFullName.getText().trim();

            // remove anonym
            Anonyms.remove(strCodeOrg, strFullNameOrg);

            // set anonym
            Anonyms.set(strInstitute, strProject, strCode, strFullName);

            // save anonyms to file
            Anonyms.save();

            dispose();
        }
        // Apply stores and saves but leaves the dialog open, and the field contents are kept for
        // the next entry.
        if (command.equals("APPLY")) {
            strInstitute = tfInstitute.getText().trim();
            strProject = tfProject.getText().trim();
            strCode = tfCode.getText().trim();
            strFullName = tfFullName.getText().trim();

            // set anonym
            Anonyms.set(strInstitute, strProject, strCode, strFullName);

            // save anonyms to file
            Anonyms.save();
        } else if (command.equals("CLOSE")) {
            dispose();
        }
    }			
    	
    public void show() {
        super.show();
    }

    public void valueChanged(ListSelectionEvent e) {
    }
}
