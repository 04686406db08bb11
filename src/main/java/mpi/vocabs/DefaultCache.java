/*
 * A disk cache that mirrors remote files under cachedir, where a file's URL is prefix plus its
 * path relative to cachedir. getURL and getFile turn one form into the other. copyFile downloads a
 * URL through an AuthenticatedHttpConnection into the matching local file and tracks progress.
 * getFilesThatNeedUpdate walks the whole cache tree and asks CacheUpdater.fileNeedsUpdate about
 * each file, so each call opens one connection per cached file.
 */
package mpi.vocabs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFrame;

import mpi.bc.AuthenticatedHttpConnection;
import mpi.bc.BCApp;

public class DefaultCache implements Cache {

    private File cachedir;
    private String prefix;

    private JFrame frame;

    private float fileCopyProgress = 0.0f;
    private Date update_date;

    public DefaultCache(File cachedir, String prefix) {
        this.cachedir = cachedir;
        this.prefix = prefix;

        // The frame is read once, here, and passed to every connection made by copyFile.
        frame = BCApp.getFrame();
    }

    public void copyFile(String urlstr) throws IOException {
        AuthenticatedHttpConnection ahc = new AuthenticatedHttpConnection(urlstr, frame, true, true);

        ahc.connect();
        URLConnection urlcon = ahc.getURLConnection();

        copyFile(getFile(urlstr), urlcon);
    }

    public Vector getFilesThatNeedUpdate() throws IOException {
        Vector ht = new Vector();
        Vector allfiles = getAllCacheFiles();

        for (int i = 0; i < allfiles.size(); i++) {
            File file = (File) allfiles.elementAt(i);
            String url = getURL(file);

            // An IOException for any single file ends the whole scan and reaches the caller.
            boolean up = CacheUpdater.fileNeedsUpdate(file, url);

            if (up) {
                ht.addElement(file);
            }
        }

        return ht;
    }

    public Vector getAllCacheFiles() {
        File[] files = cachedir.listFiles();
        Vector ht = new Vector();

        // Recursion collects regular files at any depth; directories themselves are never
        // returned.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                String urlstr = makeURL(files[i], prefix);
                Vector subht = getAllCacheFiles(files[i], urlstr);
                ht.addAll(subht);
            }
            if (files[i].isFile()) {
                ht.addElement(files[i]);
            }
        }

        return ht;
    }

    private Vector getAllCacheFiles(File dir, String prefix) {
        File[] files = dir.listFiles();
        Vector ht = new Vector();

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                String urlstr = makeURL(files[i], prefix);
                Vector subht = getAllCacheFiles(files[i], urlstr);
                ht.addAll(subht);
            }
            if (files[i].isFile()) {
                ht.addElement(files[i]);
            }
        }

        return ht;
    }

    public Date getLastUpdate() {
        return update_date;
    }

    public void setLastUpdate(Date date) {
        update_date = date;
    }

    public float getFileCopyProgress() {
        return fileCopyProgress;
    }

    public String getURL(File file) {
        String pref = prefix;
        String pth = file.getParentFile().getPath();

        if (pth.startsWith(cachedir.getPath())) {
            pth = pth.substring(cachedir.getPath().length());
        }

        if (!pref.endsWith("/")) {
            pref = pref + "/";
        }
        if (pth.startsWith("/")) {
            pth = pth.substring(1);
        }
        pref = pref + pth;
        if (!pref.endsWith("/")) {
            pref = pref + "/";
        }

        String urlstr = pref + file.getName();

        return urlstr;
    }

    public File getFile(String urlstr) {
        return new File(cachedir, urlstr.substring(prefix.length()));
    }

    private void copyFile(File file, URLConnection urlcon) throws IOException {
        InputStream is = urlcon.getInputStream();
        OutputStream os = new FileOutputStream(file);

        int c = 0;
        int len = urlcon.getContentLength();
        int pos = 0;
        // Progress restarts at zero for each download and then grows by one byte per read.
        fileCopyProgress = 0.0f;

        while ((c = is.read()) != -1) {
            pos++;
            // For example, 512 of 2048 bytes gives 0.25.
            fileCopyProgress = ((float) pos / (float) len);
            os.write(c);
        }

        is.close();
        os.close();
    }

    /**
     * Adds a slash between prefix and name only when the prefix lacks one.
     */
    private String makeURL(File file, String prefix) {
        if (!prefix.endsWith("/")) {
            prefix = prefix + "/";
        }

        return prefix + file.getName();
    }
}
