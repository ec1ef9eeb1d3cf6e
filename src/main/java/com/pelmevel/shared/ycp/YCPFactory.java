/*
 * A process-wide singleton that reflectively loads three implementations once, when the class is
 * loaded. It hands them out through getters that throw if loading failed. Its other methods look
 * up the transaction cache registered under "YCP" in the given context, cast it to
 * YCPTransactionCache and pass the call straight through. That cast throws ClassCastException if a
 * different object is registered under that name. The factory itself holds no per-call state.
 */
package com.pelmevel.shared.ycp;

import com.pelmevel.shared.ycp.em.YCPInboxUtilManager;
import com.pelmevel.shared.ycp.trandep.YCPWorkFlowGraphManager;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.util.YFCException;

public class YCPFactory {
	/**
	 * The instance is built eagerly during class initialization, so the constructor and its three
	 * reflective loads run only once per class loader.
	 */
	private static YCPFactory _instance = new YCPFactory();
	private YCPInboxUtilManager _inboxUtilManagerImpl = null;
	private YCPCalendar _calendarImpl = null;
	private YCPWorkFlowGraphManager _wfImpl = null;
	/**
	 * Each error field keeps the exception from a failed load so the matching getter can attach it
	 * as the cause. A field stays null when its load succeeded.
	 */
	private Exception _inboxUtilManagerError = null;
	private Exception _calendarError = null;
	private Exception _wfError = null;

	/**
	 * Protected rather than private, so subclasses can be created, but getInstance always returns
	 * the one instance built here.
	 */
	protected YCPFactory() {
		try {
			// Each is loaded on its own; one that fails stays null without stopping the others.
			_inboxUtilManagerImpl = (YCPInboxUtilManager) Class.forName("com.pelmevel.ycp.em.server.YCPInboxUtilManagerImpl").newInstance();
		}
		catch (Exception ex) {
			_inboxUtilManagerError = ex;
		}
		try {
			_calendarImpl = (YCPCalendar) Class.forName("com.pelmevel.ycp.business.calendar.YCPCalendarDetails").newInstance();
		}
		catch (Exception ex) {
			_calendarError = ex;
		}
		try {
			_wfImpl = (YCPWorkFlowGraphManager) Class.forName("com.pelmevel.ycp.trandep.YCPWorkFlowGraphImpl").newInstance();
			
		}
		catch (Exception ex) {
			// implementations that fail to load stay null; the getters report it
			_wfError = ex;
		}
	}
	
	public static YCPFactory getInstance() {
		return _instance;
	}

	/**
	 * Checks the reference, not the error. A null implementation means the load threw, so the
	 * stored exception becomes the cause of the YFCException that is thrown on every call.
	 */
	public YCPCalendar getCalendarDetailsImpl() {
		if (_calendarImpl == null) {
			YFCException e = new YFCException("Calendar details could not be instantiated");
			e.initCause(_calendarError);
			throw e;
		}
		return _calendarImpl;
	}

	/**
	 * Same pattern as the calendar getter: it throws every time if the workflow graph manager
	 * failed to load.
	 */
	public YCPWorkFlowGraphManager getWorkFlowGraphManager() {
		if (_wfImpl == null) {
			YFCException e = new YFCException("Work Flow Graph manager could not be instantiated");
			e.initCause(_wfError);
			throw e;
		}
		return _wfImpl;
	}

	/**
	 * Static twin of the cast that each instance method repeats. Callers get the raw cache instead
	 * of a single delegated lookup.
	 */
	public static YCPTransactionCache getCache(YFSContext oEnv) {
		return (YCPTransactionCache) oEnv.getTransactionCache("YCP");
	}

	/**
	 * From here on, each method re-fetches the "YCP" cache from the context on every call. Results
	 * therefore depend on the context passed in, not on the factory.
	 */
	public com.pelmevel.shared.dbi.YFS_Ship_Node getShipNode(YFSContext oEnv, String sShipNode) {
		YCPTransactionCache oCache = (YCPTransactionCache) oEnv.getTransactionCache("YCP");
		return oCache.getShipNode(oEnv, sShipNode);
	}

	public com.pelmevel.shared.dbi.YFS_Node_Type getNodeType(YFSContext oEnv, String sNodeTypeID) {
		YCPTransactionCache oCache = (YCPTransactionCache) oEnv.getTransactionCache("YCP");
		return oCache.getNodeType(oEnv, sNodeTypeID);
	}

	public com.pelmevel.shared.dbi.YFS_User getUser(YFSContext oEnv, String sUserId, String sUserKey) {
		YCPTransactionCache oCache = (YCPTransactionCache) oEnv.getTransactionCache("YCP");
		return oCache.getUser(oEnv, sUserId, sUserKey);
	}

	public com.pelmevel.shared.dbi.YFS_Organization getOrganization(YFSContext oEnv, String sOrganization) {
		YCPTransactionCache oCache = (YCPTransactionCache) oEnv.getTransactionCache("YCP");
		return oCache.getOrganization(oEnv, sOrganization);
	}

	/**
	 * Delegates to the three-argument overload with a null parent entity, so both overloads reach
	 * the cache through the same path.
	 */
	public com.pelmevel.shared.dbi.YFS_Person_Info getPersonInfo(YFSContext oEnv, String sKey) {
		return getPersonInfo(oEnv, null, sKey);
	}

	public com.pelmevel.shared.dbi.YFS_Person_Info getPersonInfo(YFSContext oEnv, YFCEntity parentEntity, String sKey) {
		YCPTransactionCache oCache = (YCPTransactionCache) oEnv.getTransactionCache("YCP");
		return oCache.getPersonInfo(oEnv, parentEntity, sKey);
	}

	/**
	 * Writes into the context's cache, so later getPersonInfo calls with the same context and key
	 * can be served from it.
	 */
	public void putPersonInfo(YFSContext oEnv, String sKey, com.pelmevel.shared.dbi.YFS_Person_Info oObj) {
		YCPTransactionCache oCache = (YCPTransactionCache) oEnv.getTransactionCache("YCP");
		oCache.putPersonInfo(oEnv, sKey, oObj);
	}

	public com.pelmevel.shared.dbi.YFS_Status getStatus(YFSContext oEnv, String sProcessType, String sStatus) {
		YCPTransactionCache oCache = (YCPTransactionCache) oEnv.getTransactionCache("YCP");
		return oCache.getStatus(oEnv, sProcessType, sStatus);
	}

	public com.pelmevel.shared.dbi.YFS_Document_Params getDocument(YFSContext oEnv, String sDocumentType) {
		YCPTransactionCache oCache = (YCPTransactionCache) oEnv.getTransactionCache("YCP");
		return oCache.getDocument(oEnv, sDocumentType);
	}
	
	/**
	 * Throws with the stored cause when the inbox manager failed to load, like the other
	 * implementation getters.
	 */
	public YCPInboxUtilManager getInboxUtilManagerImpl() {
		if (_inboxUtilManagerImpl == null) {
			YFCException e = new YFCException("Inbox Util Manager could not be instantiated");
			e.initCause(_inboxUtilManagerError);
			throw e;
		}
		return _inboxUtilManagerImpl;
	}

	public com.pelmevel.shared.dbi.PLT_Colony_Map getColonyMap(YFSContext oEnv, String mapType, String mapKey) {
		YCPTransactionCache oCache = (YCPTransactionCache) oEnv.getTransactionCache("YCP");
		return oCache.getColonyMap(oEnv, mapType, mapKey);
	}
	
	/**
	 * The add and remove pair change the cache held by this context only. Other contexts keep
	 * their own cache objects.
	 */
	public void addColonyMapToCache(YFSContext oEnv, com.pelmevel.shared.dbi.PLT_Colony_Map colonyMap) {
		YCPTransactionCache oCache = (YCPTransactionCache) oEnv.getTransactionCache("YCP");
		oCache.addColonyMapToCache(oEnv, colonyMap);
	}

	public void removeColonyMapFromCache(YFSContext oEnv, com.pelmevel.shared.dbi.PLT_Colony_Map colonyMap) {
		YCPTransactionCache oCache = (YCPTransactionCache) oEnv.getTransactionCache("YCP");
		oCache.removeColonyMapFromCache(oEnv, colonyMap);
	}

	public String getProcessTypeForDocumentType(YFSContext oEnv, String sDocumentType, String sBaseProcessType) {
		YCPTransactionCache oCache = (YCPTransactionCache) oEnv.getTransactionCache("YCP");
		return oCache.getProcessTypeForDocumentType(oEnv, sDocumentType, sBaseProcessType);
	}

	/**
	 * The boolean flag is passed through unchanged. How an invalid transaction is handled is
	 * decided by the cache implementation.
	 */
	public String getTransactionIdForDocumentType(YFSContext oEnv, String sDocumentType, String sBaseProcessType,
			String sBaseTransactionId, boolean bThrowIfTransactionNotValid) {
		YCPTransactionCache oCache = (YCPTransactionCache) oEnv.getTransactionCache("YCP");
		return oCache.getTransactionIdForDocumentType(oEnv, sDocumentType, sBaseProcessType, sBaseTransactionId,
				bThrowIfTransactionNotValid);
	}

	public java.util.List getHoldTypeListForTransactionUnConditionally(YFSContext oEnv, String sDocType, String sOrgCode,
			String sTransactionId, String sBaseProcessTypeKey, String sHoldLevel) {
		YCPTransactionCache oCache = (YCPTransactionCache) oEnv.getTransactionCache("YCP");
		return oCache.getHoldTypeListForTransactionUnConditionally(oEnv, sDocType, sOrgCode, sTransactionId,
				sBaseProcessTypeKey, sHoldLevel);
	}

	public java.util.List getHoldTypeListForModificationUnConditionally(YFSContext oEnv, String sDocType, String sOrgCode,
			String sBaseProcessType, java.util.Set modTypeSet, String sModificationLevel, String sHoldLevel) {
		YCPTransactionCache oCache = (YCPTransactionCache) oEnv.getTransactionCache("YCP");
		return oCache.getHoldTypeListForModificationUnConditionally(oEnv, sDocType, sOrgCode, sBaseProcessType,
				modTypeSet, sModificationLevel, sHoldLevel);
	}
}
