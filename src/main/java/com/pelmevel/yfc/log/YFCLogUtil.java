/*
 * Turns any object into log text by testing its runtime type, using that type's own string form,
 * and recursing through arrays so that nested documents and dates print the same way. It also
 * offers verbose, debug, SQL debug and timer checks, each answered by the trace level cache that
 * YFCLogManager returns.
 */
package com.pelmevel.yfc.log;

import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCDataBuf;

import java.util.Map;

/**
 * Type-aware conversion of objects into strings for logging.
 */
public class YFCLogUtil {
	/**
	 * Converts the object <code>obj</code> into string. Handles YFCDocument, YFCElement, YTimestamp, YDate, YTime, Document, YFCDataBuf, Map and Object[].
	 */
	public static String toString(Object obj) {
		// A null object yields null, not the text "null".
		if (obj == null)
			return null;

		if (obj instanceof YFCDocument)
			return getString((YFCDocument) obj);
		if (obj instanceof YFCElement)
			return ((YFCElement) obj).getString();
		if (obj instanceof YTimestamp)
			return ((YTimestamp) obj).getString();
		if (obj instanceof YDate)
			return ((YDate)obj).getString();
		if (obj instanceof YTime)
			return ((YTime)obj).getString();
		if (obj instanceof org.w3c.dom.Document)
			return getString((org.w3c.dom.Document) obj);
		if (obj instanceof YFCDataBuf)
			return obj.toString();
		if (obj instanceof Map)
			return getString((Map) obj);
		if (obj instanceof Object[])
			return getString((Object[]) obj);
		return obj.toString();
	}

	private static String getString(YFCDocument aDoc) {
		return aDoc.getString();
	}

	private static String getString(org.w3c.dom.Document aDoc) {
		// Wraps the DOM document so it prints with the same formatting as a YFCDocument.
		YFCDocument oDoc = YFCDocument.getDocumentFor(aDoc);
		return oDoc.getString();
	}

	private static String getString(Map map) {
		YFCDataBuf b = new YFCDataBuf(map);
		return b.toString();
	}

	private static String getString(Object[] obj) {
		// A one-element array prints as its bare element, with no brackets. For example, {"a"}
		// gives "a", {"a", 1} gives "[a, 1]", and an empty array gives "[]".
		if (obj.length == 1)
			return toString(obj[0]);
		else {
			StringBuilder buff = new StringBuilder();			
			buff.append('[');
			for (int i = 0; i < obj.length; i++) {
				if (i > 0)
					buff.append(", ");
				// A null element comes back from toString as null, and StringBuilder appends it as
				// "null".
				buff.append(toString(obj[i]));
			}
			buff.append(']');
			return buff.toString();
		}
	}

	
	public static boolean isVerboseEnabled() {
		return YFCLogManager.getTraceLevelCache().isVerboseEnabled();
	}
	
	public static boolean isDebugEnabled() {
		return YFCLogManager.getTraceLevelCache().isDebugEnabled();
	}
	
	public static boolean isSqldebugEnabled() {
		return YFCLogManager.getTraceLevelCache().isSQLDebugEnabled();
	}
	
	public static boolean isTimerEnabled() {
		return YFCLogManager.getTraceLevelCache().isTimerEnabled();
	}
}
