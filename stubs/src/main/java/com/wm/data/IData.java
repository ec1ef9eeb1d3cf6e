// A stand-in for the integration server client's IData document, not the product: an ordered list of key/value pairs.
package com.wm.data;

public interface IData
{
    IDataCursor getCursor();
}
