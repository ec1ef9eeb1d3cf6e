/*
 * Immutable pair of a unique id and a record whose identity rests on the id alone: ordering,
 * equality and hashing all use it and ignore the record.
 */
package com.pelmevel.tools.ydk.config.bucket;

public class BucketItemImpl<T extends BucketData> implements BucketItem<T>
{
    private final String uniqueId;
    private final T data;

    public BucketItemImpl(String uniqueId, T data)
    {
        this.uniqueId = uniqueId;
        this.data = data;
    }

    public T getData()
    {
        return data;
    }

    public String getUniqueId()
    {
        return uniqueId;
    }

    public int compareTo(BucketItem<T> o)
    {
        return this.getUniqueId().compareTo(o.getUniqueId());
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;

        // Equal to any BucketItem implementation with the same id, so items of different classes
        // can match.
        if(obj instanceof BucketItem)
        {
            BucketItem<?> oth = (BucketItem<?>)obj;
            return this.getUniqueId().equals(oth.getUniqueId());
        }
        return false;
    }
    
    @Override
    public int hashCode()
    {
        return this.getUniqueId().hashCode();
    }
}
