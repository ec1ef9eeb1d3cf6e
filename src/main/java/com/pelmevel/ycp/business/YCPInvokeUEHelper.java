/*
 * Looks up a user exit by the name in the request, finds a public method on it whose parameters
 * are exactly (YFSEnvironment, Document), optionally matched by name, and calls it reflectively.
 * The exit's input is a standalone copy of the first child of XMLData, or null when there is none.
 * Exceptions thrown by the exit are rethrown wrapped in YFCException. A missing exit or a missing
 * matching method gives YFC0003.
 */
package com.pelmevel.ycp.business;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.w3c.dom.Document;

/**
 * Calls a user exit from outside: InvokeUE UserExit (the property naming its class, as in
 * getUserExit) and optionally MethodName, with the input of the exit as the first child of
 * XMLData. The exit's public method taking (YFSEnvironment, Document) is called; its result comes
 * back inside InvokeUE/XMLData.
 */
public class YCPInvokeUEHelper {

	public static Document invokeUE(YFSEnvironment env, YFSContext ctx, Document inDoc) {
		YFCElement root = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
		String ueName = root == null ? null : root.getAttribute("UserExit");
		if (YFCCommon.isVoid(ueName))
			throw new YFCException("YFS10363", "InvokeUE Element with UserExit must be passed");
		Object ue = ctx.getUserExit(ueName, false);
		if (ue == null) {
			YFCException ex = new YFCException("YFC0003");
			ex.setAttribute("UserExit", ueName);
			throw ex;
		}
		YFCElement data = root.getChildElement("XMLData");
		// A missing or empty XMLData passes null to the exit rather than an empty document.
		Document ueIn = data == null || data.getFirstChildElement() == null ? null
				: YFCDocument.getDocumentFor(data.getFirstChildElement().getString()).getDocument();
		String methodName = root.getAttribute("MethodName");
		// getMethods includes inherited public methods and returns them in no defined order, so
		// when MethodName is blank and several methods match, which one runs is not fixed.
		// Parameter types are compared with ==, so a method declaring a subtype or supertype does
		// not match.
		for (Method m : ue.getClass().getMethods()) {
			Class[] p = m.getParameterTypes();
			if (p.length == 2 && p[0] == YFSEnvironment.class && p[1] == Document.class
					&& (YFCCommon.isVoid(methodName) || methodName.equals(m.getName()))) {
				Object out;
				try {
					out = m.invoke(ue, env, ueIn);
				} catch (InvocationTargetException e) {
					// The exit's own exception is unwrapped; a cause that is not an Exception,
					// such as an Error, stays inside the InvocationTargetException that gets
					// wrapped.
					throw new YFCException(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
				} catch (IllegalAccessException e) {
					throw new YFCException(e);
				}
				YFCDocument outDoc = YFCDocument.createDocument("InvokeUE");
				outDoc.getDocumentElement().setAttribute("UserExit", ueName);
				YFCElement outData = outDoc.getDocumentElement().createChild("XMLData");
				// Any result other than a Document, including null from a void method, leaves
				// XMLData empty.
				if (out instanceof Document && ((Document) out).getDocumentElement() != null)
					outData.importNode(YFCDocument.getDocumentFor((Document) out).getDocumentElement());
				return outDoc.getDocument();
			}
		}
		YFCException ex = new YFCException("YFC0003");
		ex.setAttribute("UserExit", ueName);
		ex.setAttribute("MethodName", methodName);
		throw ex;
	}
}
