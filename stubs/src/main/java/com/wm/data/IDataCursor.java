// A stand-in for the integration server client's IDataCursor, not the product: a position in an IData.
package com.wm.data;

public interface IDataCursor
{
    /** Moves to the first pair with this key; false (and no move) when there is none. */
    boolean first(String key);

    /** The value at the cursor, or null when the cursor is on no pair. */
    Object getValue();

    /** Inserts a pair after the cursor and moves onto it. */
    void insertAfter(String key, Object value);

    void destroy();
}
