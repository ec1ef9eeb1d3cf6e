/*
 * Extends the generic transaction cache with lookups keyed by the given context, plus date
 * helpers. YCPFactory fetches an implementation from the context under the name "YCP" and forwards
 * most of its lookups to it. The interface adds person info and colony map entries through put and
 * add methods, and removes colony map entries, so each implementation owns the stored state for
 * its context. Only the date methods take no context.
 */
package com.pelmevel.shared.ycp;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.util.YFCTransactionCache;

public interface YCPTransactionCache extends YFCTransactionCache {

	public com.pelmevel.yfc.util.YFCDate getTodayDateOnly();

	public com.pelmevel.yfc.util.YFCDate getToday();

	/**
	 * Takes a base date and an integer offset and returns a new date value. The unit of the offset
	 * is left to the implementation.
	 */
	public com.pelmevel.yfc.util.YFCDate getDate(com.pelmevel.yfc.util.YFCDate oBaseDate, int nDateOffset);

	public com.pelmevel.shared.dbi.YFS_Ship_Node getShipNode(YFSContext env, String sShipNode);

	public com.pelmevel.shared.dbi.YFS_Node_Type getNodeType(YFSContext env, String sNodeTypeID);

	public com.pelmevel.shared.dbi.YFS_Organization getOrganization(YFSContext env, String sOrganizationCode);

	public com.pelmevel.shared.dbi.YFS_Person_Info getPersonInfo(YFSContext env, String sKey);

	/**
	 * Overload that also receives a parent entity. YCPFactory always routes through it, passing
	 * null when the caller has no parent.
	 */
	public com.pelmevel.shared.dbi.YFS_Person_Info getPersonInfo(YFSContext env, YFCEntity parentEntity, String sKey);

	/**
	 * Stores an entry under the key so that a later getPersonInfo for that key can return it.
	 */
	public void putPersonInfo(YFSContext env, String sKey, com.pelmevel.shared.dbi.YFS_Person_Info oObj);

	public com.pelmevel.shared.dbi.YFS_Status getStatus(YFSContext env, String sProcessType, String sStatus);

	public com.pelmevel.shared.dbi.YFS_Document_Params getDocument(YFSContext env, String sDocumentType);

	public com.pelmevel.shared.dbi.YFS_User getUser(YFSContext env, String sLoginID, String sOrganizationKey);

	public com.pelmevel.shared.dbi.YFS_Calendar getCalendar(YFSContext env, String sCalendarName);
	
	public com.pelmevel.shared.dbi.PLT_Colony_Map getColonyMap(YFSContext env, String mapType, String resourceName);
	
	/**
	 * The add and remove methods take the same record type that getColonyMap returns, keeping the
	 * cached colony maps consistent with the lookups.
	 */
	public void addColonyMapToCache(YFSContext env, com.pelmevel.shared.dbi.PLT_Colony_Map colonyMap);
	
	public void removeColonyMapFromCache(YFSContext env, com.pelmevel.shared.dbi.PLT_Colony_Map colonyMap);

}
