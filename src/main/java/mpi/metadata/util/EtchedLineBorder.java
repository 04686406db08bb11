package mpi.metadata.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * An etched separator line along the top edge of a component, e.g. above a button bar.
 */
public class EtchedLineBorder extends AbstractBorder {

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color bg = c.getBackground();
		if (bg == null) bg = Color.lightGray;
		g.setColor(bg.darker());
		g.drawLine(x, y, x + width - 1, y);
		g.setColor(bg.brighter());
		g.drawLine(x, y + 1, x + width - 1, y + 1);
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(2, 0, 0, 0);
	}
}
