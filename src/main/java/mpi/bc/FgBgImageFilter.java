package mpi.bc;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

/**
 * RGB image filter that replaces opaque black with the foreground colour and
 * transparent white with the background colour.
*/

class FgBgImageFilter
	extends RGBImageFilter
{
	private Color _fg, _bg;
	/**
	 * Constructor
	 */
	FgBgImageFilter(Color fg, Color bg)
	{
		_fg = fg;
		_bg = bg;
		// The mapping depends only on the colour value, so palettes of indexed images can be
		// filtered directly.
		canFilterIndexColorModel = true;
	}
	/**
	 * Maps the pixel colour
	 */
	public int filterRGB(int x, int y, int rgb)
	{
		// Only exact opaque black and fully transparent white are mapped. Black becomes the
		// foreground colour with alpha 0xfe; transparent white becomes the opaque background
		// colour.
		if(rgb == 0xff000000)
			return 0xfe000000 | _fg.getRGB() & 0x00ffffff;
	 	else if(rgb == 0x00ffffff)
		 	return 0xff000000 | _bg.getRGB() & 0x00ffffff;
		else
			return rgb;
	}
}
