/*
 * Copies the UserToken attribute from a login response's root element onto the environment passed
 * as the first of two arguments, so later calls with that environment carry the token; other calls
 * and void tokens leave the environment unchanged.
 */
package com.pelmevel.interop.client;

import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ApiClientUtil {

	public static void postProcessReturn(String apiName, Object[] args, Object ret) {
		if ("login".equals(apiName) && args.length==2
				&& args[0] instanceof YFSEnvironment
				&& ret != null && ret instanceof Document) {
			Element root = ((Document) ret).getDocumentElement();
			String userToken = root.getAttribute("UserToken");
			if (!YFCCommon.isVoid(userToken))
				((YFSEnvironment)args[0]).setTokenID(userToken);
		}
	}
	
}
