/*
 * Stores serialisable records on disk, spread over a fixed number of bucket files in a new
 * timestamped directory under the configured cache directory; subclasses choose the bucket for
 * each record and key. Writes append a unique id and a data object to a bucket file through one
 * open output stream, and moving to another bucket closes that stream. Reads load a whole bucket
 * file into an in-memory map, and only one bucket is current at a time, tracked by openFileId,
 * which the read and write paths share. Records written since the last load are also kept in
 * transientList. clean deletes the directory; it is registered with CleaningHelper and also runs
 * on finalisation.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.tools.ydk.YDKConfig;
import com.pelmevel.tools.ydk.config.Cleanable;
import com.pelmevel.tools.ydk.config.CleaningHelper;
import com.pelmevel.tools.ydk.util.YDKStats;
import com.pelmevel.yfc.util.YFCException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseFileSystemList<U extends BucketData> 
implements BucketList<U>,Cleanable
{
	/**
	 * A directory of its own for each instance, so two lists never share bucket files.
	 */
	protected final File dir; 

    protected final String baseName;
    /**
     * Number of bucket files; it is also the length of bucketSize and the modulus in getBucketId.
     */
    protected final int numBuckets;

    /**
     * Bucket whose output stream or loaded map is current; -1 means none.
     */
    private int openFileId = -1;
    private ObjectOutputStream currentOut = null;

	public BaseFileSystemList(String baseName, int bucketSize) 
	{
		dir = getNewCacheDir(YDKConfig.getInstance().getCacheDir());

		this.baseName = baseName;
		this.numBuckets = bucketSize;

		this.bucketSize = new int[bucketSize];
		Arrays.fill(this.bucketSize, 0);

		CleaningHelper.register(this);
	}

	/**
	 * Appended to the second-resolution timestamp so two instances created in the same second
	 * still get different directory names.
	 */
	private static int counter = 0;
	private final File getNewCacheDir(File cacheDir)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		
		final String curTime = formatter.format(new Date())+"_"+(++counter);
		File ret = new File(cacheDir, curTime);
		ret.mkdirs();
		return ret;
	}

	private boolean cleaned = false;
	public void clean() 
	{
		// A second call, such as from finalize after an explicit clean, does nothing.
		if(cleaned)
			return;
		cleaned = true;

		File[] files = dir.listFiles();
		if(files!=null)
		{
			for(File f:files)
			{
				if(f.isFile())
					f.delete();
			}
		}
		// Plain files are removed first because the directory can be deleted only once it is
		// empty.
		dir.delete();
	}
		
	@Override
    protected void finalize() throws Throwable 
	{
	    super.finalize();
	    clean();
	}

	
	// Implementation methods
	protected abstract int getBucketIdForAdd(BucketItem<U> bucketItem);
	protected abstract int getBucketIdForLookup(String key);

	protected int getBucketId(int hashCode) {
		// Math.abs keeps the id non-negative for negative hash codes: hash -7 with 5 buckets gives
		// 7 % 5 = 2.
		return Math.abs(hashCode) % numBuckets;
	}

	// Bucket file routines
	private ObjectOutputStream getOutputStream(final int fileId) throws IOException
	{
		// The open stream is reused only for the same bucket; otherwise the old one is closed, so
		// at most one bucket file is open for writing.
		if(openFileId != fileId || currentOut == null)
		{
			if(currentOut != null)
			{
				long start = System.currentTimeMillis();
				currentOut.close();
				YDKStats.addToStat("getOutputStream.close", (System.currentTimeMillis() - start));
			}

			File file = getFile(fileId);
			final boolean exists = file.exists();
			// Append mode keeps the records already in the bucket file.
			currentOut = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file, true)))
			{
				// When appending to an existing file, the stream header is already present; a reset
				// marker makes the reader drop the handles of the earlier segments, as this stream
				// numbers its own from the start.
				@Override
                protected void writeStreamHeader() throws IOException
                {
                	if(!exists)
                		super.writeStreamHeader();
                	else
                		reset();
                }
			};
			openFileId = fileId;
		}
		return currentOut;
	}

	private File getFile(final int fileId) 
	{
		return new File(dir, baseName + "___" + fileId + ".dat");
	}

	
	// Bucket memory cache
	private Map<String, U> cachedList = new LinkedHashMap<String, U>();
    private Map<String, U> cachedOldList = new LinkedHashMap<String, U>();

	private Map<String, U> transientList = new LinkedHashMap<String, U>();
	private int size = 0;
	/**
	 * Flushes or closes the writer first; true means this bucket is not the current one and has to
	 * be read from disk.
	 */
	protected boolean requiresLookup(int bucketId) {
		preLookup(bucketId);
		return (this.openFileId != bucketId);
	}

	/**
	 * Ids removed through the item iterator; when a bucket is reloaded their records go to
	 * cachedOldList instead of cachedList.
	 */
	private Set<String> delSet = new HashSet<String>();

	@SuppressWarnings("unchecked")
    protected Map<String, U> getList(final int bucketId )
	{
		preLookup ( bucketId );

		File inputFile = null;

		try 
		{
			// Reloads when another bucket is current or a write has cleared the cached map.
			if (openFileId != bucketId || null == cachedList) {
				cachedList = null;
				cachedOldList = null;

				final Map<String, U> newMap = createStorageMap();
				final Map<String, U> oldMap = createStorageMap();

				inputFile = getFile(bucketId);
				if (inputFile.exists()) {
					long start = System.currentTimeMillis();
					ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(inputFile)));
					try {
						// Reads exactly bucketSize[bucketId] id/value pairs, the count that add
						// has written, in write order.
						for (int i = 0; i < bucketSize[bucketId]; i++) {
							String guid = (String) in.readObject();
							U val = uncheckedCast(in.readObject());
							if (!delSet.contains(guid)) {
								newMap.put(guid, val);
							} else {
								oldMap.put(guid, val);
							}
						}
					} catch (ClassNotFoundException e) {
						throw new YFCException(e);
					} finally {
						in.close();
						YDKStats.addToStat("getList.load", (System.currentTimeMillis() - start));
					}
				}
				cachedList = newMap;
				cachedOldList = oldMap;

				// After a reload the file map already holds the recent writes, so the transient
				// entries are dropped.
				transientList.clear();
				openFileId = bucketId;
			}
			return cachedList;
		} catch (final IOException e) {
			final YFCException e2 = new YFCException(e);
			if (inputFile != null) {
				e2.setAttribute("BucketFile", inputFile.getAbsolutePath());
			}
			throw e2;
		}
	}
	
	
	
	/**
	 * Subclasses may supply another map type; this one keeps the file order.
	 */
	protected Map<String, U> createStorageMap() { return new LinkedHashMap<String, U>();}


	@SuppressWarnings("unchecked")
    U uncheckedCast(final Object obj)
	{
		return(U) obj; // Does not typecheck
	}

	private Map<String, U> getMap(int i) throws IOException
	{
		getList(i);
		return cachedList;
	}
	
	private void preLookup(final int fileId) {
		try {
			// Moving to another bucket closes the writer and drops the cached maps, so that
			// bucket's next read loads its full file.
			if (currentOut != null && fileId != openFileId) {
				final long start = System.currentTimeMillis();
				currentOut.close();
				YDKStats.addToStat("preLookup.close", (System.currentTimeMillis() - start));
				currentOut = null;
				openFileId = -1;
				cachedList = null;
				transientList.clear();
			}

			if (null != currentOut) {
				// Flushing makes the buffered records visible to a reader of the same bucket file.
				currentOut.flush();
			}
		} catch (IOException e) {
			throw new YFCException(e);
		}
	}
	
	public void add(BucketItem<U> bucketItem) 
	{
		int fileId = getBucketIdForAdd(bucketItem);
		add(bucketItem, fileId);
	}

	protected void add(BucketItem<U> bucketItem, int fileId) 
	{
		try
		{
			// Transient entries belong to the previous bucket, so they are dropped when writes
			// move to another one.
			if(openFileId != fileId)
			{
				transientList.clear();
			}

			ObjectOutputStream out = getOutputStream(fileId);
			out.writeObject(bucketItem.getUniqueId());
			out.writeObject(bucketItem.getData());

			// Cache
			transientList.put(bucketItem.getUniqueId(), bucketItem.getData());
			// Counts every add, including repeated ids.
			size++;

			// getList reads back this many pairs, so it has to rise with each pair written.
			bucketSize [ fileId ] ++;

			// Invalidate the cache
			cachedList = null;
		} catch ( IOException e )
		{
			throw new YFCException(e);
		}
	}

	public boolean contains(String key)
	{
		try
		{
			int fileId = getBucketIdForLookup(key);
			// A record just written to the open bucket is found without closing the writer or
			// reading the file.
			if(fileId == openFileId && transientList.containsKey(key))
			{
				return true;
			}
	
			// Otherwise the bucket is loaded from disk, which closes the writer if another bucket
			// is open.
			Map<String, U> list = getMap(fileId);
			return list.containsKey(key);
		} catch (final IOException e)
		{
			throw new YFCException(e);
		}
	}	


	
	// Other public methods
	public abstract BucketList<U> partition(BucketList<U> deleteList, MatchValueList matchVals);
	public abstract Map<String, U> matchValues(MatchValueList extractValueList);

	public boolean isEmpty() {
		return this.size <= 0;
	}

	public int size() {
		return this.size;
	}

	public Iterator<U> iterator() {
		final Iterator<BucketItem<U>> iter = itemIterator();
		return new Iterator<U>()
		{
			public boolean hasNext() {
				return iter.hasNext();
			}
			public U next() {
				return(U) iter.next().getData();
			}
			public void remove() {
				iter.remove();
			}
		};
	}

	public U get(String key)
	{
		try
		{
			int fileId = getBucketIdForLookup(key);
			if(fileId == openFileId && transientList.containsKey(key))
			{
				return (U) transientList.get(key);
			}

			preLookup(fileId);
			getMap(fileId);

			U ret = cachedList.get(key);
			if(ret == null)
			{
				// Falls back to records removed through the iterator, so get still returns them.
				ret = cachedOldList.get(key);
				if(ret==null)
				{
					fileId = getBucketIdForLookup(key);
				}
			}
			return ret;
		} catch (final IOException e)
		{
			throw new YFCException(e);
		}
		
	}

	public Iterator<BucketItem<U>> itemIterator() {
		// With no records the iterator is empty and no bucket file is read.
		if(size == 0)
		{
			List<BucketItem<U>> list = Collections.emptyList();
			return list.iterator();
		}

	    return new Iterator<BucketItem<U>>()
		{
			int nextItem = 0;
			int currentBucket = 0;

			// Starts with bucket 0; next then moves bucket by bucket and skips empty ones.
			Iterator<Map.Entry<String, U>> iter = getList(0).entrySet().iterator();
			String currentKey = null;
			public boolean hasNext() {
				// Driven by the record count rather than by the bucket maps, so next has to find
				// exactly size entries across all buckets.
				return nextItem < size;
			}

			public BucketItem<U> next() {
				assert hasNext();

				while (!iter.hasNext()) {
					currentBucket++;
					iter = getList(currentBucket).entrySet().iterator();
				}
				Map.Entry<String, U> entry = iter.next();
				nextItem++;
				currentKey = entry.getKey();
				return new BucketItemImpl<U>(entry.getKey(), entry.getValue());
			}

			// Removed keys are remembered so that reloading a bucket file skips them
			public void remove() {
				iter.remove();
				// Both counters drop together, so hasNext still compares against the remaining
				// records.
				size--;
				nextItem--;
				delSet.add(currentKey);
			}
		};
	}
		
	/**
	 * Number of id/value pairs written to each bucket file, indexed by bucket id.
	 */
	protected final int[] bucketSize;
}
