package mpi.vocabs;

import java.io.File;
import java.io.IOException;

/**
 * An interface for classes that manage the strategy of updating components.
 * 
 */
public interface CacheUpdateHandler {
    /**
     * Updates a cache.
     * 
     * @param cache
     * @throws IOException
     */
    public void update(Cache cache) throws IOException;

    /**
     * Updates each cache of an array of caches.
     * 
     * @param caches
     * @throws IOException
     */
    public void update(Cache[] caches) throws IOException;

    /**
     * Updates a single file using the cache.
     *  
     * @param cache 
     * @param file 
     * @throws IOException
     */
    public void updateFile(Cache cache, File file) throws IOException;

    /**
     * Updates a single url using the cache.
     * 
     * @param cache
     * @param url 
     * @throws IOException
     */
    public void updateURL(Cache cache, String url) throws IOException;

    /**
     * Updates an array of files using the cache.
     * 
     * @param cache
     * @param files 
     * @throws IOException
     */
    public void updateFiles(Cache cache, File[] files) throws IOException;

    /**
     * Updates an array of url's using the cache.
     * 
     * @param cache 
     * @param urls 
     * @throws IOException
     */
    public void updateURLs(Cache cache, String[] urls) throws IOException;
}
