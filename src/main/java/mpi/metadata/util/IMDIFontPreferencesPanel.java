/*
 * Lets the user pick the font used for editable text areas, with the font list narrowed by the
 * chosen Unicode blocks. One panel per application name is cached in a static table.
 * becomesVisible fills the block list and the font list. Selecting blocks keeps only the fonts
 * available for every selected block. Selecting a font previews it at 20 points. doSave stores the
 * family under "user.font" and rebuilds the 12-point font that getEditFont returns, while doCancel
 * reselects the stored family.
 */
package mpi.metadata.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class IMDIFontPreferencesPanel extends PreferencesPanel {
    /**
     * Icon loaded from a classpath resource and handed to the preferences framework through
     * setIcon in both constructors.
     */
    private ImageIcon FONT_ICON = new ImageIcon(
            getClass().getResource(
                    "/mpi/metadata/util/resources/fontpref.gif"),
            "Font");

    private JList blocksL;

    private JList fontsL;

    private JTextArea exampleTA;
    
	private Font font = new Font("Dialog", Font.PLAIN, 12);

    private DefaultListModel fontLM;

    /**
     * Static map from application name to its panel, shared by all callers of the two
     * getPreferencesPanel methods.
     */
    private static Hashtable prefpanels = new Hashtable();

    /**
     * Lookup only: returns null for an application name whose panel has not yet been created by
     * the two-argument form.
     */
    public static IMDIFontPreferencesPanel getPreferencesPanel(String appname) {
        IMDIFontPreferencesPanel fontsPrefPanel = (IMDIFontPreferencesPanel) prefpanels.get(appname);
        return fontsPrefPanel;
    }

    /**
     * Creates the panel on the first call for an application name; later calls return that same
     * instance and ignore the controller passed in.
     */
    public static IMDIFontPreferencesPanel getPreferencesPanel(PreferenceController controller, String appname) {
        IMDIFontPreferencesPanel fontsPrefPanel = (IMDIFontPreferencesPanel) prefpanels.get(appname);
        if (fontsPrefPanel == null) {
            fontsPrefPanel = new IMDIFontPreferencesPanel(controller);
            prefpanels.put(appname, fontsPrefPanel);
        }
        return fontsPrefPanel;
    }

    private IMDIFontPreferencesPanel() {
        setIcon(FONT_ICON);
        init();
    }

    private IMDIFontPreferencesPanel(PreferenceController controller) {
        super(controller);
        setIcon(FONT_ICON);
        init();
    }

    private void init() {
        blocksL = new JList(new DefaultListModel());
        fontLM = new DefaultListModel();
        fontsL = new JList(fontLM);
        // A missing "user.font" property falls back to the "Dialog" family here, in becomesVisible
        // and in doCancel.
        String fontname = controller.getProperty("user.font");
        if (fontname == null) {
        	fontname = "Dialog";
        }
        fontsL.setSelectedValue(fontname, true);
        blocksL.setSelectedValue(UnicodeBlock.getUnicodeBlock("Basic Latin"), true);
        this.exampleTA = new JTextArea("Rem tene, verba sequentur.");
        this.exampleTA.setFont(new Font((String) fontsL.getSelectedValue(), Font.PLAIN, 20));
        exampleTA.setWrapStyleWord(true);
        exampleTA.setLineWrap(true);
        JTextArea infop = new JTextArea("Here you can specify which font is used in the editable text areas.");
        infop.setBorder(null);
        infop.setWrapStyleWord(true);
        infop.setLineWrap(true);
        infop.setBackground(null);
        infop.setAlignmentX(Component.LEFT_ALIGNMENT);
        infop.setMaximumSize(new Dimension(500, 10));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(infop);
        add(Box.createRigidArea(new Dimension(12, 12)));
        JPanel fpanel = new JPanel(new GridLayout(1, 2, 6, 6));
        fpanel.setMaximumSize(new Dimension(600, 100));
        fpanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        JPanel bfP = new JPanel(new BorderLayout(3, 3));
        bfP.add(new JLabel("Unicode Block"), BorderLayout.NORTH);
        bfP.add(new JScrollPane(blocksL), BorderLayout.CENTER);
        fpanel.add(bfP);
        JPanel ffP = new JPanel(new BorderLayout(3, 3));
        ffP.add(new JLabel("Font"), BorderLayout.NORTH);
        ffP.add(new JScrollPane(fontsL), BorderLayout.CENTER);
        fpanel.add(ffP);
        add(fpanel);
        add(Box.createRigidArea(new Dimension(24, 12)));
        JLabel el = new JLabel("Example");
        el.setMaximumSize(new Dimension(200, 24));
        el.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(el);
        add(Box.createRigidArea(new Dimension(12, 12)));
        exampleTA.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(new JScrollPane(exampleTA));
        add(Box.createVerticalGlue());
        // Edit font starts as the stored family at 12 points, the size also used by becomesVisible
        // and doSave.
        font = new Font(fontname, Font.PLAIN, 12);
        ListSelectionModel flsm = this.fontsL.getSelectionModel();
        // Every change of font selection redraws the example text in the selected family at 20
        // points.
        flsm.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                exampleTA.setFont(new Font((String) fontsL.getSelectedValue(), Font.PLAIN, 20));
            }
        });
        this.blocksL.getSelectionModel();
        // Only the font list is limited to a single selection; the block list keeps the JList
        // default, so several blocks can be selected at once.
        flsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
    }

    public void becomesVisible(boolean vis) {
        // fill the list models
        GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        ListSelectionModel blsm = this.blocksL.getSelectionModel();
        Vector ublocks = new Vector();
        UnicodeBlock[] blks = UnicodeBlock.getUnicodeBlocks();
        for (int i = 0; i < blks.length; i++) {
            ublocks.addElement(blks[i]);
        }
        // Clearing the model first keeps repeated calls from adding duplicate blocks.
        DefaultListModel blm = (DefaultListModel) blocksL.getModel();
        blm.removeAllElements();
        for (int i = 0; i < ublocks.size(); i++) {
            blm.addElement(ublocks.elementAt(i));
        }
        
        // sort the list of unicode blocks
        Collections.sort(ublocks, new Comparator() {
            public int compare(Object o1, Object o2) {
                if ((o1 instanceof UnicodeBlock) && (o2 instanceof UnicodeBlock)) {
                    UnicodeBlock u1 = (UnicodeBlock) o1;
                    UnicodeBlock u2 = (UnicodeBlock) o2;
                    if (u1.getFirstPosition() < u2.getFirstPosition()) {
                        return -1;
                    } else if (u1.getFirstPosition() == u2.getFirstPosition()) {
                        return 0;
                    } else if (u1.getFirstPosition() > u2.getFirstPosition()) {
                        return 1;
                    }
                } else if ((o1 instanceof UnicodeBlock) && (!(o2 instanceof UnicodeBlock))) {
                    return -1;
                } else if ((o2 instanceof UnicodeBlock) && (!(o1 instanceof UnicodeBlock))) {
                    return 1;
                } else {
                    return 0;
                }
                return 0;
            }

			public boolean equals(Object o) {
				if (o instanceof Comparator)
					return true;
                return false;
			}
        });
        // fill the font list
        String[] fnts = UnicodeBlock.getUnicodeBlock("Basic Latin").getAvailableFonts(gEnv);
        fontLM.removeAllElements();
        for (int i = 0; i < fnts.length; i++) {
            fontLM.addElement(fnts[i]);
        }
        // Final copy of the block model so the listener below can read it.
        final DefaultListModel blmf = blm;
        String fontname = controller.getProperty("user.font");
        if (fontname == null) {
        	fontname = "Dialog";
        }
        gEnv.getAvailableFontFamilyNames();
        blsm.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                Vector fntItems = new Vector();
                // Read before the font list is refilled, because removing all elements clears the
                // list selection.
                String fontname = (String)fontsL.getSelectedValue();
                if (fontname == null) {
                	fontname = controller.getProperty("user.font");
                }
                if (fontname == null) {
                	fontname = "Dialog";
                }
                // Walks from the lowest to the highest selected index and skips unselected rows,
                // because the selection may have gaps. With nothing selected both bounds are -1,
                // no index passes isSelectedIndex, and the font list ends up empty.
                for (int i = blsm.getMinSelectionIndex(); i <= blsm.getMaxSelectionIndex(); i++) {
                    if (blsm.isSelectedIndex(i)) {
                        UnicodeBlock block = (UnicodeBlock) blmf.getElementAt(i);
                        String[] fnts = block.getAvailableFonts(gEnv);
                        // The first selected block seeds the candidates; each later block removes
                        // the candidates it lacks. Example: fonts X, Y, Z for the first block and
                        // Y, Z, W for the second leave Y and Z.
                        if (i == blsm.getMinSelectionIndex()) {
                            for (int o = 0; o < fnts.length; o++) {
                                fntItems.addElement(fnts[o]);
                            }
                        } else {
                        	for (int n = 0; n < fntItems.size(); n++) {
	                            boolean found = false;
	                            for (int o = 0; o < fnts.length; o++) {
	                                if (fnts[o].equals(fntItems.elementAt(n))) {
	                                    found = true;
	                                    break;
	                                }
	                            }
	                            if (found) {
	                                System.out.println("Font found: " + fntItems.elementAt(n));
	                            }
	                            if (!found) {
	                                fntItems.removeElement(fntItems.elementAt(n));
	                                // Removal shifts the following element into slot n, so n is
	                                // decremented to test that element on the next pass.
	                                n--;
	                            }
	                        }
                        }
                    }
                }
                // (re-)fill font list
                fontLM.removeAllElements();
                // sort the list of font names
                Collections.sort(fntItems, new Comparator() {
                    // Orders font names alphabetically by String.compareTo and places any
                    // non-String entries after all the names.
                    public int compare(Object o1, Object o2) {
                        if ((o1 instanceof String) && (o2 instanceof String)) {
                            return ((String)o1).compareTo((String)o2);
                        } else if ((o1 instanceof String) && (!(o2 instanceof String))) {
                            return -1;
                        } else if ((o2 instanceof String) && (!(o1 instanceof String))) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }

                    public boolean equals(Object o) {
        				if (o instanceof Comparator)
        					return true;
                        return false;
        			}
                });
                for (int i = 0; i < fntItems.size(); i++) {
                    fontLM.addElement(fntItems.elementAt(i));
                }
                // Reselects the font chosen before the refill, so the user's choice survives when
                // that font is still in the narrowed list.
                fontsL.setSelectedValue(fontname, true);
            }
        });
        // Restores the stored family in the freshly filled list, and the edit font is then rebuilt
        // from whatever that selection yields.
        this.fontsL.setSelectedValue(fontname, true);
		this.font = new Font((String) fontsL.getSelectedValue(), Font.PLAIN, 12);
    }

    /**
     * Reverts only the list selection to the stored family; the edit font returned by getEditFont
     * is left unchanged.
     */
    public void doCancel() {
        String fontname = controller.getProperty("user.font");
        if (fontname == null) {
        	fontname = "Dialog";
        }
        fontsL.setSelectedValue(fontname, true);
    }

    /**
     * Falls back to the stored property when no font is selected, so saving with an empty
     * selection keeps the previous value.
     */
    public void doSave() {
        String fontname = (String) fontsL.getSelectedValue();
        if (fontname == null) {
        	fontname = controller.getProperty("user.font");
        }
        controller.setProperty("user.font", fontname);
		this.font = new Font(fontname, Font.PLAIN, 12);
     }
    
    /**
     * Returns the font to be used in an editable component.
     * 
     * @return the font to be used in editable text areas
     */
    public Font getEditFont() {
		// Returns the last font set by init, becomesVisible or doSave, always at 12 points.
		return font;
	}
}
