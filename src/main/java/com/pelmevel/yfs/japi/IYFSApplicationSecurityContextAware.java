package com.pelmevel.yfs.japi;

import java.io.Serializable;

/**
 * A context that carries an application security context.
 */
public interface IYFSApplicationSecurityContextAware {

	public Serializable getApplicationSecurityContext();

	public void setApplicationSecurityContext(Serializable obj);
}
