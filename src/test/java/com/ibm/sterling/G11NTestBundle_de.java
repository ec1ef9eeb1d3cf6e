/*
 * German bundle for G11NTest, keyed by the English text, keeping its placeholders.
 */
package com.ibm.sterling;

import java.util.ListResourceBundle;

public class G11NTestBundle_de extends ListResourceBundle {
    protected Object[][] getContents() {
        return new Object[][] { { "Copied {1} of {2}", "{1} von {2} kopiert" } };
    }
}
