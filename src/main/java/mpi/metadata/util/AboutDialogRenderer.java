package mpi.metadata.util;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Every method here has an empty body, so a subclass overrides only the variants it needs. Calling
 * show or hide on a subclass that does not override them does nothing.
 */
public abstract class AboutDialogRenderer
{
	/**
	 * This method draws the About Dialog on a JFrame.
	 * @param app The application whose About Dialog is being shown.
	 * @param frame The JFrame on which to draw the About Dialog.
	 */
	public void show(Application app, JFrame frame)
	{
	}

	/**
	 * This method draws the About Dialog on a JDialog.
	 * @param app The application whose About Dialog is being shown.
	 * @param dialog The JDialog on which to draw the About Dialog.
	 */
	public void show(Application app, JDialog dialog)
	{
	}

	/** This method must close and dispose of whatever was visualized by a prior invocation to the {@link #show} method. */
	public void hide()
	{
	}
}
