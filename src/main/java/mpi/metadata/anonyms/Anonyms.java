/*
 * Keeps the anonym lists from the .ano files in the user's IMDI-Tools/ANONYMS folder in memory,
 * keyed by user id. It maps between real names, short codes and full codenames of the form
 * "@institute:project:user:code@". readAnonyms has to run first: it creates the folder, writes a
 * default file if the folder is empty, and loads each .ano file. set and remove edit the lists in
 * place and record the user's own file as changed, and save then writes one recorded list back as
 * XML. getURL and copyURLs fetch remote content and store it as files in the same folder.
 */
package mpi.metadata.anonyms;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import mpi.bc.BCApp;

/***************************************************************************
 * Anonyms is the parent class that opens and reads ANONYM files            *
 ***************************************************************************/
public class Anonyms
{

	/**
	 * Maps a user id to its AnonymList; the lookups below scan every value, and a list read later
	 * under the same user id replaces the earlier one.
	 */
	private static Hashtable hashtableCodes = new Hashtable();
	/**
	 * File names of lists changed since the last successful save; save and getGlobalUserId look
	 * lists up by these names.
	 */
	private static Vector vecHashtableChanged = new Vector();
	/**
	 * The list from the most recently parsed file, read by getGlobalInstituteId and
	 * getGlobalProjectId; before any file is loaded it is an empty list whose ids are "".
	 */
	private static AnonymList anonymlist = new AnonymList();

	static String userhome = System.getProperty("user.home");
	static String username = System.getProperty("user.name");
	static String fs = System.getProperty("file.separator");
	static String imdidir = "IMDI-Tools";
	static String anodir = "ANONYMS";
	/**
	 * Fixed when the class loads; with home /h and separator / it is /h/IMDI-Tools/ANONYMS.
	 */
	private static final String ANONYMSDIR = userhome + fs + imdidir + fs + anodir;

	/**
	 * Fetched URL content keyed by a file name made from the URL; getURL adds to it and nothing
	 * here removes entries.
	 */
	private static Hashtable hashtableURL = new Hashtable();

	/**
	 * True while any set or remove has recorded a file since the last successful save.
	 */
	public static boolean hashtableChanged()
	{
		if ( vecHashtableChanged.size() > 0 )
			return true;

		return false;
	}

	// collects all anonyms of all lists as rows of five columns
	// (institute, project, user, code, name); returns values_in if there are none
	public static Object[][] getValues( Object[][] values_in )
	{
		Object[][] values = values_in;
		String strAnolistFullname = "";
		String strAnolistUserId = "";
		String strAnolistProjectId = "";
		String strAnolistInstituteId = "";
		String strAnonymInstituteId = "";
		String strAnonymProjectId = "";
		String strAnonymUserId = "";
		String strAnonymCode = "";
		String strAnonymFullname = "";
		Vector vec_anonym = new Vector();
		Anonym anonym = new Anonym();

		Vector vec_obj0 = new Vector();
		Vector vec_obj1 = new Vector();
		Vector vec_obj2 = new Vector();
		Vector vec_obj3 = new Vector();
		Vector vec_obj4 = new Vector();
		int vec_anonym_size = -1;
		String strKey;

		// first we iterate through all anonyms in the hashtable
		for ( Enumeration e = hashtableCodes.keys(); e.hasMoreElements(); ) {
			strKey = (String) e.nextElement();
			AnonymList al = (AnonymList) hashtableCodes.get( strKey );

			strAnolistFullname = al.getFullname();
			strAnolistUserId = al.getUserId();
			strAnolistProjectId = al.getProjectId();
			strAnolistInstituteId = al.getInstituteId();

			vec_anonym = al.getAnonymVector();
			vec_anonym_size = vec_anonym.size();

			for ( int i = 0; i < vec_anonym_size; i++ ) {
				anonym = (Anonym) vec_anonym.elementAt( i );

				strAnonymInstituteId = anonym.getInstituteId();
				strAnonymProjectId = anonym.getProjectId();
				strAnonymUserId = anonym.getUserId();
				strAnonymCode = anonym.getCode();
				strAnonymFullname = anonym.getName();

				// A null id on the anonym means it inherits the list's id; e.g. anonym (null,
				// "P2", null, "A1", "Ann") in a list with institute "I" and user "u" gives the row
				// I, P2, u, A1, Ann.
				if ( strAnonymInstituteId != null )
					vec_obj0.add( strAnonymInstituteId );
				else
					vec_obj0.add( strAnolistInstituteId );

				if ( strAnonymProjectId != null )
					vec_obj1.add( strAnonymProjectId );
				else
					vec_obj1.add( strAnolistProjectId );

				if ( strAnonymUserId != null )
					vec_obj2.add( strAnonymUserId );
				else
					vec_obj2.add( strAnolistUserId );

				// A code has no list-level fallback, so a missing one becomes "".
				if ( strAnonymCode != null )
					vec_obj3.add( strAnonymCode );
				else
					vec_obj3.add( "" );

				if ( strAnonymFullname != null )
					vec_obj4.add( strAnonymFullname );
				else
					vec_obj4.add( strAnolistFullname );
			}
		}

		// total number of collected rows over all lists
		vec_anonym_size = vec_obj0.size();

		// With no anonyms in any list, the caller's array is returned as it was passed.
		if ( vec_anonym_size > 0 ) {
			Object[][] arr_obj = new Object[vec_anonym_size][5];

			for ( int i = 0; i < vec_anonym_size; i++ ) {
				arr_obj[i][0] = vec_obj0.elementAt( i );
				// The list-level fallback can itself be null, so every cell is forced to "" here.
				if ( arr_obj[i][0] == null ) arr_obj[i][0] = "";

				arr_obj[i][1] = vec_obj1.elementAt( i );
				if ( arr_obj[i][1] == null ) arr_obj[i][1] = "";

				arr_obj[i][2] = vec_obj2.elementAt( i );
				if ( arr_obj[i][2] == null ) arr_obj[i][2] = "";

				arr_obj[i][3] = vec_obj3.elementAt( i );
				if ( arr_obj[i][3] == null ) arr_obj[i][3] = "";

				arr_obj[i][4] = vec_obj4.elementAt( i );
				if ( arr_obj[i][4] == null ) arr_obj[i][4] = "";
			}

			return arr_obj;
		}

		return values;
	}


// we want an easy interface to map from a simple anonymous element to a global codename, will return origname if none
	public static String getFullCodenameFromFullname( String fullname )
	{
		String filename = username + ".ano";
		boolean bFound = false;
		Anonym anonym = new Anonym();
		Vector vec_anonym = new Vector();

		// Lists are visited in hashtable order, so when two entries share a name, whichever is met
		// first decides the result.
		for ( Enumeration e = hashtableCodes.keys(); e.hasMoreElements(); ) {
			String strKey = (String) e.nextElement();
			AnonymList al = (AnonymList) hashtableCodes.get( strKey );

			vec_anonym = al.getAnonymVector();
			int vec_anonym_size = vec_anonym.size();

			for ( int i = 0; i < vec_anonym_size; i++ ) {
				anonym = (Anonym) vec_anonym.elementAt( i );

				if ( anonym.getName().equals( fullname ) ) {
					return getFullCodename( al, anonym, anonym.getCode() );
				}
			}
		}

		return fullname;
	}

	// we want an easy interface to map to a global codename, will return origname if none
	public static String getFullCodenameFromCodename( String codename )
	{
		String filename = username + ".ano";
		boolean bFound = false;
		Anonym anonym = new Anonym();
		Vector vec_anonym = new Vector();

		for ( Enumeration e = hashtableCodes.keys(); e.hasMoreElements(); ) {
			String strKey = (String) e.nextElement();
			AnonymList al = (AnonymList) hashtableCodes.get( strKey );

			vec_anonym = al.getAnonymVector();
			int vec_anonym_size = vec_anonym.size();

			for ( int i = 0; i < vec_anonym_size; i++ ) {
				anonym = (Anonym) vec_anonym.elementAt( i );

				// Only the short code is compared, so the same code under different projects
				// resolves to the first match found.
				if ( anonym.getCode().equals( codename ) ) {
					return getFullCodename( al, anonym, codename );
				}
			}
		}

		return codename;
	}

	// "@institute:project:user:code@", taking the ids the anonym omits from its list, as get() does
	private static String getFullCodename( AnonymList al, Anonym anonym, String code )
	{
		// Only null ids fall back to the list; with list ids I, P, u and an anonym holding just
		// project "P2" and code "A1", the result is "@I:P2:u:A1@".
		return "@" + ( anonym.getInstituteId() == null ? al.getInstituteId() : anonym.getInstituteId() ) + ":"
		        + ( anonym.getProjectId() == null ? al.getProjectId() : anonym.getProjectId() ) + ":"
		        + ( anonym.getUserId() == null ? al.getUserId() : anonym.getUserId() ) + ":" + code + "@";
	}



	// remove the first anonym matching code and name from each list and mark the user's .ano file as changed
	public static void remove( String code_in, String name_in )
	{
		Vector vec_anonym = new Vector();
		Anonym anonym = new Anonym();

		String filename = username + ".ano";

		for ( Enumeration e = hashtableCodes.keys(); e.hasMoreElements(); ) {
			String strKey = (String) e.nextElement();
			AnonymList al = (AnonymList) hashtableCodes.get( strKey );

			vec_anonym = al.getAnonymVector();
			int vec_anonym_size = vec_anonym.size();

			for ( int i = 0; i < vec_anonym_size; i++ ) {
				anonym = (Anonym) vec_anonym.elementAt( i );

				// Both code and name must match; other entries with the same code stay.
				if ( anonym.getCode().equals( code_in ) && anonym.getName().equals( name_in ) ) {
					// The loop bound was taken before the removal, so the break is needed;
					// continuing would index past the shortened vector.
					vec_anonym.remove( anonym );
					vecHashtableChanged.add( filename );
					break;
				}
			}
		}
	}


	// a simple interface to set a new anonym from your arbitrary project/userid anywhere
	public static void set( String institute_in, String project_in,
	                        String code_in, String name_in )
	{
		String filename = username + ".ano";
		boolean bFound = false;
		Anonym anonym = new Anonym();
		Vector vec_anonym = new Vector();

		for ( Enumeration e = hashtableCodes.keys(); e.hasMoreElements(); ) {
			String strKey = (String) e.nextElement();
			AnonymList al = (AnonymList) hashtableCodes.get( strKey );

			// Only the list loaded from the user's own file is searched, so a pair present only in
			// someone else's list is still added.
			if ( al.getFilename().equals( filename ) ) {
				vec_anonym = al.getAnonymVector();
				int vec_anonym_size = vec_anonym.size();

				for ( int i = 0; i < vec_anonym_size; i++ ) {
					anonym = (Anonym) vec_anonym.elementAt( i );

					// institute_in and project_in play no part in finding an existing entry.
					if ( anonym.getCode().equals( code_in ) &&
					        anonym.getName().equals( name_in ) ) {
						if ( BCApp.debug )
							System.out.println( "Anonyms: " + institute_in + ", " + project_in +
							        ", " + username + ", " + code_in + ", " + name_in +
							        " found in: " + filename );

						bFound = true;
						break;
					}
				}
			}
		}

		if ( bFound == false ) {
			// no list was read from the user's file (the folder held only others): start it, save() writes it
			if ( getAnonymList( filename ) == null ) {
				// The new list uses the user name as full name and user id, an empty email, and
				// the application's project and institute ids; storing it under the user name
				// replaces any list already held under that key.
				AnonymList al = new AnonymList( username, "", username, BCApp.projectId, BCApp.instituteId );
				al.setFilename( filename );
				hashtableCodes.put( username, al );
				// Pointing vec_anonym at the new list's vector makes the add below land in that
				// list; when the user's list exists, the search loop has already pointed it there.
				vec_anonym = al.getAnonymVector();
			}

			// The new entry's user id is always the system user name.
			vec_anonym.add( new Anonym( institute_in, project_in, username, code_in, name_in ) );

			// The check keeps repeated calls from recording the same file name twice.
			if ( vecHashtableChanged.contains( filename ) == false ) {
				if ( BCApp.debug )
					System.out.println( "Anonyms: Adding " + institute_in + ", " + project_in + ", " +
					        username + ", " + code_in + ", " + name_in + " to hashtable." );

				vecHashtableChanged.add( filename );
			}
		}
	}

	public static String getGlobalInstituteId()
	{
		return anonymlist.getInstituteId();
	}

	public static String getGlobalProjectId()
	{
		return anonymlist.getProjectId();
	}

	public static String getGlobalUserId()
	{
		// Only recorded files are consulted: the first name that maps to a loaded list supplies
		// the user id, and "" results when nothing is recorded or found.
		int vecHashtableChanged_size = vecHashtableChanged.size();

		for ( int j = 0; j < vecHashtableChanged_size; j++ ) {
			AnonymList al = new AnonymList();
			String filename = (String) vecHashtableChanged.elementAt( j );

			al = getAnonymList( filename );

			if ( al != null ) {
				if ( BCApp.debug )
					System.out.println( "Anonyms: Retrieving UserId" );

				return al.getUserId();
			}
		}

		return "";
	}


	// writes back the list marked as changed by 'set' or 'remove'
	public static boolean save()
	{
		int vecHashtableChanged_size = vecHashtableChanged.size();

		for ( int j = 0; j < vecHashtableChanged_size; j++ ) {
			AnonymList al = new AnonymList();
			String filename = (String) vecHashtableChanged.elementAt( j );

			al = getAnonymList( filename );

			// Names with no loaded list are skipped and the next recorded name is tried.
			if ( al != null ) {
				try {
					if ( BCApp.debug )
						System.out.println( "Anonyms: Updating " + ANONYMSDIR + fs + filename );

					// FileWriter replaces the file's contents, so the whole list is rewritten from
					// memory.
					PrintWriter outWriter = new PrintWriter( new BufferedWriter( new FileWriter( ANONYMSDIR + fs + filename ) ) );

					outWriter.println( "<AnonymList Fullname=\"" + escapeXml( al.getFullname() ) + "\" Email=\"" + escapeXml( al.getEmail() ) + "\" UserId=\"" +
					        escapeXml( al.getUserId() ) + "\" ProjectId=\"" + escapeXml( al.getProjectId() ) + "\" InstituteId=\"" + escapeXml( al.getInstituteId() ) + "\">" );

					String strInst = "";
					String strProj = "";
					String strUser = "";
					String strCode = "";
					String strName = "";
					Anonym anonym = new Anonym();
					Vector vec_anonym = new Vector();

					vec_anonym = al.getAnonymVector();
					int vec_anonym_size = vec_anonym.size();

					for ( int i = 0; i < vec_anonym_size; i++ ) {
						anonym = (Anonym) vec_anonym.elementAt( i );

						strInst = anonym.getInstituteId();
						strProj = anonym.getProjectId();
						strUser = anonym.getUserId();
						strCode = anonym.getCode();
						strName = anonym.getName();

						// Entries lacking a code or a name are not written, so they are dropped
						// from the file.
						if ( strCode != null && !strCode.equals( "" ) &&
						        strName != null && !strName.equals( "" ) ) {
							outWriter.print( "\t<Anonym " );

							// Only ids with a value become attributes; the list-level ids are on
							// the opening element.
							if ( strInst != null && !strInst.equals( "" ) ) outWriter.print( "InstituteId=\"" + escapeXml( strInst ) + "\" " );
							if ( strProj != null && !strProj.equals( "" ) ) outWriter.print( "ProjectId=\"" + escapeXml( strProj ) + "\" " );
							if ( strUser != null && !strUser.equals( "" ) ) outWriter.print( "UserId=\"" + escapeXml( strUser ) + "\" " );

							outWriter.println( "Code=\"" + escapeXml( strCode ) + "\" Name=\"" + escapeXml( strName ) + "\" />" );
						}
					}

					outWriter.println( "</AnonymList>" );
					outWriter.close();

					// All records are cleared once one list is written, so hashtableChanged
					// reports false afterwards.
					vecHashtableChanged.clear();
					return true;
				}	catch ( IOException ioe )	{ System.err.println( "Error creating output files." );
				}
			}
		}

		// false means no recorded name mapped to a loaded list or every write failed; the records
		// are then kept.
		return false;
	}


	public static void readAnonyms( String defFullname, String defEmail, String defProjectId,
	                                String defInstituteId )
	{
		File fileFullpath = new File( "" );
		File f = new File( "" );
		fileFullpath = new File( ANONYMSDIR );

		if ( fileFullpath.exists() == false ) {
			if ( BCApp.debug )
				System.out.println( "Anonyms: Creating " + fileFullpath );

			fileFullpath.mkdirs();
		}

		if ( fileFullpath.isDirectory() ) {
			File[] filelist = fileFullpath.listFiles();

			// Only a folder with no entries at all gets a default file; a folder holding only
			// other files loads nothing, which set handles by starting the user's list itself.
			if ( filelist.length <= 0 ) {
				// empty directory: create a default file
				createDefaultFile( defFullname, defEmail, defProjectId, defInstituteId );
			}	else {
				for ( int j = 0; j < filelist.length; j++ ) {
					f = new File( "" + filelist[j] );

					// Sub-folders and names not ending in .ano, in any letter case, are skipped.
					if ( f.isFile() == true && f.getName().toLowerCase().endsWith( ".ano" ) == true ) {
						if ( BCApp.debug )
							System.out.println( "Anonyms: Parsing " + f.getName() );

						parse( f );
						// Each parsed list is stored under its user id; anonymlist ends up holding
						// the last file's list.
						anonymlist = CH.getAnonymList();       // grab it for quick access later
						hashtableCodes.put( anonymlist.getUserId(), anonymlist );
					}
				}
			}
		}
	}

	private static void createDefaultFile( String defFullname, String defEmail,
	                                       String defProjectId, String defInstituteId )
	{
		// Named after the system user, the same name set, remove and save use for the user's own
		// list.
		File f = new File( ANONYMSDIR + fs + username + ".ano" );
		boolean bCreateFile = false;

		try {
			// createNewFile only reports whether the file was new; the writer below creates or
			// replaces it either way.
			bCreateFile = f.createNewFile();
			PrintWriter outWriter = new PrintWriter( new BufferedWriter( new FileWriter( f ) ) );

			outWriter.println( "<AnonymList Fullname=\"" + escapeXml( defFullname ) + "\" Email=\"" + escapeXml( defEmail ) + "\" UserId=\"" + escapeXml( username ) +
			        "\" ProjectId=\"" + escapeXml( defProjectId ) + "\" InstituteId=\"" + escapeXml( defInstituteId ) + "\">" );

			outWriter.println( "</AnonymList>" );
			outWriter.close();

			// The new file makes the folder non-empty, so this call loads it instead of creating
			// another.
			readAnonyms( defFullname, defEmail, defProjectId, defInstituteId );

			if ( BCApp.debug )
				System.out.println( "Anonyms: createDefaultFile(): bCreateFile: " + username + ".ano : " + bCreateFile );
		} catch ( Exception e )	{
			// Any failure, including one in the nested read, is reported here and not passed on.
			System.err.println( "Anonyms: createDefaultFile(): Error creating default .ano file." );
			e.printStackTrace();
		}
	}

	public static String get( String codename )
	{
		if ( BCApp.debug )
			System.out.println( "Anonyms: Retrieving name matching code: " + codename );

		AnonymList al = new AnonymList();
		String original = codename;
		int index1 = codename.indexOf( ":" );
		String strCodename = "@";

		// plain code without colons: build a full codename
		if ( index1 == -1 ) {
			strCodename = strCodename + BCApp.instituteId;
			strCodename = strCodename + ":" + BCApp.projectId;
			strCodename = strCodename + ":" + username;
			strCodename = strCodename + ":" + codename + "@";
			codename = strCodename;
		}

		// check if matches to "@instituteid:projectid:userid:code@"
		index1 = codename.indexOf( ":" );
		int index2 = codename.indexOf( ":", index1 + 1 );
		int index3 = codename.indexOf( ":", index2 + 1 );

		// With fewer than three colons the input is neither a short code nor a full codename, and
		// it comes back unchanged.
		if ( index1 != -1 && index2 > index1 && index3 > index2 ) {
			// match found
			String codenamepart1 = codename.substring( 1, index1 );
			String codenamepart2 = codename.substring( index1 + 1, index2 );
			String codenamepart3 = codename.substring( index2 + 1, index3 );
			String codenamepart4 = codename.substring( index3 + 1, codename.length() - 1 );
			String inst_id = "";
			String proj_id = "";
			String user_id = "";
			String strKey;

			// iterate through all anoyms:
			for ( Enumeration e = hashtableCodes.keys(); e.hasMoreElements(); ) {
				strKey = (String) e.nextElement();
				al = (AnonymList) hashtableCodes.get( strKey );

				// make sure to check for null entries at every level
				Anonym anonym = new Anonym();
				Vector vec_anonym = new Vector();
				vec_anonym = al.getAnonymVector();
				int vec_anonym_size = vec_anonym.size();

				for ( int i = 0; i < vec_anonym_size; i++ ) {
					anonym = (Anonym) vec_anonym.elementAt( i );

					// Null ids fall back to the list's before comparing, as in getValues.
					if ( anonym.getInstituteId() == null ) inst_id = al.getInstituteId();
					else inst_id = anonym.getInstituteId();

					if ( anonym.getProjectId() == null ) proj_id = al.getProjectId();
					else proj_id = anonym.getProjectId();

					if ( anonym.getUserId() == null ) user_id = al.getUserId();
					else user_id = anonym.getUserId();

					// All four parts must match exactly; the first match in hashtable order
					// supplies the name.
					if ( inst_id.equals( codenamepart1 ) &&
					        proj_id.equals( codenamepart2 ) &&
					        user_id.equals( codenamepart3 ) &&
					        anonym.getCode().equals( codenamepart4 ) ) {
						// full codename matched!
						return anonym.getName();
					}
				}
			}
		}

		// With no match the caller's text is returned, not the expanded form.
		return original;
	}


	private static AnonymList getAnonymList( String filename )
	{
		if ( BCApp.debug )
			System.out.println( "Anonyms: Retrieving anonymlist from : " + filename );

		String strKey;

		for ( Enumeration e = hashtableCodes.keys(); e.hasMoreElements(); ) {
			strKey = (String) e.nextElement();
			AnonymList al = (AnonymList) hashtableCodes.get( strKey );

			// Lists are found by file name, not by hashtable key; null means no loaded list came
			// from that file.
			if ( al.getFilename().equals( filename ) )
				return al;
		}

		return null;
	}


	private static void parse( File f )
	{
		new CH( f );
	}

	// encodes a value for use inside a double-quoted XML attribute
	public static String escapeXml( String s )
	{
		// null is returned unchanged.
		if ( s == null )
			return s;

		StringBuffer sb = new StringBuffer( s.length() );

		for ( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );

			// All five XML special characters are replaced, so the value can stand inside either
			// quote style; e.g. Tom & "Ann" becomes Tom &amp; &quot;Ann&quot;.
			switch ( c ) {
				case '&': sb.append( "&amp;" ); break;
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				case '"': sb.append( "&quot;" ); break;
				case '\'': sb.append( "&apos;" ); break;
				default: sb.append( c );
			}
		}

		return sb.toString();
	}

	// RETRIEVING REMOTE FILES
	public static void getURL( String strURL )
	{

		try {
			URL url = new URL( strURL );
			// getContent returns whatever object the protocol handler builds; copyURLs later casts
			// it to an InputStream.
			Object o = url.getContent();
			// e.g. "a:b/c.ano" becomes the key "a-b_c.ano".
			strURL = strURL.replace( '/', '_' );
			strURL = strURL.replace( ':', '-' );
			hashtableURL.put( strURL, o );
		}	catch ( Exception e )	{
			// Fetch failures are only reported, and nothing is stored for them.
			System.err.println( "Anonyms: " + e );
			e.printStackTrace();
		}
	}

	public static void copyURLs()
	{
		InputStream is = null;
		String strKey;

		// iterate through all fetched URLs:
		for ( Enumeration e = hashtableURL.keys(); e.hasMoreElements(); ) {
			strKey = (String) e.nextElement();
			is = (InputStream) hashtableURL.get( strKey );
			// Each entry becomes a file of the same name in the anonyms folder, replacing any
			// existing one; a later readAnonyms loads it only if the name ends in .ano.
			File f = new File( ANONYMSDIR + fs + strKey );

			try {
				f.createNewFile();
				PrintWriter outWriter = new PrintWriter( new BufferedWriter( new FileWriter( f ) ) );

				// Lines are decoded with the platform default charset and written back with the
				// platform line separator.
				BufferedReader dis = new BufferedReader( new InputStreamReader( is ) );
				String nextline;

				while ( ( nextline = dis.readLine() ) != null )
					outWriter.println( nextline );

				outWriter.close();
			}	catch ( IOException ioe )	{ System.out.println( ioe.toString() );
			}
		}
	}

	// RETRIEVING REMOTE FILES END


}
