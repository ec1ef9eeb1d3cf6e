/*
 * Each lookup method builds a string key (composite keys joined with "|"), asks lookup for that
 * key in its named cache map, and only on a first miss runs the database query, built by where, or
 * the workflow or hold type helper. The result, or MISS for nothing found, stays in the map until
 * one of the clear methods drops it. The add and put methods write into the same maps, so they
 * overwrite what a later lookup would load. Queries run on the context passed to each call, not on
 * the one stored by setContext.
 */
package com.pelmevel.ycp.core.cache;

import com.pelmevel.shared.dbi.PLT_Colony_Map;
import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.shared.dbi.YFS_Document_Params;
import com.pelmevel.shared.dbi.YFS_Node_Type;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.dbi.YFS_Pipeline;
import com.pelmevel.shared.dbi.YFS_Process_Type;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_Status;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.dbclasses.YFS_CalendarDBHome;
import com.pelmevel.shared.dbclasses.YFS_Document_ParamsDBHome;
import com.pelmevel.shared.dbclasses.YFS_Node_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome;
import com.pelmevel.shared.dbclasses.YFS_PipelineDBHome;
import com.pelmevel.shared.dbclasses.YFS_Process_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_StatusDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbclasses.PLT_Colony_MapDBHome;
import com.pelmevel.shared.dbclasses.YFS_Status_Modification_TypeDBHome;
import com.pelmevel.shared.ycp.YCPTransactionCache;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.holdtype.YCPHoldTypeUtils;
import com.pelmevel.ycp.wf.server.YFSWorkFlowManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

/**
 * The "YCP" transaction cache: maps of objects by cache name and identifier, filled from the
 * database on the first lookup of each key. A found entity is kept for the transaction; a miss is
 * kept too (as MISS), except for person info read through an entity with no key.
 */
public class YCPTransactionCacheImpl implements YCPTransactionCache {

	/**
	 * Needed because HashMap.get gives null both for a key never loaded and for a key whose load
	 * found nothing; storing MISS lets lookup skip the query the second time, and readers turn it
	 * back into null.
	 */
	private static final Object MISS = new Object();
	/**
	 * Outer key is the cache name, such as "YFS_Ship_Node"; inner key is the identifier built by
	 * each lookup method. Both are plain HashMaps.
	 */
	private final Map<String, Map<String, Object>> caches = new HashMap<String, Map<String, Object>>();
	private YFSContext ctx;

	public void setContext(YFSContext oCtx) {
		ctx = oCtx;
	}

	public YFSContext getContext() {
		return ctx;
	}

	/**
	 * Creates and registers the inner map on first request, so a caller may put into the returned
	 * map directly; its values can include the MISS marker.
	 */
	public Map getEntityMap(String sCacheName) {
		Map<String, Object> map = caches.get(sCacheName);
		if (map == null) {
			map = new HashMap<String, Object>();
			caches.put(sCacheName, map);
		}
		return map;
	}

	public void addObjectToCache(String sCacheName, String sIdentifier, Object objDB) {
		getEntityMap(sCacheName).put(sIdentifier, objDB);
	}

	/**
	 * Unlike getEntityMap this creates no map, and it reports a cached miss as null, so a caller
	 * cannot tell "not found" from "never looked up".
	 */
	public Object getObjectFromCache(String sCacheName, String sIdentifier) {
		Map<String, Object> map = caches.get(sCacheName);
		Object o = map == null ? null : map.get(sIdentifier);
		return o == MISS ? null : o;
	}

	public void clear() {
		caches.clear();
	}

	/**
	 * Dropping the whole inner map also drops its MISS entries, so the next lookup of any key in
	 * that cache queries again.
	 */
	public void clear(String sEntity) {
		caches.remove(sEntity);
	}

	/** A void key clears the whole entity cache. */
	public void clear(String sEntity, String sKey) {
		if (sKey == null || sKey.length() == 0) {
			clear(sEntity);
			return;
		}
		Map<String, Object> map = caches.get(sEntity);
		if (map != null)
			map.remove(sKey);
	}

	@SuppressWarnings("unchecked")
	private <T> T lookup(String sCacheName, String sKey, Supplier<T> loader) {
		// Example: getShipNode(env, "N1") with no such row runs the query once and stores MISS; a
		// second call returns null without querying. If the loader throws, nothing is stored and
		// the next call retries.
		Map<String, Object> map = getEntityMap(sCacheName);
		Object o = map.get(sKey);
		if (o == null) {
			o = loader.get();
			map.put(sKey, o == null ? MISS : o);
		}
		return o == MISS ? null : (T) o;
	}

	/**
	 * Arguments come in pairs, column then value, so the count must be even; where("A", "1", "B",
	 * "2") gives A = 1 AND B = 2, and a single pair gives no AND.
	 */
	private static PLTQueryBuilder where(String... columnsAndValues) {
		PLTQueryBuilder qry = PLTQueryBuilderHelper.createPLTQueryBuilder();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			if (i > 0)
				qry.appendAND();
			qry.appendString(columnsAndValues[i], "=", columnsAndValues[i + 1]);
		}
		return qry;
	}

	public YFCDate getTodayDateOnly() {
		return new YFCDate(true);
	}

	public YFCDate getToday() {
		return new YFCDate();
	}

	public YFCDate getDate(YFCDate pDate, int pdays) {
		return pDate.getNewDate(pdays);
	}

	public YFS_Ship_Node getShipNode(YFSContext pEnv, String pShipNode) {
		return lookup("YFS_Ship_Node", pShipNode,
				() -> YFS_Ship_NodeDBHome.getInstance().selectWithWhere(pEnv, where("SHIP_NODE", pShipNode)));
	}

	public YFS_Node_Type getNodeType(YFSContext pEnv, String pNodeType) {
		return lookup("YFS_Node_Type", pNodeType,
				() -> YFS_Node_TypeDBHome.getInstance().selectWithWhere(pEnv, where("NODE_TYPE", pNodeType)));
	}

	public YFS_Organization getOrganization(YFSContext pEnv, String pOrganizationCode) {
		return lookup("YFS_Organization", pOrganizationCode,
				() -> YFS_OrganizationDBHome.getInstance().selectWithWhere(pEnv, where("ORGANIZATION_CODE", pOrganizationCode)));
	}

	public YFS_Person_Info getPersonInfo(YFSContext pEnv, String pPersonInfoKey) {
		return lookup("YFS_Person_Info", pPersonInfoKey,
				() -> YFS_Person_InfoDBHome.getInstance().selectWithPK(pEnv, pPersonInfoKey));
	}

	/** With no entity, pRelation is the person info key itself. */
	public YFS_Person_Info getPersonInfo(YFSContext pEnv, YFCEntity pEntity, String pRelation) {
		// A null key returns before lookup, so nothing is cached for it; any other value is turned
		// into a string with toString and used as the person info key.
		Object key = pEntity == null ? pRelation : pEntity.getValue(pRelation);
		if (key == null)
			return null;
		return getPersonInfo(pEnv, key.toString());
	}

	public void putPersonInfo(YFSContext pEnv, String pPersonInfoKey, YFS_Person_Info pPersonInfo) {
		addObjectToCache("YFS_Person_Info", pPersonInfoKey, pPersonInfo);
	}

	public YFS_Status getStatus(YFSContext pEnv, String pScopeType, String pStatusCode) {
		if (pScopeType == null)
			throw new YFCException("Status scope type is required");
		// The key joins scope and code, e.g. "ST1|1100"; a null status code gives "ST1|null". The
		// scope is checked first so no key starting with "null|" is ever stored.
		return lookup("YFS_Status", pScopeType + "|" + pStatusCode,
				() -> YFS_StatusDBHome.getInstance().selectWithWhere(pEnv, where("PROCESS_TYPE_KEY", pScopeType, "STATUS", pStatusCode)));
	}

	public YFS_Document_Params getDocument(YFSContext pEnv, String pDocumentType) {
		return lookup("YFS_Document_Params", pDocumentType,
				() -> YFS_Document_ParamsDBHome.getInstance().selectWithWhere(pEnv, where("DOCUMENT_TYPE", pDocumentType)));
	}

	public YFS_User getUser(YFSContext pEnv, String pUserId, String pOrgCode) {
		// The organization code is matched against the ORGANIZATION_KEY column; the key "user|org"
		// keeps the same login in two organizations apart.
		return lookup("YFS_User", pUserId + "|" + pOrgCode,
				() -> YFS_UserDBHome.getInstance().selectWithWhere(pEnv, where("LOGINID", pUserId, "ORGANIZATION_KEY", pOrgCode)));
	}

	public YFS_Calendar getCalendar(YFSContext pEnv, String pCalendarId) {
		return lookup("YFS_Calendar", pCalendarId,
				() -> YFS_CalendarDBHome.getInstance().selectWithWhere(pEnv, where("CALENDAR_ID", pCalendarId)));
	}

	public PLT_Colony_Map getColonyMap(YFSContext pEnv, String pColonyName, String pMapName) {
		// The key is built as MAP_TYPE|MAP_KEY, the same way addColonyMapToCache and
		// removeColonyMapFromCache build it, so all three hit the same entry.
		return lookup("PLT_Colony_Map", pColonyName + "|" + pMapName,
				() -> PLT_Colony_MapDBHome.getInstance().selectWithWhere(pEnv, where("MAP_TYPE", pColonyName, "MAP_KEY", pMapName)));
	}

	public void addColonyMapToCache(YFSContext pEnv, PLT_Colony_Map colonyMap) {
		// Overwrites any entry, including a MISS left by an earlier failed lookup.
		addObjectToCache("PLT_Colony_Map", colonyMap.getMap_Type() + "|" + colonyMap.getMap_Key(), colonyMap);
	}

	public void removeColonyMapFromCache(YFSContext pEnv, PLT_Colony_Map colonyMap) {
		clear("PLT_Colony_Map", colonyMap.getMap_Type() + "|" + colonyMap.getMap_Key());
	}

	public YFS_Pipeline getPipeline(YFSContext pEnv, String pPipelineKey) {
		return lookup("YFS_Pipeline", pPipelineKey,
				() -> YFS_PipelineDBHome.getInstance().selectWithPK(pEnv, pPipelineKey));
	}

	public String getAllowValueForModificationForApplicableGroupsByEnterprise(String pAppID) {
		return (String) getObjectFromCache("AllowModForApplicableGroups", pAppID);
	}

	public void setAllowValueForModificationForApplicableGroupsByEnterprise(String pAppID, String pAllowValue) {
		addObjectToCache("AllowModForApplicableGroups", pAppID, pAllowValue);
	}

	/** -1 when no count has been set for the group in this transaction. */
	public int getStatusModGroupWOGroupCount(String pModificationGroup) {
		Object o = getObjectFromCache("StatusModGroupWOGroupCount", pModificationGroup);
		// The count is stored boxed by setStatusModGroupWOGroupCount; a count stored as -1 reads
		// the same as none.
		return o == null ? -1 : ((Integer) o).intValue();
	}

	public void setStatusModGroupWOGroupCount(String pModificationGroup, int pCount) {
		addObjectToCache("StatusModGroupWOGroupCount", pModificationGroup, Integer.valueOf(pCount));
	}

	/**
	 * Process type key for a document type and base process type (third argument); null when none
	 * matches, where the uncached path of YFSWorkFlowManager throws.
	 */
	public String getProcessTypeForDocumentType(YFSContext pEnv, String pDocumentType, String pBaseProcessType) {
		// Caches the key string, not the entity. A void document type drops the DOCUMENT_TYPE
		// condition, yet null and "" still form different keys ("null|B" and "|B") and are loaded
		// separately.
		return lookup("ProcessTypeForDocumentType", pDocumentType + "|" + pBaseProcessType, () -> {
			YFS_Process_Type oProcessType = YFS_Process_TypeDBHome.getInstance().selectWithWhere(pEnv,
					YFCCommon.isVoid(pDocumentType) ? where("BASE_PROCESS_TYPE", pBaseProcessType)
							: where("BASE_PROCESS_TYPE", pBaseProcessType, "DOCUMENT_TYPE", pDocumentType));
			return oProcessType == null ? null : oProcessType.getProcess_Type_Key();
		});
	}

	/**
	 * Transaction id for a document type, base process type and base transaction id, in the order
	 * YCPFactory passes them; with pThrowIfNotValid false a missing or ambiguous id is null.
	 */
	public String getTransactionIdForDocumentType(YFSContext pYFSEnv, String pDocumentType, String pBaseProcessType,
			String pBaseTransactionId, boolean pThrowIfNotValid) {
		// pThrowIfNotValid is part of the key, so a null cached by a lenient call is not handed to
		// a strict call that must go to YFSWorkFlowManager and fail there.
		return lookup("TransactionIdForDocumentType",
				pDocumentType + "|" + pBaseProcessType + "|" + pBaseTransactionId + "|" + pThrowIfNotValid,
				() -> YFSWorkFlowManager.getTransactionIdForDocumentType(pYFSEnv, pDocumentType, pBaseProcessType,
						pBaseTransactionId, pThrowIfNotValid, false));
	}

	/** Arguments in the order YCPFactory and YCPHoldTypeUtils pass them. Callers get a copy. */
	public List getHoldTypeListForTransactionUnConditionally(YFSContext pContext, String pDocumentType,
			String pOrg, String pTransactionId, String pBaseProcessTypeKey, String pHoldLevel) {
		List list = lookup("HoldTypeListForTransaction",
				pDocumentType + "|" + pOrg + "|" + pTransactionId + "|" + pBaseProcessTypeKey + "|" + pHoldLevel,
				() -> YCPHoldTypeUtils.getHoldTypeListForTransactionUnConditionally(pContext, pDocumentType, pOrg,
						pTransactionId, pBaseProcessTypeKey, pHoldLevel));
		// The copy keeps a caller that changes the returned list from changing the list kept in
		// the cache for later calls.
		return new ArrayList(list);
	}

	/** Arguments in the order YCPFactory and YCPHoldTypeUtils pass them. Callers get a copy. */
	public List getHoldTypeListForModificationUnConditionally(YFSContext pContext, String pDocumentType,
			String pOrg, String pBaseProcessType, Set pModifTypeSet, String pModificationLevel, String pHoldLevel) {
		// The sorted set makes the key independent of iteration order: {B, A} and {A, B} both give
		// "[A, B]". A null set gives "[]", the same key as an empty set; the loader still receives
		// the original set.
		TreeSet<String> sModTypes = new TreeSet<String>();
		if (pModifTypeSet != null)
			for (Object o : pModifTypeSet)
				sModTypes.add(String.valueOf(o));
		List list = lookup("HoldTypeListForModification",
				pDocumentType + "|" + pOrg + "|" + pBaseProcessType + "|" + sModTypes + "|" + pModificationLevel + "|"
						+ pHoldLevel,
				() -> YCPHoldTypeUtils.getHoldTypeListForModificationUnConditionally(pContext, pDocumentType, pOrg,
						pBaseProcessType, pModifTypeSet, pModificationLevel, pHoldLevel));
		return new ArrayList(list);
	}

	/**
	 * True when the context audits its transaction and the modification type is one of the process
	 * type's status modification types; a void process type or modification type is false.
	 */
	public boolean isModTypeAuditRequired(YFSContext pContext, String pDocumentType, String pTransactionId,
			String pProcessTypeKey, String pModificationType) {
		// These checks come before any lookup, so such calls leave no cache entry.
		if (!pContext.isTranAuditRequired() || YFCCommon.isVoid(pProcessTypeKey) || YFCCommon.isVoid(pModificationType))
			return false;
		// Fetching at most one row is enough, since only existence matters. Boolean.FALSE is not
		// null, so a negative answer is stored as it is rather than as MISS.
		Boolean known = lookup("ModTypeOfProcessType", pProcessTypeKey + "|" + pModificationType,
				() -> Boolean.valueOf(!YFS_Status_Modification_TypeDBHome.getInstance().listWithWhere(pContext,
						where("PROCESS_TYPE_KEY", pProcessTypeKey, "MODIFICATION_TYPE", pModificationType), 1).isEmpty()));
		return known.booleanValue();
	}
}
