package com.pelmevel.yfs.common;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;
import java.util.Map;

/**
 * Turns a query buffer (attribute name to value) into the input document of a list query: one
 * QueryInput element carrying each non-null entry as an attribute. Subclasses adapt it per query.
 */
public class YFSQueryInputManager {

	public YFCDocument getQueryInputXML(YFSContext oEnv, Map inBuf) throws YFCException {
		YFCDocument oDoc = YFCDocument.createDocument("QueryInput");
		YFCElement eRoot = oDoc.getDocumentElement();
		if (inBuf != null) {
			for (Iterator it = inBuf.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				if (e.getKey() != null && e.getValue() != null)
					eRoot.setAttribute(e.getKey().toString(), e.getValue().toString());
			}
		}
		return oDoc;
	}
}
