/*
 * Looks up an alert type by key, settles which action to run, and then inserts, deletes or updates
 * the record through its DB home.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_Exception_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Exception_Type;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * Alert types. manageExceptionType runs the Action of the ExceptionType input (Create, Modify,
 * Delete; void or Manage: Modify when the key exists, else Create).
 */
public class YFS_Exception_TypeImpl extends YFS_Exception_Type {

	public static void manageExceptionType(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		YFS_Exception_TypeDBHome home = YFS_Exception_TypeDBHome.getInstance();
		// The lookup runs only for a non-void key. A void key leaves rec null, so Manage becomes
		// Create.
		YFS_Exception_Type rec = YFCCommon.isVoid(in.getAttribute("ExceptionTypeKey")) ? null : home.selectWithKey(ctx, in);
		String action = in.getAttribute("Action");
		if (YFCCommon.isVoid(action) || "Manage".equals(action))
			action = rec == null ? "Create" : "Modify";
		// Create always inserts a new record from the input, even when a record with that key was
		// found.
		if ("Create".equals(action)) {
			rec = (YFS_Exception_Type) home.newEntityInstance(ctx);
			rec.setAttributes(in);
			home.insert(ctx, rec);
			return;
		}
		// Modify, Delete or any other action with no found record throws YFC0002 carrying the
		// given key.
		if (rec == null) {
			YFCException ex = new YFCException("YFC0002");
			ex.setAttribute("ExceptionTypeKey", in.getAttribute("ExceptionTypeKey"));
			throw ex;
		}
		if ("Delete".equals(action)) {
			home.delete(ctx, rec);
		} else {
			rec.setAttributes(in);
			home.update(ctx, rec);
		}
	}
}
