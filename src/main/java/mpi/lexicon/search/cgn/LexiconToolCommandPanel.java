package mpi.lexicon.search.cgn;

import java.awt.AWTException;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import mpi.bc.GBJPanel;

/**
 * The panel in the LexiconTool window that contains the command buttons.
 * This class is separate from LexiconTool to facilitate the switching
 * between different lexica.
 *
 */
public class LexiconToolCommandPanel
    extends GBJPanel
    implements ActionListener {

    /**
     * Prefix of the field radio buttons' action commands. actionPerformed() strips it to recover
     * the field name.
     */
    private static final String COMMAND_SEARCH_FIELD = "csf";
    /** the LexiconTool window */
    private LexiconTool parent;

    /** resource bundle for I18N */
    private ResourceBundle resources;

    /** button for starting a search */
    private JButton startContentSearch;

    /** button for starting the calculation of statistics */
    private JButton startStatisticsSearch;

    /**
     * group of buttons with which the field with which the content search
     * must be performed is selected
     */
    private ButtonGroup contentSearchBG;

    /** a panel containing the search buttons */
    private GBJPanel contentSearchPanel;

    /** label for the lexicon selection buttons */
    private JLabel lexiconLabel;

    /** group of buttons with which the lexicon can be selected */
    private ButtonGroup lexiconBG;

    /** button for saving the search results */
    private JButton saveResults;

    /** button for printing the search results */
    private JButton printResults;

    //***  Constructors   ***//
    /**
     * Creates a new LexiconToolCommandPanel object.
     */
    public LexiconToolCommandPanel(LexiconTool parent,
        ResourceBundle resources) {
        super();
        this.parent = parent;
        this.resources = resources;
        createGUI();
    }

    /**
     * set the lexicon type to the specified lexicon type
     *
     * @param lexiconType the type that must be selected
     */
    public void setLexiconType(int lexiconType) {

        for (Enumeration e = lexiconBG.getElements(); e.hasMoreElements();) {
            JRadioButton lexButton = (JRadioButton)e.nextElement();
            // Relies on setAvailableLexicons() building commands as "lexicon.command.lexicon."
            // plus the numeric type. A type with no button leaves the selection unchanged.
            int lexType = Integer.parseInt(lexButton.getActionCommand().substring("lexicon.command.lexicon.".length())); // NOI18N
            if (lexType == lexiconType) {
                lexButton.setSelected(true);
                break;
            }
        }
    }

    /**
     * Both search buttons and all field radio buttons are switched together.
     */
    public void setSelectionDependentEnabled(boolean csEnabled) {
        startContentSearch.setEnabled(csEnabled);
        startStatisticsSearch.setEnabled(csEnabled);
        if (contentSearchBG != null) {
            for (Enumeration e = contentSearchBG.getElements(); e.hasMoreElements();) {
                JRadioButton rb = (JRadioButton) e.nextElement();
                rb.setEnabled(csEnabled);
            }
        }
    }

    /**
     * The command buttons report to the LexiconTool window. Only the field radio buttons added
     * later report to this panel.
     */
    private void createGUI() {
        contentSearchPanel = new GBJPanel();

        startContentSearch = new JButton(resources.getString(
                    "lexicon.command.contentSearch")); // NOI18N
        // setContentSearchFields() and actionPerformed() later append the selected field name to
        // this command.
        startContentSearch.setActionCommand("lexicon.command.contentSearch"); // NOI18N
        startContentSearch.addActionListener(parent);

        startStatisticsSearch = new JButton(resources.getString(
                    "lexicon.command.statisticsSearch")); // NOI18N
        startStatisticsSearch.setActionCommand("lexicon.command.statisticsSearch"); // NOI18N
        startStatisticsSearch.addActionListener(parent);

        lexiconLabel = new JLabel(resources.getString(
                    "lexicon.menu.file.lexicon")); // NOI18N

        saveResults = new JButton(resources.getString("lexicon.command.save")); // NOI18N
        saveResults.setActionCommand("lexicon.command.save"); // NOI18N
        saveResults.setMnemonic('S');
        saveResults.addActionListener(parent);

        printResults = new JButton(resources.getString("lexicon.command.print")); // NOI18N
        printResults.setActionCommand("lexicon.command.print"); // NOI18N
        printResults.setMnemonic('P');
        printResults.addActionListener(parent);

    }

    void updateGUI() throws AWTException {
        // Rebuilds the whole layout. Adding a component that is already in contentSearchPanel
        // moves it instead of duplicating it.
        this.removeAll();
        // search panel: search type selection, content search field selection
        contentSearchPanel.addComponent(startContentSearch, 0, 0, 1, 1, 0,
            GridBagConstraints.LINE_START, 0, 0);
        contentSearchPanel.addComponent(startStatisticsSearch, 0, 1, 1, 1, 0, 
                GridBagConstraints.LINE_START, 0, 0);
        if (contentSearchBG != null) {
            // Rows 0 and 1 hold the two search buttons, so the field buttons start at row 2.
            int pos = 2;
            for (Enumeration e = contentSearchBG.getElements();
                    e.hasMoreElements(); pos++) {
                contentSearchPanel.addComponent((JRadioButton) e.nextElement(),
                    0, pos, 1, 1, 0, GridBagConstraints.LINE_START, 0, 0);
            }
        }
        //Add a spacer
        JLabel emptyLabel = new JLabel();

// lexicon panel: label and lexicon selection
        GBJPanel lexiconPanel = new GBJPanel();
        lexiconPanel.addComponent(lexiconLabel, 0, 0, 1, 1, 0, 
                GridBagConstraints.LINE_START, 0, 0);
        if (lexiconBG != null) {
            // Row 0 holds the label, so the lexicon buttons start at row 1.
            int pos = 1;
            for (Enumeration e = lexiconBG.getElements();
                    e.hasMoreElements(); pos++) {
                lexiconPanel.addComponent((JRadioButton) e.nextElement(),
                    0, pos, 1, 1, 0, GridBagConstraints.LINE_START, 0, 0);
            }
        }

        this.addComponent(contentSearchPanel, 0, 0, 1, 1, 
                GridBagConstraints.HORIZONTAL, 
                GridBagConstraints.NORTH,
                0, 0);
        this.addComponent(emptyLabel, 0, 1, -1, 1, GridBagConstraints.BOTH, 
                GridBagConstraints.CENTER,
            0, 1);
        this.addComponent(saveResults, 0, GridBagConstraints.RELATIVE, 1, 1, 
                GridBagConstraints.NONE,
                GridBagConstraints.CENTER,
            0, 0);
        this.addComponent(printResults, 0, GridBagConstraints.RELATIVE, 1, 1, 
                GridBagConstraints.NONE,
                GridBagConstraints.CENTER,
            0, 0);
        this.addComponent(lexiconPanel, 0, GridBagConstraints.RELATIVE, 1, 0, 
                GridBagConstraints.VERTICAL, 
                GridBagConstraints.SOUTH,
            0, 0);

        this.repaint();
    }

    /**
     * lexiconTypes and lexiconKeys are parallel arrays. The key chooses the label text, the type
     * ends the action command: type 1 gives "lexicon.command.lexicon.1", which setLexiconType()
     * parses back to 1.
     */
    void setAvailableLexicons(int[] lexiconTypes, String[] lexiconKeys) throws AWTException {
        lexiconBG = new ButtonGroup();
        for (int pos = 0; pos < lexiconTypes.length; pos++) {
            JRadioButton lexItem = new JRadioButton(resources.getString(
                "lexicon.command.lexicon." + lexiconKeys[pos])); // NOI18N
            lexItem.setActionCommand("lexicon.command.lexicon." + lexiconTypes[pos]); // NOI18N
            lexItem.addActionListener(parent);
            lexiconBG.add(lexItem);
        }
        updateGUI();
    }

    // the content search fields are retrieved from the actual lex.
    void setContentSearchFields(String[] contentSearchFields) throws AWTException {
        // Clears the previous lexicon's field buttons before the new group is built.
        contentSearchPanel.removeAll();
        contentSearchBG = new ButtonGroup();
        for (int pos = 0; pos < contentSearchFields.length; pos++) {
            JRadioButton searchItem = new JRadioButton(resources.getString(
                contentSearchFields[pos])); // NOT I18N
            searchItem.setActionCommand(COMMAND_SEARCH_FIELD + contentSearchFields[pos]);
            // Handled by this panel, so choosing a field only changes what the search buttons
            // send; no search starts.
            searchItem.addActionListener(this);
            // The first field is preselected, and both search commands are set to match it so they
            // agree with the visible selection from the start.
            if (pos == 0) {
                searchItem.setSelected(true);
                startContentSearch.setActionCommand("lexicon.command.contentSearch" + 
                    contentSearchFields[pos]);
                startStatisticsSearch.setActionCommand("lexicon.command.statisticsSearch" + 
                        contentSearchFields[pos]);
            }
            contentSearchBG.add(searchItem);
        }
        updateGUI();
    }

    public void actionPerformed(ActionEvent e) {
            String actionCommand = e.getActionCommand();
          // For a field f, the command "csf" + f makes the buttons send
          // "lexicon.command.contentSearch" + f and "lexicon.command.statisticsSearch" + f.
          if (actionCommand.startsWith(COMMAND_SEARCH_FIELD)){
              this.startContentSearch.
                      setActionCommand("lexicon.command.contentSearch" + 
                      actionCommand.substring(COMMAND_SEARCH_FIELD.length()));
                this.startStatisticsSearch.
                      setActionCommand("lexicon.command.statisticsSearch" + 
                      actionCommand.substring(COMMAND_SEARCH_FIELD.length()));
          } 
    } 
}
