/*
 * Holds one list of anonyms tied to a .ano file: the owner's name, email and ids, the file name it
 * came from, and the Anonym entries in order. Anonyms fills it through setFilename and setAnonym
 * and edits getAnonymVector's result in place, so changes to that vector are changes to the list.
 */
package mpi.metadata.anonyms;

import java.util.Vector;

/***************************************************************************
 * AnonymList is a class containing information from anonyms element within  *
 * an ANONYMS file.                                                           *
 ***************************************************************************/

class AnonymList extends Object
{

	private String strFullname = "";
	private String strEmail = "";
	private String strUserId = "";
	private String strProjectId = "";
	private String strInstituteId = "";
	/**
	 * Stays "" unless setFilename is called; Anonyms finds lists by this name, so a list without
	 * it is never matched by file.
	 */
	private String strFilename = "";
	/**
	 * The same vector is handed out by getAnonymVector, never a copy, which is how Anonyms adds
	 * and removes entries directly.
	 */
	private Vector vecAnonym = new Vector();



	// Constructors
	AnonymList()
	{
	}

	AnonymList( String strFullname,
			String strEmail,
			String strUserId,
			String strProjectId,
			String strInstituteId )
	{
		this.strFullname = strFullname;
		this.strEmail = strEmail;
		this.strUserId = strUserId;
		this.strProjectId = strProjectId;
		this.strInstituteId = strInstituteId;
	}


	public String getFullname() {
		return strFullname;
	}

	public String getEmail() {
		return strEmail;
	}

	public String getUserId() {
		return strUserId;
	}

	public String getProjectId() {
		return strProjectId;
	}

	public String getInstituteId() {
		return strInstituteId;
	}

	public String getFilename() {
		return strFilename;
	}

	public Vector getAnonymVector() {
		return vecAnonym;
	}


	public void setFilename( String strFilename )
	{
		this.strFilename = strFilename;
	}

	public void setAnonym( Anonym anonym )
	{
		vecAnonym.add( anonym );
	}


}
