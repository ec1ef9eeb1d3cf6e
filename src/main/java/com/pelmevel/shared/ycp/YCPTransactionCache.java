package com.pelmevel.shared.ycp;

import com.pelmevel.shared.dbi.PLT_Colony_Map;
import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.shared.dbi.YFS_Document_Params;
import com.pelmevel.shared.dbi.YFS_Node_Type;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.dbi.YFS_Pipeline;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_Status;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCTransactionCache;

import java.util.List;
import java.util.Set;

/**
 * Per-transaction lookup cache over YFCTransactionCache. Lookup of organization, status and
 * document params returns null when the entity is not found, so callers must check the result
 * before use. getStatus requires a non-null scope type. getPersonInfo with an entity and a
 * relation reads the entity's person info key, which may be null. A miss through that form is
 * therefore never cached and repeats its lookup on every call. addColonyMapToCache only places the
 * map in the cache and does not write it to the database; the caller still has to flush it.
 * removeColonyMapFromCache likewise affects only the cached entry. getUser needs both the user-id
 * and the organization code, so the same user-id under two organizations is looked up separately.
 * getAllowValueForModificationForApplicableGroupsByEnterprise may return an unset value as well as
 * "Y" or "N", so callers need a branch for the unset case. getTodayDateOnly and getToday both
 * return YFCDate; only the former is documented as the date alone.
 */
public interface YCPTransactionCache extends YFCTransactionCache {


    /**
     * Get the current date only.
     * @return the current date only.
     */
    public abstract YFCDate getTodayDateOnly();

    /**
     * Get the current date.
     * @return the current date.
     */
    public abstract YFCDate getToday();


    /**
     * Get the date offset by a specified number of days
     * @param pDate
     * @param pdays
     * @return the date offset by a specified number of days
     */
    public abstract YFCDate getDate(YFCDate pDate, int pdays);

    /**
     * Get a node entity.
     * @param pEnv YFSContext
     * @param pShipNode String
     * @return the YFSShipNode object
     */
    public abstract YFS_Ship_Node getShipNode(YFSContext pEnv, String pShipNode);

    /**
     * Get node type entity
     * @param pEnv YFSContext
     * @param pNodeType node type code
     * @return node type entity
     */
    public abstract YFS_Node_Type getNodeType(YFSContext pEnv, String pNodeType);

    /**
     * Get organization using an organization code
     * @param pEnv YFSContext
     * @param pOrganizationCode the organization code
     * @return YFS_Organization the entity, or null if not found.
     */
    public abstract YFS_Organization getOrganization(YFSContext pEnv, String pOrganizationCode);

    /**
     * Get a person info object for a primary key.
     * @param pEnv YFSContext
     * @param pPersonInfoKey the primary key for the person info
     */
    public abstract YFS_Person_Info getPersonInfo(YFSContext pEnv, String pPersonInfoKey);

    /**
     * <p>
     * Get the YFS_Person_Info associated with the YFS entity.
     * Not that getPersonInfoKey() must have been set for the entity
     * for this method to succeed.
     * <p>
     * Note that this API will never cache non-existent persons,
     * because the lookup relies on getPersonInfoKey(), and this
     * key may be null if the field is not initialized.
     */
    public abstract YFS_Person_Info getPersonInfo(YFSContext pEnv, YFCEntity pEntity, String pRelation);

    /**
     * Store a person info object in the cache.
     * @param pEnv YFSContext
     * @param pPersonInfoKey the primary key for the person info
     */
    public abstract void putPersonInfo(YFSContext pEnv, String pPersonInfoKey, YFS_Person_Info pPersonInfo);


    /**
     * Get a status object for a scope-type and status code. Scope type as per YFS_Status entity, cannot be null.
     * @param pEnv YFSContext
     * @param pScopeType String
     * @param pStatusCode String
     * @return the status entity, or null if not found
     */
    public abstract YFS_Status getStatus(YFSContext pEnv, String pScopeType, String pStatusCode);

    
    /**
     * Get the YFS_Document_Params entity for a specified document-type.
     * @param pEnv YFSContext
     * @param pDocumentType String
     * @return the document entity, or null if not found in database.
     */
    public abstract YFS_Document_Params getDocument(YFSContext pEnv, String pDocumentType);

    /**
     * Return user entity for user-id
     *
     * @param pEnv YFSContext
     * @param pUserId       the login user-id of the user
     * @param pOrgCode      the organization-code of the user
     *
     * @return user entity
     */
    public abstract YFS_User getUser(YFSContext pEnv, String pUserId, String pOrgCode);


    /**
     * Get calendar entity using the calendar-id
     * @param pEnv YFSContext
     * @param pCalendarId calendar-id
     * @return YFS_Calendar
     */
    public abstract YFS_Calendar getCalendar(YFSContext pEnv, String pCalendarId);

    /**
     * Get a colony_map object for a primary key.
     *
     * @param pEnv YFSContext
     * @param pColonyName String
     * @param pMapName String
     * @return PLT_Colony_Map
     */
    public abstract PLT_Colony_Map getColonyMap(YFSContext pEnv, String pColonyName, String pMapName);


    /**
     * Add a colony_map object to the cache. Not flush the colony_map to
     * database. It should be eventually flush to database.
     *
     * @param pEnv YFSContext
     * @param colonyMap colony_map entity to be added to the cache
     */
    public abstract void addColonyMapToCache(YFSContext pEnv, PLT_Colony_Map colonyMap);

    /**
     * Remove a colony_map object from cache.
     *
     * @param pEnv YFSContext
     * @param colonyMap PLT_Colony_Map entity to be removed from the cache
     */
    public abstract void removeColonyMapFromCache(YFSContext pEnv, PLT_Colony_Map colonyMap);

    /**
     * Get process type code by document type
     * @param pEnv environment
     * @param pDocumentType document type
     * @param pOrg organization
     * @return return process type code
     */
    public abstract String getProcessTypeForDocumentType(YFSContext pEnv, String pDocumentType, String pOrg);

    /**
     * Get transaction ID using document type and transaction name
     *
     * @param pYFSEnv YFSContext
     * @param pDocumentType String
     * @param pTransactionId String
     * @param pProcessTypeCode String
     * @param pSkipStarvationCheck boolean
     *
     * @return transaction-id
     */
    public abstract String getTransactionIdForDocumentType(YFSContext pYFSEnv, String pDocumentType,
            String pTransactionId, String pProcessTypeCode,
            boolean pSkipStarvationCheck);

    /**
     * Return hold-type list for transaction
     * 
     * @param pContext YFSContext
     * @param pDocumentType document type
     * @param pTransactionId transaction-id
     * @param pProcessTypeKey process type key
     * @param pOrg organization
     * @param pShipNode ship node
     * 
     * @return hold-type list
     */
    public abstract List getHoldTypeListForTransactionUnConditionally(YFSContext pContext, String pDocumentType,
            String pTransactionId, String pProcessTypeKey,
            String pOrg, String pShipNode);


    /**
     * Return hold-type entity list for modification type
     * 
     * @param pContext YFSContext
     * @param pDocumentType document type
     * @param pTransactionId String
     * @param pProcessTypeCode String
     * @param pModifTypeSet modification types
     * @param pOrg organization
     * @param pShipNode ship node
     * 
     * @return List
     */
    public abstract List getHoldTypeListForModificationUnConditionally(YFSContext pContext, String pDocumentType,
            String pTransactionId, String pProcessTypeCode,
            Set pModifTypeSet, String pOrg, String pShipNode);

    /**
     * See if modification type requires auditing
     * @param pContext YFSContext
     * @param pDocumentType document type
     * @param pTransactionId String
     * @param pProcessTypeKey String
     * @param pModificationType String
     * @return boolean
     */
    public abstract boolean isModTypeAuditRequired(YFSContext pContext, String pDocumentType, 
            String pTransactionId, String pProcessTypeKey,
            String pModificationType);

    /**
     * Get value of flag that determine whether modification number must be allowed for all applicable
     * modification groups in applicable modification number. Currently the value may not be set,
     * it can be YCPSharedConsts.YFS_YES ('Y') or YCPSharedConsts.YFS_NO ('N').
     * @param pAppID String
     * @return String
     */
    public abstract String getAllowValueForModificationForApplicableGroupsByEnterprise(String pAppID);


    /**
     * Set value of flag that determine whether modification number must be allowed for all applicable
     * modification groups in applicable modification number. Possible values are YCPSharedConsts.YFS_YES ('Y') or 
     * YCPSharedConsts.YFS_NO ('N').
     * @param pAppID String
     * @param pAllowValue String
     */
    public abstract void setAllowValueForModificationForApplicableGroupsByEnterprise(String pAppID, String pAllowValue);



    /**
     * Get the number of groups available with Modification
     * group as Without Group
     * @param pModificationGroup String
     * @return int
     */
    public abstract int getStatusModGroupWOGroupCount(String pModificationGroup);


    /**
     * Set the number of groups available with Modification
     * group as Without Group
     * @param pModificationGroup String
     * @param pCount int
     */
    public abstract void setStatusModGroupWOGroupCount(String pModificationGroup, int pCount);


    /**
     * Return the pipeline entity object.
     * 
     * @param pEnv YFSContext
     * @param pPipelineKey the primary key
     * @return YFS_Pipeline
     */
    public abstract YFS_Pipeline getPipeline(YFSContext pEnv, String pPipelineKey);

}
