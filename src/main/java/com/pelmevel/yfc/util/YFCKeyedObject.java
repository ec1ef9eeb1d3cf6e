package com.pelmevel.yfc.util;

/**
 * This interface is implemented by objects which have an internal key. The key
 * can be returned by calling the getKey() method.
 *
 */
public interface YFCKeyedObject {

    /**
     * Returns the object key. The object key should be unique within a single
     * instance of the application. It may be <code>NULL</code>. For example, a
     * name associated with resource is a good key.
     */
    public Object getKey();

}
