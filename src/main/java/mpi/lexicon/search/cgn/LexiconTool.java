/*
 * A single Swing window for searching a lexicon: the top row picks a field, takes a pattern and
 * shows the hit count, the table in the middle lists the entries found, and the command panel on
 * the right acts on them. setLexiconType resets the table model, the search fields and the command
 * panel whenever another lexicon is chosen. actionPerformed dispatches on the action command
 * strings coming from the button, the pattern field and the command panel. The selected row's
 * value can be sent to the corpus search or statistics windows.
 */
package mpi.lexicon.search.cgn;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mpi.bc.BrowseTool;
import mpi.eudico.search.advanced.CGNSearchFrame;
import mpi.eudico.search.advanced.CGNType;
import mpi.eudico.search.advanced.StatisticsPanel;

/**
 * The window of the lexicon tool: searches a lexicon of the corpus, shows the
 * entries found, and searches the corpus for the id of the selected entry.
 */
public class LexiconTool extends JFrame implements ActionListener {
	/**
	 * Created on the first call of getInstance and reused by every later call.
	 */
	private static LexiconTool lexiconTool = null;

	private final ResourceBundle resources =
		ResourceBundle.getBundle("mpi.lexicon.search.cgn.resources.LexiconTool");
	private final LexiconToolCommandPanel commandPanel;
	private final JTable table = new JTable();
	private final JComboBox fieldBox = new JComboBox();
	private final JTextField patternField = new JTextField(20);
	private final JLabel countLabel = new JLabel();
	private LexiconTableModel model;
	private int lexiconType;
	/**
	 * Row ids of the last search, shown by the model and written on save; emptied whenever the
	 * lexicon type changes.
	 */
	private int[] rowIDs = new int[0];

	public static LexiconTool getInstance() {
		if (lexiconTool == null) {
			lexiconTool = new LexiconTool();
		}
		return lexiconTool;
	}

	private LexiconTool() {
		super("CGN Lexicon Tool");
		commandPanel = new LexiconToolCommandPanel(this, resources);
		JPanel searchPanel = new JPanel();
		JButton searchButton = new JButton("Search");
		searchButton.setActionCommand("lexicon.command.search");
		searchButton.addActionListener(this);
		// Enter in the pattern field sends the same command as the Search button.
		patternField.setActionCommand("lexicon.command.search");
		patternField.addActionListener(this);
		searchPanel.add(fieldBox);
		searchPanel.add(patternField);
		searchPanel.add(searchButton);
		searchPanel.add(countLabel);
		// Commands that need a selected row are enabled only while one is selected.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				commandPanel.setSelectionDependentEnabled(table.getSelectedRow() >= 0);
			}
		});
		getContentPane().add(searchPanel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(commandPanel, BorderLayout.EAST);
		try {
			// An AWTException is only printed, so the window is still built without the lexicon
			// list.
			commandPanel.setAvailableLexicons(CGNLexicon.getLexiconTypes(), CGNLexicon.getLexiconKeys());
		} catch (AWTException e) {
			e.printStackTrace();
		}
		// Must come after the command panel exists, because setLexiconType configures it.
		setLexiconType(0);
		pack();
	}

	private void setLexiconType(int type) {
		lexiconType = type;
		// Type 1 gets the complex model; every other type gets the generic model parameterized by
		// the type.
		model = (type == 1) ? new LexiconTableModelComplex() : new LexiconTableModel(type);
		table.setModel(model);
		// Cleared so that a save cannot write ids of the previous lexicon.
		rowIDs = new int[0];
		countLabel.setText("");
		fieldBox.setModel(new DefaultComboBoxModel(CGNLexicon.getSearchFields(type)));
		try {
			commandPanel.setContentSearchFields(CGNLexicon.getContentSearchFields(type));
		} catch (AWTException e) {
			e.printStackTrace();
		}
		commandPanel.setLexiconType(type);
		commandPanel.setSelectionDependentEnabled(false);
		commandPanel.revalidate();
	}

	/**
	 * @return the value of the field in the selected row
	 */
	private String getSelectedValue(String field) {
		// Finds the column by its name; if no column has that name, the result is null.
		for (int col = 0; col < model.getColumnCount(); col++) {
			if (model.getColumnName(col).equals(field)) {
				return (String) model.getValueAt(table.getSelectedRow(), col);
			}
		}
		return null;
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.startsWith("lexicon.command.lexicon.")) {
			// The suffix is the lexicon type number, e.g. "lexicon.command.lexicon.1" selects type
			// 1 and the complex model.
			setLexiconType(Integer.parseInt(command.substring("lexicon.command.lexicon.".length())));
		} else if (command.equals("lexicon.command.search")) {
			try {
				// On any exception the dialog is shown and the previous rowIDs and model rows stay
				// as they were.
				rowIDs = CGNLexicon.getInstance().search(lexiconType, (String) fieldBox.getSelectedItem(),
					patternField.getText().trim());
				model.setRowIDs(rowIDs);
				countLabel.setText(rowIDs.length + " entries");
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, "Cannot search: " + ex.getMessage());
			}
		} else if (command.startsWith("lexicon.command.contentSearch")) {
			// The rest of the command names the column whose value is used as the id; a null id
			// does nothing.
			String id = getSelectedValue(command.substring("lexicon.command.contentSearch".length()));
			if (id != null) {
				CGNSearchFrame searchFrame = CGNSearchFrame.getInstance(BrowseTool.getCurrentBrowseTool());
				searchFrame.specifyIDinFirstConstraint(CGNType.NLID, id);
				searchFrame.setVisible(true);
			}
		} else if (command.startsWith("lexicon.command.statisticsSearch")) {
			String id = getSelectedValue(command.substring("lexicon.command.statisticsSearch".length()));
			if (id != null) {
				StatisticsPanel.getInstance(BrowseTool.getCurrentBrowseTool()).showCount(CGNType.NLID.getMnemonic(), id);
			}
		} else if (command.equals("lexicon.command.save")) {
			try {
				// Writes the entries of the last search of the current lexicon type.
				new LexiconMarshaller(this, lexiconType).marshall(rowIDs);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, "Cannot save: " + ex.getMessage());
			}
		} else if (command.equals("lexicon.command.print")) {
			try {
				table.print();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, "Cannot print: " + ex.getMessage());
			}
		}
	}
}
