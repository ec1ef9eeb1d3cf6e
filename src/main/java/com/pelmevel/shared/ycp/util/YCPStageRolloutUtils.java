package com.pelmevel.shared.ycp.util;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.Map;

/*
Stage roll-out. The rollout version number is read from the system properties and appended to DB queries where needed.
*/

public class YCPStageRolloutUtils {

	private static YFCLogCategory LOG = YFCLogCategory.instance(YCPStageRolloutUtils.class);
    
    /**
     * Read once when the class loads, so a later change to yfs.rollout.version is not seen until
     * restart.
     */
    private static final String sRolloutVersion = YFSSystem.getProperty("yfs.rollout.version"); 
    
    public static String getRolloutVersion(){
    	return readRolloutVersion(sRolloutVersion);
    }
    
    private static String readRolloutVersion(String sRolloutversion) {
    	if (!YFCObject.isVoid(sRolloutVersion)){
    		if(LOG.isDebugEnabled()) {
			         LOG.debug("Rollout Version=%s", sRolloutVersion);
			}
    		try {
    			// A negative version is treated like no version: the empty result turns the filter
    			// off. Zero is kept and filters normally.
    			if(Long.parseLong(sRolloutVersion) < 0)
    				return "";
    			else
    				return sRolloutVersion;
    		} catch (NumberFormatException e) {
    			// A non-numeric version throws on every call, because the string is parsed again
    			// each time.
    			YFCException ex = new YFCException("YCP95_0001");
    			throw ex;
    		}
    	}
    	else {
    		return "";
    	}
    }
    
    /*
    This function appends the rollout version to a query if it is not null
	@ <b> elemCriteria</b> : Input to the API
	@ <b> oPLT</b> : QueryBuilder 
	@ <b> bAppendAND</b> : Flag to indicate if AND clause needs to be appended 
    */
    
    public static void appendRolloutVersionToQueryBuilder (YFCElement elemCriteria, PLTQueryBuilder oPLT, boolean bAppendAnd){
    	// A void element leaves both flags false, so no filter is added.
    	boolean bEnableMultiVersionSupport = !YFCObject.isVoid(elemCriteria) && elemCriteria.getBooleanAttribute("EnableMultiVersionSupport");			
        boolean bIsBaseVersion = !YFCObject.isVoid(elemCriteria) && elemCriteria.getBooleanAttribute("IsBaseVersion");
        appendRolloutVersionToQueryBuilder(oPLT, bAppendAnd, bEnableMultiVersionSupport, bIsBaseVersion, "");
    }
    
    /*
    This function appends the rollout version to a query if it is not null
	@ <b> elemCriteria</b> : Input to the API
	@ <b> oPLT</b> : QueryBuilder 
	@ <b> bAppendAND</b> : Flag to indicate if AND clause needs to be appended 
	@ <b> sColumnName</b> : Column Name on which rollout version lookup has to be performed
    */
    
    public static void appendRolloutVersionToQueryBuilder (YFCElement elemCriteria, PLTQueryBuilder oPLT, boolean bAppendAnd,String sColumnName){
    	boolean bEnableMultiVersionSupport = !YFCObject.isVoid(elemCriteria) && elemCriteria.getBooleanAttribute("EnableMultiVersionSupport");			
        boolean bIsBaseVersion = !YFCObject.isVoid(elemCriteria) && elemCriteria.getBooleanAttribute("IsBaseVersion");
        appendRolloutVersionToQueryBuilder(oPLT, bAppendAnd, bEnableMultiVersionSupport, bIsBaseVersion, sColumnName);
    }
    
    /*
    This function appends the rollout version to a query if it is not null
	@ <b> argBuf</b> : Input to the API
	@ <b> oPLT</b> : QueryBuilder 
	@ <b> bAppendAND</b> : Flag to indicate if AND clause needs to be appended 
    */
    
    public static void appendRolloutVersionToQueryBuilder (Map argBuf, PLTQueryBuilder oPLT, boolean bAppendAnd){	
    	// Only a value equal to "Y" turns a flag on. "y" or "true" leave it off.
    	boolean bEnableMultiVersionSupport = !YFCObject.isVoid(argBuf) && argBuf.containsKey("EnableMultiVersionSupport") && argBuf.get("EnableMultiVersionSupport").equals("Y");			
        boolean bIsBaseVersion = !YFCObject.isVoid(argBuf) && argBuf.containsKey("IsBaseVersion") && argBuf.get("IsBaseVersion").equals("Y");
        appendRolloutVersionToQueryBuilder(oPLT, bAppendAnd, bEnableMultiVersionSupport, bIsBaseVersion, "");
    }
    
    /*
    This function appends the rollout version to a query if it is not null
	@ <b> argBuf</b> : Input to the API
	@ <b> oPLT</b> : QueryBuilder 
	@ <b> bAppendAND</b> : Flag to indicate if AND clause needs to be appended 
	@ <b> sColumnName</b> : Column Name on which rollout version lookup has to be performed
    */    
    
    public static void appendRolloutVersionToQueryBuilder (Map argBuf, PLTQueryBuilder oPLT, boolean bAppendAnd,String sColumnName){	
    	boolean bEnableMultiVersionSupport = !YFCObject.isVoid(argBuf) && argBuf.containsKey("EnableMultiVersionSupport") && argBuf.get("EnableMultiVersionSupport").equals("Y");			
        boolean bIsBaseVersion = !YFCObject.isVoid(argBuf) && argBuf.containsKey("IsBaseVersion") && argBuf.get("IsBaseVersion").equals("Y");
        appendRolloutVersionToQueryBuilder(oPLT, bAppendAnd, bEnableMultiVersionSupport, bIsBaseVersion, sColumnName);
    }
    
    /*
     * Appends the rollout version number to the query built.
     */
    private static void appendRolloutVersionToQueryBuilder (PLTQueryBuilder oPLT, boolean bAppendAnd, boolean bEnableMultiVersionSupport, boolean bIsBaseVersion,String sColumnName) {
    	if (YFCObject.isVoid(oPLT)) {
            return;
        }
    	// The overloads without a column name pass "", which lands here as ROLLOUT_VERSION.
    	if(YFCObject.isVoid(sColumnName)){
    		sColumnName = "ROLLOUT_VERSION";
    	}
    	String sRolloutVersion = getRolloutVersion();
        // The filter is added only when a version is configured and the caller enabled
        // multi-version support. Otherwise nothing is appended, not even the AND, so the caller's
        // query is left untouched.
        if (!YFCObject.isVoid(sRolloutVersion) && bEnableMultiVersionSupport) {
	        	if(bAppendAnd) {
	        		oPLT.appendAND();
	        	}
	        	if (bIsBaseVersion) {
	        		// Base version matches rows at or below the rollout version, and rows with no
	        		// version. With version 5 this gives (col <= 5 OR col IS NULL).
	        		oPLT.appendOpenParenthesis().appendLong(sColumnName,"<=",Long.parseLong(sRolloutVersion)).appendOR().append(sColumnName.toUpperCase() + " IS NULL ").appendCloseParenthesis();
	        	} else {
	        		// Any other request matches the exact version only. With version 5 this gives
	        		// (col = 5).
	        		oPLT.appendOpenParenthesis().appendLong(sColumnName,"=",Long.parseLong(sRolloutVersion)).appendCloseParenthesis();
	        	}
			}
    }
	
}
