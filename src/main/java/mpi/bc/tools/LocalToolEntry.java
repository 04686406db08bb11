/*
 * Holds one local tool definition and turns it into a concrete command line for a set of
 * resources. getCommand first assigns the resources to the tool's declared MIME types, in type
 * order. It then replaces each $Un or $Fn placeholder in the command with the n-th assigned
 * resource, either unchanged as a URL or converted to a local file path.
 */
package mpi.bc.tools;

import java.io.File;
import java.util.Vector;

import mpi.bc.MimeType;
import mpi.bc.OurURL;

public class LocalToolEntry {
    public Vector types;
    public String command;
    public String nodeName;
    public String platform;
    public String name;
    /**
     * Set by LocalTools from the Default attribute; it stays false unless that attribute is
     * "true".
     */
    public boolean def;
    
    {
	def = false;
    }
    
    public String toString() {
        return
            "Name: " + name + ", " +
            "nodeName: " + nodeName + ", " +
            "platform: " + platform + ", " +
            "default: " + def + ", " +
            "command: " + command;
    }

    LocalToolEntry() {
        types = new Vector(2);
    }
    
    /**
     * The given platform must begin with this entry's platform, e.g. "WINDOWS" matches "WINDOWS
     * 2000".
     */
    boolean matchesPlatform(String platform) {
        return platform.startsWith(this.platform);
    }
    
    boolean matchesNode(Class c) {
        return c.getName().equals(nodeName);
    }
    
    public String getCommand(Vector mimetypes, Vector resources) {
        //
        // assume that matchesPlatform and matchesNode already have been called
        //
        int k = 0;
        // Matched mimetypes are blanked in this copy so that no resource is assigned twice, and
        // the caller's vector is left unchanged.
        Vector mt = new Vector(mimetypes); // copy, we want to make it smaller later
        String[] sortrsc = new String[mt.size()];
        for (int i = 0; i < types.size(); i++) {
            for (int j = 0; j < mt.size(); j++) {
                if (MimeType.matches((String)mt.get(j), (String)types.get(i))) {
                    sortrsc[k++] = (String)resources.get(j);
                    mt.set(j, "");
                }
            }
            // k counts the resources assigned so far. If k still equals i after type i, that type
            // matched nothing and no command can be built. For example, with one type and
            // mimetypes [m0, m1], if only m1 matches, then sortrsc[0] = resources[1] and k becomes
            // 1.
            if (k == i) {
                // one of the resources didn't match any mimetype
                // return "no good"
                return null;
            }
        }
        
        StringBuffer newCommand = new StringBuffer();
        String upar = "$U", fpar="$F";
        int i = 0, j = 0;
        for (k = 0; k <= types.size(); ) {
            boolean toFileName = false;
            int j_u = command.indexOf(upar, i);
            int j_f = command.indexOf(fpar, i);
            if (j_u > 0 && j_f > 0) {
                if (j_u < j_f) {
                    j = j_u;
                } else {
                    j = j_f;
                }
            } else if (j_u < 0) {
                j = j_f;
            } else {
                j = j_u;
            }
            if (j < 0) {
                j = command.length();
                newCommand.append(command.substring(i, j));
                break;
            }
            newCommand.append(command.substring(i, j));
            // command definition, ex.: http://.../$U1 or $F1 or /full/path/$F1
            if (command.substring(j, j+2).equals("$F")) {
                toFileName = true;
            }
            // Only one digit after the placeholder is read, so parameter numbers run from 1 to 9
            // and must not exceed the number of types.
            int n = Integer.parseInt(command.substring(j+2, j+3));
            if (n < 1 || n > types.size()) {
                System.err.println("LocalToolEntry: error in command definition:\n"+
                                   "parameter " + n + " out of range\n" + command);
                return null;
            }
            if (sortrsc[n-1] == null || sortrsc[n-1].equals("")) {
                // parameter that isn't filled, return "no good"
		return null;
            }
            // For example, "/usr/bin/play $F1" with the resource "file:/data/a.wav" becomes
            // "/usr/bin/play " followed by the File path built from the URL's file part.
            if (toFileName) {
                // parameter should be converted from file-URL to filename
                String urlstr = sortrsc[n-1];
		OurURL url;	
                try {
            		url = new OurURL(urlstr);
                } catch (Exception e) {
                    // not a file... 
                    return null;
                }
                if (! url.getProtocol().equals("file")) {
                    // not a file 
                    return null;
                }
                String path = new File(url.getFile()).toString();
                // fill in parameter
                sortrsc[n-1] = path;
            } else {
		// A $U parameter is rejected if it is a file URL.
		if(sortrsc[n-1].startsWith("file")) {
		    // not allowed with $U
		    return null;
		}
	    }
            newCommand.append(sortrsc[n-1]);
            // Scanning resumes after the three-character placeholder.
            i = j+3; k++;
        }
        return newCommand.toString();
    }
    
}
