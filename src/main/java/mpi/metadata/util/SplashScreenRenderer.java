package mpi.metadata.util;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Draws a splash screen: background, progress and version information.
 */
public interface SplashScreenRenderer {
	public void drawBackgroundImage(Graphics g);
	public void drawProgress(Graphics g);
	public void drawVersionInformation(Graphics g);
	public Dimension getSize();
	public String getMessage();
	public void setMessage(String message);
	public int getProgress();
	public void setProgress(int progress);
}
