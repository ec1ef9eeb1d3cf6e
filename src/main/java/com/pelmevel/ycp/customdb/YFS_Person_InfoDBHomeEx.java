/*
 * Keeps person info rows from being duplicated, and keeps the in-memory cache and the table in
 * step. For insert and update of an object that is not a base copy, ifPIExist first searches for a
 * row whose name, address, contact and extended-attribute values all match. On a match the object
 * takes that row's key and no new row is written; otherwise it is inserted and put into the
 * YCPFactory person info cache. When a matched object differs from its cached copy in one of five
 * attributes, a hand-built UPDATE writes only those attributes with a lock check. Rows read from
 * the database are flagged as verified so that ifPIExist skips them, lookups by where clause fall
 * back to the history table, and a static map of extended-column defaults is built on first use.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_Person_InfoBase;
import com.pelmevel.shared.dbclasses.YFS_Person_Info_HDBHome;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.SCIndexedEntityList;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.dbi.IEntityRepository;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YFS_Person_InfoDBHomeEx extends com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome implements com.pelmevel.shared.plt.PLTLiterals {

    /**
     * Default value of each extended column, keyed by "Extn_" plus its XML name, and used when an
     * incoming extended attribute is empty. It stays null until the first ifPIExist call builds
     * it. It is only ever assigned a map that is already complete, so a reader sees either null or
     * every entry. If two threads both find it null, both build a map and the later assignment is
     * kept.
     */
    public static volatile Map yfsPersonInfoExtnMap = null;
    private static YFCLogCategory cat = YFCLogCategory.instance(YFS_Person_InfoDBHomeEx.class);
    static {
        // Runs once when the class loads and passes an instance of this subclass to setInstance,
        // so the overrides below are in place before any other member is used.
        YFS_Person_InfoDBHomeEx.setInstance(new YFS_Person_InfoDBHomeEx());
    }

    public void getObjectFromRS(YFCDBContext ctx, ResultSet rs, YFCEntity o, List colNames) throws SQLException{
        // Entities filled from a result set already exist as rows, so flagging them as verified
        // makes ifPIExist return true at once and skip the full-column search for them.
        super.getObjectFromRS(ctx, rs, o, colNames);
        ((YFS_Person_Info)o).setVerifiedInDatabase(true);
    }

    protected void populateEntityListFromRS(YFCDBContext ctx, ResultSet rs, SCIndexedEntityList oList, int aMaxRows) throws SQLException
    {
        // The base method fills the list first, and only then is every loaded entity flagged as
        // verified, for the same reason as in getObjectFromRS.
        super.populateEntityListFromRS(ctx, rs, oList, aMaxRows);
        for (Iterator i = oList.iterator();i.hasNext();)
        {
            YFS_Person_Info pi = (YFS_Person_Info) i.next();
            pi.setVerifiedInDatabase(true);
        }
    }

    public void insert(YFCDBContext oEnv, YFS_Person_InfoBase aDBObject) throws YFCDBException {
        // A base copy is written by primary key and gets none of the duplicate search or caching
        // below.
        if(aDBObject.isBaseCopy()) {
            // Inserts only when no row has this key, so inserting a base copy whose row already
            // exists does nothing.
            YFCEntity e = super.selectEntityWithPK(oEnv,aDBObject.getPrimaryKey());
            if(YFCObject.isVoid(e)) {
                try {
                    super.insert(oEnv,aDBObject);
                }
                catch(YFCException exp) {
                    // If the first insert fails with a YFCException, the key is looked up again.
                    // When a row now exists, the failure is swallowed. When there is still none,
                    // the insert is tried one more time, and a failure on that attempt propagates.
                    if (YFCObject.isVoid(super.selectEntityWithPK(oEnv,aDBObject.getPrimaryKey()))) {
                        super.insert(oEnv,aDBObject);
                    }
                }
            }
        }
        else if(!ifPIExist((YFSContext) oEnv, (YFS_Person_Info) aDBObject)) {
            super.insert(oEnv, aDBObject);

            // Caches the newly inserted object under its key, so that a later update can compare
            // its incoming values with it.
            YCPFactory.getInstance()
                      .putPersonInfo((YFSContext) oEnv, ((YFS_Person_Info) aDBObject).getPerson_Info_Key(),
                                     (YFS_Person_Info) aDBObject);
        }
    }

    public void update(YFCDBContext oEnv, YFS_Person_InfoBase aDBObject) throws YFCDBException {

        // For a base copy, update acts as an upsert by key: the row is updated if it exists and
        // inserted otherwise, and the cache is not touched.
        if(aDBObject.isBaseCopy()) {
            YFS_Person_Info old = selectWithPK((YFSContext) oEnv, aDBObject.getPerson_Info_Key());
            if(!YFCObject.isVoid(old))
                super.update(oEnv, aDBObject);
            else
                super.insert(oEnv, aDBObject);

            return;
        }
        else if(!aDBObject.isNewRecord() && !aDBObject.hasChanged()) {
            return;
        }
        else if(!ifPIExist((YFSContext) oEnv, (YFS_Person_Info) aDBObject)) {
            super.insert(oEnv, aDBObject);

            YCPFactory.getInstance()
                      .putPersonInfo((YFSContext) oEnv, ((YFS_Person_Info) aDBObject).getPerson_Info_Key(),
                                     (YFS_Person_Info) aDBObject);
        }
        else {
            // Reached only after ifPIExist matched an existing row and copied that row's key into
            // the object. The cached copy is then the baseline for deciding whether anything must
            // be written.
            YFS_Person_Info personInfoFromCache = YCPFactory.getInstance()
                                                             .getPersonInfo((YFSContext) oEnv,
                                                                            ((YFS_Person_Info) aDBObject).getPerson_Info_Key());

            // Without a cached copy nothing can be compared, so no UPDATE is issued.
            if (personInfoFromCache == null) {
                return;
            }

            // When ifPIExist matched, it replaced each of the five attributes with the row's value
            // unless the caller set a non-empty value. So only values the caller set explicitly
            // can differ here.
            if (haveUpdateableAttributesChanged((YFS_Person_Info) aDBObject, personInfoFromCache)) {
                // The incoming object supplies the new values, and the cached copy supplies the
                // lock id for the WHERE clause.
                updatePersonInfo(oEnv, aDBObject, personInfoFromCache);

                // Replaces the cached copy with the written object, so the next comparison starts
                // from the values now in the table.
                YCPFactory.getInstance()
                          .putPersonInfo((YFSContext) oEnv, ((YFS_Person_Info) aDBObject).getPerson_Info_Key(),
                                         (YFS_Person_Info) aDBObject);
            }
        }
    }

    public void updateRecursive(YFCDBContext oEnv, YFS_Person_InfoBase aDBObject) throws YFCDBException {
        // Only this record is written; no related records are visited.
        update(oEnv, aDBObject);
    }

    /**
     * Writes only the two flags, latitude, longitude and tax geo code, plus a new lock id and the
     * audit columns, to the row keyed by personInfo's key. Every null attribute is left out of the
     * SET list. An empty string is written as a single space, and any other string goes through
     * fixDBString and single quotes. With only latitude 40.5 set on a database whose type is not
     * 8, the clause reads "LATITUDE = round(40.5,8),LOCKID=n,MODIFYTS = ...", and the user and
     * program ids follow. Exactly one row must change; otherwise a YFCException is thrown.
     */
    private void updatePersonInfo(YFCDBContext env, YFS_Person_InfoBase personInfo, YFS_Person_InfoBase aDBObject) {
        // The audit values are set before the clause is built, so the MODIFYTS, MODIFYUSERID and
        // MODIFYPROGID branches below see them.
        personInfo.setModifyprogid(env.getProgID());
        personInfo.setModifyuserid(env.getUserID());
        personInfo.setModifyts(YTimestamp.newTimestamp(env.getDBDate().getTime()));

        String isAddressVerified = personInfo.getIs_Address_Verified();
        String isCommercialAddress = personInfo.getIs_Commercial_Address();

        // A lock id of -1 turns off the optimistic-lock condition in the WHERE clause, so the row
        // is then matched by key alone.
        boolean lockidCheck = personInfo.getLockid()!=-1;

                    // Computed once from personInfo's current lock id. The same value goes into
                    // the SET list and, after success, onto the object.
                    long lock = this.getNextLockId(personInfo.getLockid());

                    PLTQueryBuilder oPLTUpdateClause = new PLTQueryBuilder(false);
                    // Stays true until the first column is appended, so only later columns get a
                    // leading comma.
                    boolean firstUpdate = true;
                    if(isAddressVerified != null)
                    {
                        if (firstUpdate)
                        {
                             oPLTUpdateClause.append("IS_ADDRESS_VERIFIED = ");
                             firstUpdate = false;
                        }
                        else
                        {
                             oPLTUpdateClause.append(",IS_ADDRESS_VERIFIED = ");
                        }
                        oPLTUpdateClause.append('\'');
                        if(isAddressVerified.length() != 0)
                        {
                             oPLTUpdateClause.append(fixDBString(isAddressVerified));
                        }
                        else
                        {
                             // An empty value is written as a single space instead of an empty
                             // string. The duplicate search in ifPIExist compares empty fields to
                             // a space in the same way.
                             oPLTUpdateClause.append(' ');
                        }
                        oPLTUpdateClause.append('\'');
                    }
                    if(isCommercialAddress != null)
                    {
                        if (firstUpdate)
                        {
                            oPLTUpdateClause.append("IS_COMMERCIAL_ADDRESS = ");
                            firstUpdate = false;
                        }
                        else
                        {
                            oPLTUpdateClause.append(",IS_COMMERCIAL_ADDRESS = ");
                        }
                        oPLTUpdateClause.append('\'');
                        if(isCommercialAddress.length() != 0)
                        {
                                oPLTUpdateClause.append(fixDBString(isCommercialAddress));
                        }
                        else
                        {
                            oPLTUpdateClause.append(' ');
                        }
                        oPLTUpdateClause.append('\'');
                    }
                    if(personInfo.getLatitude() != null) {
                                if (firstUpdate)
                                {
                                    oPLTUpdateClause.append("LATITUDE = ");
                                    firstUpdate = false;
                                }
                                else
                                {
                                    oPLTUpdateClause.append(",LATITUDE = ");
                                }
                                // database type 8 takes an explicit decimal cast instead of round()
                                if(env.getDBType(this)==8) {
                                    oPLTUpdateClause.append("CAST(" + personInfo.getLatitude() + " AS DECIMAL(11,8)) ");
                                }
                                else {
                                    oPLTUpdateClause.append("round("+personInfo.getLatitude()+",8)");
                                }
                    }
                    // Follows the same database-type rule as latitude: a decimal cast for type 8
                    // and round to eight places otherwise.
                    if(personInfo.getLongitude() != null) {
                                if (firstUpdate) {
                                    oPLTUpdateClause.append("LONGITUDE = ");
                                    firstUpdate = false;
                                }
                                else {
                                    oPLTUpdateClause.append(",LONGITUDE = ");
                                }
                                if(env.getDBType(this)==8) {
                                    oPLTUpdateClause.append("CAST(" + personInfo.getLongitude() + " AS DECIMAL(11,8)) ");
                                }
                                else {
                                    oPLTUpdateClause.append("round("+personInfo.getLongitude()+",8)");
                                }
                    }
                    if(personInfo.getTax_Geo_Code() != null)
                    {
                        if (firstUpdate)
                        {
                            oPLTUpdateClause.append("TAX_GEO_CODE = ");
                            firstUpdate = false;
                        }
                        else
                        {
                            oPLTUpdateClause.append(",TAX_GEO_CODE = ");
                        }
                        oPLTUpdateClause.append('\'');
                        if(personInfo.getTax_Geo_Code().length() != 0)
                        {
                            oPLTUpdateClause.append(fixDBString(personInfo.getTax_Geo_Code()));
                        }
                        else
                        {
                            oPLTUpdateClause.append(' ');
                        }
                        oPLTUpdateClause.append('\'');
                    }
                    // LOCKID is always appended, so the SET list is never empty, even when every
                    // optional column above is null.
                    if (firstUpdate)
                    {
                        oPLTUpdateClause.append("LOCKID=" + Long.toString(lock));
                        firstUpdate = false;
                    }
                    else
                    {
                        oPLTUpdateClause.append(",LOCKID=" + Long.toString(lock));
                    }
                    if(personInfo.getModifyts() != null)
                    {
                        if (firstUpdate)
                        {
                            oPLTUpdateClause.append("MODIFYTS = ");
                            firstUpdate = false;
                        }
                        else
                        {
                            oPLTUpdateClause.append(",MODIFYTS = ");
                        }
                        oPLTUpdateClause.append(formatTimestamp(personInfo.getModifyts()));
                    }
                    if(personInfo.getModifyuserid() != null)
                    {
                        if (firstUpdate)
                        {
                            oPLTUpdateClause.append("MODIFYUSERID = ");
                            firstUpdate = false;
                        }
                        else
                        {
                            oPLTUpdateClause.append(",MODIFYUSERID = ");
                        }
                        oPLTUpdateClause.append('\'');
                        if(personInfo.getModifyuserid().length() != 0)
                        {
                            oPLTUpdateClause.append(fixDBString(personInfo.getModifyuserid()));
                        }
                        else
                        {
                            oPLTUpdateClause.append(' ');
                        }
                        oPLTUpdateClause.append('\'');
                    }
                    if(personInfo.getModifyprogid() != null)
                    {
                        if (firstUpdate)
                        {
                            oPLTUpdateClause.append("MODIFYPROGID = ");
                            firstUpdate = false;
                        }
                        else
                        {
                            oPLTUpdateClause.append(",MODIFYPROGID = ");
                        }
                        oPLTUpdateClause.append('\'');
                        if(personInfo.getModifyprogid().length() != 0)
                        {
                            oPLTUpdateClause.append(fixDBString(personInfo.getModifyprogid()));
                        }
                        else
                        {
                            oPLTUpdateClause.append(' ');
                        }
                        oPLTUpdateClause.append('\'');
                    }

                PLTQueryBuilder oPLT = new PLTQueryBuilder(false);
                oPLT.append("UPDATE " + getSQLComment() + " " + getTableName() + " set ");
                oPLT.appendQueryBuilder(oPLTUpdateClause);
                oPLT.append(" WHERE ");
                if(lockidCheck) {
                    // The lock id comes from the third argument, which update passes as the cached
                    // copy. If that row's lock id has moved on, no row matches and the row-count
                    // check below throws.
                    oPLT.appendLong("LOCKID", "=", aDBObject.getLockid());
                    oPLT.appendAND();
                }
                oPLT.appendString("PERSON_INFO_KEY", "=", personInfo.getPerson_Info_Key());
        startTimer("YFS_Person_InfoDBHome.update");
        sqlLog(oPLT.getReadableWhereClause());
        Statement pstmt = null;
        try {
            pstmt = createStatement(env, aDBObject.getResolvedPool());
            int euRetVal = pstmt.executeUpdate(oPLT.getReadableWhereClause());
            // Any count other than one is treated as a failure, covering both a missing row and a
            // lock conflict.
            if (euRetVal != 1) {
                YFCException yex = new YFCException("YFC0009");
                yex.setAttribute("ErrorRelatedMoreInfo", "The Statement that was being executed is [" + oPLT.getReadableWhereClause() + "]");
                throw yex;
            }
            
            // Runs only after a successful write. It clears the change flags and takes the new
            // lock id, so the in-memory object matches the row's new version.
            personInfo.setFlags(false);
            personInfo.setLockid(lock);

        }
        catch (SQLException ex) {
            // The SQLException is converted using the database type of the registered home
            // instance, and the readable statement is attached for diagnosis.
            YFCDBException dbex = getYFCException(ex, env.getDBType(getInstance()));
            dbex.setSqlStatement(oPLT.getReadableWhereClause());
            throw dbex;
        }
        finally {
            // Runs on success and on failure, so the timer is closed and the statement released
            // either way.
            endTimer("YFS_Person_InfoDBHome.update",oPLT.getReadableWhereClause());
            closeStatement(pstmt);
        }
    }

    /**
     * True when any of the five attributes written by updatePersonInfo differs. The checks
     * short-circuit, so the later ones are skipped after the first difference.
     */
    private boolean haveUpdateableAttributesChanged(YFS_Person_Info personInfo, YFS_Person_Info personInfoFromDB) {
        return (hasAddressVerifiedStatusChanged(personInfo, personInfoFromDB) ||
                hasLatitudeChanged(personInfo, personInfoFromDB) ||
                hasLongitudeChanged(personInfo, personInfoFromDB) ||
                hasTaxGeoCodeChanged(personInfo, personInfoFromDB) ||
                hasIsCommercialAddressChanged(personInfo, personInfoFromDB));
    }

    private boolean hasAddressVerifiedStatusChanged(YFS_Person_Info personInfo, YFS_Person_Info personInfoFromDB) {
        // An empty incoming verified flag counts as unchanged, so an empty value can never clear
        // the stored one. Tax geo code follows the same rule. Latitude, longitude and the
        // commercial flag are compared directly, so null against a stored value counts as a
        // change.
        if (YFCCommon.isVoid(personInfo.getIs_Address_Verified())) {
            return false;
        }

        return !YFCCommon.equals(personInfoFromDB.getIs_Address_Verified(), personInfo.getIs_Address_Verified());
    }

    private boolean hasIsCommercialAddressChanged(YFS_Person_Info personInfo, YFS_Person_Info personInfoFromDB) {
        return !YFCCommon.equals(personInfo.getIs_Commercial_Address(), personInfoFromDB.getIs_Commercial_Address());
    }

    private boolean hasTaxGeoCodeChanged(YFS_Person_Info personInfo, YFS_Person_Info personInfoFromDB) {
        if (YFCCommon.isVoid(personInfo.getTax_Geo_Code())) {
            return false;
        }

        return !YFCCommon.equals(personInfoFromDB.getTax_Geo_Code(), personInfo.getTax_Geo_Code());
    }

    private boolean hasLatitudeChanged(YFS_Person_Info personInfo, YFS_Person_Info personInfoFromDB) {
        return !YFCCommon.equals(personInfo.getLatitude(), personInfoFromDB.getLatitude());
    }

    private boolean hasLongitudeChanged(YFS_Person_Info personInfo, YFS_Person_Info personInfoFromDB) {
        return !YFCCommon.equals(personInfo.getLongitude(), personInfoFromDB.getLongitude());
    }

    private YFS_Person_Info getPersonInfoFromDB(YFSContext env, YFS_Person_Info personInfo) {
        String key = personInfo.getPerson_Info_Key();

        // An empty key returns null at once instead of running a primary-key select.
        if (YFCCommon.isVoid(key)) {
            return null;
        }

        return selectWithPK(env, key);
    }

/**
 * Looks for an existing person info record with the same name, address and contact
 * details (and matching extended attributes). When one is found, the given object is
 * pointed at that record and marked as verified in the database.
 */
public static boolean ifPIExist(YFCDBContext oEnv, YFS_Person_Info oPI)
    throws YFCException
{
    // Objects loaded from the database or matched by an earlier call are flagged, so they skip the
    // search and return true.
    if(oPI.isVerifiedInDatabase())
        return true;

    boolean retVal = false;

    // Built here on first use, because the extended-attribute comparison below reads default
    // values from this map.
    if(yfsPersonInfoExtnMap == null) {
        setDefaultValueForExtnCol();
    }

    String sTitle = oPI.getTitle();
    String sFirstName = oPI.getFirst_Name();
    String sMiddleName = oPI.getMiddle_Name();
    String sLastName = oPI.getLast_Name();
    String sSuffix = oPI.getSuffix();
    String sDepartment = oPI.getDepartment();
    String sCompany = oPI.getCompany();
    String sJobTitle = oPI.getJob_Title();
    String sAddressLine1 = oPI.getAddress_Line1();
    String sAddressLine2 = oPI.getAddress_Line2();
    String sAddressLine3 = oPI.getAddress_Line3();
    String sAddressLine4 = oPI.getAddress_Line4();
    String sAddressLine5 = oPI.getAddress_Line5();
    String sAddressLine6 = oPI.getAddress_Line6();
    String sState = oPI.getState();
    String sCity = oPI.getCity();
    String sZipCode = oPI.getZip_Code();
    String sPersonID = oPI.getPerson_Id();
    String sCountry = oPI.getCountry();
    String sDayPhone = oPI.getDay_Phone();
    String sEveningPhone = oPI.getEvening_Phone();
    String sMobilePhone = oPI.getMobile_Phone();
    String sBeeper = oPI.getBeeper();
    String sOtherPhone = oPI.getOther_Phone();
    String sDayFaxNo = oPI.getDay_Fax_No();
    String sEveningFaxNo = oPI.getEvening_Fax_No();
    String sEmailID = oPI.getEmailid();
    String sAlternateEmailID = oPI.getAlternate_Emailid();
    String sAddressID = oPI.getAddress_Id();

    // The key is set to a single space unless the context's "Agent" entry is exactly
    // "Change_Data_Import". If the entry is missing, the value is null, so the key is also reset.
    // A matching row found later puts its own key back.
    Map<String, String> appCtxInfo = ((YFSContext) oEnv).getAppContextInfoMap();
    String agentName = (String) appCtxInfo.get("Agent");
    if(YFCObject.isVoid(agentName) || !agentName.equals("Change_Data_Import")) {
        oPI.setPerson_Info_Key(" ");
    }
    // All 29 searched fields are empty. This branch returns true when the five derived attributes
    // are also empty, so the caller writes nothing. If any derived attribute is set, it throws
    // instead, because an address value would have no address to belong to.
    if(YFCCommon.isVoid(sTitle) && YFCCommon.isVoid(sFirstName) &&
         YFCCommon.isVoid(sMiddleName) && YFCCommon.isVoid(sLastName) &&
         YFCCommon.isVoid(sSuffix) && YFCCommon.isVoid(sDepartment) &&
         YFCCommon.isVoid(sCompany) &&
         YFCCommon.isVoid(sJobTitle) &&
         YFCCommon.isVoid(sAddressLine1) && YFCCommon.isVoid(sAddressLine2) &&
         YFCCommon.isVoid(sAddressLine3) && YFCCommon.isVoid(sAddressLine4) &&
         YFCCommon.isVoid(sAddressLine5) && YFCCommon.isVoid(sAddressLine6) &&
         YFCCommon.isVoid(sState) && YFCCommon.isVoid(sCity) &&
         YFCCommon.isVoid(sZipCode) && YFCCommon.isVoid(sPersonID) &&
         YFCCommon.isVoid(sCountry) && YFCCommon.isVoid(sDayPhone) &&
         YFCCommon.isVoid(sEveningPhone) && YFCCommon.isVoid(sMobilePhone) &&
         YFCCommon.isVoid(sBeeper) && YFCCommon.isVoid(sOtherPhone) &&
         YFCCommon.isVoid(sDayFaxNo) && YFCCommon.isVoid(sEveningFaxNo) &&
         YFCCommon.isVoid(sEmailID) && YFCCommon.isVoid(sAlternateEmailID) &&
         YFCCommon.isVoid(sAddressID) )
    {

        String sTaxGeoCode = oPI.getTax_Geo_Code();
        String sIsAddressVerified = oPI.getIs_Address_Verified();
        String sIsCommercialAddress = oPI.getIs_Commercial_Address();
        Double dLat = oPI.getLatitude();
        Double dLong = oPI.getLongitude();
        if(YFCCommon.isVoid(sTaxGeoCode) && YFCCommon.isVoid(sIsAddressVerified) &&
                YFCCommon.isVoid(dLong) && YFCCommon.isVoid(dLat) && YFCCommon.isVoid(sIsCommercialAddress))
        {
            retVal = true;
                    return retVal;
        } else
        {
                    YFCException ex = new YFCException("YCP75_00017");
                    throw ex;
        }
    }


    // Builds one equality condition per searched column, joined with AND. An empty field is
    // compared to a single space, because that is how an empty value is stored; for example, a
    // null middle name becomes MIDDLE_NAME compared to a space.
    PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
	
	if(YFCCommon.isVoid(sTitle))
	{
		pltQryBuilder.appendString("TITLE", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendString("TITLE", "=", sTitle);	
	}

	if(YFCCommon.isVoid(sFirstName))
	{
		pltQryBuilder.appendAND().appendString("FIRST_NAME", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("FIRST_NAME", "=", sFirstName);	
	}

	if(YFCCommon.isVoid(sMiddleName))
	{
		pltQryBuilder.appendAND().appendString("MIDDLE_NAME", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("MIDDLE_NAME", "=", sMiddleName);	
	}

	if(YFCCommon.isVoid(sLastName))
	{
		pltQryBuilder.appendAND().appendString("LAST_NAME", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("LAST_NAME", "=", sLastName);	
	}

	if(YFCCommon.isVoid(sSuffix))
	{
		pltQryBuilder.appendAND().appendString("SUFFIX", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("SUFFIX", "=", sSuffix);	
	}

	if(YFCCommon.isVoid(sDepartment))
	{
		pltQryBuilder.appendAND().appendString("DEPARTMENT", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("DEPARTMENT", "=", sDepartment);	
	}

	if(YFCCommon.isVoid(sCompany))
	{
		pltQryBuilder.appendAND().appendString("COMPANY", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("COMPANY", "=", sCompany);	
	}

	if(YFCCommon.isVoid(sJobTitle))
	{
		pltQryBuilder.appendAND().appendString("JOB_TITLE", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("JOB_TITLE", "=", sJobTitle);	
	}

	if(YFCCommon.isVoid(sAddressLine1))
	{
		pltQryBuilder.appendAND().appendString("ADDRESS_LINE1", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("ADDRESS_LINE1", "=", sAddressLine1);	
	}

	if(YFCCommon.isVoid(sAddressLine2))
	{
		pltQryBuilder.appendAND().appendString("ADDRESS_LINE2", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("ADDRESS_LINE2", "=", sAddressLine2);	
	}

	if(YFCCommon.isVoid(sAddressLine3))
	{
		pltQryBuilder.appendAND().appendString("ADDRESS_LINE3", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("ADDRESS_LINE3", "=", sAddressLine3);	
	}

	if(YFCCommon.isVoid(sAddressLine4))
	{
		pltQryBuilder.appendAND().appendString("ADDRESS_LINE4", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("ADDRESS_LINE4", "=", sAddressLine4);	
	}

	if(YFCCommon.isVoid(sAddressLine5))
	{
		pltQryBuilder.appendAND().appendString("ADDRESS_LINE5", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("ADDRESS_LINE5", "=", sAddressLine5);	
	}

	if(YFCCommon.isVoid(sAddressLine6))
	{
		pltQryBuilder.appendAND().appendString("ADDRESS_LINE6", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("ADDRESS_LINE6", "=", sAddressLine6);	
	}

	if(YFCCommon.isVoid(sState))
	{
		pltQryBuilder.appendAND().appendString("STATE", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("STATE", "=", sState);	
	}

	if(YFCCommon.isVoid(sCity))
	{
		pltQryBuilder.appendAND().appendString("CITY", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("CITY", "=", sCity);	
	}

	if(YFCCommon.isVoid(sZipCode))
	{
		pltQryBuilder.appendAND().appendString("ZIP_CODE", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("ZIP_CODE", "=", sZipCode);	
	}

        if(YFCCommon.isVoid(sPersonID))
        {
                pltQryBuilder.appendAND().appendString("PERSON_ID", "=", " ");
        }
        else
        {
                pltQryBuilder.appendAND().appendString("PERSON_ID", "=", sPersonID);
        }

	if(YFCCommon.isVoid(sCountry))
	{
		pltQryBuilder.appendAND().appendString("COUNTRY", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("COUNTRY", "=", sCountry);	
	}

	if(YFCCommon.isVoid(sDayPhone))
	{
		pltQryBuilder.appendAND().appendString("DAY_PHONE", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("DAY_PHONE", "=", sDayPhone);		
	}

	if(YFCCommon.isVoid(sEveningPhone))
	{
		pltQryBuilder.appendAND().appendString("EVENING_PHONE", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("EVENING_PHONE", "=", sEveningPhone);		
	}

	if(YFCCommon.isVoid(sMobilePhone))
	{
		pltQryBuilder.appendAND().appendString("MOBILE_PHONE", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("MOBILE_PHONE", "=", sMobilePhone);		
	}

	if(YFCCommon.isVoid(sBeeper))
	{
		pltQryBuilder.appendAND().appendString("BEEPER", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("BEEPER", "=", sBeeper);		
	}

	if(YFCCommon.isVoid(sOtherPhone))
	{
		pltQryBuilder.appendAND().appendString("OTHER_PHONE", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("OTHER_PHONE", "=", sOtherPhone);		
	}

	if(YFCCommon.isVoid(sDayFaxNo))
	{
		pltQryBuilder.appendAND().appendString("DAY_FAX_NO", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("DAY_FAX_NO", "=", sDayFaxNo);
	}

	if(YFCCommon.isVoid(sEveningFaxNo))
	{
		pltQryBuilder.appendAND().appendString("EVENING_FAX_NO", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("EVENING_FAX_NO", "=", sEveningFaxNo);	
	}

	if(YFCCommon.isVoid(sEmailID))
	{
		pltQryBuilder.appendAND().appendString("EMAILID", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("EMAILID", "=", sEmailID);	
	}

        // ADDRESS_ID is the exception: when it is null or zero length it must be NULL in the row,
        // not a space. A whitespace-only id is not caught by this length test, so it is compared
        // with equality.
        if(sAddressID != null && sAddressID.length() != 0)
                pltQryBuilder.appendAND().appendString("ADDRESS_ID", "=", sAddressID);
        else
                pltQryBuilder.appendAND().append("ADDRESS_ID IS NULL");

	if(YFCCommon.isVoid(sAlternateEmailID))
	{
		pltQryBuilder.appendAND().appendString("ALTERNATE_EMAILID", "=", " ");	
	} 
	else 
	{
		pltQryBuilder.appendAND().appendString("ALTERNATE_EMAILID", "=", sAlternateEmailID);	
	}

    // All rows matching every column are read with no row limit, and the loop below picks one of
    // them by its extended attributes.
    List aPI = com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome.getInstance()
            .listWithWhereUnCommited(oEnv, pltQryBuilder, Integer.MAX_VALUE);
    YFS_Person_InfoDBHomeEx dbHomeInstance = (YFS_Person_InfoDBHomeEx) oPI.getDBHomeInstance();
    // Defaults are applied to the incoming object before its extended attributes are read for
    // comparison.
    dbHomeInstance.setDefaults(oEnv, oPI);
    Set<?> extendedAttrNames = YFS_Person_Info.getXMLExtendedAttributeNames();

    // The first row in list order whose extended attributes all match is taken, and the loop stops
    // there. If no row matches, retVal stays false.
    for(int i = 0; i < aPI.size(); i++)
    {
        boolean isextnMatch = true;
        YFS_Person_Info dbPI = (YFS_Person_Info)aPI.get(i);

        // an empty extended attribute is compared using its column default
        if (extendedAttrNames != null && extendedAttrNames.size() > 0) {
            for (Iterator<?> j = extendedAttrNames.iterator(); j.hasNext();) {
                String sName = (String) j.next();
                sName = "Extn_" + sName;
                // An empty incoming extended value is replaced by the column default from the map.
                // The value is then compared through valueEquals, which trims incoming strings;
                // for example, "ABC " matches a stored "ABC".
                Object value = oPI.getAttrForXMLName(sName);
                if (YFCCommon.isVoid(value)) {
                    value = yfsPersonInfoExtnMap.get(sName);
                }
                if (!valueEquals(value, dbPI.getAttrForXMLName(sName))) {
                    isextnMatch = false;
                    break;
                }
            }
        }
        if(!isextnMatch) {
            continue;
        }
        // The object now points at the existing row, so insert writes nothing for it, and update
        // goes on to compare it with the cache.
        oPI.setPerson_Info_Key(dbPI.getPerson_Info_Key());

        // Each of the five derived attributes takes the row's value unless the caller set a
        // non-empty value that is marked as changed. This keeps stale or unset values from looking
        // like a change in update.
        if (YFCCommon.isVoid(oPI.getIs_Address_Verified())
                || (!oPI.hasAttributeChanged("", "IsAddressVerified"))) {
            oPI.setIs_Address_Verified(dbPI.getIs_Address_Verified());
        }

        if (YFCCommon.isVoid(oPI.getTax_Geo_Code())
                || (!oPI.hasAttributeChanged("", "TaxGeoCode"))) {
            oPI.setTax_Geo_Code(dbPI.getTax_Geo_Code());
        }

        if (YFCCommon.isVoid(oPI.getLatitude())
                || (!oPI.hasAttributeChanged("", "Latitude"))) {
            oPI.setLatitude(dbPI.getLatitude());
        }

        if (YFCCommon.isVoid(oPI.getLongitude())
                || (!oPI.hasAttributeChanged("", "Longitude"))) {
            oPI.setLongitude(dbPI.getLongitude());
        }

        if (YFCCommon.isVoid(oPI.getIs_Commercial_Address())
                || (!oPI.hasAttributeChanged("", "IsCommercialAddress"))) {
            oPI.setIs_Commercial_Address(dbPI.getIs_Commercial_Address());
        }

        // The row's lock id is copied only when the entity has a Lockid attribute and that
        // attribute was loaded on the incoming object.
        if(!YFCCommon.isVoid(dbHomeInstance.getAttribute("Lockid")) &&
                oPI.getLoadedFlags().get(dbHomeInstance.getAttribute("Lockid").getIndex())) {
            if(cat.isDebugEnabled()) {
                cat.debug("Update Lockid from person info object");
                cat.debug(Long.valueOf(oPI.getLockid()));
                cat.debug(Long.valueOf(dbPI.getLockid()));
            }
            oPI.setLockid(dbPI.getLockid());
        }
        // Change tracking is cleared before the object is flagged as verified and not new, so it
        // now looks like a record freshly read from the database.
        oPI.setFlags(false);
        oPI.reset();

        oPI.setVerifiedInDatabase(true);
        oPI.setNewRecord(false);
        retVal = true;
        break;
    }

    return retVal;
}

private static boolean valueEquals(Object oPIValue, Object dbPIValue) {
    // Only an incoming string is trimmed; the stored value is compared as read. So "N " matches a
    // stored "N", but "N" does not match a stored "N ". Values that are not strings go through
    // YFCCommon.equals.
    if(oPIValue != null && oPIValue instanceof String)
        return ((String)oPIValue).trim().equals(dbPIValue);
    return YFCCommon.equals(oPIValue, dbPIValue);
}

  // falls back to the history table when the record is not found in the live table
  public YFCEntity selectEntityWithWhereClausePS(YFCDBContext ctx, String aWhereClause, boolean forUpd, boolean wait, Set columns, Object[] arr){
    // The live table is searched first; the history table is queried only when that returns null.
    YFCEntity oObj = super.selectEntityWithWhereClausePS(ctx, aWhereClause, forUpd, wait, columns, arr);
    if (oObj == null) {
    	// Table-qualified column references in the where clause are switched to the history
    	// table's prefix, so the same clause and bind values can be reused there.
    	aWhereClause = aWhereClause.replaceAll("YFS_PERSON_INFO.", "YFS_PERSON_INFO_H.");
    	
    	((YFSContext) ctx).setUserObject("stercomm.PersonInfo.ReadFromHistory", "Y");
    	
    	// The context flag set just above stays "Y" whether or not the history lookup finds a row.
    	YFCEntity oHistObj = YFS_Person_Info_HDBHome.getInstance().selectEntityWithWhereClausePS(ctx, aWhereClause, forUpd, wait, columns, arr);
    	if (oHistObj != null) {
    		oObj = oHistObj;
    		YFS_Person_Info oPIHistory = (YFS_Person_Info)oHistObj;
    		// A row found in history is restored and cached under its key, and it is returned in
    		// place of the null from the live table.
    		oPIHistory.restore();
    		YCPFactory.getInstance()
            .putPersonInfo((YFSContext) ctx, oPIHistory.getPerson_Info_Key(),
                           oPIHistory);
    	}
    	}

    return oObj;
  } 

    /**
     * Fills the map of default values for the extended person info columns, keyed by "Extn_" plus the XML name.
     */
    private static void setDefaultValueForExtnCol() {

    	// Only extended attributes are mapped. A quoted default longer than one character loses its
    	// surrounding quotes, so 'N' becomes N. Any other default is kept as is, and a
    	// null default is stored as null.
    	Map<String,String> extnMap = new HashMap<String,String>();
        // Reads the Person_Info entity's attribute metadata, and defaults are taken only for
        // attributes marked as extended.
        IEntityRepository repos = YFCEntityRepositoryImpl.getInstance();
        Entity entity = (Entity) repos.getIEntity("Person_Info");
        Iterator<?> attribIterator = entity.attributeIterator();
        Iterator<?> i = attribIterator;
        while (i.hasNext()) {
            com.pelmevel.tools.entityguru.generator.Attribute attrib = (com.pelmevel.tools.entityguru.generator.Attribute) i.next();
            if (attrib.isExtended()) {
                String value = attrib.getDefaultValue();
                if (value != null) {
                    // Trimmed before the quote check, so a default of " 'N' " is stored as N. A
                    // one-character default, even a lone quote, is kept as it is.
                    value = value.trim();
                    int len = value.length();
                    if (len > 1) {
                        if (value.charAt(0) == '\''
                                && value.charAt(value.length() - 1) == '\'') {
                        	extnMap
                                    .put("Extn_" + attrib.getXMLName(), value.substring(1, len - 1));
                        } else {
                        	extnMap
                                    .put("Extn_" + attrib.getXMLName(), value);
                        }
                    } else {
                    	extnMap.put("Extn_" + attrib.getXMLName(), value);
                    }
                } else {
                	extnMap.put("Extn_" + attrib.getXMLName(), value);
                }
            }
        }
        // Assigned only after every entry is in place, so a reader that sees the map never sees it
        // half filled.
        yfsPersonInfoExtnMap = extnMap;
    }
}
