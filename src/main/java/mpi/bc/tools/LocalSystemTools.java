/*
 * Builds, once per run, a list of default "Open with" tool entries from the Windows registry for a
 * fixed set of media and PDF extensions. The constructor picks a temp .reg file path and a start
 * command from the OS name. For each extension it then runs regedit twice, once to find the
 * document type registered for the extension and once to find that type's open command, and parses
 * each export read back from the temp file. Each success adds two LocalToolEntry objects, one
 * taking a file ($F1) and one a URL ($U1); on other systems the list stays empty.
 */
package mpi.bc.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

import mpi.bc.BCApp;
import mpi.bc.MimeType;

/**
 * A wrapper class for any OS invocations we may want to use to obtain info
 * about locally registered native applications (on Windows). Methods in this
 * class should determine the correct OS and make appropriate calls to run
 * on that system
 */

public class LocalSystemTools
{
    private String tempFile;
  
    /**
     * Entries collected by addWindowsEntry and returned as the same Vector by getSystemDefaults.
     */
    private Vector localSystemTools;

    private static LocalSystemTools sysTools = null;

    // the extensions we want to check
    private  String[] fileTypes =
    {
        ".wav", ".au", ".aif", ".mp3", ".mpg", ".mov", ".avi", ".pdf"
    };
  
    /**
     * Shared text buffer: readFile and readOutput replace it before filling it, and OutputHandler
     * appends to it from its own thread.
     */
    protected StringBuffer buffer;
    private final String HIVE = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\";
  
    private String osCommand;

    /**
     * Lazily creates the single instance, so the registry scan runs only on the first call.
     */
    public static LocalSystemTools getLocalSystemTools()
    {
        if (sysTools == null)
            sysTools = new LocalSystemTools();
      
        return sysTools;
    }
    
    private LocalSystemTools()
    {
		localSystemTools = new Vector(6);
		init(BCApp.OS, BCApp.cacheDir);
		// The temp file is deleted only after every extension has been processed, because all
		// regedit exports reuse the same path.
		cleanup();
  	}
    
    private void init(String os, String cacheDir)
    {
        // On non-Windows systems tempFile and osCommand stay null, so no entries are gathered and
        // cleanup returns at once.
        if (!(os.startsWith("WINDOWS")))
            return;
    	
        if ((cacheDir != null) && (cacheDir.length() > 1))
            tempFile = new StringBuffer(cacheDir)
              .append(System.getProperty("file.separator"))
              .append("temp.reg").toString();
          
		else          		
          	tempFile = new StringBuffer().append(System.getProperty("user.home"))
            	.append(System.getProperty("file.separator"))
            	.append("temp.reg").toString();
          
		// indexOf(...) > 0 needs the marker after the start of the name, e.g. "WINDOWS 98" yields
		// 8. A name matching none of the markers, such as "WINDOWS XP", sets no command and adds
		// no entries.
		String fullOSName = System.getProperty("os.name").toUpperCase();

		//decide which command should be used to start an application
		if ((fullOSName.indexOf("95") > 0) ||
            (fullOSName.indexOf("98") > 0) ||
            (fullOSName.indexOf("ME") > 0)) {
			// win95/98, me
			osCommand = "command.com /c start";
			// osCommand must be set before this call, because readFile picks its charset from it
			// and the PDF URL entry uses it.
			getWindowsDefaults();
		} else if ((fullOSName.indexOf("NT") > 0) ||
			(fullOSName.indexOf("2000") > 0)) {
			// nt/win2000
			osCommand = "cmd.exe /c start";
			getWindowsDefaults();
		}
	}

	public Vector getSystemDefaults()
	{
		return localSystemTools;
	}
  
	private void getWindowsDefaults() {
		for (int i = 0; i < fileTypes.length; i++)
			addWindowsEntry(fileTypes[i]);
	}
    
	private void addWindowsEntry(String fileType)	
	{
		// get doctype associated with this file type
		// i.e. WMPlayer.ASF for .asf
		
		if (!execCommand(new String[]
			{
				"regedit", 
				"/e",
				tempFile,
				new StringBuffer(HIVE).append(fileType).toString()
			}))
			return;

		String output = readFile(tempFile);
		if ((output == null) || (output.length() == 0))
			return;
		
		// For an export containing @="abcfile", index points at '@'. index + 3 is the first
		// character after the opening quote, and the closing quote is searched from index + 4,
		// which gives "abcfile".
		int index = output.indexOf("@=");
		if ((index < 0) || (index + 4 > output.length()))
			return;
	  
		int indexa = output.indexOf('"', index + 4);
		if (indexa < 0)
			return;
	  
		String docType = output.substring(index + 3, indexa);
		System.out.println(new StringBuffer("LocalSystemTools::Doctype: ")
        	.append(docType).toString());

		//  get command associated with this doctype
	    //  i.e. c:\winnt\system32\wmplayer.exe for WMPlayer.ASF

		if (!execCommand(new String[]
        {
			"regedit", 
            "/e",
            tempFile,
            new StringBuffer(HIVE)
        		.append(docType)
            	.append("\\shell\\open\\command")
            	.toString()
        }))
			return;

		String rawPath = readFile(tempFile);
		if ((rawPath == null) || (rawPath.length() == 0))
			return;
		
		int indexb = rawPath.indexOf("@=");
		if (indexb < 0)
			return;
		
		// indexc is the character before the first colon, taken as the drive letter; indexd stops
		// one before the next quote, which drops its escaping backslash. Tracing
		// @="\"C:\\a\\b.exe\" ..." gives C:\\a\\b.exe, whose doubled backslashes
		// replaceDoubleBackslash collapses later.
		int indexc = rawPath.indexOf(':', indexb) - 1;
		int indexd = rawPath.indexOf('"', indexb + 5) - 1;
		if ((indexc < 0) || (indexd <= 0) || (indexd <=  indexc))
			return;
		
		String appPath = rawPath.substring(indexc, indexd);
		System.out.println(new StringBuffer("LocalSystemTools::Application Path: ")
			.append(appPath).toString());
		String displayName = findFriendlyName(appPath);		
    
		//make a LocalToolEntry
		String mime = MimeType.getMimeTypeStringFromExtension(fileType);
		// Null for a MIME type that is not audio, video or PDF; such entries then match no node
		// class in matchesNode.
		String nodeName = getNodeName(mime);
		// Two entries are made per extension so that both local files ($F1) and URLs ($U1) can be
		// opened; LocalToolEntry.getCommand fills these placeholders.
		LocalToolEntry entry = new LocalToolEntry();
	
		entry.name = 
			new StringBuffer("Open with ").append(displayName).toString();
		
		entry.platform = BCApp.OS;
		entry.command = 
			new StringBuffer(replaceDoubleBackslash(appPath)).append(" $F1").toString();
		entry.types.add(mime);
		entry.nodeName = nodeName;
		localSystemTools.add(entry);
		
		LocalToolEntry en = new LocalToolEntry();
		en.name = 
			new StringBuffer("Open with ").append(displayName).toString();
		en.platform = BCApp.OS;
		en.types.add(mime);
		en.nodeName = nodeName;
		
		// Non-PDF URLs go straight to the application, while PDF URLs are handed to the OS start
		// command.
		if (!fileType.equals(".pdf"))
			en.command = 
				new StringBuffer(replaceDoubleBackslash(appPath)).append(" $U1").toString();
		  
		else // pdf urls are opened through the OS start command
			en.command = new StringBuffer(osCommand).append(" $U1").toString();

		localSystemTools.add(en);
	}

	/*
	* Collapses repeated backslashes in a registry path into single ones.
	*/
	private String replaceDoubleBackslash(String path)
	{
		if (path == null || path.length() == 0)
			return path.trim();

		// StringTokenizer treats a run of backslashes as one delimiter, so C:\\a\\\\b.exe becomes
		// C:\a\b.exe; leading and trailing backslashes are dropped as well.
		StringTokenizer st = new StringTokenizer(path.trim(), "\\");
		int count = st.countTokens();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < count; i++) {
			buffer.append(st.nextToken());
			if (i != count - 1)
				buffer.append('\\');
		}
		return buffer.toString().trim();
	}
	
	private String getNodeName(String mime)
	{
		// For example, "audio/x-wav" maps to the sound node, and indexOf("pdf") > 0 matches
		// "application/pdf".
		if (mime.startsWith("audio"))
			return "mpi.bc.SoundFileNode";

		else if (mime.startsWith("video"))
			return "mpi.bc.VideoFileNode";

		else if (mime.indexOf("pdf") > 0)
			return "mpi.bc.InfoFileNode";

		return null;
	}
		
 	
	/**
	 * Runs a command while an OutputHandler thread copies its standard output into buffer, and
	 * returns that text only when the process exits with status 0; errors give null.
	 */
	private String readOutput(String[] commands) 
	{
		Process p = null;
	
		try 
		{
			buffer = new StringBuffer();//StringBuffer is thread-safe
			p = Runtime.getRuntime().exec(commands);
			OutputHandler output = new OutputHandler(this, p.getInputStream());
	  	      
			output.start();

			int value = p.waitFor();
			if (value != 0) {
				return null;
			}
		
			return buffer.toString();
		}
	
		catch (SecurityException se) 
		{
			System.out.println("LocalSystemTools: Security violation.");
		}
	
		catch (IOException ioe) 
		{
			System.out.println("LocalSystemTools: I/O error.");
		}
	
		catch (InterruptedException ie) 
		{
			System.out.println("LocalSystemTools: Waitng interrupted");
		}

		return null;
	}
  

	private String readFile(String filePath)
	{
		try 
		{
			// regedit of Windows 95/98/ME exports plain ANSI text, later ones UTF-16
			InputStream is = new FileInputStream(filePath);
			// Lines are joined without separators, so the parsing in addWindowsEntry and
			// findFriendlyName works on one continuous string.
			BufferedReader in = new BufferedReader(osCommand.startsWith("command.com") ?
				new InputStreamReader(is) : new InputStreamReader(is, "UTF-16"));
			this.buffer = new StringBuffer();
			String line;
			while ((line = in.readLine()) != null)
				this.buffer.append(line);
			
			in.close();

			return buffer.toString();
		}
		
		catch (IOException ioe) 
		{
			System.out.println("LocalSystemTools: I/O error.");
			return null;
		}
	}
  
	private void cleanup() 
	{
		if (tempFile == null)
			return;
	  
		try 
		{
			File f = new File(tempFile);
			if (f.exists()) 
			{
				f.delete();
			}
		}

		catch (SecurityException se) 
		{}
	}
  
	/**
	 * Returns true only when the process starts and exits with status 0; any caught exception or a
	 * nonzero status gives false.
	 */
	private boolean execCommand(String[] commands) 
	{
		Process p = null;

		try 
		{
	  		p = Runtime.getRuntime().exec(commands);
	  		
	  		int value = p.waitFor();
	  		
	  		if (value != 0)
	      	return false;

	  		return true;
		}

		catch (SecurityException se) 
		{
			System.out.println("LocalSystemTools: Security violation.");
		}
	
		catch (IOException ioe) 
		{
			System.out.println("LocalSystemTools: I/O error.");
		}
	
		catch (InterruptedException ie) 
		{
			System.out.println("LocalSystemTools: Waiting interrupted");
		}

		return false;
	}

  	/**
  	 * Turns an application path into a display name: the FriendlyCache value under the
  	 * executable's Applications registry key if one is found, otherwise the executable name
  	 * without its extension (e.g. "player.exe" gives "player"), or "System Default" when the path
  	 * has no backslash.
  	 */
  	private String findFriendlyName(String path)
  	{
		String unfriendly = null;
		String friendly = null;

		if (path.indexOf('\\') > -1)
	  	unfriendly = path.substring(path.lastIndexOf('\\') + 1).trim();
	
		else
	  		return "System Default";

		if (execCommand(new String[]
		{
	  		"regedit", 
	  		"/e",
	  		tempFile,
	  		new StringBuffer()
	  			.append(HIVE)
	  			.append("\\Applications\\")
	  			.append(unfriendly)
	  			.append("\\shell")
	  			.toString()
		}))
		{
			String friendlyValue = readFile(tempFile);
			if ((friendlyValue != null) && (friendlyValue.indexOf("FriendlyCache")> -1))
			{
		  		int i = friendlyValue.indexOf("FriendlyCache");
		  		// The value starts two characters after '=', which skips the opening quote, and
		  		// ends at the next quote.
		  		int j = friendlyValue.indexOf("=", i);
		  		if ((j > -1) && (friendlyValue.indexOf('"', j + 2) > 1))
		      		friendly = friendlyValue.substring(j + 2, friendlyValue.indexOf('"', j + 2));
			}
		}

		if ((friendly == null) || (friendly.length()<= 0))
	  	{
	      	if ((unfriendly != null) && (unfriendly.length() > 0))
	      	{
		  		if (unfriendly.indexOf('.') > -1)
		      		return unfriendly.substring(0, unfriendly.lastIndexOf('.'));
		  
		  		return unfriendly;
	      	}
	    
	      	else
				return "System Default";
		}

		// Cuts at the last "Application", so "Sample Player Application" becomes "Sample Player "
		// with its trailing space.
		if (friendly.indexOf("Application") > -1)
		{
	  		return friendly.substring(0,friendly.lastIndexOf("Application"));
		}

		return friendly;
  }
  

  /**
   * 	OutputHandler is necessary to read the output from the system command 
   * 	and transfer it into a bytebuffer which can be read after 
   *  the command terminated.
   *
   */
  
  static class OutputHandler extends Thread
  {
  	InputStream is;
  	String type;
  	private final LocalSystemTools tools;
  
  	OutputHandler(LocalSystemTools tools, InputStream is) 
  	{
  		this.tools = tools;
  		this.is = is;
  	}
  
  	public void run()
  	{
  		try 
  		{
  			InputStreamReader isr = new InputStreamReader(is);
  			BufferedReader br = new BufferedReader(isr);
  			String line = null;
  			while ((line = br.readLine()) != null) 
  			{
  				// Lines are appended without separators, and one newline is added after the stream
  				// ends.
  				tools.buffer.append(line);
  			}
  			tools.buffer.append("\n");
  		}
  
  		catch (IOException ioe) 
  		{
  			ioe.printStackTrace();
  		}
  	}
  }
}
