/*
 * Locks a record in the object-lock table, keyed by object type, object and optional parameters.
 * When the record is missing, it creates the record and commits it first. lockRecord tries to
 * select the row in the caller's context. On a miss it inserts the row through a separate context,
 * commits it, then re-selects it by key in the caller's context. A record with non-empty
 * parameters first locks its parent (same type and object, empty parameters) by a recursive call,
 * and is inserted only if that succeeds.
 */
package com.pelmevel.ycp.customdb;

import com.obbenor.woodstock.util.BaseUtil;
import com.pelmevel.shared.dbclasses.YFS_Object_LockDBHome;
import com.pelmevel.shared.dbi.YFS_Object_Lock;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

public class YFS_Object_LockImpl extends YFS_Object_Lock {

	/* When true, the lock on the parent record (same object type and object,
	 * empty parameters) honours the caller's wait flag; otherwise the parent
	 * lock always waits.
	 */
	private static final boolean allowParentNoWait 
		= YFCConfigurator.getInstance().getBooleanProperty("objectlock.allowParentNoWait", false);


	public static boolean lockRecord(YFSContext oEnv, String sLockedObjectType, String sLockedObject,
									 String sLockedParams, boolean bwait){
		boolean bRecordExists = false;
		boolean bLocked = false;
		
	    YFCElement oWhereClauseElem = YFCDocument.createDocument(YFS_Object_Lock.getTableCode()).getDocumentElement();
	    oWhereClauseElem.setAttribute("LockedObjectType", sLockedObjectType);
	    oWhereClauseElem.setAttribute("LockedObject", sLockedObject);
		if (sLockedParams != null)
			oWhereClauseElem.setAttribute("LockedParameters", sLockedParams);
		    
	    YFS_Object_Lock oLock = null;
	    PLTQueryBuilder pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQueryBuilder.appendQueryBuilder(YFS_Object_LockDBHome.getInstance().getWhereClausePS(oWhereClauseElem));
		// Empty parameters are matched against a stored single blank, and this is how the parent
		// record is found. For null parameters, only the attributes set above feed the where
		// clause.
		if(sLockedParams != null && YFCCommon.isVoid(sLockedParams)){
			pltQueryBuilder.appendAND();
			pltQueryBuilder.appendString("LOCKED_PARAMETERS", "=", " ");
		}
		try{   
			 oLock = YFS_Object_LockDBHome.getInstance().selectWithWhere(oEnv, pltQueryBuilder, true, bwait, null);
			 if(oLock != null){
				 bRecordExists = true;
				 bLocked = true;
				 oLock.setModifyts(oEnv.getDBDate());
				 oLock.update();
			 }
		}
		catch(YFCDBException ex){
			// Any YFCDBException from the select counts as an existing row, so the insert is
			// skipped and false is returned.
			bRecordExists = true;
		}
		// The lock record does not exist. Hence, commit the insert 
		if(!bRecordExists){
			   YFSContext oTempEnv = null;
			   try {
			      // The insert runs in its own context so it can be committed without committing
			      // the caller's work. That context is closed after this block.
			      oTempEnv = new YCPContext(oEnv.getUserId(), oEnv.getProgId());
			   }
			   catch (Exception ex) {
			     throw new YFCException(ex);
			   }
			   oLock = YFS_Object_Lock.newInstance(oTempEnv);
			   oLock.setLocked_Object_Type(sLockedObjectType);
			   oLock.setLocked_Object(sLockedObject);
			   oLock.setLocked_Parameters(sLockedParams);
			   try {
				   boolean parentLocked = true;
				   
				   if (!YFCObject.isVoid(sLockedParams)) {
					   // Example: with the property off, lockRecord(env, "T", "O", "P", false)
					   // locks parent ("T", "O", "") with wait true. That recursive call has void
					   // parameters, so it never recurses again.
					   boolean parentWait = allowParentNoWait ? bwait : true;
					   
					   // Lock parent first (the record with empty parameters)
					   parentLocked = lockRecord(oTempEnv, sLockedObjectType, 
							   sLockedObject, "", parentWait);
				   }
				   
				   // If the parent lock did not succeed, fail here as well
				   if (parentLocked) {
					   YFS_Object_LockDBHome.getInstance().insert(oTempEnv, oLock);
					   oTempEnv.commit(); 
					  
					   // Reads the new row by key for update and writes it in oEnv, not in the
					   // temporary context that is closed below.
					   YFS_Object_Lock aLock = YFS_Object_LockDBHome.getInstance().selectWithPKForUpd(oEnv, oLock.getObject_Lock_Key());
					   bLocked = true;
					   aLock.setModifyts(oEnv.getDBDate());
					   aLock.update();
				   }
			   }
			   catch (Exception ex) {
				   // An exception from the parent lock, insert, commit or re-select is absorbed
				   // here. The result is whatever bLocked holds by then.
				   BaseUtil.noop();
			   }
			   oTempEnv.close();
		}
		return bLocked;
	}
}
