package mpi.bc;

import java.awt.event.ActionListener;

import javax.swing.JTextArea;

class DismissableTextWindow 
	extends DismissableWindow 
	implements ActionListener
{
	/**
	 * Constructor (just passes parameters to the calls to super DismissableWindow)
	 */
	DismissableTextWindow(String title, int width, int height)
	{
		super(new JTextArea(), title, width, height);
	}
	/**
	 * Appends a text to the window
	*/
	void append(String s)
	{
		_textarea.append(s);
	}
	/**
	 * Clears the textarea and append the text
	*/
	void showtext(String s)
	{
		clear();
		_textarea.append(s);
	}
	/**
	 * Clears The textarea
	 */
	protected void clear()
	{
		// Clears the text by selecting all of it and replacing the selection with nothing.
		_textarea.selectAll();
		_textarea.replaceSelection("");
	}
	/**
	 * Overrides DismissableWindow.close; disposes the window
	 */
	protected void close()
	{
		if(Browser.debug) System.out.println("DismissableTextWindow; close");
		dispose();
	}
	/**
	 * This initialiser runs after the superclass constructor has set _component and shown the
	 * window.
	 */
	protected JTextArea _textarea = (JTextArea) _component;
}
