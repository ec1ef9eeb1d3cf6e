/*
 * Checks G11N.getString: placeholders take arguments by position from one, and the default locale
 * chooses the bundle translating the text.
 */
package com.ibm.sterling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class G11NTest {

    @Test
    void placeholdersCountFromOne() {
        // Both {1} are filled; the argument {x} is copied as plain text.
        assertEquals("Copied a.xml to {x} (a.xml)",
                G11N.getString("resources/afc", "Copied {1} to {2} ({1})", new Object[] { "a.xml", "{x}" }));
        // an argument that looks like a placeholder stays as it is
        assertEquals("{2} and b", G11N.getString("resources/afc", "{1} and {2}", new Object[] { "{2}", "b" }));
    }

    @Test
    void theBundleOfTheDefaultLocaleTranslatesTheEnglishText() {
        // Restored in finally so the de default cannot leak into later tests.
        String before = G11N.getDefaultLocale().toString();
        try {
            G11N.setDefaultLocale("de");
            assertEquals("3 von 7 kopiert",
                    G11N.getString("com/ibm/sterling/G11NTestBundle", "Copied {1} of {2}", new Object[] { 3, 7 }));
            // A key absent from the bundle comes back unchanged.
            assertEquals("Not translated", G11N.getString("com/ibm/sterling/G11NTestBundle", "Not translated"));
        } finally {
            G11N.setDefaultLocale(before);
        }
    }
}
