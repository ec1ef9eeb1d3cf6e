/*
 * Session bean that serves the web service adapter's operations inside the EJB container. The
 * lifecycle callbacks only log. The bean keeps the SessionContext the container supplies so that
 * getContainerUserId can report the caller principal's name.
 */
package com.pelmevel.interop.services.webservices.rpc.ejb;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import java.rmi.RemoteException;
import java.security.Principal;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class YIFWebServiceBean extends YIFWebServiceAdapter implements SessionBean {
	private final YFCLogCategory cat = YFCLogCategory.instance(YIFWebServiceBean.class);
	private SessionContext _sessionContext = null;
	static {
		// Runs once per class load, before any bean instance exists, so the system is initialized
		// before the adapter handles a call.
		YFSInitializer.initialize();
	}
	/**
	 * Returns null if no context is held, either before setSessionContext or after
	 * unsetSessionContext, or if the container reports no caller principal.
	 */
	protected String getContainerUserId() {
		if (_sessionContext != null) {
			Principal p = _sessionContext.getCallerPrincipal();
			if (p != null)
				return p.getName();
			else
				return null;
		}
		else return null;
	}
    ///////////////////////////////////
    //  Initialization
    ///////////////////////////////////

    public YIFWebServiceBean() {
    }
	
	public void ejbCreate() {
		//This is required by EJB spec.
	    cat.info("ejbCreate");
	}
	
	public void ejbActivate() throws RemoteException {
		cat.info("ejbActivate");
	}
	
	public void ejbPassivate() throws RemoteException {
		cat.info("ejbPassivate");
	}
	
	public void ejbRemove() throws RemoteException {
		cat.info("ejbRemove");
	}
	
	public void setSessionContext(SessionContext ctx) throws RemoteException {
		_sessionContext = ctx;
	}
	
	public void unsetSessionContext() throws RemoteException {
		// Dropping the context makes later getContainerUserId calls return null.
		_sessionContext = null;
	}
	
}
