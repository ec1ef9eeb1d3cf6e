package com.pelmevel.yfs.ui.backend;

import com.pelmevel.yfc.dom.YFCDocument;

/**
 * Default rule of the context parameter yfc-validate-user-on-refresh-class: a logged-in user
 * stays valid only while the user record is found and active (Status FOUND).
 */
public class YFSUserValidation {
	public boolean allowUser(YFCDocument userDetails) {
		return userDetails != null && "FOUND".equals(userDetails.getDocumentElement().getAttribute("Status"));
	}
}
