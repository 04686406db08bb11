/*
 * Parses a result file with SAX and turns each result element into a Result for the listener. The
 * file gives the element's attributes and text. The listener's current results are reset before
 * parsing. searchReady always follows, even when parsing fails.
 */
package mpi.eudico.search.advanced;

import java.io.File;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a result file (.res) written by Result2Xml into a search listener.
 */
public class Xml2Result {

	/**
	 * The results of the file replace the listener's current results.
	 */
	public static void importResultFromXml(String file, final SearchListener listener) {
		try {
			listener.resetResults();
			SAXParserFactory.newInstance().newSAXParser().parse(new File(file), new DefaultHandler() {
				private Attributes atts;
				private StringBuffer text;

				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					if (qName.equals("result")) {
						// The attributes are copied because the parser may reuse its Attributes
						// object after startElement returns.
						atts = new AttributesImpl(attributes);
						text = new StringBuffer();
					}
				}

				public void characters(char[] ch, int start, int length) {
					if (text != null) {
						text.append(ch, start, length);
					}
				}

				public void endElement(String uri, String localName, String qName) {
					if (qName.equals("result")) {
						// words is a comma separated list, e.g. "3,4,7" gives {3, 4, 7}.
						StringTokenizer st = new StringTokenizer(atts.getValue("words"), ",");
						int[] words = new int[st.countTokens()];
						for (int i = 0; i < words.length; i++) {
							words[i] = Integer.parseInt(st.nextToken());
						}
						listener.addResult(new Result(atts.getValue("file"), atts.getValue("utterance"),
							atts.getValue("speaker"), words, text.toString()));
						text = null;
					}
				}
			});
		} catch (Exception e) {
			System.err.println("Xml2Result: cannot read the results from " + file + ": " + e);
		}
		// Reached after an error as well, so results read before the error are kept.
		listener.searchReady();
	}
}
