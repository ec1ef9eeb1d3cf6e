/*
 * Persists a database colony and turns it into a runtime Colony built from its pools. Reading XML
 * first checks the PK prefix. readColonyPoolListXML then sorts each ColonyPool child into pools to
 * keep or create and pools to delete, using an Action taken from either the list or the pool.
 * Deletion is refused for a colony with prefix 20 at the current version, and for colonies that
 * related records still reference.
 */
package com.pelmevel.ycp.customdb;

import com.obbenor.woodstock.util.frame.colony.Colony;
import com.obbenor.woodstock.util.frame.colony.ColonyImpl;
import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.obbenor.woodstock.util.frame.colony.mapping.ColonyLookup;
import com.pelmevel.shared.dbclasses.PLT_DbColonyBase;
import com.pelmevel.shared.dbclasses.PLT_DbColonyPoolDBHome;
import com.pelmevel.shared.dbi.PLT_DbColony;
import com.pelmevel.shared.dbi.PLT_DbColonyPool;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PLT_DbColonyImpl extends PLT_DbColony {

	@Override
	public Colony getColony() {
		ColonyImpl colony = new ColonyImpl(getColony_Key(), getColony_Id(), getPk_Prefix(), getStatus());
		// Each stored pool is converted in list order and added to the colony.
		for (Iterator iter = getColonyPoolList().iterator(); iter.hasNext();) {
			PLT_DbColonyPool colonyPool = (PLT_DbColonyPool) iter.next();
			colony.addColonyPool(colonyPool.getColonyPool());
		}
		return colony;
	}

	@Override
	public PLT_DbColony readXML(YFCElement element) {
		String prefix = element.getAttribute("PkPrefix");
		if (!YFCCommon.isVoid(prefix)) {
			boolean isValid = false;
			prefix = prefix.trim();
			// A prefix must be two characters that read as a number from 10 to 99, excluding 19.
			// For example, "42" passes, while "05" (read as 5) and "19" both raise PLT0503.
			if (prefix.length() == 2) {
				int prefixNum = element.getIntAttribute("PkPrefix");
				if (prefixNum >= 10 && prefixNum <= 99 && prefixNum != 19) {
					isValid = true;
				}
			}
			if (!isValid) {
				YFCException ex = new YFCException("PLT0503");
				ex.setAttribute("PkPrefix", prefix);
				throw ex;
			}
		}
		return super.readXML(element);
	}

	@Override
	public void validateDelete() {
		super.validateDelete();
		// The version check runs first, so a prefix-20 colony at the current version fails with
		// PLT0504 before any related records are counted.
		if ("20".equals(getPk_Prefix()) && YFCCommon.equals(ColonyUtil.getVersion(), getColony_Version())) {
			throw new YFCException("PLT0504");
		} else if (ColonyLookup.getInstance().countRelatedRecordsByKey(getDBContext(), getColony_Key()) > 0) {
			throw new YFCException("PLT0505");
		}
	}

	// The ColonyKey of each pool element is filled in from this colony before the pool is read
	@Override
	@SuppressWarnings("unchecked")
	protected void readColonyPoolListXML(YFCElement element, PLT_DbColonyBase retVal) {
		String colOperation = element.getAttribute("Operation");
		// When the colony is read with Operation Delete, both pool lists are left as they were.
		if (!"Delete".equalsIgnoreCase(colOperation)) {
			List managedColonyPools = new ArrayList();
			List deletedColonyPools = new ArrayList();
			PLT_DbColonyPool newColonyPool;

			YFCElement oColonyPoolListElement = element.getChildElement("ColonyPoolList");
			if (oColonyPoolListElement != null) {
				String actionForList = "Manage";
				if (!YFCUtils.isVoid(oColonyPoolListElement.getAttribute("Action"))) {
					actionForList = oColonyPoolListElement.getAttribute("Action");
				}

				// we have to do the following processing for each ColonyPool
				// element inside the ColonyPoolList
				YFCNodeList colonyPoolList = oColonyPoolListElement.getElementsByTagName("ColonyPool");
				for (int i = 0; i < colonyPoolList.getLength(); i++) {
					YFCElement colonyPoolElement = (YFCElement) colonyPoolList.item(i);

					if (!YFCCommon.isVoid(colonyPoolElement) && YFCCommon.isVoid(colonyPoolElement.getAttribute("ColonyKey"))) {
						colonyPoolElement.setAttribute("ColonyKey", getColony_Key());
					}

					String actionForColonyPool = "Manage";
					// A list Action other than Manage overrides every pool's own Action; a pool's
					// own Action counts only when the list Action is Manage.
					if (!actionForList.equalsIgnoreCase("Manage")) {
						actionForColonyPool = actionForList;
					}

					if (!YFCUtils.isVoid(colonyPoolElement.getAttribute("Action")) && actionForList.equalsIgnoreCase("Manage")) {
						actionForColonyPool = colonyPoolElement.getAttribute("Action");
					}

					// The lookup uses the ColonyKey filled in above, so the key comes from this
					// colony when the element lacks one.
					PLT_DbColonyPool oColonyPool = PLT_DbColonyPoolDBHome.getInstance().selectWithKey(getDBContext(), colonyPoolElement);
					// Modify or Delete on a pool that does not exist raises YFS10001 with its
					// PoolId and TableType.
					if (YFCCommon.isVoid(oColonyPool) && ("Modify".equalsIgnoreCase(actionForColonyPool) || "Delete".equalsIgnoreCase(actionForColonyPool))) {
						YFCException ex = new YFCException("YFS10001");
						ex.setAttribute("PoolId", colonyPoolElement.getAttribute("PoolId"));
						ex.setAttribute("TableType", colonyPoolElement.getAttribute("TableType"));
						throw ex;
					}

					if ("Delete".equalsIgnoreCase(actionForColonyPool)) {
						deletedColonyPools.add(oColonyPool);
					} else if (!"Manage".equalsIgnoreCase(actionForColonyPool) && !"Modify".equalsIgnoreCase(actionForColonyPool) || YFCCommon.isVoid(oColonyPool)) {
						if (actionForColonyPool.equalsIgnoreCase("Create")) {
							newColonyPool = PLT_DbColonyPool.newInstance((YFSContext) getDBContext());
							String tableType = colonyPoolElement.getAttribute("TableType");
							if (YFCCommon.isVoid(tableType)) { // tableType is mandatory
								YFCException ex = new YFCException("PLT0511");
								ex.setAttribute("PoolId", colonyPoolElement.getAttribute("PoolId"));
								throw ex;
							}
							newColonyPool.readXML(colonyPoolElement);
							managedColonyPools.add(newColonyPool);
						} else if (actionForColonyPool.equalsIgnoreCase("Manage") && YFCCommon.isVoid(oColonyPool)) {
							newColonyPool = PLT_DbColonyPool.newInstance((YFSContext) getDBContext());
							String tableType = colonyPoolElement.getAttribute("TableType");
							if (YFCCommon.isVoid(tableType)) { // tableType is mandatory
								YFCException ex = new YFCException("PLT0511");
								ex.setAttribute("PoolId", colonyPoolElement.getAttribute("PoolId"));
								throw ex;
							}
							newColonyPool.readXML(colonyPoolElement);
							managedColonyPools.add(newColonyPool);
						}
					} else {
						// An existing pool under Manage or Modify is updated in place from the
						// element.
						oColonyPool.setAttributes(colonyPoolElement);
						managedColonyPools.add(oColonyPool);
					}
				}
			}
			// The lists hold only the pools named in this element; with no ColonyPoolList child,
			// both are set empty.
			setColonyPoolList(managedColonyPools);
			setDeletedColonyPoolList(deletedColonyPools);
		}
	}
}
