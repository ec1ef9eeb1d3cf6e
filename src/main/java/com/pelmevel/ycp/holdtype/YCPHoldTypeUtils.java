/*
 * Finds hold type records that apply to a transaction, to a set of modification types, to the
 * resolution of other holds, or to plain criteria. Most lookups run in two steps: first they read
 * link rows (hold type to transaction, or hold type to modification type) filtered by PURPOSE,
 * then they query the hold type table with an IN list of the collected HOLD_TYPE_KEY values. That
 * second query is also narrowed by document type, the organization's configuration clause, base
 * process type and an optional hold level. The conditional overloads then run the result through
 * applyCondition, which keeps a hold type only if it has no apply condition or its condition
 * matches the supplied XML. The static registry of HoldTypeListImpl plug-ins, filled by
 * registerHoldTypeListImpl, is the only shared state, and getHoldTypeList and
 * getHoldTypeListForSubElement delegate to it by data type.
 */
package com.pelmevel.ycp.holdtype;

import com.pelmevel.shared.dbclasses.YFS_Hold_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Hold_Type_Mod_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Hold_Type_TranDBHome;
import com.pelmevel.shared.dbi.YFS_Hold_Type;
import com.pelmevel.shared.dbi.YFS_Hold_Type_Mod_Type;
import com.pelmevel.shared.dbi.YFS_Hold_Type_Tran;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YCPHoldTypeEntity;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.common.YCPConfigurationManager;
import com.pelmevel.ycp.wf.server.YCPStatusModification;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.common.YFSCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YCPHoldTypeUtils {
	/**
	 * Registry of plug-ins keyed by data type, shared by every caller for the life of the class;
	 * registering again under the same data type replaces the earlier entry.
	 */
	private static Map holdTypeListImpl = new HashMap<>();

	/**
	 * Must be called before getHoldTypeList or getHoldTypeListForSubElement is used for that data
	 * type, otherwise those return empty results.
	 */
	public static void registerHoldTypeListImpl(String dataType, HoldTypeListImpl impl) {
		holdTypeListImpl.put(dataType, impl);
	}

	/**
	 * Filters only on base process type, with no document type, organization or hold level filter,
	 * and reads every matching row since the limit is Integer.MAX_VALUE.
	 */
	public static List getHoldTypeListForBaseProcessType(YFSContext oEnv, String sBaseProcessTypeKey) {
		PLTQueryBuilder pltQryBuiler = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQryBuiler.appendString("BASE_PROCESS_TYPE_KEY", "=", sBaseProcessTypeKey);
		return YFS_Hold_TypeDBHome.getInstance().listWithWhere(oEnv, pltQryBuiler, Integer.MAX_VALUE);
	}

	/**
	 * Mirrors the unconditional transaction lookup but reads link rows with PURPOSE PREVENT, and
	 * applies no hold level filter and no condition check.
	 */
	public static List getHoldTypeListPreventedOnTransaction(YFSContext oEnv, String docType, String orgCode,
			String transactionId, String sBaseProcessTypeKey) {
		// A void transaction id returns an empty list before any query runs.
		if (YFCCommon.isVoid(transactionId))
			return new ArrayList<>();
		PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQryBuilder.appendString("DOCUMENT_TYPE", "=", docType);
		if (!YFCCommon.isVoid(orgCode)) {
			// Here the document type argument of the configuration clause is null, while the
			// DOCUMENT_TYPE filter above still applies; the apply lookups below pass docType.
			PLTQueryBuilder configMrgWhereClauseQryBuilder = YCPConfigurationManager.getInstance()
					.getWhereClauseForConfigTablesPS(oEnv, orgCode, null, null, null,
							YFS_Hold_TypeDBHome.getInstance());
			// The clause is appended only when one was built and it holds at least one term, so an
			// empty builder never adds a bare AND.
			if (!YFCCommon.isVoid(configMrgWhereClauseQryBuilder) && configMrgWhereClauseQryBuilder.hasQueryAdded())
				pltQryBuilder.appendAND().appendQueryBuilder(configMrgWhereClauseQryBuilder);
		}
		pltQryBuilder.appendAND().appendString("BASE_PROCESS_TYPE_KEY", "=", sBaseProcessTypeKey);
		List holdTypePreventedTranList = getHoldTypePreventedTranList(oEnv, transactionId);
		// No PREVENT links means no key can match, so this returns early and the hold type table
		// is never queried.
		if (holdTypePreventedTranList.size() <= 0) {
			return new ArrayList<>();
		} else {
			pltQryBuilder.appendAND()
					.appendStringForIN("HOLD_TYPE_KEY", getInHoldKeysFromTranList(holdTypePreventedTranList));
			return YFS_Hold_TypeDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
		}
	}

	/**
	 * Takes both the hold level and the condition XML from the entity. The unconditional list
	 * comes through the factory instance, not straight from this class.
	 */
	public static List getHoldTypeListForTransaction(YFSContext oEnv, String docType, String orgCode,
			String transactionId, YCPHoldTypeEntity entity, String sBaseProcessTypeKey) {
		List list = YCPFactory.getInstance().getHoldTypeListForTransactionUnConditionally(oEnv, docType, orgCode,
				transactionId, sBaseProcessTypeKey, entity.getHoldLevel());
		list = applyCondition(oEnv, list, entity);
		return list;
	}

	/**
	 * Same as the entity overload, but the caller supplies the condition document and the hold
	 * level.
	 */
	public static List getHoldTypeListForTransaction(YFSContext oEnv, String docType, String orgCode,
			String transactionId, YFCDocument conditionXML, String sBaseProcessTypeKey, String sHoldLevel) {
		List list = YCPFactory.getInstance().getHoldTypeListForTransactionUnConditionally(oEnv, docType, orgCode,
				transactionId, sBaseProcessTypeKey, sHoldLevel);
		list = applyCondition(oEnv, list, conditionXML);
		return list;
	}

	/**
	 * Does the actual two-step lookup for one transaction: APPLY links give the key list, then the
	 * hold type table is queried with the document, organization, base process type and optional
	 * hold level filters. A void transaction id, or one with no APPLY links, returns an empty
	 * list.
	 */
	public static List getHoldTypeListForTransactionUnConditionally(YFSContext oEnv, String docType, String orgCode,
			String transactionId, String sBaseProcessTypeKey, String sHoldLevel) {
		if (YFCCommon.isVoid(transactionId))
			return new ArrayList<>();
		PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQryBuilder.appendString("DOCUMENT_TYPE", "=", docType);
		if (!YFCCommon.isVoid(orgCode)) {
			PLTQueryBuilder configMrgQryBuilder = YCPConfigurationManager.getInstance()
					.getWhereClauseForConfigTablesPS(oEnv, orgCode, null, docType, null,
							YFS_Hold_TypeDBHome.getInstance());
			if (!YFCCommon.isVoid(configMrgQryBuilder) && configMrgQryBuilder.hasQueryAdded())
				pltQryBuilder.appendAND().appendQueryBuilder(configMrgQryBuilder);
		}
		pltQryBuilder.appendAND().appendString("BASE_PROCESS_TYPE_KEY", "=", sBaseProcessTypeKey);
		List holdTypeTranList = getHoldTypeTranList(oEnv, transactionId);
		if (holdTypeTranList.size() <= 0) {
			return new ArrayList<>();
		} else {
			// For example, APPLY links to keys K1 and K2 narrow the query to HOLD_TYPE_KEY IN (K1,
			// K2).
			pltQryBuilder.appendAND().appendStringForIN("HOLD_TYPE_KEY", getInHoldKeysFromTranList(holdTypeTranList));
			// A void hold level leaves the level unrestricted, so holds of every level for the
			// transaction are returned.
			if (!YFCCommon.isVoid(sHoldLevel))
				pltQryBuilder.appendAND().appendString("HOLD_LEVEL", "=", sHoldLevel);
			return YFS_Hold_TypeDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
		}
	}

	/**
	 * Answers whether at least one hold type linked by APPLY to any of the given transactions
	 * carries an apply condition, using a count instead of loading rows.
	 */
	public static boolean hasAnyConditionalHoldTypesForTransaction(YFSContext oEnv, String orgCode, String docType,
			String sBaseProcessTypeKey, Collection<String> colTransactionIds, String sHoldLevel) {
		// Builds its queries with the table-bound constructor instead of the helper; the first
		// targets the link table, the second the hold type table.
		PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder(YFS_Hold_Type_TranDBHome.getInstance(), true);
		pltQryBuilder.appendStringForIN("TRANSACTION_ID", colTransactionIds.toArray(new String[0]));
		pltQryBuilder.appendAND().appendString("PURPOSE", "=", "APPLY");
		List holdTypeTranList = YFS_Hold_Type_TranDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder,
				Integer.MAX_VALUE);
		// No APPLY links for any of the transactions means nothing can be conditional, so the hold
		// type table is not queried.
		if (holdTypeTranList.size() == 0)
			return false;
		pltQryBuilder = new PLTQueryBuilder(YFS_Hold_TypeDBHome.getInstance(), true);
		pltQryBuilder.appendString("DOCUMENT_TYPE", "=", docType);
		if (!YFCCommon.isVoid(orgCode)) {
			PLTQueryBuilder configMrgQryBuilder = YCPConfigurationManager.getInstance()
					.getWhereClauseForConfigTablesPS(oEnv, orgCode, null, docType, null,
							YFS_Hold_TypeDBHome.getInstance());
			if (!YFCCommon.isVoid(configMrgQryBuilder) && configMrgQryBuilder.hasQueryAdded())
				pltQryBuilder.appendAND().appendQueryBuilder(configMrgQryBuilder);
		}
		pltQryBuilder.appendAND().appendString("BASE_PROCESS_TYPE_KEY", "=", sBaseProcessTypeKey);
		pltQryBuilder.appendAND().appendStringForIN("HOLD_TYPE_KEY", getInHoldKeysFromTranList(holdTypeTranList));
		if (!YFCCommon.isVoid(sHoldLevel))
			pltQryBuilder.appendAND().appendString("HOLD_LEVEL", "=", sHoldLevel);
		// Restricts to hold types whose APPLY_CONDITION_KEY is not void, which are exactly the
		// ones applyCondition would evaluate.
		pltQryBuilder.appendAND().appendNotVoid("APPLY_CONDITION_KEY");
		return YFS_Hold_TypeDBHome.getInstance().countWithWhere(oEnv, pltQryBuilder) > 0;
	}

	/**
	 * When the flag is false, this calls this class's own unconditional lookup directly and then
	 * applies the condition. When it is true, it defers to the seven-argument overload, which goes
	 * through the factory instance.
	 */
	public static List getHoldTypeListForTransaction(YFSContext oEnv, String docType, String orgCode,
			String transactionId, YFCDocument conditionXML, String sBaseProcessTypeKey, String sHoldLevel,
			boolean getMethodReturnFromCache) {
		if (!getMethodReturnFromCache) {
			List list = getHoldTypeListForTransactionUnConditionally(oEnv, docType, orgCode, transactionId,
					sBaseProcessTypeKey, sHoldLevel);
			list = applyCondition(oEnv, list, conditionXML);
			return list;
		} else {
			return getHoldTypeListForTransaction(oEnv, docType, orgCode, transactionId, conditionXML,
					sBaseProcessTypeKey, sHoldLevel);
		}
	}

	/**
	 * Takes the hold level and condition XML from the entity and filters the factory's
	 * unconditional modification result with them.
	 */
	public static List getHoldTypeListForModification(YFSContext oEnv, String docType, String orgCode,
			String baseProcessType, Set modTypeSet, String sModificationLevel, YCPHoldTypeEntity entity) {
		List list = YCPFactory.getInstance().getHoldTypeListForModificationUnConditionally(oEnv, docType, orgCode,
				baseProcessType, modTypeSet, sModificationLevel, entity.getHoldLevel());
		return applyCondition(oEnv, list, entity);
	}

	public static List getHoldTypeListForModification(YFSContext oEnv, String docType, String orgCode,
			String baseProcessType, Set modTypeSet, String level, YFCDocument conditionXML, String sHoldLevel) {
		List list = YCPFactory.getInstance().getHoldTypeListForModificationUnConditionally(oEnv, docType, orgCode,
				baseProcessType, modTypeSet, level, sHoldLevel);
		list = applyCondition(oEnv, list, conditionXML);
		return list;
	}

	/**
	 * A null or empty modification type set returns an empty list with no queries. Otherwise the
	 * link rows are matched on the process type key resolved from docType and baseProcessType,
	 * while the hold type table is matched on baseProcessType itself.
	 */
	public static List getHoldTypeListForModificationUnConditionally(YFSContext oEnv, String docType, String orgCode,
			String baseProcessType, Set modTypeSet, String level, String sHoldLevel) {
		if (modTypeSet == null || modTypeSet.size() <= 0) {
			return new ArrayList<>();
		} else {
			// Resolved before the query is built because the modification link rows are keyed by
			// process type, not by base process type.
			String sProcessTypeKey = YCPStatusModification.getProcessType(oEnv, docType, baseProcessType);
			PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			pltQryBuilder.appendString("DOCUMENT_TYPE", "=", docType);
			if (!YFCCommon.isVoid(orgCode)) {
				PLTQueryBuilder configMrgQryBuilder = YCPConfigurationManager.getInstance()
						.getWhereClauseForConfigTablesPS(oEnv, orgCode, null, docType, null,
								YFS_Hold_TypeDBHome.getInstance());
				if (!YFCCommon.isVoid(configMrgQryBuilder) && configMrgQryBuilder.hasQueryAdded())
					pltQryBuilder.appendAND().appendQueryBuilder(configMrgQryBuilder);
			}
			pltQryBuilder.appendAND().appendString("BASE_PROCESS_TYPE_KEY", "=", baseProcessType);
			// An empty link list returns early below, since no hold type key could match.
			List holdTypeModTypeList = getHoldTypeModTypeList(oEnv, level, modTypeSet, sProcessTypeKey);
			if (holdTypeModTypeList.size() <= 0) {
				return new ArrayList<>();
			} else {
				pltQryBuilder.appendAND()
						.appendStringForIN("HOLD_TYPE_KEY", getInHoldTypeKeysFromModTypeList(holdTypeModTypeList));
				if (!YFCCommon.isVoid(sHoldLevel))
					pltQryBuilder.appendAND().appendString("HOLD_LEVEL", "=", sHoldLevel);
				return YFS_Hold_TypeDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
			}
		}
	}

	/**
	 * Same split as the transaction version: false runs this class's unconditional modification
	 * lookup directly, and true defers to the overload that goes through the factory instance.
	 */
	public static List getHoldTypeListForModification(YFSContext oEnv, String docType, String orgCode,
			String baseProcessType, Set modTypeSet, String level, YFCDocument conditionXML, String sHoldLevel,
			boolean getMethodReturnFromCache) {
		if (!getMethodReturnFromCache) {
			List list = getHoldTypeListForModificationUnConditionally(oEnv, docType, orgCode, baseProcessType,
					modTypeSet, level, sHoldLevel);
			list = applyCondition(oEnv, list, conditionXML);
			return list;
		} else {
			return getHoldTypeListForModification(oEnv, docType, orgCode, baseProcessType, modTypeSet, level,
					conditionXML, sHoldLevel);
		}
	}

	/**
	 * Wraps the single modification type in a one-element set. A null modType still gives a set of
	 * size one, so the empty-set early return does not fire for it.
	 */
	public static List getHoldTypeListForModification(YFSContext oEnv, String docType, String orgCode,
			String baseProcessType, String modType, String level, YFCDocument conditionXML, String sHoldLevel) {
		Set modTypeSet = new HashSet();
		modTypeSet.add(modType);
		return getHoldTypeListForModification(oEnv, docType, orgCode, baseProcessType, modTypeSet, level, conditionXML,
				sHoldLevel);
	}

	/**
	 * Delegates to the plug-in registered for dataType, and returns a new empty list when none is
	 * registered.
	 */
	public static List getHoldTypeList(YFSContext oEnv, String dataType, String dataKey) {
		List holdTypeList = new ArrayList();
		HoldTypeListImpl impl = (HoldTypeListImpl) holdTypeListImpl.get(dataType);
		if (impl != null)
			return impl.getHoldTypeList(oEnv, dataType, dataKey);
		else
			return holdTypeList;
	}

	/**
	 * Returns the link rows marking which hold types the transaction applies. It differs from the
	 * PREVENT query below only in the PURPOSE value.
	 */
	private static List getHoldTypeTranList(YFSContext oEnv, String transactionId) {
		PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQryBuilder.appendString("TRANSACTION_ID", "=", transactionId);
		pltQryBuilder.appendAND().appendString("PURPOSE", "=", "APPLY");
		return YFS_Hold_Type_TranDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
	}

	private static List getHoldTypePreventedTranList(YFSContext oEnv, String transactionId) {
		PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQryBuilder.appendString("TRANSACTION_ID", "=", transactionId);
		pltQryBuilder.appendAND().appendString("PURPOSE", "=", "PREVENT");
		return YFS_Hold_Type_TranDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
	}

	/**
	 * Joins the keys as quoted, comma-separated text. For example, keys A and B give 'A','B', and
	 * an empty list gives an empty string.
	 */
	private static String getInWhereClauseFromTranList(List holdTypeTranList) {
		String where = "";
		boolean bFirst = true;
		for (Iterator itr = holdTypeTranList.iterator(); itr.hasNext();) {
			YFS_Hold_Type_Tran obj = (YFS_Hold_Type_Tran) itr.next();
			if (!bFirst)
				where += ",";
			where += "'" + obj.getHold_Type_Key() + "'";
			bFirst = false;
		}
		return where;
	}

	/**
	 * Keeps the link-row order and any duplicate keys in the returned array. An empty list gives a
	 * zero-length array.
	 */
	private static String[] getInHoldKeysFromTranList(List holdTypeTranList) {
		ArrayList<String> holdKeyList = new ArrayList<>();
		boolean bFirst = true;
		for (Iterator itr = holdTypeTranList.iterator(); itr.hasNext();) {
			YFS_Hold_Type_Tran obj = (YFS_Hold_Type_Tran) itr.next();
			holdKeyList.add(obj.getHold_Type_Key());
		}
		return holdKeyList.toArray(new String[holdKeyList.size()]);
	}

	/**
	 * MODIFICATION_LEVEL and PROCESS_TYPE_KEY are always compared with equality, even if void. The
	 * MODIFICATION_TYPE IN clause is added only for a non-empty set, so the builder never gets an
	 * empty IN list.
	 */
	private static List getHoldTypeModTypeList(YFSContext oEnv, String level, Set<String> modTypeSet,
			String processTypeKey) {
		PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQryBuilder.appendString("MODIFICATION_LEVEL", "=", level);
		pltQryBuilder.appendAND().appendString("PROCESS_TYPE_KEY", "=", processTypeKey);
		if (!modTypeSet.isEmpty())
			pltQryBuilder.appendAND()
					.appendStringForIN("MODIFICATION_TYPE", modTypeSet.toArray(new String[modTypeSet.size()]));
		pltQryBuilder.appendAND().appendString("PURPOSE", "=", "APPLY");
		return YFS_Hold_Type_Mod_TypeDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
	}

	/**
	 * Same quoted, comma-separated join as the transaction variant, but read from modification
	 * link rows.
	 */
	private static String getInWhereClauseFromModTypeList(List holdTypeModTypeList) {
		String where = "";
		boolean bFirst = true;
		for (Iterator itr = holdTypeModTypeList.iterator(); itr.hasNext();) {
			YFS_Hold_Type_Mod_Type obj = (YFS_Hold_Type_Mod_Type) itr.next();
			if (!bFirst)
				where += ",";
			where += "'" + obj.getHold_Type_Key() + "'";
			bFirst = false;
		}
		return where;
	}

	/**
	 * Collects the hold type key of each modification link row in list order, keeping duplicates.
	 */
	private static String[] getInHoldTypeKeysFromModTypeList(List holdTypeModTypeList) {
		ArrayList<String> holdTypeList = new ArrayList<>();
		for (Iterator itr = holdTypeModTypeList.iterator(); itr.hasNext();) {
			YFS_Hold_Type_Mod_Type obj = (YFS_Hold_Type_Mod_Type) itr.next();
			holdTypeList.add(obj.getHold_Type_Key());
		}
		return holdTypeList.toArray(new String[holdTypeList.size()]);
	}

	/**
	 * Builds a new list in input order. A hold type with a void apply condition key is always
	 * kept; any other is kept only if its condition matches the entity's condition XML. For
	 * example, from inputs H1 (no condition) and H2 (condition not met), only H1 is returned. One
	 * YFSCondition instance evaluates every entry.
	 */
	private static List<YFS_Hold_Type> applyCondition(YFSContext oEnv, List list, YCPHoldTypeEntity entity) {
		List holdTypeList = new ArrayList();
		YFSCondition oCondition = new YFSCondition();
		for (Iterator itr = list.iterator(); itr.hasNext();) {
			YFS_Hold_Type oHoldType = (YFS_Hold_Type) itr.next();
			if (YFCCommon.isVoid(oHoldType.getApply_Condition_Key())) {
				holdTypeList.add(oHoldType);
			} else {
				if (oCondition.checkMatch(oEnv, entity.getHoldTypeConditionXML(), oHoldType.getApply_Condition_Key()))
					holdTypeList.add(oHoldType);
			}
		}
		return holdTypeList;
	}

	/**
	 * Same filtering as the entity variant, using the given condition document for every hold type
	 * that has an apply condition key.
	 */
	private static List applyCondition(YFSContext oEnv, List list, YFCDocument conditionXML) {
		List holdTypeList = new ArrayList();
		YFSCondition oCondition = new YFSCondition();
		for (Iterator itr = list.iterator(); itr.hasNext();) {
			YFS_Hold_Type oHoldType = (YFS_Hold_Type) itr.next();
			if (YFCCommon.isVoid(oHoldType.getApply_Condition_Key())) {
				holdTypeList.add(oHoldType);
			} else {
				if (oCondition.checkMatch(oEnv, conditionXML, oHoldType.getApply_Condition_Key()))
					holdTypeList.add(oHoldType);
			}
		}
		return holdTypeList;
	}

	/**
	 * Finds hold types configured to be applied when one of the resolved hold types is resolved,
	 * matched through APPLY_ON_RESOLVE_OF_HT_KEY. It then filters them by optional hold level and
	 * condition. A null or empty resolved list returns an empty list.
	 */
	public static List getHoldTypeListOnHoldTypeResolve(YFSContext oEnv, String docType, String orgCode,
			List resolvedHoldTypeList, YFCDocument conditionXML, String sHoldLevel) {
		if (resolvedHoldTypeList == null || resolvedHoldTypeList.size() <= 0)
			return new ArrayList();
		PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQryBuilder.appendStringForIN("APPLY_ON_RESOLVE_OF_HT_KEY",
				getInHoldTypeKeysFromResolvedHoldList(resolvedHoldTypeList));
		if (!YFCCommon.isVoid(sHoldLevel))
			pltQryBuilder.appendAND().appendString("HOLD_LEVEL", "=", sHoldLevel);
		List list = YFS_Hold_TypeDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
		list = applyCondition(oEnv, list, conditionXML);
		return list;
	}

	/**
	 * Entity variant: the hold level and the condition XML both come from the entity.
	 */
	public static List getHoldTypeListOnHoldTypeResolve(YFSContext oEnv, String docType, String orgCode,
			List resolvedHoldTypeList, YCPHoldTypeEntity entity) {
		if (resolvedHoldTypeList == null || resolvedHoldTypeList.size() <= 0)
			return new ArrayList();
		PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQryBuilder.appendStringForIN("APPLY_ON_RESOLVE_OF_HT_KEY",
				getInHoldTypeKeysFromResolvedHoldList(resolvedHoldTypeList));
		if (!YFCCommon.isVoid(entity.getHoldLevel()))
			pltQryBuilder.appendAND().appendString("HOLD_LEVEL", "=", entity.getHoldLevel());
		List list = YFS_Hold_TypeDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
		list = applyCondition(oEnv, list, entity);
		return list;
	}

	/**
	 * Only resolved holds whose bCanResolveOnCancel attribute is not Y are included. bFirst flips
	 * only after a key is written, so skipped entries never cause a leading comma. For example, A
	 * (flag Y) and B give 'B'.
	 */
	private static String getInWhereClauseFromResolvedHoldList(List resolvedHoldTypeList) {
		String where = "";
		boolean bFirst = true;
		for (Iterator itr = resolvedHoldTypeList.iterator(); itr.hasNext();) {
			YFS_Hold_Type obj = (YFS_Hold_Type) itr.next();
			if (YFCCommon.equals(obj.getAttribute("bCanResolveOnCancel"), "Y"))
				continue;
			if (!bFirst)
				where += ",";
			where += "'" + obj.getHold_Type_Key() + "'";
			bFirst = false;
		}
		return where;
	}

	/**
	 * Gives the key array used for the APPLY_ON_RESOLVE_OF_HT_KEY IN clause, in list order.
	 */
	private static String[] getInHoldTypeKeysFromResolvedHoldList(List resolvedHoldTypeList) {
		String where = "";
		ArrayList<String> holdTypeKeyList = new ArrayList<>();
		for (Iterator itr = resolvedHoldTypeList.iterator(); itr.hasNext();) {
			YFS_Hold_Type obj = (YFS_Hold_Type) itr.next();
			// holds flagged as resolvable on cancel are left out
			if (YFCCommon.equals(obj.getAttribute("bCanResolveOnCancel"), "Y"))
				continue;
			holdTypeKeyList.add(obj.getHold_Type_Key());
		}
		return holdTypeKeyList.toArray(new String[holdTypeKeyList.size()]);
	}

	/**
	 * Unlike the transaction path, no link table is read, and both base process type and hold
	 * level are optional, so void values widen the result.
	 */
	public static List getHoldTypeListForCriteria(YFSContext oEnv, String docType, String orgCode, String sLevel,
			String sBaseProcessTypeKey) {
		PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQryBuilder.appendString("DOCUMENT_TYPE", "=", docType);
		if (!YFCCommon.isVoid(orgCode)) {
			PLTQueryBuilder configMrgQueryBuilder = YCPConfigurationManager.getInstance()
					.getWhereClauseForConfigTablesPS(oEnv, orgCode, null, docType, null,
							YFS_Hold_TypeDBHome.getInstance());
			if (!YFCCommon.isVoid(configMrgQueryBuilder) && configMrgQueryBuilder.hasQueryAdded())
				pltQryBuilder.appendAND().appendQueryBuilder(configMrgQueryBuilder);
		}
		if (!YFCCommon.isVoid(sBaseProcessTypeKey))
			pltQryBuilder.appendAND().appendString("BASE_PROCESS_TYPE_KEY", "=", sBaseProcessTypeKey);
		if (!YFCCommon.isVoid(sLevel))
			pltQryBuilder.appendAND().appendString("HOLD_LEVEL", "=", sLevel);
		return YFS_Hold_TypeDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
	}

	/**
	 * Delegates to the plug-in registered for dataType, passing the transaction id on. It returns
	 * a new empty map when none is registered.
	 */
	public static Map getHoldTypeListForSubElement(YFSContext oEnv, String dataType, String dataKey, String tranid) {
		Map holdTypeList = new HashMap();
		HoldTypeListImpl impl = (HoldTypeListImpl) holdTypeListImpl.get(dataType);
		if (impl != null)
			return impl.getHoldTypeListForSubElements(oEnv, dataType, dataKey, tranid);
		else
			return holdTypeList;
	}

	/**
	 * Returns the hold types whose PROCESS_TRANSACTION_ID equals the given resolver transaction.
	 * That filter is always added, while base process type and hold level are added only when not
	 * void.
	 */
	public static Collection<YFS_Hold_Type> getHoldTypeListResolvedByTransaction(YFSContext oEnv,
			String sOrgCode, String sDocType, String sBaseProcessTypeKey, String sHoldLevel,
			String sResolverTransactionId) {
		PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQryBuilder.appendString("DOCUMENT_TYPE", "=", sDocType);
		if (!YFCCommon.isVoid(sOrgCode)) {
			PLTQueryBuilder configMrgQueryBuilder = YCPConfigurationManager.getInstance()
					.getWhereClauseForConfigTablesPS(oEnv, sOrgCode, null, sDocType, null,
							YFS_Hold_TypeDBHome.getInstance());
			if (!YFCCommon.isVoid(configMrgQueryBuilder) && configMrgQueryBuilder.hasQueryAdded())
				pltQryBuilder.appendAND().appendQueryBuilder(configMrgQueryBuilder);
		}
		if (!YFCCommon.isVoid(sBaseProcessTypeKey))
			pltQryBuilder.appendAND().appendString("BASE_PROCESS_TYPE_KEY", "=", sBaseProcessTypeKey);
		if (!YFCCommon.isVoid(sHoldLevel))
			pltQryBuilder.appendAND().appendString("HOLD_LEVEL", "=", sHoldLevel);
		pltQryBuilder.appendAND().appendString("PROCESS_TRANSACTION_ID", "=", sResolverTransactionId);
		return YFS_Hold_TypeDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
	}

	/**
	 * Plug-in contract, keyed by data type, through which getHoldTypeList and
	 * getHoldTypeListForSubElement obtain their results.
	 */
	public interface HoldTypeListImpl {

		public abstract List getHoldTypeList(YFSContext oEnv, String dataType, String dataKey);

		public abstract Map getHoldTypeListForSubElements(YFSContext oEnv, String dataType, String dataKey,
				String tranid);
	}
}
