/*
 * Checks whether a file below a drive URL is present, asking the user to insert the right medium
 * until it appears or they cancel. A relative form of the path is looked up in the carierInfo map,
 * which may be read from a key/value file through HashFromFile, to find the name of the medium to
 * ask for. Hard-disk carriers show an error instead of an insert prompt, and paths missing from
 * the map fail without any prompt.
 */
package mpi.util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

import javax.swing.JOptionPane;

import mpi.bc.OurURL;
import mpi.bc.RFile;

public class RemovableFileSystem {

	/**
	 * carierTypeName is indexed by carierType only in promptForResource, which is reached only for
	 * types other than HD_TYPE.
	 */
	static public int DVD_TYPE=0;
	static public int CD_TYPE=1;
	static public int HD_TYPE=3;
	static public String[] carierTypeName = new String[] {"DVD","CD","Hard Disk"};
	
	private String _ext = "";
	private boolean appendCarierName = false;
	private int carierType = -1;
	private OurURL drivePathURL = null;
	private Map carierInfo = null;
	
	public RemovableFileSystem(int type, OurURL drivePathURL){
		this.carierType = type;
		this.drivePathURL = drivePathURL;
	}
	public RemovableFileSystem(int type, OurURL drivePathURL, Map map) throws MalformedURLException{
		this.carierType = type;
		this.drivePathURL = drivePathURL;
		setDataCarierInfo(map);
	}
	public RemovableFileSystem(int type, OurURL drivePathURL, String urlstr) throws MalformedURLException,IOException{
		this.carierType = type;
		this.drivePathURL = drivePathURL;
		setDataCarierInfo(new HashFromFile( new OurURL(urlstr)));
	}
	public void setDataCarierInfo(String urlstr) throws MalformedURLException,IOException{
		setDataCarierInfo(new HashFromFile( new OurURL(urlstr)));
	}
	public void setUseCarierName(boolean sw){
		appendCarierName = sw;
	}
	public void setDataCarierInfo(Map carierInfo){
		this.carierInfo = carierInfo;
	}
	public void setExtension(String ext){
		this._ext = ext;
	}
	/**
	 * For a file URL whose path is "D:/corpus" this returns "D"; a path like "/mnt/cd" is returned
	 * whole, and other protocols give the full URL text.
	 */
	public String getDrivePath(){
		if (drivePathURL.getProtocol().equals("file")){
			if (drivePathURL.getFile().charAt(1)==':'){
				return drivePathURL.getFile().substring(0, 1);
			} else {
				return drivePathURL.getFile();
			}
		}
		return drivePathURL.toString();
	}
	private boolean mount(){
		return false;
	}
	public boolean checkAvailable(String path, boolean prompt){

		System.out.println("RemovableFileSystem: checkAvailable: "+path+" prompting "+prompt);
		
		boolean answ = true;
		String carierName = "Unknown";

		// Backslashes become slashes so Windows-style paths match the URL's file part.
		String cpath = path.replace('\\','/');
		// An empty extension leaves the path unchanged, since lastIndexOf("") is the string
		// length.
		if (cpath.endsWith(_ext)) {
			cpath = cpath.substring(0, cpath.lastIndexOf(_ext));
		} 
	
		// With drive file "/mnt/cd", ext ".imdi" and path "/mnt/cd/sess/a.imdi", the map key
		// becomes "sess/a".
		if (cpath.startsWith(drivePathURL.getFile().toString())){
			cpath = cpath.substring(drivePathURL.getFile().length());
			while (cpath.startsWith("/")){
				cpath = cpath.substring(1);
			}
		}

		// Without a map the medium name stays "Unknown" and every path goes on to the existence
		// check.
		if (carierInfo!=null) {
			Object cno = carierInfo.get(cpath);
			
			if (cno==null||cno.toString().equals("")){
				if (appendCarierName) {
					// Drops the first path segment and retries: "DVD01/sess/a" becomes "sess/a"; a
					// key with no slash is left as it is, because indexOf gives -1 and the cut
					// starts at 0.
					cpath = cpath.substring(cpath.indexOf("/")+1);	
					while (cpath.startsWith("/")){
						cpath = cpath.substring(1);
					}
					cno = carierInfo.get(cpath);
				}
			}
			
			if (cno==null||cno.toString().equals("")){
				System.out.println("RemovableFileSystem: path "+path+" not in carier list ");
				return false;
			}
			carierName = cno.toString();
		}

		while (answ){
			// The check uses the original path, not the shortened map key.
			RFile f = new RFile(drivePathURL,path);
			if (f.exists()) {
				return true;
			} else {
				if (prompt){
					
					if (carierType!=HD_TYPE){
						// After the user presses OK the loop tests the file again, so the prompt
						// repeats until the file exists or the dialog is cancelled.
						answ = promptForResource(carierName);
						if (!answ)return false;
					} else {
						javax.swing.JOptionPane.showMessageDialog(null, "file "+path+" not found on "+drivePathURL, "Error", JOptionPane.ERROR_MESSAGE);
						return false;
					}
				} else {
					return false;
				}
			}
		}		
		return false;
	}	
	
	private boolean promptForResource(String carierName){
		int result = JOptionPane.showConfirmDialog( null, "Please insert "+
			carierTypeName[carierType]+" "+carierName+ " in "+" drive "+
									getDrivePath(), " ", JOptionPane.OK_CANCEL_OPTION);
		// Cancel and closing the dialog both count as a refusal.
		if (result!=JOptionPane.OK_OPTION)return false;
		return true;
	}

}
