/*
 * Holds one name, value and operator for YFCAttributeMap; it has no setters, so each field keeps
 * the value given to the constructor.
 */
package com.pelmevel.yfc.util;

public class YFCAttributeMapEntry {
    //--------------------------------------------------------------------------
    //  Instance variables
    //--------------------------------------------------------------------------
    private String name;
    private Object value;
    /**
     * EQ applies only through the two-argument constructor; the three-argument one stores whatever
     * op it receives, null included.
     */
    private String op = "EQ";

    //--------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------
    public YFCAttributeMapEntry(String theName, Object theValue, String theOp) {
        name = theName ;
        value = theValue ;
        op = theOp;
    }

    public YFCAttributeMapEntry(String theName, Object theValue) {
        name = theName ;
        value = theValue ;
    }

    //--------------------------------------------------------------------------
    // Interface
    //--------------------------------------------------------------------------
    public String getName() { return name ; }
    public Object getValue() { return value ; }
    public String getOperator() { return op; }
}
