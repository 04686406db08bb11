/*
 * Builds one row of a search form for a free key/value pair: a text field for the key, a menu for
 * choosing a controlled vocabulary (CV) or a mode, and a value input that is either an editable
 * combo box or a number sub-field. The constructor chooses the CV menu from the type string and
 * creates the first set of value widgets. CVCItemListener then removes and rebuilds the value
 * widgets each time the CV choice changes, and registers new listeners that carry the same row
 * index. It also notifies this field's action listeners through fireAL. getValue reads whichever
 * widgets are current to build the query fragment.
 */
package mpi.metadata.search;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.RepaintManager;

import mpi.bc.BCApp;
import mpi.vocabs.CVentry;
import mpi.vocabs.IMDIVocab;

/**
 * The IMDIFreeKVPValueField creates the fields for the 
 * free key value pair search field.
 *
 */
class IMDIFreeKVPValueField extends IMDIValueField {

    JLabel cvLabel;
    JComboBox cvChoice;
    /**
     * Holds the key. When a CV entry is chosen, the code sets it to the CV's name or to the
     * entry's text.
     */
    JTextField valueTextField;
    /**
     * This combo box is replaced, not updated, whenever the CV choice changes, so listeners must
     * be added to each new instance.
     */
    JComboBox valueChoice;
    /**
     * Only the listener sets this field, because the constructor declares its own local cv, which
     * hides it.
     */
    IMDIVocab cv = null;

    /**
     * The number sub-field. It is non-null only in number mode, and getValue picks its output
     * format by checking whether this is null.
     */
    public IMDIValueField _valueField = null;
    String type;

    Vector cventries = new Vector(1);
    /**
     * The default CV list, loaded once when the class is initialised, before any field is built.
     */
    static IMDIVocab CVList = IMDIVocab.get(BCApp.defaultCVlist);
    /**
     * The menu shared by every field whose type string names no loadable CV list. Because it is
     * static, entries that a listener appends to it are seen by all of those fields.
     */
    static Vector _cvlabelsStand = new Vector(10);
    /**
     * A single blank entry, used as the value menu when no CV is chosen.
     */
    static Vector empty = new Vector(1);

    static  {
        empty.add(new CVentry("", null, null, ""));
        _cvlabelsStand.add(new CVentry("- None", null, null,
                "No Controlled Vocabulary"));
        _cvlabelsStand.add(new CVentry("- Number", null, null,
                "Standard numerical field"));
        _cvlabelsStand.add(new CVentry("- Browse", null, null,
                "Browse for a Controlled Vocabulary"));
        // The three mode entries always come first, so the default selection (index 0) is "-
        // None". The default list's entries are appended only if that list loaded.
        if (CVList.getStatus()) // append the entries of the default CV list
            _cvlabelsStand.addAll(CVentry.getCVentries(CVList));
    }

    /**
     * cbobj must be an Integer, since it is cast without a check. Its value is the row index given
     * to every listener. The type string selects the CV menu.
     */
    IMDIFreeKVPValueField(String name, String type, Object cbobj) {
        super(name, type);
        Vector cvlabels = new Vector(10);
        IMDIVocab cv = null;
        cvLabel = new JLabel("CV: ");
        // For example, "FreeKeyValuePair:CV:abc" leaves cvliststr as "CV:abc", and substring(3)
        // gives "abc" as the list to load. A type of exactly "FreeKeyValuePair:", or anything
        // shorter, gets the standard menu.
        if ((type.length() > "FreeKeyValuePair:".length())) {
            String cvliststr = type.substring("FreeKeyValuePair:".length());
            System.out.println(
                    "IMDIFreeKVPValueField: constr 1 before new IMDIVocab.get");
            if (cvliststr.startsWith("CV:")) {
                IMDIVocab thisCVlist = IMDIVocab.get(cvliststr.substring(3));
                if (thisCVlist.getStatus()) {
                    thisCVlist.getEntries();
                    cvlabels.add(
                            new CVentry("- None",
                            "No Controlled Vocabulary"));
                    cvlabels.add(
                            new CVentry("- Number", "Standard numerical field"));
                    cvlabels.add(
                            new CVentry("- Browse",
                            "Browse for a Controlled Vocabulary"));
                    // The named list's entries follow the same three mode entries as the standard
                    // menu, so the listener's "- None", "- Number" and "- Browse" checks apply
                    // here too.
                    cvlabels.addAll(CVentry.getCVentries(thisCVlist));
                    cvChoice = new ExplicativeJComboBox(cvlabels);
                    cvChoice.setFont(MDSearchTool.DEFAULT_FONT);
                } else {
                    cvChoice = new ExplicativeJComboBox(_cvlabelsStand);
                    cvChoice.setFont(MDSearchTool.DEFAULT_FONT);
                    // Sharing the static vector means the listener's additions go into the common
                    // menu.
                    cvlabels = _cvlabelsStand;
                }
            } else {
                System.out.println(
                        "IMDIFreeKVPValueField: expected CV: prefix in string: " +
                        cvliststr);
                cvChoice = new ExplicativeJComboBox(_cvlabelsStand);
                cvChoice.setFont(MDSearchTool.DEFAULT_FONT);
            }
        } else {
            cvChoice = new ExplicativeJComboBox(_cvlabelsStand);
            cvChoice.setFont(MDSearchTool.DEFAULT_FONT);
            cvlabels = _cvlabelsStand;
        }
        cvChoice.setEditable(false);
        valueTextField = new JTextField();
        valueTextField.setColumns(12);
// a CVentry to represent the selected item in cvChoice
        CVentry choice = (CVentry) cvChoice.getSelectedItem();

        // The selected item is normally the first mode entry, so the value widgets usually start
        // in free-text mode. Only if the first entry names a CV is that CV loaded and its entries
        // offered.
        if (choice == null || choice.getValue() == null ||
                choice.getValue().equals("- None") ||
                choice.getValue().equals("- Browse")) {
            valueTextField.setText("");
            valueTextField.setEditable(true);
            valueChoice = new ExplicativeJComboBox(empty);
            valueChoice.setFont(MDSearchTool.DEFAULT_FONT);
            valueChoice.setEditable(true);
        } else {
            System.out.println(
                    "IMDIFreeKVPValueField: constr 2 before new IMDIVocab.get");
            cv = IMDIVocab.get(choice.getValue());
            if (cv.getStatus()) {
                valueTextField.setText(choice.getName());
                // With a CV, the key shows the entry's name and is locked.
                valueTextField.setEditable(false);
                valueChoice =
                        new ExplicativeJComboBox(CVentry.getCVentries(cv));
                valueChoice.setFont(MDSearchTool.DEFAULT_FONT);
            }
        }
        // Listeners are added only after the initial widgets and selection exist, so the initial
        // selection does not trigger a rebuild.
        cvChoice.addItemListener(new CVCItemListener(cvlabels, ((Integer) cbobj).intValue()));
        valueTextField.addActionListener(new MyVFActionListener(((Integer) cbobj).intValue()));
        valueChoice.addItemListener(new MyVFItemListener(((Integer) cbobj).intValue()));
        // Makes the value combo editable in every case, including the CV case above, where it was
        // not set.
        valueChoice.setEditable(true);

        // The order of the adds fixes the layout: label, CV menu, key field, value widget.
        add(cvLabel);
        add(cvChoice);
        add(valueTextField);
        add(valueChoice);
    }

    /**
     * Responds to a new CV menu selection by replacing the value widgets to match the chosen mode
     * or vocabulary. _cvlabels is the vector the constructor passed in, and it receives CV entries
     * added at run time.
     */
    class CVCItemListener implements ItemListener {

        Vector _cvlabels;
        int _hidx;
        int _vidx;

        CVCItemListener(Vector cvlabels, int vidx) {
            super();
            _cvlabels = cvlabels;
            _vidx = vidx;
        }

        public void itemStateChanged(ItemEvent e) {

            // Only SELECTED is handled here. The paired DESELECTED event skips straight to the
            // revalidation at the end.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                CVentry value = null;
                // Items may be plain strings, so a string is wrapped in a CVentry with an empty
                // second argument so that the name checks below still work.
                if (e.getItem().getClass().getName().equals(
                        "java.lang.String")) {
                    value = new CVentry((String) e.getItem(), "");
                }
                else {
                    value = (CVentry) e.getItem();
                }

                if (value.getName().equals("- None")) {
                    // The old widgets are removed before new ones are created, so the row never
                    // shows two value inputs.
                    IMDIFreeKVPValueField.this.remove(valueTextField);
                    IMDIFreeKVPValueField.this.remove(valueChoice);
                    if (_valueField != null) {
                        // The number sub-field's own remove() is called before it is detached from
                        // this panel.
                        _valueField.remove();
                        IMDIFreeKVPValueField.this.remove(_valueField);
                        _valueField = null;
                    }
                                        
                    valueTextField = new JTextField();
                    valueTextField.setColumns(12);
                    valueTextField.setText("");
                    valueTextField.setEditable(true);
                    valueChoice =
                            new ExplicativeJComboBox(
                            IMDIFreeKVPValueField.empty);
                    valueChoice.setFont(MDSearchTool.DEFAULT_FONT);
                    valueChoice.setEditable(true);
                    // The new components need fresh listeners with the same row index, since the
                    // old listeners went away with the discarded widgets.
                    valueTextField.addActionListener(new MyVFActionListener(_vidx));
                    valueChoice.addItemListener(new MyVFItemListener(_vidx));
                    IMDIFreeKVPValueField.this.add(valueTextField);
                    IMDIFreeKVPValueField.this.add(valueChoice);
                }
                else if (value.getName().equals("- Number")) {
                    IMDIFreeKVPValueField.this.remove(valueTextField);
                    IMDIFreeKVPValueField.this.remove(valueChoice);
                    if (_valueField != null) {
                        _valueField.remove();
                        IMDIFreeKVPValueField.this.remove(_valueField);
                    }                                        
                                        
                    // A fresh key field is made but no value combo, because the number sub-field
                    // takes the combo's place.
                    valueTextField = new JTextField();
                    valueTextField.setColumns(12);
                    valueTextField.setText("");
                    valueTextField.setEditable(true);

                    // In number mode the value input becomes an IMDINumberValueField of type
                    // "NumberType", so getValue switches to its second format.
                    _valueField =
                            new IMDINumberValueField("",
                            "NumberType", new Integer(_vidx));
                    _valueField.addActionListener(
                            new MyVFActionListener(_vidx));
                    IMDIFreeKVPValueField.this.add(valueTextField);
                    IMDIFreeKVPValueField.this.add(_valueField);
                }
                else if (value.getName().equals("- Browse")) {
                    // The chooser opens in the CV cache directory. The dialog is modal, and rv
                    // reports whether a file was approved.
                    JFileChooser chooser =
                            new JFileChooser(IMDIVocab.getCVCacheDir());
                    chooser.setDialogType(JFileChooser.SAVE_DIALOG);
                    int rv = chooser.showOpenDialog(null);
                    if (rv == JFileChooser.APPROVE_OPTION) {
                        String filename = chooser.getSelectedFile().getPath();
                        URL url = null;
                        try {
                            // Builds a file URL from the chosen path, which IMDIVocab.get then
                            // loads like any other CV location.
                            url = new URL("file", "", filename);
                        } catch (MalformedURLException mue) {
                            JOptionPane.showMessageDialog(null,
                                    "Error creating URL for \n" + filename);
                        }
                        IMDIVocab test = IMDIVocab.get(url.toString());
                        // If the file does not load as a CV, the current widgets stay as they are
                        // and only a message is shown.
                        if (test.getStatus()) {
                            cv = test;
                            valueTextField.setText(cv.getName());
                            // Unlike the menu-entry case, the key stays editable after browsing.
                            valueTextField.setEditable(true);
                            IMDIFreeKVPValueField.this.remove(valueChoice);
                            if (_valueField != null) {
                                _valueField.remove();
                                IMDIFreeKVPValueField.this.remove(_valueField);
                                _valueField = null;
                            }
                            valueChoice =
                                    new ExplicativeJComboBox(CVentry.getCVentries(
                                    cv));
                            valueChoice.setFont(MDSearchTool.DEFAULT_FONT);
                            // The browsed CV is recorded under its URL together with the CV's
                            // description, appended to _cvlabels, and then selected in the menu.
                            CVentry cvlabel = new CVentry(url.toString(), cv.getDescription());
                            _cvlabels.add(cvlabel);
                           cvChoice.setSelectedItem(cvlabel);
                            
                            valueChoice.setEditable(true);
                            valueChoice.addItemListener(
                                    new MyVFItemListener(_vidx));
                            IMDIFreeKVPValueField.this.add(valueChoice);
                        } else {
                            JOptionPane.showMessageDialog(null,
                                    "Not a CV definition");
                        }
                    }
                } else {
                    // Any other entry is treated as a CV location given by its value, and that CV
                    // is loaded.
                    IMDIVocab test = IMDIVocab.get(value.getValue());
                    if (test.getStatus()) {
                        cv = test;
                        // A CV whose type is "NumberType" switches to number mode like "- Number"
                        // does, but keeps the CV's name as the key.
                        if (cv.getType() != null && cv.getType().equals(
                                "NumberType")) {
                            IMDIFreeKVPValueField.this.remove(valueChoice);
                            if (_valueField != null) {
                                _valueField.remove();
                                IMDIFreeKVPValueField.this.remove(_valueField);
                            }
                            valueTextField.setText(cv.getName());
                            _valueField =
                                    new IMDINumberValueField("",
                                    "NumberType", new Integer(_vidx));
                            _valueField.addActionListener(
                                    new MyVFActionListener(_vidx));
                            IMDIFreeKVPValueField.this.add(_valueField);
                        } else {
                            // An entry not yet in _cvlabels is added as a CVentry built from its
                            // value and the CV's name and description, and is then selected.
                            if (_cvlabels.indexOf(value) < 0) {
                                CVentry cvlabel = new CVentry(value.getValue(), cv.getName(), null, cv.getDescription());
                                _cvlabels.add(cvlabel);
                                cvChoice.setSelectedItem(cvlabel);
                            }
                            CVentry cve = (CVentry) cvChoice.getSelectedItem();
                            // The key becomes the text of the menu's current selection and is
                            // locked against editing.
                            valueTextField.setText(cve.toString());
                            valueTextField.setEditable(false);
                            IMDIFreeKVPValueField.this.remove(valueChoice);
                            if (_valueField != null) {
                                _valueField.remove();
                                IMDIFreeKVPValueField.this.remove(_valueField);
                                _valueField = null;
                            }                                        
                                        
                            valueChoice =
                                    new ExplicativeJComboBox(CVentry.getCVentries(
                                    cv));
                            valueChoice.setFont(MDSearchTool.DEFAULT_FONT);
                            valueChoice.setEditable(true);
                            valueChoice.addItemListener(
                                    new MyVFItemListener(_vidx));
                            IMDIFreeKVPValueField.this.add(valueChoice);
                        }
                    } else {
                        JOptionPane.showMessageDialog(null,
                                "Not a CV definition\n" + value);
                    }
                }
                // fire action listener
                fireAL(new ActionEvent(e.getItem(), 0, e.getItem().toString()));
            }
            // Queues the value widgets for revalidation so the swapped components are laid out
            // again. This runs for DESELECTED events as well.
            if (_valueField != null)
                RepaintManager.currentManager(_valueField).addInvalidComponent(_valueField);
            RepaintManager.currentManager(valueChoice).addInvalidComponent(valueChoice);
            // show() is the older form of setVisible(true).
            IMDIFreeKVPValueField.this.show();
        }
    }

    /**
     * Formats the pair as {"key","value"}. For example, key "age" and value "adult" give
     * {"age","adult"}. In number mode the number field's own getValue follows the key without
     * added quotes, as in {"age",<number value>}.
     */
    String getValue() {
        if (_valueField == null) {
            return "{\"" + valueTextField.getText() + "\",\"" +
                    valueChoice.getSelectedItem().toString() +
                    "\"}";
        } else {
            return "{\"" + valueTextField.getText() + "\"," +
                    _valueField.getValue() + "}";
        }
    }
}
