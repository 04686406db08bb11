/*
 * The default update strategy behind CacheUpdater. The cache-wide updates ask the cache for its
 * stale files and copy each one again through its URL. The per-file and per-URL methods first call
 * CacheUpdater.fileNeedsUpdate, which compares the remote and local modification times, and copy
 * only when that returns true. No updating policy is applied here; CacheUpdater filters by policy
 * before calling in.
 */
package mpi.vocabs;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class DefaultUpdateHandler implements CacheUpdateHandler {
    public void update(Cache cache) throws IOException {
        Vector ht = cache.getFilesThatNeedUpdate();
        File file;

        for (int i = 0; i < ht.size(); i++) {
            file = (File) ht.elementAt(i);

            // copyFile maps the URL back through getFile, so the file that gets overwritten is the
            // one that was listed.
            String urlstr = cache.getURL(file);

            cache.copyFile(urlstr);
        }
    }

    public void update(Cache[] caches) throws IOException {
        Cache cache;
        Vector ht;
        File file;

        for (int i = 0; i < caches.length; i++) {
            cache = caches[i];
            ht = cache.getFilesThatNeedUpdate();

            // Caches are processed one after another, and an IOException stops the rest of the
            // batch.
            for (int o = 0; o < ht.size(); o++) {
                file = (File) ht.elementAt(o);

                String urlstr = cache.getURL(file);

                cache.copyFile(urlstr);
            }
        }
    }

    public void updateFile(Cache cache, File file) throws IOException {
        String urlstr = cache.getURL(file);

        if (CacheUpdater.fileNeedsUpdate(file, urlstr)) {
            cache.copyFile(urlstr);
        }
    }

    public void updateURL(Cache cache, String url) throws IOException {
        File file = cache.getFile(url);

        // Each URL costs one connection for the time check and another for the copy when it is
        // stale.
        if (file != null && CacheUpdater.fileNeedsUpdate(file, url)) {
            cache.copyFile(url);
        }
    }

    public void updateFiles(Cache cache, File[] files) throws IOException {
        for (int i = 0; i < files.length; i++) {
            String urlstr = cache.getURL(files[i]);

            if (CacheUpdater.fileNeedsUpdate(files[i], urlstr)) {
                cache.copyFile(urlstr);
            }
        }
    }

    public void updateURLs(Cache cache, String[] urls) throws IOException {
        for (int i = 0; i < urls.length; i++) {
            File file = cache.getFile(urls[i]);

            if (CacheUpdater.fileNeedsUpdate(file, urls[i])) {
                cache.copyFile(urls[i]);
            }
        }
    }
}
