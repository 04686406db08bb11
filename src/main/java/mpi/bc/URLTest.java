package mpi.bc;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

// Client side HTTP testing:
// sends a HEAD request for the URL specified, prints the headers sent by the server,
// then fetches the URL and prints the data.
class URLTest {

    /**
     * Flag indicating whether debug output shall be printed true or not false.
     */
    static public boolean debug = false;

    /**
     * Expects the URL as the first argument; every failure prints a message and exits with status
     * 0.
     */
    public static void main(String args[]) {
	URLConnection uc=null;
	URL u=null;

	try {
	    u = new URL(args[0]);
	} catch (MalformedURLException mfue) {
	    System.out.println("Error in url; "+args[0]); System.exit(0);
	}

	try {
	    uc = u.openConnection();
	} catch (IOException ioe) {
	    System.out.println("IO exception openConnection(); "+args[0]);
	    System.exit(0);
	}

	// try HEAD first
	try {
	    ((HttpURLConnection) uc).setRequestMethod("HEAD");
	    uc.setRequestProperty("Content-Range","");
	    uc.connect();
	    
	    // prints the first 20 header fields sent by server
	    for (int i = 0; i < 20; i++) {
		String k = uc.getHeaderFieldKey(i);
		String h = uc.getHeaderField(i);
		System.out.println(k+": "+h);
	    }
	    
	    System.out.println("Content-Type: "+uc.getContentType());
	    System.out.println("Content-Length: "+uc.getContentLength());
	    System.out.println("Content-Encoding: "+uc.getContentEncoding());
	    System.out.println("bytes: "+uc.getHeaderField("bytes"));
	    System.out.println("byte-range: "+uc.getHeaderField("byte-range"));

	} catch (Exception e) {
	    System.out.println("exception getContentType/Length(); "+args[0]);
	    System.exit(0);
	}
	
	// The body comes through a new connection opened by openStream, not the HEAD connection.
	try {
	    InputStream in = u.openStream();
	    StreamCopier.copy(in, System.out);
	    in.close();
	} catch (IOException ioe) {
	    System.out.println("IO exception getting; "+args[0]); ioe.printStackTrace(); System.exit(0);
	}

    }

}
