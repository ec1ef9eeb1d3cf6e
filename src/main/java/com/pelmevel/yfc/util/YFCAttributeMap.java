/*
 * Holds attribute name/value pairs as YFCAttributeMapEntry objects in the order they were added,
 * each with an operator that is EQ unless one is given. Nothing is replaced: setting the same name
 * twice keeps both entries, and iterator returns them in insertion order.
 */
package com.pelmevel.yfc.util;

import com.pelmevel.yfc.core.YFCObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An ordered list of attribute name/value entries, each with an operator.
 */
public class YFCAttributeMap extends YFCObject {
    //--------------------------------------------------------------------------
    // Instance variables
    //--------------------------------------------------------------------------
    private ArrayList entries = new ArrayList();

    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------
    public YFCAttributeMap() {}

    /**
     * Both arrays must be non-null and the same length, which assertThat checks; pairs are added
     * by position, so names[i] goes with values[i].
     */
    public YFCAttributeMap(String[] names, Object[] values) {
        assertThat(
          names != null && values != null && names.length == values.length,
          "Array size mismatch");
        int sz = names.length;
        for(int i=0; i < sz; i++) {
            YFCAttributeMapEntry entry = new YFCAttributeMapEntry(names[i],values[i]);
            entries.add(entry);
        }
    }

    //--------------------------------------------------------------------------
    // Interface
    //--------------------------------------------------------------------------

    public void set(String name, Object value) {
        YFCAttributeMapEntry entry = new YFCAttributeMapEntry(name,value);
        entries.add(entry);
    }

    public void set(String name, Object value, String op) {
        YFCAttributeMapEntry entry = new YFCAttributeMapEntry(name,value,op);
        entries.add(entry);
    }

    /**
     * This is the live iterator over the internal list, so calling its remove deletes entries from
     * this map.
     */
    public Iterator iterator() {
        return entries.iterator();
    }
}
