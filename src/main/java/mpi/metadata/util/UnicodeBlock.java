package mpi.metadata.util;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Vector;

/**
 * A block of Unicode with its first code point, and the fonts that can show it.
 */
public class UnicodeBlock {
	private static UnicodeBlock[] blocks;
	private String name;
	private int firstPosition;

	private UnicodeBlock(String name, int firstPosition) {
		this.name = name;
		this.firstPosition = firstPosition;
	}

	/** The blocks of the Basic Multilingual Plane, in code point order. */
	public static UnicodeBlock[] getUnicodeBlocks() {
		if (blocks == null) {
			Vector v = new Vector();
			Character.UnicodeBlock last = null;
			for (int cp = 0; cp < 0x10000; cp++) {
				Character.UnicodeBlock b = Character.UnicodeBlock.of(cp);
				if (b != null && b != last) {
					String n = b.toString().replace('_', ' ').toLowerCase();
					StringBuffer sb = new StringBuffer(n);
					for (int i = 0; i < sb.length(); i++) {
						if (i == 0 || sb.charAt(i - 1) == ' ') sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
					}
					v.add(new UnicodeBlock(sb.toString(), cp));
				}
				last = b;
			}
			blocks = (UnicodeBlock[]) v.toArray(new UnicodeBlock[v.size()]);
		}
		return blocks;
	}

	/** The block of that name, ignoring case, e.g. "Basic Latin"; null when there is none. */
	public static UnicodeBlock getUnicodeBlock(String name) {
		UnicodeBlock[] bs = getUnicodeBlocks();
		for (int i = 0; i < bs.length; i++) {
			if (bs[i].name.equalsIgnoreCase(name)) return bs[i];
		}
		return null;
	}

	public int getFirstPosition() {
		return firstPosition;
	}

	/** The font families that can show the first character of the block that is no control character. */
	public String[] getAvailableFonts(GraphicsEnvironment env) {
		String[] names = env.getAvailableFontFamilyNames();
		Vector v = new Vector();
		int cp = firstPosition;
		while (Character.isISOControl(cp) || !Character.isDefined(cp)) cp++;
		for (int i = 0; i < names.length; i++) {
			if (new Font(names[i], Font.PLAIN, 12).canDisplay(cp)) v.add(names[i]);
		}
		return (String[]) v.toArray(new String[v.size()]);
	}

	public String toString() {
		return name;
	}
}
