package com.obbenor.security.dv;

import org.owasp.esapi.codecs.JavaScriptCodec;

/**
 * Encodes text for the places a page writes it to.
 */
public class SCEncoder {

    private static final SCEncoder encoder = new SCEncoder();

    private static final char[] IMMUNE_JAVASCRIPT = { ',', '.', '_' };

    private final JavaScriptCodec javaScriptCodec = new JavaScriptCodec();

    public static SCEncoder getEncoder() {
        return encoder;
    }

    /**
     * Escapes every character but letters, digits and ", . _" so the text is safe inside a quoted JavaScript string.
     */
    public String encodeForJavaScript(String input) {
        if (input == null)
            return null;
        return javaScriptCodec.encode(IMMUNE_JAVASCRIPT, input);
    }
}
