/*
 * Prints each SAX warning, error and fatal error to standard output with its message, line and
 * column. None of the methods throws, so this handler never stops a parse itself, and the line or
 * column shows -1 when the parser has no position to give.
 */
package mpi.metadata.util;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DefaultSchemaErrorHandler implements ErrorHandler {

	public void warning(SAXParseException exception) throws SAXException
	{
  	System.out.println("Warning: " + exception.getMessage());
  	System.out.println("         line: "+exception.getLineNumber()+
            "  column: "+exception.getColumnNumber());
	}

	public void error(SAXParseException exception) throws SAXException{
  	System.out.println("Error: " + exception.getMessage());
  	System.out.println("       line: "+exception.getLineNumber()+
            "  column: "+exception.getColumnNumber());
	}

	public void fatalError (SAXParseException exception) throws SAXException{
  	System.out.println("Fatal Error: " + exception.getMessage());
  	System.out.println("             line: "+exception.getLineNumber()+
            "  column: "+exception.getColumnNumber());
	}
}
