package mpi.bc;

import java.awt.AWTException;
import java.awt.GridBagConstraints;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Shows this panel as the content of a modal dialog. Calling setVisible(true) blocks the caller
 * until the dialog is hidden from elsewhere.
 */
public class DialogProgressBar extends GBJPanel {

    /**
     * window to show
     */
    private JDialog progress;
    
    /**
     * Constructor. Creates and displays the message and the progress bar
     *@param text text description of the operation taking place  
     */
    public DialogProgressBar(String text) {
        // Make and show the description label
        JLabel description = new JLabel(text);        

        // Create the progress bar
        JProgressBar progressBar = new JProgressBar();
        // The bar is indeterminate, so it never reports a percentage.
        progressBar.setIndeterminate(true);

        // Create a dialog
        progress = new JDialog();
        progress.setTitle("Waiting");
        progress.setModal(true);
        progress.setContentPane(this);

        // A layout failure is ignored, and the dialog is then left unpacked.
        try {
            addComponent(description, 0, 0, 0, 1, 2, GridBagConstraints.NORTH,
                         0, 0);
            addComponent(progressBar, 0, 1, 0, 1, 2, GridBagConstraints.CENTER,
                         0, 0);

            progress.pack();
        } catch (AWTException ex) {}
    }

    /**
     * normal setLocation method
     * @param x x position
     * @param y y position
     */
    public void setLocation(int x, int y) {
        // This moves the dialog, not the panel.
        progress.setLocation(x, y);
    }

    /**
     * normal setVisible metod
     * @param sw whether the dialog is shown
     */
    public void setVisible(boolean sw) {
        progress.setVisible(sw);
    }
}
