package mpi.lexicon.search.cgn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Fetches records in blocks and keeps a few blocks in memory; a block pushed
 * out of memory is serialized to a file in the temporary directory, from
 * which it is read again when needed.
 */
public class SerializingCacheManager implements CacheManager {
	/** records fetched at once, within the limit of CGNLexicon */
	private static final int BLOCK_SIZE = 50;
	/** blocks kept in memory */
	private static final int MAX_BLOCKS = 4;

	private final CacheManagerDataProvider provider;
	private final File tmpDir;
	private int[] keys = new int[0];
	/** block number -> Object[] of records */
	private final Hashtable blocks = new Hashtable();
	/** block numbers in memory, the least recently used first */
	private final Vector recentBlocks = new Vector();
	/** block number -> File of the serialized block */
	private final Hashtable blockFiles = new Hashtable();

	/**
	 * @throws IOException when tmpDir is not a directory and cannot be made
	 */
	public SerializingCacheManager(CacheManagerDataProvider provider, File tmpDir) throws IOException {
		if (!tmpDir.isDirectory() && !tmpDir.mkdirs()) {
			throw new IOException("No directory for the cache: " + tmpDir);
		}
		this.provider = provider;
		this.tmpDir = tmpDir;
	}

	public void setRecordKeys(int[] keys) {
		clear();
		this.keys = (keys == null) ? new int[0] : keys;
	}

	public Object getObject(int index) {
		Integer blockNr = Integer.valueOf(index / BLOCK_SIZE);
		Object[] block = (Object[]) blocks.get(blockNr);
		if (block == null) {
			block = load(blockNr);
			blocks.put(blockNr, block);
			if (blocks.size() > MAX_BLOCKS) {
				store((Integer) recentBlocks.firstElement());
			}
		}
		recentBlocks.remove(blockNr);
		recentBlocks.add(blockNr);
		return block[index % BLOCK_SIZE];
	}

	private Object[] load(Integer blockNr) {
		File file = (File) blockFiles.get(blockNr);
		if (file != null) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				Object[] block = (Object[]) in.readObject();
				in.close();
				return block;
			} catch (Exception e) {
				System.err.println("SerializingCacheManager: cannot read " + file + ": " + e);
			}
		}
		int start = blockNr.intValue() * BLOCK_SIZE;
		return provider.getRecords(Arrays.copyOfRange(keys, start, Math.min(start + BLOCK_SIZE, keys.length)));
	}

	/** Moves a block out of memory, into its file. */
	private void store(Integer blockNr) {
		if (!blockFiles.containsKey(blockNr)) {
			try {
				File file = File.createTempFile("lexcache", ".ser", tmpDir);
				file.deleteOnExit();
				ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
				out.writeObject(blocks.get(blockNr));
				out.close();
				blockFiles.put(blockNr, file);
			} catch (IOException e) {
				System.err.println("SerializingCacheManager: cannot store a block: " + e);
			}
		}
		blocks.remove(blockNr);
		recentBlocks.remove(blockNr);
	}

	public void clear() {
		for (Enumeration e = blockFiles.elements(); e.hasMoreElements();) {
			((File) e.nextElement()).delete();
		}
		blockFiles.clear();
		blocks.clear();
		recentBlocks.clear();
	}
}
