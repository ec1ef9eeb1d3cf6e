/*
 * Skips the delete check for a null name or javax.comm.properties; every other name goes to
 * SecurityManager.
 */
package com.pelmevel.yfc.ui.io;

class YFCSecurityManager extends SecurityManager {

	public YFCSecurityManager() {
	}

	@Override
	public void checkDelete(String name) {
		if (!"javax.comm.properties".equals(name) && name != null) super.checkDelete(name);
	}
}
