package mpi.bc;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An image (an .xbm bitmap) drawn in the given foreground and background colours.
 */
public class ModImageIcon extends ImageIcon {
	public ModImageIcon(URL url, Color fg, Color bg) {
		super(Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(
			Toolkit.getDefaultToolkit().getImage(url).getSource(), new FgBgImageFilter(fg, bg))));
	}
}
