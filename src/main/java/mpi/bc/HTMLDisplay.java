/*
 * Turns an XML document at a URL into an HTML string with an XSLT stylesheet loaded from the
 * classpath. One instance is built when the class loads, and its constructor compiles the
 * stylesheet into a single Transformer that every render call reuses. Each render builds a fresh
 * SAX reader, writes the transformed output into a string, then removes the first META tag.
 */
package mpi.bc;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Displays an XML document by using XSLT to transform it to HTML.
 */
public class HTMLDisplay
{
  private static final HTMLDisplay INSTANCE = new HTMLDisplay();
  private TransformerFactory transFact;
  /**
   * Stays null if the stylesheet cannot be loaded or compiled; render then fails inside its catch
   * and returns an empty string.
   */
  private Transformer trans;
  private StreamSource xsltSource;
  private XMLReader parser;

  private HTMLDisplay() {
    try {
      transFact = TransformerFactory.newInstance();
      InputStream in = this.getClass().getResourceAsStream("resources/imdi2html.xsl");
      xsltSource = new StreamSource(in);
      trans = transFact.newTransformer(xsltSource);
    } catch (Exception e) {
      System.err.println("Error initializing transformer: " + e.getMessage());
    }
  }

  /**
   * Gets the only instance
   * @return the HTMLDisplay
   */
  public static HTMLDisplay getHTMLDisplay() {
    return INSTANCE;
  }

  private static XMLReader createReader() throws Exception {
    SAXParserFactory spf = SAXParserFactory.newInstance();
    spf.setNamespaceAware(true);
    // External entities and external DTD loading are turned off so parsing does not fetch outside
    // resources; if the parser rejects any of these features, this method throws.
    spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return spf.newSAXParser().getXMLReader();
  }

  public String render(String url) {
    StringWriter writer = new StringWriter();
    try {
      parser = createReader();
      InputSource input = new InputSource(url);
      SAXSource xmlSource = new SAXSource(parser, input);
      xmlSource.setSystemId(url);
        StreamResult result =  new StreamResult(writer);
      trans.transform(xmlSource, result);

    } catch (Exception e) {
      System.err.println("Error transforming " + e.getMessage());
    }
    String output = writer.toString();
    // strip the first META tag from the generated HTML
    int start = output.indexOf("<META");
    StringBuffer tmp = new StringBuffer(output);
    if (start >= 0) {
      int end = output.indexOf(">", start)+1;
      tmp.delete(start, end);
    }
   return tmp.toString();
  }

}
