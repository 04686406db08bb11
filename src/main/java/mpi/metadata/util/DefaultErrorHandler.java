/*
 * SAX error handler whose three callbacks do nothing: no message is recorded and no exception is
 * thrown for warnings, recoverable errors or fatal errors.
 */
package mpi.metadata.util;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DefaultErrorHandler implements ErrorHandler {

    public void warning(SAXParseException exception) throws SAXException {}

    public void error(SAXParseException exception) throws SAXException {}

    public void fatalError(SAXParseException exception) throws SAXException {}

}
