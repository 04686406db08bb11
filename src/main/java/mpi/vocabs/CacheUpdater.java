package mpi.vocabs;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Vector;

import mpi.bc.AuthenticatedHttpConnection;
import mpi.bc.BCApp;

/**
 * Handles the updating of copies of remote files (components, vocabularies) locally or in a mem cache.
 * 
 */
public abstract class CacheUpdater {
    /**
     * All state here is static, so the policy, the handler and the session list apply to the whole
     * application.
     */
    public static boolean VERBOSE = false;
    
    /**
     * Only REQUEST and ONCE_SESSION make the per-file and per-URL methods update anything; any
     * other policy turns them into no-ops.
     */
    public static int REQUEST = 0;
    public static int NEVER = 1;
    public static int ONCE_SESSION = 2;
    public static int ONCE_PERIOD = 3;
    public static int START = 4;  

    private static int update_policy = ONCE_SESSION;
    /**
     * Period in days for ONCE_PERIOD.
     */
    private static int update_period = 7;

    private static CacheUpdateHandler handler = new DefaultUpdateHandler();
    /**
     * Paths and URLs already handled this session under ONCE_SESSION; file paths and URL strings
     * share one list, and nothing here removes entries.
     */
    private static Vector updated = new Vector();

    /**
     * Updates the copied files of a cache. 
     * The version of the local file and that of the remote file are compared, if necessary the
     * remote file is copied.
     * 
     * @param cache 
     * @throws IOException
     */
    public static void update(Cache cache) throws IOException {
        handler.update(cache);
    }

    /**
     * Updates an array of caches using the current handler.
     * 
     * @param caches 
     * @throws IOException
     */
    public static void update(Cache[] caches) throws IOException {
        handler.update(caches);
    }

    /**
     * Updates a single file, depending on the updating policy.
     * 
     * @param cache 
     * @param file 
     * @throws IOException
     */
    public static void updateFile(Cache cache, File file) throws IOException {
        boolean doUpdate = false;

        if (getUpdatingPolicy() == REQUEST) {
            doUpdate = true;
        }
        // The path is recorded before the handler runs, so if the handler throws, the file is not
        // tried again this session.
        if (getUpdatingPolicy() == ONCE_SESSION && !updated.contains(file.getPath())) {
            doUpdate = true;
            updated.addElement(file.getPath());
        }

        if (doUpdate) {
            handler.updateFile(cache, file);
        }
    }

    /**
     * Retrieves the file belonging to the url and performs a file update of this file,
     * depending on the updating policy.
     * 
     * @param cache 
     * @param url 
     * @throws IOException
     */
    public static void updateURL(Cache cache, String url) throws IOException {
        boolean doUpdate = false;

        if (getUpdatingPolicy() == REQUEST) {
            doUpdate = true;
        }
        if (getUpdatingPolicy() == ONCE_SESSION && !updated.contains(url)) {
            doUpdate = true;
            updated.addElement(url);
        }

        if (doUpdate) {
            handler.updateURL(cache, url);
        }
    }

    /**
     * Retrieves the file belonging to the url and performs a file update of this file,
     * regardless of the updating policy.
     * 
     * @param cache 
     * @param url 
     * @throws IOException
     */
    public static void updateURLNow(Cache cache, String url) throws IOException {
        // Bypasses the policy and does not add the URL to the session list.
        handler.updateURL(cache, url);
    }

    /**
     * Like update file but for an array of files.
     * 
     * @param cache 
     * @param files 
     * @throws IOException
     */
    public static void updateFiles(Cache cache, File[] files) throws IOException {
        Vector filesV = new Vector();

        for (int i = 0; i < files.length; i++) {
            boolean doUpdate = false;
            File file = files[i];

            if (getUpdatingPolicy() == REQUEST) {
                doUpdate = true;
            }
            if (getUpdatingPolicy() == ONCE_SESSION && !updated.contains(file.getPath())) {
                doUpdate = true;
                updated.addElement(file.getPath());
            }

            if (doUpdate) {
                filesV.addElement(file);
            }
        }

        // The handler is called only with the files that passed the policy check.
        File[] files2 = new File[filesV.size()];
        for (int i = 0; i < filesV.size(); i++) {
            files2[i] = (File) filesV.elementAt(i);
        }

        if (files2.length > 0) {
            handler.updateFiles(cache, files2);
        }
    }

    /**
     * Like updateURL but for an array of url's.
     * 
     * @param cache 
     * @param urls 
     * @throws IOException
     */
    public static void updateURLs(Cache cache, String[] urls) throws IOException {
        Vector urlsV = new Vector();

        for (int i = 0; i < urls.length; i++) {
            boolean doUpdate = false;
            String url = urls[i];

            if (getUpdatingPolicy() == REQUEST) {
                doUpdate = true;
            }
            if (getUpdatingPolicy() == ONCE_SESSION && !updated.contains(url)) {
                doUpdate = true;
                updated.addElement(url);
            }

            if (doUpdate) {
                urlsV.addElement(url);
            }
        }

        String[] urls2 = new String[urlsV.size()];
        for (int i = 0; i < urlsV.size(); i++) {
            urls2[i] = (String) urlsV.elementAt(i);
        }

        if (urls.length > 0) {
            handler.updateURLs(cache, urls2);
        }
    }

    /**
     * Compares the last modification time of the local file with that of the remote file.
     * 
     * @param file 
     * @param urlstr 
     * @return true if the remote file is newer than the local file
     * @throws IOException
     */
    public static boolean fileNeedsUpdate(File file, String urlstr) throws IOException {
        if (VERBOSE) {
            System.out.println("Checking file: " + file + "\n" + "         with: " + urlstr);
        }

        // File.lastModified is 0 for a missing local file, so it needs an update whenever the
        // server reports any date.
        long flm = file.lastModified();

        try {
            AuthenticatedHttpConnection ahc = new AuthenticatedHttpConnection(urlstr, BCApp.getFrame(),
                    true, true);

            ahc.connect();
            URLConnection urlcon = ahc.getURLConnection();
            // getLastModified is 0 when the server sends no date, which never exceeds a local
            // time, so no update follows.
            long ulm = urlcon.getLastModified();

            return (ulm > flm);
        } catch (UnknownHostException uhe) {
            // An unknown host counts as up to date; other IOExceptions propagate to the caller.
            return false;
        }
    }

    /**
     * Returns the current updating policy
     *  
     * @return 
     */
    public static int getUpdatingPolicy() {
        return update_policy;
    }

    /**
     * Sets the updating policy
     * 
     * @param policy 
     */
    public static void setUpdatingPolicy(int policy) {
        update_policy = policy;
    }

    /**
     * If the updating policy is once per period the period specifies after what amount of days the 
     * next comparison between local and remote file and possible update is performed.
     * 
     * @return the update period in days
     */
    public static int getUpdatePeriod() {
        return update_period;
    }

    /**
     * Sets the updating period
     * 
     * @param period
     */
    public static void setUpdatePeriod(int period) {
        update_period = period;
    }

    /**
     * Returns the current update handler
     * @return the update handler
     */
    public static CacheUpdateHandler getHandler() {
        return handler;
    }

    /**
     * Sets the update handler to be used
     * @param cuhandler
     */
    public static void setHandler(CacheUpdateHandler cuhandler) {
        // Affects every later static update call.
        handler = cuhandler;
    }
}
