package mpi.bc;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.zip.GZIPInputStream;

import mpi.eudico.server.corpora.authorization.Identity;

/**
 * This node represents a file. If a gzipped version of the file exists,
 * the node transparently refers to the compressed file.
 */
public class FileNode
	extends AbstractHierarchicalFileNode {

	/**
	 * Creates a FileNode from the given name.
	 */
	FileNode(String name) {
		// Cache the parent's tag with super.getTag() so the ".gz" suffix from this class's
		// getTag() is never baked into _tag.
		super(name);
		_tag = super.getTag();
		if( Browser.debug )
			System.out.println("FileNode: constructor after calling super construcutor");
		setDefaultNodeIcon();
		setDescription( "No description" );
	}

	FileNode(String name, String descr)
	{
		this(name);
		setDescription( descr );
	}

	public String getDescription() {
		return _description ;
	}
	public void setDescription(String desc){
		_description = desc;
	}


	/**
	 * Returns no info for this node.
	 *
	 * @return always null
	 */
	public String getInfo() {
		return null;
	}

	public void createActions() {
		if( Browser.debug ) System.out.println( "FileNode:createActions; ; " + "file " + getURLString() );

   		super.createActions();
		if (exists())//We add this action only for existing files
			actions.add( new NodeAction( "Save File Content", "saveContent", new String[] { getURLString()} ) );
		if (isCompressed() && getURLString().startsWith("file:"))
			actions.add( new NodeAction( "Unzip", "unzip", new String[] { super.getURL().toString() } ) );
		if( Browser.debug ) System.out.println( "FileNode:createActions; leaving" );
	}

  	public boolean hasChildren( mpi.eudico.server.corpora.authorization.Identity id ) {
    	return false;
  	}

  //Always returns null as FileNode has no children
  public HierarchicalNode[] getCorporaNodes( mpi.eudico.server.corpora.authorization.Identity id ){
			return null;
  }

  	public void setTag( String thisTag ) {
		_tag = thisTag;
	}

	public String getTitle(){
		return _title;
	}

	private boolean _zipped = false;
	/**
	 * Once set, exists() returns the cached _exists and skips all file-system checks.
	 */
	private boolean _checked;//We need this in order to make the exists()method faster

	private String _description;
	private String _tag;
	private String _title;


	public boolean isCompressed() { return _zipped; }

	@Override
	public boolean exists() {
		// exists() is what sets _zipped, so getTag(), getURL() and getContentStream() refer to the
		// compressed file only after exists() has run.
		if (_checked) {
			return _exists;
		}

			if (_zipped)
				return true;

			if(_exists) { //The file does exist but we didn't check if it was zipped
				_checked = true;
				return true;
			}

			// getFullPath() is still the uncompressed URL here because _zipped is false. A name
			// already ending in ".gz" is not probed for "x.gz.gz", and its false result is not
			// cached.
			if(!getFullPath().endsWith(".gz")) {//If file is .gz, we cannot get still another .gz, so we do not check it
				RFile rf = new RFile( getFullPath() + ".gz" );
				if( rf.exists() ) {//If there is a zipped file, we use it. So this node is really a zipped file
					_zipped = true;
					_exists = true;
					_protected = rf.isProtected();
					_checked=true;
					return true;
				}

				_exists = false;
				_checked=true;
				return false;
			}

			return false;
	}

	public String getTag() {
		// A tag "a.xml" on a compressed node is reported as "a.xml.gz".
		if(_zipped)
			return _tag + ".gz";
		return _tag;
	}

	public OurURL getURL() {
		if(_zipped){
			try {
				// Returns null when the ".gz" URL cannot be formed.
				return new OurURL(super.getURL().toString() + ".gz");
			} catch (MalformedURLException murle) {
				System.err.println("FileNode:getURL() MalformedURLException");
				return null;
			}
		}
			return super.getURL();
	}

	public String getFullPath() {
		OurURL url = getURL();
		return url.toString();
	}

	public InputStream getContentStream( Identity id, Object attr) throws IOException {
		// Compressed content is decompressed on the fly. A malformed URL yields null, but other
		// IOExceptions reach the caller.
		if( _zipped) {
			try {
				return new GZIPInputStream( getURL().openStream() );
			} catch( MalformedURLException e ) {
				System.err.println( "FileNode: getContentStream: "+e );
			}
			return null;
		} else
			return super.getContentStream(id, attr);
	}

	  /**
	   * One icon instance is shared by every FileNode.
	   */
	  static SelectableIcon _FileNode_icon = new SelectableIcon( "file.xbm", Color.black, Color.white );

	  protected void setDefaultNodeIcon() {
	    setNodeIcon( _FileNode_icon );
	  }

}
