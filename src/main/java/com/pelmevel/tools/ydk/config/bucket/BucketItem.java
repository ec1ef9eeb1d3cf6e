/*
 * Declares a record paired with a unique id and comparable with other items.
 */
package com.pelmevel.tools.ydk.config.bucket;

public interface BucketItem<T extends BucketData> extends Comparable<BucketItem<T>>
{
	String getUniqueId();
	T getData();
}
