package com.obbenor.security.dv;

public class SCDVUtils {

    /**
     * True for null, empty or blank text.
     */
    public static boolean isVoid(String s) {
        return s == null || s.trim().length() == 0;
    }
}
