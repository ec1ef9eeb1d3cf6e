/*
 * Buffers new entities grouped by the bucket of their primary key and writes them to a target list
 * in batches. add returns a placeholder reference at once; when the buffered count passes the
 * configured maximum, or on flush or close, each entity is added to the list, given a real
 * reference that is set into its placeholder, and passed with its Operation attribute to the
 * optional callback. Grouping applies only when the target is a BucketListAdapter; any other list
 * puts everything under bucket 0.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.tools.ydk.config.ConfigDBUtils;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DeferredListWriter {
  private final List<YFCEntity> delegate;

  private final BucketListAdapter<?,YFCEntity> bucketList;

  /**
   * Bucket id to waiting placeholders; cacheSize counts them across all buckets.
   */
  private Map<Integer,List<YFCEntityRefRef>> cache = new HashMap<Integer,List<YFCEntityRefRef>>();

  private int cacheSize = 0;

  private final int maxSize;

  private final EntityAttributes attrs;

  private final NewRefCallback callback;

  public DeferredListWriter(EntityAttributes attrs,List<YFCEntity> delegate,NewRefCallback callback) {
    this.attrs = attrs;
    this.delegate = delegate;
    this.callback = callback;
    if (delegate instanceof BucketListAdapter) {
      this.bucketList = (BucketListAdapter<?,YFCEntity>)delegate;
    } else {
      this.bucketList = null;
    }
    // Read once here; with a maximum of 100 the 101st add triggers a flush.
    this.maxSize = ListFactory.getMaxRecords();
  }

  public YFCEntityRef add(YFCEntity entity) {
    String pk = ConfigDBUtils.getPrimaryKey(entity,entity.getTableName());
    int bucketId = (this.bucketList == null) ? 0 : this.bucketList.getBucketId(pk);
    YFCEntityRefRef ref = new YFCEntityRefRef(this.attrs,entity);
    List<YFCEntityRefRef> list = this.cache.get(Integer.valueOf(bucketId));
    if (list == null) {
      list = new LinkedList<YFCEntityRefRef>();
      this.cache.put(Integer.valueOf(bucketId),list);
    } 
    list.add(ref);
    this.cacheSize++;
    if (this.cacheSize > this.maxSize)
      flush(); 
    return ref;
  }

  public void flush() {
    for (Map.Entry<Integer,List<YFCEntityRefRef>> e : this.cache.entrySet()) {
      for (YFCEntityRefRef ref : e.getValue()) {
        // The entity is read back through the placeholder before setDelegate switches it to the
        // real reference.
        YFCEntity entity = ref.loadEntityForRead();
        this.delegate.add(entity);
        YFCEntityRef realRef = YFCEntityRefFactory.newRef(this.attrs,this.delegate,entity);
        ref.setDelegate(realRef);
        if (this.callback != null)
          this.callback.handleRef(ref,ref.getAttribute("Operation")); 
      } 
      e.getValue().clear();
    } 
    // Empties the buffer so the next add starts a new batch.
    this.cache.clear();
    this.cacheSize = 0;
  }

  public void close() {
    flush();
  }

  public static interface NewRefCallback {
    public void handleRef(YFCEntityRef ref,String operation);
  }
}
