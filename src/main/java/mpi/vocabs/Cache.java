package mpi.vocabs;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Specification of the methods a cache should implement.
 * 
 */
public interface Cache {
    /**
     * Copies a file belonging the the cache to local disk or to memory when this is more 
     * appropiate.
     * 
     * @param urlstr the url of the file.
     * @throws IOException
     */
    public void copyFile(String urlstr) throws IOException;

    /**
     * Whenever an update is needed this method returns a Vector with a list of local files which need 
     * to be updated.
     * 
     * @return Vector with list of files (File objects)  
     * @throws IOException
     */
    public Vector getFilesThatNeedUpdate() throws IOException;

    /**
     * Returns all files that belong to the local or memory cache
     * @return Vector with files (File objects) 
     */
    public Vector getAllCacheFiles();

    /**
     * The implementor needs to keep track of the date.
     * 
     * @return the date of the last update
     */
    public Date getLastUpdate();

    /**
     * Sets the date of the last update.
     * 
     * @param date the new date
     */
    public void setLastUpdate(Date date);

    /**
     * During a download a value between 0 and 1.0 is returned indicating the progress.
     * 
     * @return a value between 0 and 1.0 when used during download/update
     */
    public float getFileCopyProgress();

    /**
     * Returns an url for a given file in the cache
     *
     * @param file a file object which is in the cach
     * @return a String containing the url 
     */
    public String getURL(File file);

    /**
     * Returns the file in the cache under the assumption that the url has a 
     * relative path and the cache dir has an origin as well. 
     * 
     * @param urlstr the url String
     * @return a File object in the cache
     */
    public File getFile(String urlstr);
}
