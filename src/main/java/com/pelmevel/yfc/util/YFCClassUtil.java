package com.pelmevel.yfc.util;

import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Utility class/ collection of class utilities.
 */
public class YFCClassUtil {
    private static YFCLogCategory cat = YFCLogCategory.instance(YFCClassUtil.class);

    /**
     * Instantiates an object given its fully qualified name. This is a utility
     * method to help reduce a lot of try/catch(Exception) statements
     * Wraps the underlying, thrown exception in a YFCException
     * Equivalent to :- Object o = Class.forName(name).newInstance();
     * @param name Fully qualified class name
     * @return Object (@see java.lang.Class for more info)
     */
    public static Object newInstance(String name) {
        Object o = null;
        try {
            // Needs a public no-argument constructor. Any failure, such as class not found, not
            // instantiable or not accessible, is rethrown wrapped in YFCException, so callers need
            // no checked-exception handling.
            o = Class.forName(name).newInstance();
        } catch(Exception e) {
            throw new YFCException(e);
        }
        return o;
    }

}
