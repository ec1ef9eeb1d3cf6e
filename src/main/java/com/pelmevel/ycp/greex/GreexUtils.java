/*
 * Static helpers for Greex expressions: blank checks, loose equality that coerces values to Date,
 * int or double before comparing, text-to-value conversions, indentation, and lookup or invocation
 * of library functions by name. equals relies on getDate, getInt and getDouble, so their parsing
 * rules decide when a string matches a typed value.
 */
package com.pelmevel.ycp.greex;

import com.pelmevel.ycp.greex.library.LibraryFunction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GreexUtils {
    public static boolean isVoid(String value) {
        // Whitespace-only text counts as void, so "   " gives true.
        if(value == null || value.trim().length() == 0) return true;
        return false;
    }
    
    /**
     * Overload resolution is static, so a String held in an Object variable comes here and a blank
     * string is not void.
     */
    public static boolean isVoid(Object obj) {
        if(obj == null) return true;
        return false;
    }
    
    public static boolean equals(Object o1, Object o2) {
        if(o1 == null) {
            return (o2 == null);
        }
        if(o2 == null) {
            return false;
        }
        
        // Coercion runs Date, then Integer, then Double; once both are ints, the Double step is
        // skipped.
        if ( o1 instanceof Date || o2 instanceof Date ) {
            o1 = getDate(o1);
            o2 = getDate(o2);
        }
        
        // The other value must parse as an int, or NumberFormatException propagates; Integer 5 and
        // "5" become 5 and 5, and are equal.
        if( o1 instanceof Integer || o2 instanceof Integer ) {
            o1 = getInt(o1);
            o2 = getInt(o2);
        }
        
        // Double 2.5 and "2.50" both become 2.5 and match.
        if( o1 instanceof Double || o2 instanceof Double) {
            o1 = getDouble(o1);
            o2 = getDouble(o2);
        }
        // getDate returns null for unparsable text, which lands here as false.
        return o1 != null && o1.equals(o2);
    }
    
    /**
     * Non-null o1 with null o2 fails the instanceof test and returns false.
     */
    public static boolean equalsIgnoreCase(Object o1, Object o2) {
        if(o1 == null) {
            return (o2 == null);
        } else if ((o1 instanceof String) && (o2 instanceof String)) {
            return (((String)o1).equalsIgnoreCase((String)o2));
        } else
            return false; // no reason to compare objects of other types
    }

    /**
     * Four spaces per level: depth 2 gives eight spaces, and zero or negative gives an empty
     * string.
     */
    public static String getSpaces(int depth) {
        StringBuffer buf = new StringBuffer();
        for(int i=0; i<depth; i++) {
            buf.append("    ");
        }
        return buf.toString();
    }

    /**
     * Uses no null check; findFunction is the variant that turns an unknown name into a
     * RuntimeException.
     */
    public static Object invokeFunction(String methodName, GreexContext ctx, List params) {
        return LibraryFunctionFactory.getInstance().getLibraryFunction(methodName).invoke(ctx, params);
    }

    public static LibraryFunction findFunction(String methodName) {
        LibraryFunction fn = LibraryFunctionFactory.getInstance().getLibraryFunction(methodName);
        if ( fn == null ) {
            throw new RuntimeException("No library function with name "+methodName+" defined in library");
        }
        return fn;
    }
    
    public static Date getDate(Object dt) {
        Date d = null;
        try
        {
            // A value that is neither Date nor String fails the cast with ClassCastException,
            // which the catch below does not handle.
            if(dt instanceof Date )
                d = (Date)dt;
            else {
                String dtString = (String) dt;
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                // Separators count only past index 0: a dash picks yyyy-MM-dd, a slash yyyy/MM/dd,
                // and neither keeps compact yyyyMMdd.
                if ( dtString.indexOf('-') > 0 ) {
                    format = new SimpleDateFormat("yyyy-MM-dd");
                } else if ( dtString.indexOf('/') > 0 ) {
                    format = new SimpleDateFormat("yyyy/MM/dd");
                } 
                // Text from the first T onward is dropped, so only the date part is parsed and the
                // time of day is lost.
                int tpos = dtString.indexOf('T'); 
                if ( tpos > 0)
                    dtString = dtString.substring(0, tpos); // ignore Date-time, handle only date
                
                d = format.parse(dtString);
            }    
        } catch (ParseException e)
        {
            // A parse failure prints its trace and yields null rather than throwing.
            d = null;
            e.printStackTrace();
        }
        return d;

    }

    public static int getInt(Object intObj) {
        if ( intObj instanceof Integer) {
            return ((Integer) intObj).intValue();
        } else {
            // Other values go through toString: "12" gives 12, while "12.0" throws
            // NumberFormatException.
            return Integer.parseInt(intObj.toString());
        }
    }

    public static boolean getBoolean(Object boolObj) {
        if ( boolObj instanceof Boolean) {
            return ((Boolean)boolObj).booleanValue();
        } else {
            return parseBoolean(boolObj.toString());
        }
    }
    private static boolean parseBoolean(String value) {
        // Only Y or true match, in any case; "yes" or "1" give false.
        if("Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value)) {
            return true;
        } else return false;
    }
    
    public static double getDouble(Object dblObj) {
        if ( dblObj instanceof Double) {
            return ((Double) dblObj).doubleValue();
        } else {
            // Integer 3 becomes "3" and then 3.0.
            return Double.parseDouble(dblObj.toString());
        }
    }

}
