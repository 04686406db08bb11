package mpi.bc;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Puts _component in a scroll pane above the Dismiss button and a message label. The window is
 * shown at the end of the constructor, before subclass fields are initialised.
 */
abstract class DismissableWindow 
	extends GBJFrame
	implements ActionListener
{
	private JButton dismiss_button = new JButton("Dismiss");
	private JLabel message_label;
	private JPanel _pannel;
	private JScrollPane _scrollpane;
	/**
	 * Component
	 */
	protected JComponent _component;
	/**
	 * Constructor, lays the basic elements in place
	 */
	DismissableWindow(JComponent component, String title, int width, int height)
	{
			super(title);
			dismiss_button.addActionListener(this);
			message_label = new JLabel();
			_pannel = new JPanel();
			_component = component;
			_scrollpane = new JScrollPane(_component);
			try
			{
				addComponent(_scrollpane, 0, 0, 5, 5, 1, GridBagConstraints.NORTH, 1, 1);
				addComponent(dismiss_button, 0, 6, 1, 1, 0, GridBagConstraints.SOUTH, 0, 0);
				addComponent(message_label, 1, 6, 5 , 1, 0, GridBagConstraints.SOUTH, 0, 0);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			setSize(width, height);
			show();
	}
	/**
	 * Handler
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(Browser.debug) System.out.println("DismissableWindow; Command: " + e.getActionCommand());
		// A JButton's action command defaults to its label, so this works only while the button
		// text stays "Dismiss".
		if(e.getActionCommand().equals("Dismiss"))
		{
			if(Browser.debug) System.out.println("DismissableWindow; Dismiss ");
			close();
		}
	}
	/**
	 * Default close. What to do when the dismiss button is pressed. Can be overridden in subclasses
	 */	
	protected void close()
	{
		if(Browser.debug) System.out.println("DismissableWindow; close");
		dispose();
	}
	/**
	 * Sets the message on the message_label; The message appears for ever or waits for a new mes to appear
	 */
	protected void message(String mes)
	{
		message_label.setText(mes);
	}
}
