package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.dbclasses.YFS_Status_Mod_GroupDBHome;
import com.pelmevel.shared.dbclasses.YFS_Status_ModificationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Status_Modification_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Status;
import com.pelmevel.shared.dbi.YFS_Status_Mod_Group;
import com.pelmevel.shared.dbi.YFS_Status_Modification;
import com.pelmevel.shared.dbi.YFS_Status_Modification_Type;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfs.common.YFSCondition;
import com.pelmevel.yfs.japi.YFSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Decides whether a status modification is allowed for given statuses using status modification
 * groups. Groups owned by the maintaining org or by DEFAULT are filtered by their conditions
 * against the entity XML, and the rules of the remaining groups are looked up per status.
 */
public class YCPStatusModificationForGroups extends YCPStatusModification
{
    private static YFCLogCategory _cat = YFCLogCategory.instance(YCPStatusModificationForGroups.class);
    /**
     * This id names the group created by performUpgradeForStatusModGroup and picks one group when
     * several are eligible for the DEFAULT org.
     */
    private static String         _DEFAULT_GROUP_ID = "Default_Group";

    /**
     * This method is called by the server, when the intention is to determine if a set of status records are eligible
     * for a particular Modification or not.  By calling this method, we are assured that Override rules in place, are
     * honored.  This method when called during run time, makes database call.
     * 
     * @param oEnv
     * @param sModType
     * @param sModLevel
     * @param sEnterpriseCode
     * @param sDocumentType
     * @param sBaseProcessType
     * @param colStatus
     * @param bIsOverrideMode
     * @param entityGetXML - YFCElement - The entity details in GetXML format.
     * @return
     */
    public static boolean isModificationValidForStatusList(YFSContext oEnv, String sModType, String sModLevel, String sEnterpriseCode, String sDocumentType,
            String sBaseProcessType, List colStatus, boolean bIsOverrideMode, YFCElement entityGetXML)
    {
        _cat.beginTimer("isModificationValidForStatusList");
        try
        {
            String sProcessTypeKey = getProcessType(oEnv, sDocumentType, sBaseProcessType);
            return isModificationValidForStatusList(oEnv, sModType, sModLevel, sEnterpriseCode, sProcessTypeKey, colStatus, bIsOverrideMode, entityGetXML);
        }
        finally
        {
            _cat.endTimer("isModificationValidForStatusList");
        }
    }

    /**
     * This method is called by the server, when the intention is to determine if a set of status records are eligible
     * for a particular Modification or not.  By calling this method, we are assured that Override rules in place, are
     * honored.  This method when called during run time, makes database call.
     * 
     * @param oEnv
     * @param sModType
     * @param sModLevel
     * @param sEnterpriseCode
     * @param sProcessTypeKey (Process Type Key)
     * @param colStatus
     * @param bIsOverrideMode
     * @param entityGetXML - YFCElement - The entity details in GetXML format.
     * @return
     */
    public static boolean isModificationValidForStatusList(YFSContext oEnv, String sModType, String sModLevel, String sEnterpriseCode, String sProcessTypeKey,
            List colStatus, boolean bIsOverrideMode, YFCElement entityGetXML)
    {
        try
        {
            _cat.beginTimer("isModificationValidForStatusList");
            // get modification type
            YFS_Status_Modification_Type oStatusModType = getStatusModificationType(oEnv, sModType, sModLevel, sProcessTypeKey);

            // get maintaining org code
            String sMaintainingOrgCode = YCPStatusModification.getMaintainingOrgCode(oEnv,sEnterpriseCode, sProcessTypeKey);

            // evaluate each status in the collection
            return isModificationValidForStatusList(oEnv, oStatusModType, sModLevel, sEnterpriseCode, sProcessTypeKey, colStatus, bIsOverrideMode,
                    sMaintainingOrgCode, entityGetXML);
        }
        finally
        {
            _cat.endTimer("isModificationValidForStatusList");
        }
    }

    /**
     * This method is called by the server, when the intention is to determine if a particular status record is eligible
     * for a particular Modification or not.  By calling this method, we are assured that Override rules in place, are
     * honored.  This method when called during run time, makes database call.
     * 
     * @param oEnv
     * @param sModType
     * @param sModLevel
     * @param sEnterpriseCode
     * @param sDocumentType
     * @param sBaseProcessType
     * @param sStatus
     * @param bIsOverrideMode
     * @param entityGetXML - YFCElement - The entity details in GetXML format.
     * @return
     */
    public static boolean isModificationValidForStatus(YFSContext oEnv, String sModType, String sModLevel, String sEnterpriseCode, String sDocumentType,
            String sBaseProcessType, String sStatus, boolean bIsOverrideMode, YFCElement entityGetXML)
    {
        _cat.beginTimer("isModificationValidForStatus");
        try
        {
            String sProcessTypeKey = getProcessType(oEnv, sDocumentType, sBaseProcessType);
            return isModificationValidForStatus(oEnv, sModType, sModLevel, sEnterpriseCode, sProcessTypeKey, sStatus, bIsOverrideMode, entityGetXML);
        }
        finally
        {
            _cat.endTimer("isModificationValidForStatus");
        }
    }

    /**
     * This method is called by the server, when the intention is to determine if a particular status record is eligible
     * for a particular Modification or not.  By calling this method, we are assured that Override rules in place, are
     * honored.  This method when called during run time, makes database call.
     * 
     * @param oEnv
     * @param sModType
     * @param sModLevel
     * @param sEnterpriseCode
     * @param sProcessTypeKey (Process Type Key)
     * @param sStatus
     * @param bIsOverrideMode
     * @param entityGetXML - YFCElement - The entity details in GetXML format.
     * @return
     */
    public static boolean isModificationValidForStatus(YFSContext oEnv, String sModType, String sModLevel, String sEnterpriseCode, String sProcessTypeKey,
            String sStatus, boolean bIsOverrideMode, YFCElement entityGetXML)
    {
        _cat.beginTimer("isModificationValidForStatus");
        try
        {
            // get modification type
            YFS_Status_Modification_Type oStatusModType = getStatusModificationType(oEnv, sModType, sModLevel, sProcessTypeKey);

            // get maintaining org code
            String sMaintainingOrgCode = getMaintainingOrgCode(oEnv, sEnterpriseCode, sProcessTypeKey);

            String sAllowValue = getAllowValueForModification(oEnv, oStatusModType, sModLevel, sEnterpriseCode, sProcessTypeKey, sStatus, bIsOverrideMode,
                    sMaintainingOrgCode, entityGetXML);

            boolean bIsValid = false;
            // Only "01" counts as allowed. "02", "03" and any other value give false.
            if (YFCObject.equals(sAllowValue, "01"))
                bIsValid = true;

            return bIsValid;
        }
        finally
        {
            _cat.endTimer("isModificationValidForStatus");
        }
    }

    private static boolean isModificationValidForStatusList(YFSContext oEnv, YFS_Status_Modification_Type oStatusModType, String sModLevel,
            String sEnterpriseCode, String sProcessTypeKey, List colStatus, boolean bIsOverrideMode, String sMaintainingOrgCode, YFCElement entityGetXML)
    {
        _cat.beginTimer("isModificationValidForStatusList");
        try
        {
            boolean bIsValid = true;
            boolean bAtleastOneAllowed = false;
            // A null or empty list counts as valid, unlike a non-empty list in which no status
            // gets "01".
            if ((null == colStatus) || (colStatus.size() <= 0))
                return true;

            Iterator oIter = colStatus.iterator();

            while (oIter.hasNext())
            {
                YCPStatusBase oStatusBase = (YCPStatusBase) oIter.next();

                // get allow value for each status
                String sAllowValue = getAllowValueForModification(oEnv, oStatusModType, sModLevel, sEnterpriseCode, sProcessTypeKey, oStatusBase.getStatus(),
                        bIsOverrideMode, sMaintainingOrgCode, entityGetXML);

                // Every status is stamped with its own allow value. The loop never stops early, so
                // callers can read per-status results even when the list is invalid.
                oStatusBase.setAllowValue(sAllowValue);
                if (YFCObject.equals(sAllowValue, "01"))
                {
                    bAtleastOneAllowed = true;
                    continue;
                }

                // if atleast one of the status fails, then list is invalid
                if (YFCObject.equals(sAllowValue, "02"))
                {
                    bIsValid = false;
                }
            }
            // The list is valid only if no status got "02" and at least one got "01". Other values
            // neither pass nor fail on their own. "01","03" is valid, "01","02" is invalid, and
            // "03","03" is invalid.
            if (!bAtleastOneAllowed)
                bIsValid = false;

            return bIsValid;
        }
        finally
        {
            _cat.endTimer("isModificationValidForStatusList");
        }
    }

    private static String getAllowValueForModification(YFSContext oEnv, YFS_Status_Modification_Type oStatusModType, String sModLevel,
            String sEnterpriseCode, String sProcessTypeKey, String sStatus, boolean bIsOverrideMode, String sMaintainingOrgCode, YFCElement entityGetXML)
    {
        _cat.beginTimer("getAllowValueForModification");
        try
        {
            Map<String, List<YFS_Status_Mod_Group>> mapApplicableGroupsByEnterprise = getApplicableGroupsForStatusByEnterprise(oEnv, sEnterpriseCode,
                    sProcessTypeKey, entityGetXML);

            return getAllowValueForModificationForApplicableGroupsByEnterprise(oEnv, oStatusModType, sModLevel, sEnterpriseCode, sProcessTypeKey, sStatus,
                    bIsOverrideMode, sMaintainingOrgCode, mapApplicableGroupsByEnterprise);
        }
        finally
        {
            _cat.endTimer("getAllowValueForModification");
        }
    }

    /**
     * Returns a map whose each Key is an enterprise code, and whose value is a List of YFS_Status_Mod_Group instances
     * against which the entityGetXML evaluates true.
     * 
     * @param oEnv
     * @param sEnterpriseCode
     * @param sProcessTypeKey
     * @param entityGetXML
     * @return
     */
    public static Map<String,List<YFS_Status_Mod_Group>> getApplicableGroupsForStatusByEnterprise(YFSContext oEnv, String sEnterpriseCode,
            String sProcessTypeKey, YFCElement entityGetXML)
    {
        _cat.beginTimer("getApplicableGroupsForStatusByEnterprise-core");
        try
        {
            Map<String, List<YFS_Status_Mod_Group>> mapApplicableGroupsByEnterprise = new HashMap<String,List<YFS_Status_Mod_Group>>();

            // A void entity returns an empty map and skips the upgrade handling too. Evaluation
            // then finds no deciding rule, which gives "03" without override mode and "01" with
            // it.
            if (!YFCObject.isVoid(entityGetXML))
            {
                populateEligibleGroupsForEnterpriseMap(oEnv, sProcessTypeKey, sEnterpriseCode, mapApplicableGroupsByEnterprise,
                        entityGetXML);
            }
            else
            {
                _cat.warn("Entity GetXML was Blank! ");
            }
            return mapApplicableGroupsByEnterprise;
        }
        finally
        {
            _cat.endTimer("getApplicableGroupsForStatusByEnterprise-core");
        }
    }

    /**
     * @param oEnv
     * @param sProcessTypeKey
     * @param sEnterpriseCode
     * @param mapApplicableGroupsByEnterprise
     * @param entityGetXML
     */
    private static void populateEligibleGroupsForEnterpriseMap(YFSContext oEnv, String sProcessTypeKey, String sEnterpriseCode,
            Map<String, List<YFS_Status_Mod_Group>> mapApplicableGroupsByEnterprise, YFCElement entityGetXML)
    {
        _cat.beginTimer("populateEligibleGroupsForEnterpriseMap");

        // The DEFAULT enterprise is treated as its own maintaining org, so the lookup is skipped.
        boolean isDefault = YFCObject.equals(sEnterpriseCode, "DEFAULT");

        String sMaintainingOrgCode = "DEFAULT";
        if (!isDefault)
        {
            // get the maintaining-org-code of the calling enterprise
            sMaintainingOrgCode = YCPStatusModification.getMaintainingOrgCode(oEnv, sEnterpriseCode, sProcessTypeKey);
        }

        _cat.debug("Maintaining Org = "+sMaintainingOrgCode);

        // This selects the groups of this process type that are owned by the maintaining org or by
        // DEFAULT.
        PLTQueryBuilder where = getWhereClauseForOrg(sProcessTypeKey, sMaintainingOrgCode);

        // -- list all SMGs for org code
        List<YFS_Status_Mod_Group> groupsToProcess = YFS_Status_Mod_GroupDBHome.getInstance().listWithWhere(oEnv, where, Integer.MAX_VALUE);

        // With no groups found, no eligible entries are added, but the upgrade handling below may
        // still add dummy groups.
        if (!YFCCommon.isVoid(groupsToProcess) && groupsToProcess.size() > 0)
        {
            // -- Loop through all SMGs for org code and
            // -- pick those whose conditions are satisfied
            List<YFS_Status_Mod_Group> eligibleGroups = getListOfApplicableGroupsAmongGivenGroups(oEnv, entityGetXML, groupsToProcess);

            // Get the default groups out from the eligible group list.
            List<YFS_Status_Mod_Group> lstDefaultGrp = new ArrayList<YFS_Status_Mod_Group>();

            // Loop through to find the default groups
            for (Iterator<YFS_Status_Mod_Group> i = eligibleGroups.iterator(); i.hasNext();)
            {
                YFS_Status_Mod_Group idxGrp = i.next();

                // Groups owned by DEFAULT move to their own entry, so the enterprise entry holds
                // only the maintaining org's groups, except in the case handled next.
                if (YFCObject.equals(idxGrp.getOrganization_Code(), "DEFAULT"))
                {
                    lstDefaultGrp.add(idxGrp);
                    // -- Remove from rule set.
                    i.remove();
                }
            }

            // Add the default groups into the def group list
            if (!lstDefaultGrp.isEmpty())
                mapApplicableGroupsByEnterprise.put("DEFAULT", lstDefaultGrp);

            // If the given enterprise is not the system defined one, but its maintaining org is, then
            // add DEF groups to the same, SO THAT implicit allowances are processed as expected.
            if (!YFCObject.equals(sEnterpriseCode, "DEFAULT") && YFCObject.equals(sMaintainingOrgCode, "DEFAULT"))
            {
                // -- Add Default org SMGs to eligible list, so that 
                // -- Implicit actions are accounted for.
                eligibleGroups.addAll(lstDefaultGrp);
            }

            // When the enterprise itself is DEFAULT, every eligible group was moved out above.
            // This list is then empty, so the DEFAULT entry put earlier is not overwritten.
            if (!eligibleGroups.isEmpty())
                mapApplicableGroupsByEnterprise.put(sEnterpriseCode, eligibleGroups);
        }

        // For the DEFAULT enterprise this call is skipped because the next call already runs with
        // DEFAULT for both codes.
        if (!isDefault)
        {
            // -- In all circumstances, Default Enterprise MUST
            // -- Be accounted for, BY DEFAULT.
            prepareApplicableGroupByEnterpriseMapForUpgrade(oEnv, sProcessTypeKey, "DEFAULT", "DEFAULT",
                    mapApplicableGroupsByEnterprise);
        }

        // - In addition, Maintaining org must be accounted for.
        prepareApplicableGroupByEnterpriseMapForUpgrade(oEnv, sProcessTypeKey, sMaintainingOrgCode, sEnterpriseCode, mapApplicableGroupsByEnterprise);
        _cat.endTimer("populateEligibleGroupsForEnterpriseMap");
    }

    /**
     * @param oEnv
     * @param sProcessTypeKey
     * @param sMaintainingOrgCode
     * @param sEnterpriseCode
     * @param mapApplicableGroupsByEnterprise
     */
    private static void prepareApplicableGroupByEnterpriseMapForUpgrade(YFSContext oEnv, String sProcessTypeKey, String sMaintainingOrgCode,
            String sEnterpriseCode, Map<String, List<YFS_Status_Mod_Group>> mapApplicableGroupsByEnterprise)
    {
        _cat.beginTimer("prepareApplicableGroupByEnterpriseMapForUpgrade");
        // This acts only while the maintaining org still has status modifications without a group,
        // that is while the cached count is above zero.
        if (isStatusModGroupUpgradeRequiredForMaintainingOrg(oEnv, sMaintainingOrgCode, sProcessTypeKey))
        {
            // -- Enterprise: Provide dummy group.
            YFS_Status_Mod_Group oGroup = null;

            // -- Now see if we have a related group key
            List<YFS_Status_Mod_Group> eligibleGroups = mapApplicableGroupsByEnterprise.get(sEnterpriseCode);

            // -- If eligible groups are avl, then pick the single eligible group, or
            // -- the Default group when there are several.
            // -- Else, if NO eligible groups are present, then create a dummy group for the maintaining org.
            if (!YFCCommon.isVoid(eligibleGroups))
            {
                // A single eligible group is taken as it is.
                if (eligibleGroups.size() == 1)
                {
                    // -- Get the handle to THE ELIGIBLE group
                    oGroup = eligibleGroups.get(0);
                }
                else if (eligibleGroups.size() > 1)
                {
                    // -- Get the handle to the group that is in TEST mode
                    if (!YFCCommon.equals(sMaintainingOrgCode, "DEFAULT"))
                    {
                        // -- This is data corruption. SHOULD NOT be able to save this
                        YFSException ex = new YFSException();
                        ex.setErrorDescription("Internal Error: Data Corruption Detected.");
                        throw ex;
                    }

                    // Several eligible groups are accepted only for the DEFAULT maintaining org,
                    // and any other org throws above. Among them the group with id Default_Group
                    // is picked and flagged as test mode, and
                    // getWhereClauseForStatusModWithoutGroups reads that flag.
                    for (YFS_Status_Mod_Group itrGrp : eligibleGroups)
                    {
                        if (YFCCommon.equals(itrGrp.getStatus_Mod_Group_Id(), _DEFAULT_GROUP_ID))
                        {
                            oGroup = itrGrp;
                            oGroup.setIsTestMode(true);// -- Indicates DEFAULT is also the ELIGIBLE group.
                            break;
                        }
                    }

                    // If several groups are eligible and none has the default id, this throws.
                    if (YFCCommon.isVoid(oGroup))
                    {
                        // -- This is data corruption.
                        YFSException ex = new YFSException();
                        ex.setErrorDescription("Internal Error: Data Corruption Detected.");
                        throw ex;
                    }
                }
            }
            else
            {
                // -- If eligibleGroups is null, MEANS NO GROUP IS APPLICABLE
                // -- OTHER THAN DEFAULT. Use a dummy group of maintaining org. 
                // -- Note that, the specified enterprise must be a non-default one
                if (!YFCCommon.equals(sEnterpriseCode, "DEFAULT"))
                {
                    // The dummy group is created here but never inserted. It is owned by the
                    // maintaining org and fills the enterprise's missing entry. For the DEFAULT
                    // enterprise no dummy is created.
                    eligibleGroups = new ArrayList<YFS_Status_Mod_Group>();

                    if (YFCCommon.isVoid(oGroup) || !YFCCommon.equals(oGroup.getStatus_Mod_Group_Id(), _DEFAULT_GROUP_ID))
                    {
                        // -- Groups were not applicable for this enterprise. Create a dummy group.
                        oGroup = YFS_Status_Mod_Group.newInstance(oEnv);
                        oGroup.setStatus_Mod_Group_Id("DUMMY_GROUP_ID");
                        oGroup.setStatus_Mod_Group_Description("DUMMY_GROUP_ID");
                        oGroup.setOrganization_Code(sMaintainingOrgCode);
                        oGroup.setProcess_Type_Key(sProcessTypeKey);

                        eligibleGroups.add(oGroup);

                        // -- Set it on the enterprise map
                        mapApplicableGroupsByEnterprise.put(sEnterpriseCode, eligibleGroups);
                    }
                }
            }

            // The flag is set on whichever group was chosen, real or dummy. Nothing is flagged
            // when the DEFAULT enterprise has no entry.
            if (!YFCCommon.isVoid(oGroup))
            {
                oGroup.setIsDummyGroup(true);
            }
        }
        _cat.endTimer("prepareApplicableGroupByEnterpriseMapForUpgrade");
    }

    /**
     * Builds the where clause for status modifications of the maintaining org and process type. Unless
     * bMixGroupMode is true, only modifications that have no group assigned are selected.
     * 
     * @param sProcessTypeKey
     * @param sMaintainingOrgCode
     * @param bMixGroupMode
     * @param oGroup
     * @return
     */
    public static PLTQueryBuilder getWhereClauseForStatusModWithoutGroups(String sProcessTypeKey, String sMaintainingOrgCode,
            boolean bMixGroupMode, YFS_Status_Mod_Group oGroup)
    {

        YFS_Status_ModificationDBHome oSMDB = YFS_Status_ModificationDBHome.getInstance();
        YFS_Status_Modification_TypeDBHome oSMTDB = YFS_Status_Modification_TypeDBHome.getInstance();

        // -- This will be used during up-grade. So trying to get entries that do not yet have group assigned.
        PLTQueryBuilder qryMain = new PLTQueryBuilder(oSMDB);

        // Rows are always limited to the maintaining org's status modifications.
        qryMain.appendString(oSMDB.getColumnName("OrganizationCode"), "=", sMaintainingOrgCode);

        if (!bMixGroupMode)
        {
            // -- Only entries without a group
            qryMain.appendAND();
            qryMain.appendVoid(oSMDB.getColumnName("StatusModGroupKey"));
        }

        // This applies only to a test-mode group of the DEFAULT org and keeps rows with no group
        // or with this group's key. When bMixGroupMode is false, the earlier void test already
        // keeps only rows without a group.
        if (!YFCCommon.isVoid(oGroup) && oGroup.getIsTestMode() && YFCCommon.equals(sMaintainingOrgCode, "DEFAULT"))
        {
            // -- Append for the specified group
            qryMain.appendAND().appendOpenParenthesis();
            qryMain.appendVoid(oSMDB.getColumnName("StatusModGroupKey"));
            qryMain.appendOR();
            qryMain.appendString(oSMDB.getColumnName("StatusModGroupKey"), "=", oGroup.getStatus_Mod_Group_Key());
            qryMain.appendCloseParenthesis();
        }
        // -- Restrict to the modification types of the specified process type.
        qryMain.appendAND();
        // The process type is matched through the modification type table, because the rows are
        // tied to a process type only through their modification type key.
        qryMain.append(oSMDB.getColumnName("StatusModificationTypeKey") + " IN").appendOpenParenthesis();
        PLTQueryBuilder subqry = new PLTQueryBuilder(oSMTDB, false);
        subqry.append("SELECT STATUS_MODIFICATION_TYPE_KEY FROM YFS_STATUS_MODIFICATION_TYPE WHERE ");
        subqry.appendString("PROCESS_TYPE_KEY", "=", sProcessTypeKey);
        qryMain.appendQueryBuilder(subqry).appendCloseParenthesis();

        return qryMain;
    }

    /**
     * Resolves the process type key and returns the map of applicable YFS_Status_Mod_Group lists by enterprise.
     * @param oEnv
     * @param sEnterpriseCode
     * @param sDocumentType
     * @param sBaseProcessType
     * @param entityGetXML
     * @return
     */
    public static Map<String, List<YFS_Status_Mod_Group>> getApplicableGroupsForStatusByEnterprise(YFSContext oEnv,
            String sEnterpriseCode, String sDocumentType, String sBaseProcessType, YFCElement entityGetXML)
    {
        _cat.beginTimer("getApplicableGroupsForStatusByEnterprise");
        try
        {
            String sProcessTypeKey = getProcessType(oEnv, sDocumentType, sBaseProcessType);
            return getApplicableGroupsForStatusByEnterprise(oEnv, sEnterpriseCode, sProcessTypeKey, entityGetXML);
        }
        finally
        {
            _cat.endTimer("getApplicableGroupsForStatusByEnterprise");
        }
    }

    private static PLTQueryBuilder getWhereClauseForOrg(String sProcessTypeKey, String sMaintainingOrgCode)
    {
        YFS_Status_Mod_GroupDBHome oSMGDB = YFS_Status_Mod_GroupDBHome.getInstance();

        // This builds ProcessTypeKey = p AND (OrganizationCode = m OR OrganizationCode =
        // 'DEFAULT'). The parentheses keep the process type test over both org tests; without them
        // DEFAULT groups of every process type would match. When m is DEFAULT the OR branch is
        // left out.
        PLTQueryBuilder where = new PLTQueryBuilder();

        // Only groups of the specified process type, not of another process type with the same id.
        where.appendString(oSMGDB.getColumnName("ProcessTypeKey"), "=", sProcessTypeKey);

        where.appendAND();
        where.appendOpenParenthesis();
        where.appendString(oSMGDB.getColumnName("OrganizationCode"), "=", sMaintainingOrgCode);

        if (!YFCObject.equals("DEFAULT", sMaintainingOrgCode))
        {
            // -- Append ORg code for the system defined code
            where.appendOR();
            where.appendString(oSMGDB.getColumnName("OrganizationCode"), "=", "DEFAULT");
        }
        where.appendCloseParenthesis();
        return where;
    }

    /**
     * Returns the List of eligible YFS_Status_Mod_Group, from the given entity data.
     * @param oEnv
     * @param entityGetXML
     * @param groupsOfProcessType
     * @return
     */
    private static List<YFS_Status_Mod_Group> getListOfApplicableGroupsAmongGivenGroups(YFSContext oEnv, YFCElement entityGetXML,
            List<YFS_Status_Mod_Group> groupsOfProcessType)
    {
        // Unconditional groups come first, then groups of satisfied conditions in HashMap
        // iteration order, which is not fixed. The deciding rule depends on group order when
        // groups disagree.
        List<YFS_Status_Mod_Group> eligibleGroups = new ArrayList<YFS_Status_Mod_Group>();
        List<String> satisfiedConditions = new ArrayList<String>();
        Map<String, List<YFS_Status_Mod_Group>> condToGroupsMap = new HashMap<String, List<YFS_Status_Mod_Group>>();

        getConditionToGroupsMap(groupsOfProcessType, eligibleGroups, condToGroupsMap);

        populateSatisfiedConditions(oEnv, entityGetXML, satisfiedConditions, condToGroupsMap);

        getEligibleGroups(eligibleGroups, satisfiedConditions, condToGroupsMap);

        return eligibleGroups;
    }

    private static void getConditionToGroupsMap(List<YFS_Status_Mod_Group> groupsOfProcessType,
            List<YFS_Status_Mod_Group> eligibleGroups, Map<String, List<YFS_Status_Mod_Group>> condToGroupsMap)
    {
        for (Iterator<YFS_Status_Mod_Group> i = groupsOfProcessType.iterator(); i.hasNext();)
        {
            YFS_Status_Mod_Group group = i.next();
            String condKey = group.getCondition_Key();
            // A group without a condition is always eligible.
            if (YFCObject.isVoid(condKey))
            {
                _cat.debug("Eligible group : : " + group.getStatus_Mod_Group_Id());
                eligibleGroups.add(group);
            }
            else
            {
                // Groups sharing a condition are collected under one key, so each condition is
                // evaluated once however many groups use it.
                List<YFS_Status_Mod_Group> condGroups = (List<YFS_Status_Mod_Group>) condToGroupsMap.get(condKey);
                if (YFCObject.isVoid(condGroups))
                {
                    condGroups = new ArrayList<YFS_Status_Mod_Group>();
                }
                condGroups.add(group);
                condToGroupsMap.put(condKey, condGroups);
            }
        }
    }

    private static void populateSatisfiedConditions(YFSContext oEnv, YFCElement entityGetXML, List<String> satisfiedConditions,
            Map<String, List<YFS_Status_Mod_Group>> condToGroupsMap)
    {
        // With a void entity no condition is satisfied, so only unconditional groups become
        // eligible.
        if (!YFCObject.isVoid(entityGetXML))
        {
            for (Iterator<String> i = condToGroupsMap.keySet().iterator(); i.hasNext();)
            {
                String condKey = i.next();

                YFCDataBuf buf = new YFCDataBuf();
                // The condition is checked against the whole owner document of entityGetXML, with
                // a fresh buffer for each condition.
                boolean satisfied = (new YFSCondition()).checkMatch(oEnv, buf, 1, entityGetXML.getOwnerDocument(), condKey);
                if (satisfied)
                    satisfiedConditions.add(condKey);
            }
        }
    }

    private static void getEligibleGroups(List<YFS_Status_Mod_Group> eligibleGroups, List<String> satisfiedConditions,
            Map<String, List<YFS_Status_Mod_Group>> condToGroupsMap)
    {
        for (Iterator<String> i = satisfiedConditions.iterator(); i.hasNext();)
        {
            String condKey = i.next();
            List<YFS_Status_Mod_Group> groupsWithCond = condToGroupsMap.get(condKey);
            if (!YFCObject.isVoid(groupsWithCond) && groupsWithCond.size() > 0)
                eligibleGroups.addAll(groupsWithCond);
        }
    }

    /**
     * When eligible groups have more than one group, and with different is_override option, then the override mod
     * wins, and it will be taken into considered.
     * @param oEnv
     * @param oStatusModType
     * @param sStatus
     * @param eligibleGroups
     * @return
     */
    private static YFS_Status_Modification getDecidingStatusModAmongApplicableGroups(YFSContext oEnv, YFS_Status_Modification_Type oStatusModType,
            String sStatus, List<YFS_Status_Mod_Group> eligibleGroups)
    {
        // Separate eligible groups by is_override property.
        // divide as TRUE and FALSE
        Map<Boolean, List<YFS_Status_Mod_Group>> mapByOverrideType = new HashMap<Boolean, List<YFS_Status_Mod_Group>>();

        populateMapGroupsByOverrideType(eligibleGroups, mapByOverrideType);

        return getDecidingStatusMod(oEnv, oStatusModType, sStatus, mapByOverrideType);
    }

    private static void populateMapGroupsByOverrideType(List<YFS_Status_Mod_Group> eligibleGroups,
            Map<Boolean, List<YFS_Status_Mod_Group>> mapByOverrideType)
    {
        for (Iterator<YFS_Status_Mod_Group> i = eligibleGroups.iterator(); i.hasNext();)
        {
            YFS_Status_Mod_Group group = i.next();
            String isOverride = group.getIs_Override();
            // Any value other than "Y", null included, puts the group among the plain groups.
            if (YFCCommon.equals(isOverride, "Y"))
            {
                List<YFS_Status_Mod_Group> grplist = mapByOverrideType.get(Boolean.TRUE);
                if (grplist == null)
                    grplist = new ArrayList<YFS_Status_Mod_Group>();
                grplist.add(group);
                mapByOverrideType.put(Boolean.TRUE, grplist);
            }
            else
            {
                List<YFS_Status_Mod_Group> grplist = mapByOverrideType.get(Boolean.FALSE);
                if (grplist == null)
                    grplist = new ArrayList<YFS_Status_Mod_Group>();
                grplist.add(group);
                mapByOverrideType.put(Boolean.FALSE, grplist);
            }
        }
    }

    private static YFS_Status_Modification getDecidingStatusMod(YFSContext oEnv, YFS_Status_Modification_Type oStatusModType, String sStatus,
            Map<Boolean, List<YFS_Status_Mod_Group>> mapByOverrideType)
    {
        //Get fetch the ones with override
        YFS_Status_Modification decidingStatusMod = getDecidingStatusModOfOverrideType(oEnv, oStatusModType, sStatus, mapByOverrideType,true);
         
        //if no allowed value if got for groups with override , then go with groups without override.
        if(null == decidingStatusMod )
        {
            // Plain groups are asked only when the override groups yield nothing. Any override
            // group rule for the status, allowing or not, shadows every plain group.
            decidingStatusMod = getDecidingStatusModOfOverrideType(oEnv, oStatusModType, sStatus, mapByOverrideType,false);
        }
        
        return decidingStatusMod;
    }
    
    /**
     * Returns the status mod, if found any applicable one.
     * @param oEnv
     * @param oStatusModType
     * @param sStatus
     * @param mapByOverrideType
     * @param bOverride
     * @return
     */
    private static YFS_Status_Modification getDecidingStatusModOfOverrideType( YFSContext oEnv ,
            YFS_Status_Modification_Type oStatusModType ,String sStatus , Map<Boolean, List<YFS_Status_Mod_Group>> mapByOverrideType , boolean bOverride  )
    {
        _cat.beginTimer("getDecidingStatusModOfOverrideType");
        
        try
        {
            YFS_Status_Modification decidingStatusMod = null;
            
            boolean anyApplicableModFound = false;
            YFS_Status_Modification applicableModForOverrideGroups = null;
            // The Boolean argument autoboxes to Boolean.TRUE or Boolean.FALSE, the same keys
            // populateMapGroupsByOverrideType stores. Override groups and plain groups stop on
            // opposite values: among override groups the first "02" ends the search, among plain
            // groups the first "01" does, and otherwise the last "01" or "02" seen is kept.
            // Override groups giving "01" then "02" yield "02". Plain groups giving "02" then "01"
            // yield "01".
            List<YFS_Status_Mod_Group> overrideTypeGroups = mapByOverrideType.get(bOverride);
            if (null != overrideTypeGroups && overrideTypeGroups.size() > 0)
            {
                _cat.debug("Override type on group : %s",bOverride);
                for(Iterator<YFS_Status_Mod_Group> i = overrideTypeGroups.iterator(); i.hasNext(); )
                {
                    YFS_Status_Mod_Group group = i.next();
                    //get mod type and status of every group.
                    Map<String, YFS_Status_Modification> statusRuleForGroup =  group.getStatusModificationMapForGroup(oStatusModType.getStatus_Modification_Type_Key());
                   
                    if(null != statusRuleForGroup)
                    {
                        YFS_Status_Modification oMod = statusRuleForGroup.get(sStatus);
                        if(null != oMod )
                        {
                            anyApplicableModFound = true;
                            //Check if the value set is 02
                            if(YFCCommon.equals(oMod.getAllow_Value(), "02" ))
                            {
                                applicableModForOverrideGroups = oMod;
                                // no need to process further if we are looking for groups with override and getting one with 02
                                if( bOverride )
                                    break;
                            }
                            else if( YFCObject.equals(oMod.getAllow_Value() , "01")  )
                            {
                                applicableModForOverrideGroups = oMod;
                                //no need for processing further if we are looking for groups without override and got one with value 01
                                if( !bOverride )
                                    break;
                            }
                            
                            //If nothing decisive was found and this is the last group, fall back to this mod.
                            if(null == applicableModForOverrideGroups && !i.hasNext())
                                applicableModForOverrideGroups = oMod;
                        }
                    }
                }
                
            }
            
            // If no group had a rule for sStatus, null is returned, so the caller falls back to
            // plain groups or to the DEFAULT entry.
            if(anyApplicableModFound)
            {
                if(_cat.isDebugEnabled())
                {
                    _cat.debug(" anyApplicableModFound == %s",anyApplicableModFound);
                    if(null != applicableModForOverrideGroups)
                        _cat.debug(" allow value on deciding mod -- " + applicableModForOverrideGroups.getAllow_Value() + " for mod type = " + oStatusModType.getModification_Type());
                }
                decidingStatusMod = applicableModForOverrideGroups;
            }
    
            return decidingStatusMod;
        }
        finally
        {
            _cat.endTimer("getDecidingStatusModOfOverrideType");
        }
    }
    public static boolean isModificationValidForStatusListForApplicableGroupsByEnterprise(YFSContext oEnv, String sModType, String sModLevel,
            String sEnterpriseCode, String sDocumentType, String sBaseProcessType, List colStatus, boolean bIsOverrideMode,
            Map<String, List<YFS_Status_Mod_Group>> mapApplicableGroupsByEnterprise)
    {
        _cat.beginTimer("isModificationValidForStatusListForApplicableGroupsByEnterprise");
        try
        {
            String sProcessTypeKey = YCPStatusModification.getProcessType(oEnv, sDocumentType, sBaseProcessType);
            return isModificationValidForStatusListForApplicableGroupsByEnterprise(oEnv, sModType, sModLevel, sEnterpriseCode, sProcessTypeKey, colStatus, bIsOverrideMode, mapApplicableGroupsByEnterprise);
        }
        finally
        {
            _cat.endTimer("isModificationValidForStatusListForApplicableGroupsByEnterprise");
        }
    }
    
    public static boolean isModificationValidForStatusListForApplicableGroupsByEnterprise(YFSContext oEnv, String sModType, String sModLevel,
            String sEnterpriseCode, String sProcessTypeKey, List colStatus, boolean bIsOverrideMode,
            Map<String, List<YFS_Status_Mod_Group>> mapApplicableGroupsByEnterprise)
    {
        _cat.beginTimer("isModificationValidForStatusListForApplicableGroupsByEnterprise");
        try
        {
            // get modification type
            YFS_Status_Modification_Type oStatusModType = YCPStatusModification.getStatusModificationType(oEnv, sModType, sModLevel, sProcessTypeKey);

            // get maintaining org code
            String sMaintainingOrgCode = YCPStatusModification.getMaintainingOrgCode(oEnv,sEnterpriseCode, sProcessTypeKey);

            // evaluate each status in the collection
            return isModificationValidForStatusListForApplicableGroupsByEnterprise(oEnv, oStatusModType, sModLevel, sEnterpriseCode, sProcessTypeKey, colStatus, bIsOverrideMode,
                    sMaintainingOrgCode, mapApplicableGroupsByEnterprise);
        }
        finally
        {
            _cat.endTimer("isModificationValidForStatusListForApplicableGroupsByEnterprise");
        }
    }

    public static boolean isModificationValidForStatusForApplicableGroupsByEnterprise(YFSContext oEnv, String sModType, String sModLevel,
            String sEnterpriseCode, String sDocumentType, String sBaseProcessType, String sStatus, boolean bIsOverrideMode,
            Map<String, List<YFS_Status_Mod_Group>> mapApplicableGroupsByEnterprise)
    {
        _cat.beginTimer("isModificationValidForStatusForApplicableGroupsByEnterprise");
        try
        {
            String sProcessTypeKey = getProcessType(oEnv, sDocumentType, sBaseProcessType);
            return isModificationValidForStatusForApplicableGroupsByEnterprise(oEnv, sModType, sModLevel, sEnterpriseCode, sProcessTypeKey, sStatus, bIsOverrideMode, mapApplicableGroupsByEnterprise);
        }
        finally
        {
            _cat.endTimer("isModificationValidForStatusForApplicableGroupsByEnterprise");
        }
    }

    public static boolean isModificationValidForStatusForApplicableGroupsByEnterprise(YFSContext oEnv, String sModType, String sModLevel,
            String sEnterpriseCode, String sProcessTypeKey, String sStatus, boolean bIsOverrideMode,
            Map<String, List<YFS_Status_Mod_Group>> mapApplicableGroupsByEnterprise)
    {
        _cat.beginTimer("isModificationValidForStatusForApplicableGroupsByEnterprise");
        try
        {
            // get modification type
            YFS_Status_Modification_Type oStatusModType = getStatusModificationType(oEnv, sModType, sModLevel, sProcessTypeKey);

            // get maintaining org code
            String sMaintainingOrgCode = getMaintainingOrgCode(oEnv, sEnterpriseCode, sProcessTypeKey);

            String sAllowValue = getAllowValueForModificationForApplicableGroupsByEnterprise(oEnv, oStatusModType, sModLevel, sEnterpriseCode, sProcessTypeKey, sStatus, bIsOverrideMode,
                    sMaintainingOrgCode, mapApplicableGroupsByEnterprise);

            boolean bIsValid = false;
            // Only "01" counts as allowed. "02", "03" and any other value give false.
            if (YFCObject.equals(sAllowValue, "01"))
                bIsValid = true;

            return bIsValid;
        }
        finally
        {
            _cat.endTimer("isModificationValidForStatusForApplicableGroupsByEnterprise");
        }
    }

    private static boolean isModificationValidForStatusListForApplicableGroupsByEnterprise(YFSContext oEnv, YFS_Status_Modification_Type oStatusModType,
            String sModLevel, String sEnterpriseCode, String sProcessTypeKey, List<? extends YCPStatusBase> colStatus, boolean bIsOverrideMode,
            String sMaintainingOrgCode, Map<String, List<YFS_Status_Mod_Group>> mapApplicableGroupsByEnterprise)
    {
        _cat.beginTimer("isModificationValidForStatusListForApplicableGroupsByEnterprise");
        try
        {
            boolean bIsValid = true;
            boolean bAtleastOneAllowed = false;
            // A null or empty list counts as valid, unlike a non-empty list in which no status
            // gets "01".
            if ((null == colStatus) || (colStatus.size() <= 0))
                return true;

            for (YCPStatusBase oStatusBase : colStatus)
            {
                // get allow value for each status
                String sAllowValue = getAllowValueForModificationForApplicableGroupsByEnterprise(oEnv, oStatusModType, sModLevel, sEnterpriseCode,
                        sProcessTypeKey, oStatusBase.getStatus(), bIsOverrideMode, sMaintainingOrgCode, mapApplicableGroupsByEnterprise);

                // Every status is stamped with its own allow value. The loop never stops early, so
                // callers can read per-status results even when the list is invalid.
                oStatusBase.setAllowValue(sAllowValue);

                if (YFCObject.equals(sAllowValue, "01"))
                {
                    bAtleastOneAllowed = true;
                    continue;
                }

                // if atleast one of the status fails, then list is invalid
                if (YFCObject.equals(sAllowValue, "02"))
                {
                    bIsValid = false;
                }
            }
            // The list is valid only if no status got "02" and at least one got "01". For example
            // "01","03" passes, while "01","02" and "03","03" fail.
            if (!bAtleastOneAllowed)
                bIsValid = false;

            return bIsValid;
        }
        finally
        {
            _cat.endTimer("isModificationValidForStatusListForApplicableGroupsByEnterprise");
        }
    }

    private static String getAllowValueForModificationForApplicableGroupsByEnterprise(YFSContext oEnv,
            YFS_Status_Modification_Type oStatusModType, String sModLevel, String sEnterpriseCode,
            String sProcessTypeKey, String sStatus, boolean bIsOverrideMode, String sMaintainingOrgCode,
            Map<String, List<YFS_Status_Mod_Group>> mapApplicableGroupsByEnterprise)
    {
        StringBuilder sb = null;
        // A void level starts the key with an empty builder, so the key then begins with '|'.
        if (!YFCCommon.isVoid(sModLevel))
            sb = new StringBuilder(sModLevel);
        else
            sb = new StringBuilder(16);

        // The key joins level, status, the map's hashCode, type key, enterprise, process type key,
        // override flag and maintaining org, and only the first three parts are separated by '|'.
        // For level "ORDER", status "1100" and map hash 77 it begins "ORDER|1100|77". A null map
        // contributes "null". The map enters the key only through its hashCode, so two maps with
        // equal hash codes share cached answers.
        sb.append('|').append(sStatus).append('|').append(
                        mapApplicableGroupsByEnterprise == null ? null : mapApplicableGroupsByEnterprise.hashCode()).append(
                        oStatusModType.getStatus_Modification_Type_Key()).append(sEnterpriseCode).append(sProcessTypeKey).append(
                        bIsOverrideMode).append(sMaintainingOrgCode);

        String lookupKey = sb.toString();
        String ret = YCPFactory.getCache(oEnv).getAllowValueForModificationForApplicableGroupsByEnterprise(lookupKey);

        // A null from the cache means a miss. The computed value is stored for later calls on the
        // same context's cache.
        if (ret == null)
        {
            ret = internal_getAllowValueForModificationForApplicableGroupsByEnterprise(oEnv, oStatusModType, sModLevel, sEnterpriseCode,
                    sProcessTypeKey, sStatus, bIsOverrideMode, sMaintainingOrgCode, mapApplicableGroupsByEnterprise);
            YCPFactory.getCache(oEnv).setAllowValueForModificationForApplicableGroupsByEnterprise(lookupKey, ret);
        }
        return ret;
    }

    private static String internal_getAllowValueForModificationForApplicableGroupsByEnterprise(YFSContext oEnv,
            YFS_Status_Modification_Type oStatusModType, String sModLevel, String sEnterpriseCode,
            String sProcessTypeKey, String sStatus, boolean bIsOverrideMode, String sMaintainingOrgCode,
            Map<String, List<YFS_Status_Mod_Group>> mapApplicableGroupsByEnterprise)
    {
        _cat.beginTimer("getAllowValueForModificationForApplicableGroupsByEnterprise");
        try
        {
            // check that status in the range
            String sAllowValue = "03";
            String sBaseStatusOfStatus = YFS_Status.getBaseStatus(sStatus);

            // Base statuses are compared as strings, character by character, with the type's
            // minimum and maximum, so only values of equal width order as numbers. With min "1100"
            // and max "3700", base "1500" gives "01". Base "3800" returns "03" at once without
            // consulting any group.
            if ((sBaseStatusOfStatus.compareTo(oStatusModType.getMin_Allowed_Status()) >= 0)
                    && (sBaseStatusOfStatus.compareTo(oStatusModType.getMax_Allowed_Status()) <= 0))
            {
                sAllowValue = "01";
            }

            if (!YFCObject.equals(sAllowValue, "01"))
            {
                return sAllowValue;
            }

            // This stays null when the map is null or empty, so the result is "03" without
            // override mode and "01" with it.
            YFS_Status_Modification decidingStatusMod = null;

            if((mapApplicableGroupsByEnterprise != null)&& !mapApplicableGroupsByEnterprise.isEmpty())
            {
                _cat.debug(" Map was not void" );
                // Only the enterprise's own entry can decide the value. The DEFAULT entry below
                // can only block.
                List<YFS_Status_Mod_Group> applicableGroupsOfEnterprise = mapApplicableGroupsByEnterprise.get(sEnterpriseCode);
    
                if (!YFCObject.isVoid(applicableGroupsOfEnterprise) && (applicableGroupsOfEnterprise.size() > 0))
                {
                    decidingStatusMod = getDecidingStatusModAmongApplicableGroups(oEnv, oStatusModType, sStatus, applicableGroupsOfEnterprise);
                }
    
                // When the enterprise's groups decide nothing, the DEFAULT groups are consulted
                // only to veto: a system-defined "02" there is returned, and any other result from
                // them is ignored. For the DEFAULT enterprise this check runs only when the status
                // is longer than four characters.
                if ((decidingStatusMod == null) && ((sStatus.length() > 4) || (!YFCObject.equals(sEnterpriseCode, "DEFAULT"))))
                {
                    applicableGroupsOfEnterprise = mapApplicableGroupsByEnterprise.get("DEFAULT");
    
                    if (!YFCObject.isVoid(applicableGroupsOfEnterprise) && (applicableGroupsOfEnterprise.size() > 0))
                    {
                        YFS_Status_Modification oSystemStatusMod = getDecidingStatusModAmongApplicableGroups(oEnv, oStatusModType, sStatus,
                                        applicableGroupsOfEnterprise);
                        if (oSystemStatusMod != null && YFCObject.equals(oSystemStatusMod.getSystem_Defined_Code(), "Y")
                                && YFCObject.equals(oSystemStatusMod.getAllow_Value(), "02"))
                        {
                            // return 02 here
                            return "02";
                        }
                    }
                }
            }

            // If no deciding status mod is found so far, And no override is requested for the operation, then treat as
            // "Implicitly DISABLED"
            if (decidingStatusMod == null && !bIsOverrideMode)
                return "03";
            else if (decidingStatusMod == null)
                return sAllowValue;

            // In override mode, a deciding mod that is not system defined does not restrict the range value
            if (!YFCObject.equals(decidingStatusMod.getSystem_Defined_Code(), "Y") && bIsOverrideMode)
                return sAllowValue;

            // This is reached only with a deciding rule that is system defined, or outside
            // override mode. Its allow value then replaces the in-range "01".
            return decidingStatusMod.getAllow_Value();
        }
        finally
        {
            _cat.endTimer("getAllowValueForModificationForApplicableGroupsByEnterprise");
        }
    }

    public static Map getAllowedModificationTypesMap(YFSContext oEnv, String sModLevel, String sEnterpriseCode,
            String sProcessTypeKey, List colStatus, YFCElement entityGetXML)
    {
        Map<String, List<YFS_Status_Mod_Group>> mapApplicableGroupsByEnterprise = getApplicableGroupsForStatusByEnterprise(oEnv, sEnterpriseCode,
                sProcessTypeKey, entityGetXML);
        return getAllowedModificationTypesMapForApplicableGroupsByEnterprise(oEnv, sModLevel, sEnterpriseCode, sProcessTypeKey, colStatus,
                mapApplicableGroupsByEnterprise);
    }

    public static Map getAllowedModificationTypesMapForApplicableGroupsByEnterprise(YFSContext oEnv, String sModLevel,
            String sEnterpriseCode, String sProcessTypeKey, List colStatus,
            Map<String, List<YFS_Status_Mod_Group>> mapApplicableGroupsByEnterprise)
    {
        // This is keyed by modification type. A value of "N" means allowed without override, "Y"
        // means allowed only through override, and types not allowed either way are absent.
        Map oModTypeMap = new HashMap();

        // Get status mod type collection for specified modification level and process type
        List colStatusModTypes = getStatusModificationTypes(oEnv, sModLevel, sProcessTypeKey);

        // get maintaining org code
        String sMaintainingOrgCode = YCPStatusModification.getMaintainingOrgCode(oEnv,sEnterpriseCode, sProcessTypeKey);

        Iterator oIter = colStatusModTypes.iterator();

        while (oIter.hasNext())
        {
            YFS_Status_Modification_Type oStatusModType = (YFS_Status_Modification_Type) oIter.next();

            // Each type is tried without override first. The second pass runs only on failure and
            // overwrites the allow values stamped on the statuses. With an empty or null status
            // list every type is valid and maps to "N".
            boolean bIsValid = isModificationValidForStatusListForApplicableGroupsByEnterprise(oEnv, oStatusModType, sModLevel, sEnterpriseCode,
                    sProcessTypeKey, colStatus, false, sMaintainingOrgCode, mapApplicableGroupsByEnterprise);

            boolean bValidWithOverride = false;
            if (!bIsValid)
            {
                bValidWithOverride = true;
                bIsValid = isModificationValidForStatusListForApplicableGroupsByEnterprise(oEnv, oStatusModType, sModLevel, sEnterpriseCode,
                        sProcessTypeKey, colStatus, true, sMaintainingOrgCode, mapApplicableGroupsByEnterprise);
            }

            if (bIsValid)
            {
                if (bValidWithOverride)
                {
                    oModTypeMap.put(oStatusModType.getModification_Type(), "Y");
                }
                else
                {
                    oModTypeMap.put(oStatusModType.getModification_Type(), "N");
                }
            }
        }
        return oModTypeMap;
    }

    private static List getStatusModificationTypes(YFSContext oEnv, String sModLevel, String sProcessTypeKey)
    {
        YFCDocument oDoc = YFCDocument.createDocument(YFS_Status_Modification_Type.getTableCode());
        YFCElement oElem = oDoc.getDocumentElement();
        oElem.setAttribute("ModificationLevel", sModLevel);
        oElem.setAttribute("ProcessTypeKey", sProcessTypeKey);
        PLTQueryBuilder pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
        pltQueryBuilder.appendQueryBuilder(YFS_Status_Modification_TypeDBHome.getInstance().getWhereClausePS(oElem));

        return YFS_Status_Modification_TypeDBHome.getInstance().listWithWhere(oEnv, pltQueryBuilder, Integer.MAX_VALUE);
    }

    public static YFCElement getAllowedModificationTypesElement(YFSContext oEnv, YFCDocument oDoc, String sModLevel, String sEnterpriseCode, String sProcessTypeKey,
            List colStatus, YFCElement entityGetXML)
    {
        // Each map entry becomes one Modification child, with ThroughOverride carrying the "Y" or
        // "N" flag. The order follows HashMap iteration and is not fixed.
        YFCElement oRootElem = oDoc.createElement("AllowedModifications");
        Map oMap = getAllowedModificationTypesMap(oEnv, sModLevel, sEnterpriseCode, sProcessTypeKey, colStatus, entityGetXML);

        Iterator i = oMap.keySet().iterator();
        while (i.hasNext())
        {
            String sModType = (String) i.next();
            String sOverrideFlag = (String) oMap.get(sModType);
            YFCElement oModElem = oRootElem.createChild("Modification");
            oModElem.setAttribute("ModificationType", sModType);
            oModElem.setAttribute("ThroughOverride", sOverrideFlag);
        }
        return oRootElem;
    }

    public static YFCElement getAllowedModificationTypesElementForApplicableGroupsByEnterprise(YFSContext oEnv, YFCDocument oDoc, String sModLevel,
            String sEnterpriseCode, String sProcessTypeKey, List colStatus,
            Map<String, List<YFS_Status_Mod_Group>> mapApplicableGroupsByEnterprise)
    {
        // Each map entry becomes one Modification child, with ThroughOverride carrying the "Y" or
        // "N" flag. The order follows HashMap iteration and is not fixed.
        YFCElement oRootElem = oDoc.createElement("AllowedModifications");
        Map oMap = getAllowedModificationTypesMapForApplicableGroupsByEnterprise(oEnv, sModLevel, sEnterpriseCode, sProcessTypeKey, colStatus,
                mapApplicableGroupsByEnterprise);

        Iterator i = oMap.keySet().iterator();
        while (i.hasNext())
        {
            String sModType = (String) i.next();
            String sOverrideFlag = (String) oMap.get(sModType);
            YFCElement oModElem = oRootElem.createChild("Modification");
            oModElem.setAttribute("ModificationType", sModType);
            oModElem.setAttribute("ThroughOverride", sOverrideFlag);
        }
        return oRootElem;
    }
    
    /**
     * Assigns the status modifications of the maintaining org that have no group to the default
     * status modification group, creating that group if needed.
     * 
     * @param oEnv
     * @param sCallingOrgCode
     * @param sProcessTypeKey
     * @return the key of the default group, or null if no upgrade was required
     */

    public static String performUpgradeForStatusModGroup(YFSContext oEnv, String sCallingOrgCode, String sProcessTypeKey)
    {
        String sStatusModGroupKey = null;
        String sMaintainingOrgCode = YCPStatusModification.getMaintainingOrgCode(oEnv, sCallingOrgCode, sProcessTypeKey);
        // Without ungrouped modifications nothing is changed and null is returned.
        if (YCPStatusModificationForGroups.isStatusModGroupUpgradeRequiredForMaintainingOrg(oEnv, sMaintainingOrgCode, sProcessTypeKey))
        {
            // INFO: Upgrade is required
            // --1. Get or create the default group
            YFS_Status_Mod_Group oGroup = YCPStatusModificationForGroups.getDefaultStatusModGroupFor(oEnv, sMaintainingOrgCode, sProcessTypeKey);

            if (YFCCommon.isVoid(oGroup))
            {
                oGroup = YFS_Status_Mod_Group.newInstance(oEnv);
                
                // The key is assigned before insert because it is returned and written onto each
                // ungrouped modification below.
                oGroup.setStatus_Mod_Group_Key(YFS_Status_Mod_GroupDBHome.getInstance().getUniqueKey(oEnv));
                oGroup.setStatus_Mod_Group_Id(_DEFAULT_GROUP_ID);
                oGroup.setStatus_Mod_Group_Description(_DEFAULT_GROUP_ID);
                oGroup.setOrganization_Code(sMaintainingOrgCode);
                oGroup.setProcess_Type_Key(sProcessTypeKey);
                // The default group is non-override, so its rules are consulted only after
                // override groups yield nothing.
                oGroup.setIs_Override("N");
                oGroup.insert();
            }
            sStatusModGroupKey = oGroup.getStatus_Mod_Group_Key();

            // --2. Get all the Status Mod Entries of maintaining Org code, with no parent groups.
            PLTQueryBuilder qry = getWhereClauseForStatusModWithoutGroups(sProcessTypeKey, sMaintainingOrgCode, false, null);

            List<YFS_Status_Modification> lstStrayStatusMod = YFS_Status_ModificationDBHome.getInstance().listWithWhere(oEnv, qry, Integer.MAX_VALUE);

            // Each row is updated on its own.
            for (Iterator<YFS_Status_Modification> i = lstStrayStatusMod.iterator(); i.hasNext();)
            {
                YFS_Status_Modification oSM = i.next();
                oSM.setStatus_Mod_Group_Key(sStatusModGroupKey);
                oSM.update();
            }
        }
        return sStatusModGroupKey;
    }

    public static boolean isStatusModGroupUpgradeRequiredForMaintainingOrg(YFSContext oEnv, String sMaintainingOrgCode, String sProcessTypeKey)
    {
        // The key is maintaining org and process type key, for example "ORG1|PT1".
        String sCacheLookup = sMaintainingOrgCode + '|' + sProcessTypeKey;
        
        int iStatusModGroupCount = YCPFactory.getCache(oEnv).getStatusModGroupWOGroupCount(sCacheLookup);
        // A negative count from the cache means a miss. A count of zero is cached too, so the
        // no-upgrade answer is not queried again.
        if(iStatusModGroupCount < 0)
        {
            // count the status modifications of the maintaining org that have no group
            PLTQueryBuilder qry = getWhereClauseForStatusModWithoutGroups(sProcessTypeKey, sMaintainingOrgCode, false, null);
            iStatusModGroupCount = YFS_Status_ModificationDBHome.getInstance().countWithWhere(oEnv, qry);
            
            YCPFactory.getCache(oEnv).setStatusModGroupWOGroupCount(sCacheLookup, iStatusModGroupCount);
        }
        
        return iStatusModGroupCount > 0;
    }

    public static YFS_Status_Mod_Group getDefaultStatusModGroupFor(YFSContext oEnv, String sMaintainingOrgCode, String sProcessTypeKey)
    {
        YFS_Status_Mod_GroupDBHome oSMGDB = YFS_Status_Mod_GroupDBHome.getInstance();
        PLTQueryBuilder qry = new PLTQueryBuilder(oSMGDB);
        qry.appendString(oSMGDB.getColumnName("ProcessTypeKey"), "=", sProcessTypeKey);
        qry.appendAND();
        qry.appendString(oSMGDB.getColumnName("OrganizationCode"), "=", sMaintainingOrgCode);
        qry.appendAND();
        qry.appendString(oSMGDB.getColumnName("StatusModGroupId"), "=", _DEFAULT_GROUP_ID);

        // This returns the group matching process type, org and the Default_Group id. A void
        // result makes performUpgradeForStatusModGroup create the group.
        return oSMGDB.selectWithWhere(oEnv, qry);
    }
}
