/*
 * Holds one anonym entry: the institute, project and user ids it belongs to, its code and the real
 * name that code stands for.
 */
package mpi.metadata.anonyms;

/***************************************************************************
 * Anonym is a class containing information from each anonym element within   *
 * an ANONYMS file.                                                          *
 ***************************************************************************/

class Anonym
{

	private String strInstituteId = "";
	private String strProjectId = "";
	private String strUserId = "";
	private String strCode = "";
	private String strName = "";


	// Constructors
	Anonym()
	{
	}

	/**
	 * Stores each argument as given, nulls included; Anonyms reads a null id as "take it from the
	 * owning list", while the no-argument form leaves every field as "".
	 */
	Anonym( String strInstituteId,
					String strProjectId,
					String strUserId,
					String strCode,
					String strName )
	{
		this.strInstituteId = strInstituteId;
		this.strProjectId = strProjectId;
		this.strUserId = strUserId;
		this.strCode = strCode;
		this.strName = strName;
	}

	public String getInstituteId() {
		return strInstituteId;
	}
	public String getProjectId() {
		return strProjectId;
	}
	public String getUserId() {
		return strUserId;
	}
	public String getCode() {
		return strCode;
	}
	public String getName() {
		return strName;
	}


}
