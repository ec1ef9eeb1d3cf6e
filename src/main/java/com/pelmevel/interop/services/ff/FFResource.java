package com.pelmevel.interop.services.ff;

import com.ibm.sterling.G11N;

/**
 * Message texts of the file transport, keyed by error code in the bundle resources/ff. Arguments
 * fill {1}, {2}, ... of the text.
 */
public class FFResource {

    private static final String BUNDLE = "resources/ff";

    public static String msg(String key, Object[] args) {
        return G11N.getString(BUNDLE, key, args);
    }

    public static String msg(String key, Object arg) {
        return msg(key, new Object[] { arg });
    }

    public static String msg(String key, Object arg1, Object arg2) {
        return msg(key, new Object[] { arg1, arg2 });
    }
}
