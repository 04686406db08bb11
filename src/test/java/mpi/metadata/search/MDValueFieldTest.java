/*
 * Builds each query value field on its own, with no window around it. Each test sets the field's
 * widgets and compares getValue with the quoted text the field writes into a query line.
 * Vocabulary fields load their lists from XML resources under CV/ beside MDSearchConfig. setUp
 * sets a temporary user.home and starts BCApp before any field is made.
 */
package mpi.metadata.search;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import javax.swing.JComboBox;

import mpi.bc.BCApp;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The value each field writes into the query line.
 */
public class MDValueFieldTest {
	/**
	 * ROW is the row index handed to every field's constructor.
	 */
	static final Integer ROW = new Integer(0);

	@BeforeClass
	public static void setUp() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("mdfield").toString());
		BCApp.init();
	}

	static String cv(String name) {
		// The result is the URL string of a vocabulary file, which field types take after "CV:" or
		// "DependCV:".
		return MDSearchConfig.class.getResource("CV/" + name).toString();
	}

	static void select(JComboBox cb, String tag) {
		// The item is matched by its displayed text, and the last match wins. Without a match the
		// selection stays as it was.
		for (int i = 0; i < cb.getItemCount(); i++) {
			if (cb.getItemAt(i).toString().equals(tag)) cb.setSelectedIndex(i);
		}
	}

	@Test
	public void textAndVocabularies() {
		IMDITextValueField text = new IMDITextValueField("Name", "String", ROW);
		text.textField.setText("K*m");
		assertEquals("\"K*m\"", text.getValue());

		IMDICVValueField sex = new IMDICVValueField("Sex", "CV:" + cv("Sex.xml"), ROW);
		select(sex.choice, "Female");
		assertEquals("\"Female\"", sex.getValue());
		// A value missing from the vocabulary is still written as given.
		sex.choice.setSelectedItem("typed");
		assertEquals("\"typed\"", sex.getValue());

		IMDIDependCVValueField sub = new IMDIDependCVValueField("SubGenre", "DependCV:" + cv("Genre.xml"), ROW);
		select(sub.first, "Narrative");
		select(sub.second, "Life story");
		assertEquals("\"Life story\"", sub.getValue());

		IMDIBooleanValueField b = new IMDIBooleanValueField("Anonymized", "Boolean", ROW);
		b.choice.setSelectedItem("false");
		assertEquals("\"false\"", b.getValue());
	}

	@Test
	public void keys() {
		assertEquals("{\"Dialect\",\"North\"}", new IMDIFixedKVPValueField("Dialect", "North", "FixedKeyValuePair", ROW).getValue());

		IMDIFreeKVPValueField free = new IMDIFreeKVPValueField("Key", "FreeKeyValuePair", ROW);
		// "- Number" puts a number field in the value's place. The key "Size" and the value ">3"
		// give {"Size",">3"}.
		select(free.cvChoice, "- Number");
		free.valueTextField.setText("Size");
		IMDIPeriodValueField number = (IMDIPeriodValueField) free._valueField;
		number.op1.setSelectedItem(">");
		number.value1.setText("3");
		assertEquals("{\"Size\",\">3\"}", free.getValue());
		// back to free text, and on to a vocabulary: the number field is gone
		select(free.cvChoice, "- None");
		free.valueTextField.setText("Dialect");
		free.valueChoice.setSelectedItem("North");
		assertEquals("{\"Dialect\",\"North\"}", free.getValue());
		select(free.cvChoice, "- Number");
		select(free.cvChoice, "Boolean");
		select(free.valueChoice, "true");
		assertEquals("{\"Boolean\",\"true\"}", free.getValue());
	}

	@Test
	public void ranges() {
		IMDINumberValueField number = new IMDINumberValueField("Size", "Number", ROW);
		// With no operator and no number the field writes an empty quoted value.
		assertEquals("\"\"", number.getValue());
		number.op1.setSelectedItem(">");
		number.value1.setText("3");
		number.op2.setSelectedItem("<");
		number.value2.setText("5");
		assertEquals("\">3&&<5\"", number.getValue());

		IMDIAgeValueField age = new IMDIAgeValueField("Age", "Age", ROW);
		age.value1.setText("3;6");
		age.op2.setSelectedItem("<");
		age.value2.setText("4;6.15");
		// "3;6" with no operator becomes "=3.5". "4;6.15" is 4 + 6/12 + 15/365, computed in float
		// as here, so the printed digits match.
		assertEquals("\"=3.5&&<" + (4 + (6 / 12.0F + 15 / 365.0F)) + "\"", age.getValue());

		IMDIDateValueField date = new IMDIDateValueField("Date", "Date", ROW);
		date.op1.setSelectedItem(">");
		date.value1.setText("2003");
		date.op2.setSelectedItem("<");
		date.value2.setText("2003-05");
		// A year alone fills to the first of January, and a year and month to the first of that
		// month.
		assertEquals("\">2003-01-01&&<2003-05-01\"", date.getValue());
	}
}
