/*
 * A JFrame whose content pane is a GBJPanel, so components are placed with GridBag constraints
 * through the frame, which can also show a wait cursor while work runs.
 */
package mpi.bc;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JFrame;

/**
 * A Frame that eases the use of the GridBagLayout.
 */
public class GBJFrame
	extends JFrame
{

	public GBJFrame( String name ) {
		super( name );
		if ( BCApp.debug ) System.out.println( "GBJFrame:constructor(String): Entering " + name );
		// addComponent casts the content pane to GBJPanel, so replacing the pane with another type
		// makes that cast fail.
		setContentPane( new GBJPanel() );
	}

	public GBJFrame()
	{
		if ( BCApp.debug ) System.out.println( "GBJFrame:constructor: Entering" );
		setContentPane( new GBJPanel() );
	}

	public void addComponent(	Component component,
								int gridx,
								int gridy,
								int gridwidth,
								int gridheight,
								int fill,
								int anchor,
								int weightx,
								int weighty )
	throws AWTException
	{
		(((GBJPanel)getContentPane())).addComponent(	component,
												gridx,
												gridy,
												gridwidth,
												gridheight,
												fill,
												anchor,
												weightx,
												weighty );
	}

	private static Cursor waitCursor = new Cursor( Cursor.WAIT_CURSOR );
	/**
	 * Static, so all frames share it; calling showWaitCursor(true) twice before false saves the
	 * wait cursor itself, which is later restored.
	 */
	private static Cursor oldCursor;

	public void showWaitCursor( boolean sw )
	{
		System.out.println( "showWaitCursor: " + sw );
		if ( sw )
		{
			oldCursor = getCursor();
			setCursor( waitCursor );
		}
		else
		{
			setCursor( oldCursor );
		}
	}
}
