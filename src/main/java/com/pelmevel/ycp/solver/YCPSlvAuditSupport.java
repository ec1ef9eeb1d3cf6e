package com.pelmevel.ycp.solver;

/**
 * A solver object whose property changes are recorded as PropertyChangeEvents (with itself as source),
 * so that the manager can roll them back by setting each property to its old value.
 */
public interface YCPSlvAuditSupport {
	public void resetProperty(String propertyName, Object oldValue);
}
