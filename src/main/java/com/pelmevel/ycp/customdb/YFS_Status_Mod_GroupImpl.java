/*
 * Indexes a status modification group's rules by modification type key and then by status. When
 * this group has no rules for a type, the lookup falls back to the parent groups. Insert and
 * update are refused when the parent chain loops back. The index is built once per instance under
 * the object's lock and published through a volatile field. getStatusModificationMapForGroup can
 * therefore test it without locking. A dummy-group flag switches the rule source from the group's
 * stored list to a query for rules that have no group.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_Status_Mod_GroupDBHome;
import com.pelmevel.shared.dbclasses.YFS_Status_ModificationDBHome;
import com.pelmevel.shared.dbi.YFS_Status_Mod_Group;
import com.pelmevel.shared.dbi.YFS_Status_Modification;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.wf.server.YCPStatusModification;
import com.pelmevel.ycp.wf.server.YCPStatusModificationForGroups;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YFS_Status_Mod_GroupImpl extends YFS_Status_Mod_Group {

	/**
	 * Outer key is the modification type key, inner key is the status; null until the first load.
	 */
	volatile Map<String, Map<String, YFS_Status_Modification>> statusModMapByModType = null;

	/**
	 * The null check is repeated under the lock so racing callers build the index once. The map is
	 * filled locally and assigned last, so readers never see it half built.
	 */
	public synchronized void loadStatusModMapByModType() {
		if (null == statusModMapByModType) {
			Map<String, Map<String, YFS_Status_Modification>> loadedMap = new HashMap<String, Map<String, YFS_Status_Modification>>();
			List<YFS_Status_Modification> modRulesForGroup = getStatusModificationForGroupList();

			Iterator<YFS_Status_Modification> i = modRulesForGroup.iterator();
			while (i.hasNext()) {
				YFS_Status_Modification mod = i.next();
				String modTypeKey = mod.getStatus_Modification_Type_Key();
				Map<String, YFS_Status_Modification> statusModMapForModType = loadedMap
						.get(modTypeKey);
				// A type seen for the first time gets a new inner map. A later rule with the same
				// type and status replaces the earlier one, so two rules for status 1100 leave
				// only the last.
				if (YFCObject.isVoid(statusModMapForModType)) {
					statusModMapForModType = new HashMap<String, YFS_Status_Modification>();
				}
				statusModMapForModType.put(mod.getStatus(), mod);

				loadedMap.put(modTypeKey, statusModMapForModType);
			}
			statusModMapByModType = loadedMap;
		}
	}

	public Map<String, YFS_Status_Modification> getStatusModificationMapForGroup(
			String sModTypeKey) {
		if (null == statusModMapByModType) {
			loadStatusModMapByModType();
		}
		Map<String, YFS_Status_Modification> mapForModType = statusModMapByModType
				.get(sModTypeKey);
		/*
		 * If we do not have any mapping for the current group, load it from the
		 * parent Group
		 */
		if (null == mapForModType || mapForModType.size() == 0) {
			// The parent is read by primary key on each call and asked through this same method,
			// so the search climbs until an ancestor has rules for the type. It returns null if
			// none does.
			String sParentGroupKey = getParent_Status_Mod_Group_Key();
			if (!YFCCommon.isVoid(sParentGroupKey)) {
				YFS_Status_Mod_Group oParentGroup = YFS_Status_Mod_GroupDBHome
						.getInstance().selectWithPK(
								getDBContext(),
								sParentGroupKey);
				if (null != oParentGroup) {
					mapForModType = oParentGroup
							.getStatusModificationMapForGroup(sModTypeKey);
				}
			}
		}
		return mapForModType;
	}

	@Override
	public void insert() {
		// Checked before the base insert so a looping parent chain is never stored.
		validateParentGroupCircularDependency();
		super.insert();
	}

	@Override
	public void update() {
		validateParentGroupCircularDependency();
		super.update();
	}

	/*
	 * Ensure that a given Modification Group does not refer to itself
	 */
	public void validateParentGroupCircularDependency() {
		// For example, A with parent B whose parent is A: the set starts as {A}, B is added, then
		// A is found again and the check fails.
		if (!YFCCommon.isVoid(getParent_Status_Mod_Group_Key())) {
			Set<String> keySet = new HashSet<String>();
			keySet.add(this.getStatus_Mod_Group_Key());
			boolean isValid = validateCircularDependencyRecursive(
					getParentStatusModGroup(), keySet);
			if (!isValid) {
				/*
				 * Create the exception and throw the same
				 */
				YFCException ex = new YFCException("PLT0565");
				// The attributes identify the group, its parent, process type and organization in
				// the error.
				ex.setAttribute("StatusModGroupKey",
						this.getStatus_Mod_Group_Key());
				ex.setAttribute("StatusModGroupId", this.getStatus_Mod_Group_Id());
				ex.setAttribute("ParentStatusModGroupKey",
						this.getParent_Status_Mod_Group_Key());
				ex.setAttribute("ProcessTypeKey", this.getProcess_Type_Key());
				ex.setAttribute("OrganizationCode", this.getOrganization_Code());
				throw ex;
			}
		}
	}

	/*
	 * Recursive validation of parent groups till the root is reached
	 */
	private boolean validateCircularDependencyRecursive(
			YFS_Status_Mod_Group oSMG, Set<String> keySet) {
		// Returns false when any key repeats and true at the first group with no parent key. A key
		// is added only when the walk continues upward.
		if (keySet.contains(oSMG.getStatus_Mod_Group_Key())) {
			/*
			 * This means that there is a circular dependency, on self
			 */
			return false;
		} else if (!YFCCommon.isVoid(oSMG.getParent_Status_Mod_Group_Key())) {
			/*
			 * Keep iterating for the parent groups
			 */
			keySet.add(oSMG.getStatus_Mod_Group_Key());
			return validateCircularDependencyRecursive(
					oSMG.getParentStatusModGroup(), keySet);
		} else {
			/* This group is a valid group */
			return true;
		}
	}

	
	/**
	 * Defaults to false. When true, rules come from a query instead of the group's stored list.
	 */
	private boolean isDummyGroup = false;

	public boolean getIsDummyGroup() {
		return isDummyGroup;
	}

	public void setIsDummyGroup(boolean isDummyGroup) {
		this.isDummyGroup = isDummyGroup;
	}

	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private boolean isTestMode = false;

	public boolean getIsTestMode() {
		return isTestMode;
	}

	public void setIsTestMode(boolean isTestMode) {
		this.isTestMode = isTestMode;
	}

	public List getStatusModificationForGroupList() {
		List lstStatusMod = null;
		if (getIsDummyGroup()) {
			lstStatusMod = getStatusModificationListForDummyGroup();
		} else {
			lstStatusMod = super.getStatusModificationForGroupList();
		}
		return lstStatusMod;
	}
	
	private List getStatusModificationListForDummyGroup() {

		// Reuses the inherited list and loaded flag, so the query runs once per instance and later
		// calls return the cached list.
		if (!StatusModificationForGroupListLoaded) {
			List<YFS_Status_Modification> lstStatusMod = new ArrayList<YFS_Status_Modification>();
			YFS_Status_ModificationDBHome oSMDB = YFS_Status_ModificationDBHome
					.getInstance();
			YFSContext ctx = (YFSContext) getDBContext();
			
			// The maintaining organization comes from the group's organization and process type,
			// and it scopes the query for rules with no group.
			String sMaintainingOrgCode = YCPStatusModification.getMaintainingOrgCode(
					ctx, getOrganization_Code(), getProcess_Type_Key());
			
			PLTQueryBuilder qry = YCPStatusModificationForGroups
					.getWhereClauseForStatusModWithoutGroups(
							getProcess_Type_Key(), sMaintainingOrgCode,
							true, this);
			// Integer.MAX_VALUE leaves the row count effectively unlimited.
			lstStatusMod = oSMDB.listWithWhere(ctx, qry, Integer.MAX_VALUE);
			StatusModificationForGroupList = lstStatusMod;
			StatusModificationForGroupListLoaded = true;
		}
		return StatusModificationForGroupList;
	}

}
