/*
 * Collects shared Swing layout values: sizes, empty and compound borders, fonts, colors, two
 * integer result codes and the classpath locations of icon images. Interface fields are implicitly
 * static final, so each value is created once when the interface is initialized and then shared by
 * every class that uses it.
 */
package mpi.metadata.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public interface GUIConstants {
    /**
     * Result codes 100 and 101, written in hexadecimal.
     */
    public static final int SAVED = 0x0064;
    public static final int CANCEL_OPTION = 0x0065;
    public static final int ATTRIBUTE_LABEL_WIDTH = 120;
    public static final int ATTRIBUTE_LABEL_HEIGHT = 27;
    public static final Dimension ATTRIBUTE_LABEL_SIZE = new Dimension(ATTRIBUTE_LABEL_WIDTH, ATTRIBUTE_LABEL_HEIGHT);
    /**
     * A width of 10000 sets no practical limit on width while keeping the field the same height as
     * a label.
     */
    public static final Dimension ATTRIBUTE_FIELD_SIZE = new Dimension(10000, ATTRIBUTE_LABEL_HEIGHT);
    /**
     * createEmptyBorder takes its insets in the order top, left, bottom, right.
     */
    public static final Border ATTRIBUTE_PANEL_BORDER = BorderFactory.createEmptyBorder(6, 6, 5, 5);
    /**
     * In a compound border the first border is the outer one, so the etched line sits outside the
     * padding.
     */
    public static final Border LIST_PANEL_BORDER = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(6, 6, 5, 5));
    public static final Border RIGHT_LABEL_BORDER = BorderFactory.createEmptyBorder(0, 0, 0, 12);
    public static final Border BOTTOM_LABEL_BORDER = BorderFactory.createEmptyBorder(0, 0, 5, 5);
    public static final Border BOTTOM_BUTTON_BORDER = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BOTTOM_LABEL_BORDER);
    public static final Border LOWERED_BEVEL_BORDER = BorderFactory.createLoweredBevelBorder();
    public static final Border RAISED_BEVEL_BORDER = BorderFactory.createRaisedBevelBorder();
    public static final Border BOTTOM_LOWERED_BORDER = BorderFactory.createCompoundBorder(BOTTOM_LABEL_BORDER, LOWERED_BEVEL_BORDER);
    public static final Border ETCHED_BORDER = BorderFactory.createEtchedBorder();
    public static final Dimension BUTTON_SIZE = new Dimension(100, ATTRIBUTE_LABEL_HEIGHT);
    /**
     * Icon paths begin with a slash, the absolute form used for classpath resource lookup.
     */
    public static final String QUESTION_ICON_PATH = "/mpi/metadata/util/resources/question.gif";
    public static final String WARNING_ICON_PATH = "/mpi/metadata/util/resources/warning.gif";
    public static final String ERROR_ICON_PATH = "/mpi/metadata/util/resources/error.gif";
    public static final String MESSAGE_ICON_PATH = "/mpi/metadata/util/resources/message.gif";
    public static final String FATAL_ERROR_ICON_PATH = "/mpi/metadata/util/resources/fatalerror.gif";
    public static final String SMALL_ERROR_ICON_PATH = "/mpi/metadata/util/resources/errorsmall.gif";
    public static final String SMALL_WARNING_ICON_PATH = "/mpi/metadata/util/resources/warningsmall.gif";
    public static final String SMALL_FATAL_ERROR_ICON_PATH = "/mpi/metadata/util/resources/fatalerrorsmall.gif";
    public static final String SMALL_XML_FILE_ICON_PATH = "/mpi/metadata/util/resources/xmlfilesmall.gif";
    /**
     * "Dialog" is a logical Java font name, mapped to an installed font on each platform.
     */
    public static final Font TITLE_FONT = new Font("Dialog", Font.BOLD, 14);
    public static final Color BUTTON_PANEL_COLOR = new Color(156, 156, 156);
    public static final Dimension SUMMARY_LABEL_SIZE = new Dimension(80, 18);
    public static final Font SUMMARY_FONT = new Font("Dialog", Font.PLAIN, 10);
    public static final Color LABEL_COLOR = new Color(30, 30, 30);
}
