package com.pelmevel.interop.services.ff;

import com.pelmevel.yfc.dom.YFCDocument;

/**
 * Takes each complete document that the XML file parser reads from a file.
 */
public interface XMLDocHandler {

    public void handleDocument(YFCDocument adoc);
}
