package com.obbenor.security.dv.regex;

import java.util.regex.Pattern;

/**
 * A named regular expression with its Java form (checked on the server) and its JavaScript form (handed to the page).
 */
public class SCRegularExpression {

    private final String name;
    private final String javaPattern;
    private final String jsPattern;
    private Pattern compiledJavaPattern;

    public SCRegularExpression(String name, String javaPattern, String jsPattern) {
        this.name = name;
        this.javaPattern = javaPattern;
        this.jsPattern = jsPattern;
    }

    public String getName() {
        return name;
    }

    public String getJavaPattern() {
        return javaPattern;
    }

    public String getJSPattern() {
        return jsPattern;
    }

    /**
     * Null when there is no Java form.
     */
    public synchronized Pattern getCompiledJavaPattern() {
        if (compiledJavaPattern == null && javaPattern != null && javaPattern.length() > 0)
            compiledJavaPattern = Pattern.compile(javaPattern);
        return compiledJavaPattern;
    }
}
