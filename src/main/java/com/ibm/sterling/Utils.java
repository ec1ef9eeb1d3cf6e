package com.ibm.sterling;

/**
 * Reads flag values as written in XML and properties: Y, Yes or True (any case) are true; N, No
 * or False are false. null, blanks and anything else are neither.
 */
public class Utils {
    public static boolean isTrue(String value) {
        if (value == null) {
            return false;
        }
        String v = value.trim();
        return "Y".equalsIgnoreCase(v) || "YES".equalsIgnoreCase(v) || "TRUE".equalsIgnoreCase(v);
    }

    public static boolean isFalse(String value) {
        if (value == null) {
            return false;
        }
        String v = value.trim();
        return "N".equalsIgnoreCase(v) || "NO".equalsIgnoreCase(v) || "FALSE".equalsIgnoreCase(v);
    }
}
