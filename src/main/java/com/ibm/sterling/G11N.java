package com.ibm.sterling;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.ibm.icu.util.ULocale;

/**
 * Message texts keyed by their English form. A bundle such as "resources/afc" is read as the
 * resource bundle resources.afc of the default locale; where it has no entry for the text, the
 * text itself is used. Placeholders count from one: {1} is the first argument, {2} the second.
 */
public class G11N {
    private static ULocale defaultLocale = ULocale.getDefault();

    public static ULocale getDefaultLocale() {
        return defaultLocale;
    }

    /**
     * Takes a locale code such as en_US; a void code restores the locale of the JVM.
     */
    public static void setDefaultLocale(String localeCode) {
        if (localeCode == null || localeCode.trim().length() == 0) {
            defaultLocale = ULocale.getDefault();
        } else {
            defaultLocale = new ULocale(localeCode.trim());
        }
    }

    public static String getString(String bundle, String text) {
        return getString(bundle, text, (Object[]) null);
    }

    public static String getString(String bundle, String text, Object[] args) {
        String msg = localize(bundle, text);
        if (msg == null || args == null) {
            return msg;
        }
        // One pass, so text an argument brings in is never taken for a placeholder.
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < msg.length()) {
            int close = msg.charAt(i) == '{' ? msg.indexOf('}', i) : -1;
            if (close > i + 1 && msg.substring(i + 1, close).matches("[0-9]{1,9}")) {
                int n = Integer.parseInt(msg.substring(i + 1, close));
                if (n >= 1 && n <= args.length) {
                    sb.append(args[n - 1]);
                    i = close + 1;
                    continue;
                }
            }
            sb.append(msg.charAt(i++));
        }
        return sb.toString();
    }

    public static void printString(String bundle, String text) {
        System.out.println(getString(bundle, text));
    }

    public static void printString(String bundle, String text, Object[] args) {
        System.out.println(getString(bundle, text, args));
    }

    public static void printErrString(String bundle, String text) {
        System.err.println(getString(bundle, text));
    }

    public static void printErrString(String bundle, String text, Object[] args) {
        System.err.println(getString(bundle, text, args));
    }

    private static String localize(String bundle, String text) {
        if (bundle == null || text == null) {
            return text;
        }
        try {
            ResourceBundle rb = ResourceBundle.getBundle(bundle.replace('/', '.'), defaultLocale.toLocale());
            if (rb.containsKey(text)) {
                return rb.getString(text);
            }
        } catch (MissingResourceException e) {
            // no bundle for this locale: the English text stands
        }
        return text;
    }
}
