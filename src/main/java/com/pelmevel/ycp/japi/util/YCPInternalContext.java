package com.pelmevel.ycp.japi.util;

/**
 * Holds an arbitrary user object through a paired setter and getter.
 */
public interface YCPInternalContext {
	/**
	 * method is used to set user objects.
	 * @param oUserOjb
	 */
	public void setUserObject(Object oUserOjb);
	/**
	 * method used to get user object.
	 */
	public Object getUserObject();
}
