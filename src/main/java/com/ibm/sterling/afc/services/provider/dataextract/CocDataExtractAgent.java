/*
 * Runs a scheduled extract of changed table data, driven by one configuration row per task and
 * table. getJobs checks custom properties, SFTP and the backup database, then loads the config
 * rows and stops if any are still marked running. Otherwise it marks the due configs RUNNING
 * through a separate committed context and builds job messages for each config. After each
 * config's jobs it adds a DataExtractLastJob message, and at the very end one DataExtractFinalJob
 * message; the new statuses and windows are then written through the agent context. executeJob
 * dispatches each message by its root tag, and the last and final handlers poll the job table
 * until the expected number of rows exists. Instance fields set in getJobs (trigger time,
 * calendar, thread count, config list) and static fields kept across triggers in the JVM carry
 * state between these steps.
 */
package com.ibm.sterling.afc.services.provider.dataextract;

import com.ibm.sterling.Utils;
import com.ibm.sterling.shared.afc.services.CocDataExtracConstants;
import com.pelmevel.shared.dbclasses.YFS_Data_Extract_ConfigDBHome;
import com.pelmevel.shared.dbclasses.YFS_Data_Extract_JobDBHome;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Column;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Config;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Job;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.ycp.agent.server.YCPAbstractAgent;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.util.YCPMultiSchemaHelper;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.statistics.YFCStatisticsContext;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;

/**
 * Implements the constants interface so status constants such as CDE_CONFIG_STATUS_RUNNING and
 * CDE_CONFIG_STATUS_NOT_RUNNING are used unqualified.
 */
public class CocDataExtractAgent extends YCPAbstractAgent implements CocDataExtracConstants
{
	private static YFCLogCategory cat = YFCLogCategory.instance(CocDataExtractAgent.class.getName());
	/**
	 * Static, so it is shared by every agent instance in the JVM; jobsStillRunning sets it true on
	 * its first call, and initializeGetJobs reads it to decide whether the backup database must be
	 * tested.
	 */
	private static boolean agentInitialized = false;
	/**
	 * Milliseconds when jobsStillRunning last decided nothing blocks a trigger; the wait for
	 * leftover running statuses is measured from here.
	 */
	private static long jobsRunMillis = 0;
	/**
	 * Taken from the first trigger's time, then replaced by the current time after every
	 * successful initialization; it is passed to testBackupDB as the earlier bound together with
	 * the current millis.
	 */
	private static long backupDBInitialMillis = 0;
	
	/**
	 * Holds the configs loaded by the latest getJobs on this instance so
	 * handleErrorOnPushAgentMessages can revert their statuses.
	 */
	private List<YFS_Data_Extract_Config> configDBListInProcess = null;
	/**
	 * One timestamp per trigger; it decides which configs are due, anchors the extract window end,
	 * and is copied into the last and final messages as CurrentTime to tie job rows to this run.
	 */
	private YTimestamp currentTime = null;
	/**
	 * Shared calendar for all date arithmetic; every use calls setTime first, so no earlier value
	 * leaks into a calculation.
	 */
	private Calendar calendar = null;
	/**
	 * Thread count for the flow, read in getJobs and handed to CocDataExtractManager.loadJobs when
	 * splitting work.
	 */
	private int threads = 0;		
	/**
	 * Statistics context refreshed at each initialization and written only by
	 * processFinalJobMessage.
	 */
	private YFCStatisticsContext oStatCtx = null;
	
	/**
	 * Calls getEntityRepository once when the class is loaded, ahead of any trigger or job
	 * message.
	 */
	static
	{
		CocDataExtractUtils.getEntityRepository();
	}		
		 
    /**
     * Returns null when initialization reports a backup database problem, when lastMessageCreated
     * is given, or when earlier jobs still hold a running status; otherwise returns every message
     * of the run in one list. On failure inside the inner block the running statuses are reverted
     * and the exception is rethrown.
     */
    @Override
    public List<Document> getJobs(YFSEnvironment env, Document docCriteria, Document lastMessageCreated)
              throws Exception
    {
    	// Stays null unless the inner block reaches its last step, so any early return or
    	// exception yields no list.
    	List list = null;    	
    	try{    		
    		cat.beginTimer("getJobs - Coc Data Extract Agent");    		
    		cat.debug("######## GETJOBS --- STARTED ########");
    		CocDataExtractUtils.printMemoryUsage();
    		YCPContext oEnv = (YCPContext) env;    		
    		
    		// Cleared first so a failure before the configs load does not leave the previous
    		// trigger's list for handleErrorOnPushAgentMessages.
    		configDBListInProcess = null;
    		
    		//Initialize items
    		if (!initializeGetJobs(oEnv))
    			return null;
            
            // The criteria document is only used for logging and as the fallback source of the
            // flow name.
            YFCDocument criteriaDoc = YFCDocument.getDocumentFor(docCriteria);
            YFCElement critertiaElem = criteriaDoc.getDocumentElement();
            cat.debug("Getjobs criteria doc: " + critertiaElem);
            
            // The flow name comes from the agent API name, or from the criteria FlowName attribute
            // when that is void; it selects the thread count below.
            String flowName = getApiName();
            if (YFCCommon.isVoid(flowName))
            	flowName = critertiaElem.getAttribute("FlowName");
                                    
            // A non-null lastMessageCreated means this trigger's messages were already produced;
            // since the whole run list is built in one call, returning null here ends the batch.
            if(lastMessageCreated != null)
            {
            	YFCDocument lastMessageDoc = YFCDocument.getDocumentFor(lastMessageCreated);
                YFCElement lastMessageElem = lastMessageDoc.getDocumentElement();
                cat.debug("LASTMESSAGE doc: " + lastMessageElem);
            	return null;
            }
            
            //Load all configuration elements from database which need to be processed
            List<YFS_Data_Extract_Config> configDBList = CocDataExtractUtils.loadDataExtractConfigFromDB(oEnv);
            
            //Load watermark modifyts index
            CocDataExtractUtils.loadModifytsIndexList(oEnv, configDBList);
            // Stored before the running check so the error handler can later revert exactly these
            // configs.
            configDBListInProcess = configDBList;
            
            //If jobs still running, stop processing this trigger
            if (jobsStillRunning(configDBList))
            	return null;
            
            //Now create a new context and connection at the outer level
            YCPContext newCtx = null;
            // Index 0 holds the new context; the whole array is needed in the finally block to
            // release the partition taken for it.
            Object[] pair = null;
            String classMethodName = "CocDataExtractUtils.getNewContext";
            // Marks whether building the run list finished, which tells the catch block whether
            // updateConfig may have written to the agent context.
            boolean listSuccess = false;
            
            try{
            	//Get new context with a new connection
            	pair = CocDataExtractUtils.getNewContext(oEnv, classMethodName);
            	// updateConfigWithNewContext commits RUNNING through this separate connection, so
            	// the marks stay even if the agent context later rolls back; it also removes
            	// configs whose next run is still in the future from configDBList.
            	newCtx = (YCPContext)pair[0];
            	
            	//Key step- Set running status to "0" before proceeding!
            	updateConfigWithNewContext(newCtx, configDBList);
            	CocDataExtractUtils.printMemoryUsage();
            	
            	// Read after the RUNNING commit and before the run list, because loadJobs needs it
            	// to size the job split.
            	threads = CocDataExtractUtils.getAgentThreads(oEnv, flowName);
            	
            	// Builds all messages and only changes the config objects in memory (status, next
            	// startts, next run); nothing is written to the database here.
            	List<Document> list1 = getDataExtractConfigRunList(oEnv, configDBList);
            	
            	// Past this point a failure can only come from updateConfig, which is what the
            	// catch block checks.
            	listSuccess = true;
            	
            	//Update config with right status, and next startts
            	updateConfig(oEnv, configDBList);
            	CocDataExtractUtils.printMemoryUsage();
            	// The list is returned only after updateConfig has written through oEnv; those
            	// writes are not committed in this method.
            	list = list1;
            }
            catch(Exception e){
            	//Rollback agent context only if the failure came while updating config
            	if (listSuccess)
            	{
            		// Undoes any partial config writes made by updateConfig through the agent
            		// context.
            		oEnv.rollback();
            		cat.debug("Rolling back the agent context due to an error thrown while updating config at the end.");
            	}
            	else
            		cat.debug("Failure even before updating config reached. No need to rollback agent context.");
            	// Runs in both branches, resetting every config in the list to NOT_RUNNING through
            	// the new context, because the RUNNING marks were already committed there.
            	revertRunningStatusWithNewContextOnError(newCtx, configDBList);        		        		
            	throw e;
            }
            finally{
        	   //Release the partition and close the new context
        	   YCPMultiSchemaHelper.ConnectionHelper.removePartitionFromContext(pair, classMethodName);
        	   // The new context is closed after its partition is released, whatever the outcome.
        	   if(newCtx != null)
        		   newCtx.close();
        	}    		
    	}
    	finally{    		
    		cat.debug("######## GETJOBS --- FINISHED ########");
    		cat.endTimer("getJobs - Coc Data Extract Agent");	
    	}
        // Null unless the inner block finished, as described above.
        return list;
    }
    
    /**
     * Sets the trigger time, calendar and statistics context for this run; throws YFCException on
     * bad custom properties or failed SFTP, and returns false only when the backup database test
     * fails.
     */
    private boolean initializeGetJobs(YCPContext oEnv)
    {    	
    	try{    		
    		cat.beginTimer("initializeGetJobs");
    		// Every due check, window end and message timestamp of this trigger uses this value.
    		currentTime = YTimestamp.newTimestamp();
    		cat.debug("Current Time - " + currentTime);
    		long currMillis = currentTime.getTime(); 
    		
			//Validate custom properties
    		Set<String> failSet = CocDataExtractUtils.testCustomProperties();
    		// Each failure entry has the form name::value and is split at the first "::", so an
    		// entry Port::abc becomes attribute Port with value abc on the exception.
    		if (failSet != null && failSet.size() > 0)
    		{
    			YFCException ex = new YFCException("CDE100016");
    			for(String fail: failSet)
    				ex.setAttribute(fail.substring(0, fail.indexOf("::")), fail.substring(fail.indexOf("::") + 2));
    			throw ex;
    		}
    		
    		//Test SFTP connectivity
    		if (!CocDataExtractUtils.testSFTP())
    		{    	
    			// The exception carries the SFTP settings in use so the failing target can be seen
    			// in the error.
    			YFCException ex = new YFCException("CDE100005");
    			ex.setAttribute("Server", CocDataExtractUtils.getServer());
    			ex.setAttribute("Port", String.valueOf(CocDataExtractUtils.getPort()));
    			ex.setAttribute("Username", CocDataExtractUtils.getUsername());
    			ex.setAttribute("Remotedir", CocDataExtractUtils.getRemoteDir());
    			throw ex;
    		}
    			
    		calendar = Calendar.getInstance();
    		oStatCtx = YFCStatisticsContextFactory.getContext();           
    		
    		// Created only when absent, so the map placed in the environment by an earlier call is
    		// kept.
    		if(oEnv.get("BackupPoolByThreadMap") == null)
    			oEnv.put("BackupPoolByThreadMap", new ConcurrentHashMap());
    		
    		// Only the first trigger in the JVM sets this here; later triggers get it from the
    		// assignment after the test.
    		if (backupDBInitialMillis == 0)
    			backupDBInitialMillis = currMillis;
    		
    		// Property unset: test only on the first trigger. Property set to a value Utils.isTrue
    		// rejects: test on every trigger. Property set to a true value: first trigger only.
    		boolean testBackupDB = !agentInitialized;  //By default test backup DB only on the first run
    		String testBackupDBOnlyAtStartStr = YFSSystem.getProperty("yfs.coc.dataextract.testBackupDBOnlyAtStart");
			if(testBackupDBOnlyAtStartStr != null && !Utils.isTrue(testBackupDBOnlyAtStartStr))
			{	//Backward compatible
				testBackupDB = true;
				cat.debug("BC behavior. yfs.coc.dataextract.testBackupDBOnlyAtStart explicitely disabled. Will test BackupDB at every agent trigger.");
			}

    		//Now the below only needs to be executed the first time, i.e., only when the agent starts running ever...
    		//OR if the property yfs.coc.dataextract.testBackupDBOnlyAtStart is false
    		if(testBackupDB)
    			if(!CocDataExtractUtils.testBackupDB(oEnv, backupDBInitialMillis, currMillis))
    				return false;   					
    		
    		// Reached only when the test passed or was skipped; a failed test returns false first,
    		// so the next attempt still measures from the older value.
    		backupDBInitialMillis = currMillis;
    		
    		return true;
    	}
    	finally{
    		cat.endTimer("initializeGetJobs");
    	}
    }
    
    /**
     * Locks each config row with selectWithPKForUpd in the new context, drops configs not yet due
     * from the caller's list, sets the rest to RUNNING and commits once. Any failure rolls back
     * the new context and is rethrown wrapped.
     */
    private void updateConfigWithNewContext(YCPContext newCtx, List<YFS_Data_Extract_Config> configDBList) throws Exception
    {        
    	cat.beginTimer("updateConfigWithNewContext");    	
        try 
        {        	
            //Now update all the config records which were selected for this run to RUNNING
        	boolean update = false;
        	// An explicit iterator is used so configs can be removed; every later step of getJobs
        	// sees only the configs kept here.
        	for(Iterator<YFS_Data_Extract_Config> iterator=configDBList.iterator(); iterator.hasNext(); )
        	{
        		YFS_Data_Extract_Config dec = iterator.next();
        		// The row is selected for update before the due check, so it is locked even for
        		// configs that are then skipped.
        		YFS_Data_Extract_Config newdec = YFS_Data_Extract_ConfigDBHome.getInstance().selectWithPKForUpd(newCtx, dec.getData_Extract_Config_Key());
                cat.debug("Updating status for- Task- " + dec.getTask_Id() + ", Table- " + dec.getTable_Name() + ", Status- " + dec.getRunning_Status());
        		// The due check uses the next run loaded earlier, not the freshly selected row.
        		YTimestamp nextRun = dec.getNext_Run();
        		if (nextRun != null && nextRun.after(currentTime))
        		{
        			cat.debug("Skipping as next run not yet arrived- nextRun: " + nextRun + ", currenttime: " + currentTime);
        			iterator.remove();
        			continue;
        		}     

        		// A null row means the config was deleted after loading; it stays in the list but
        		// gets no status change.
        		if(newdec != null)
        		{
        			newdec.setRunning_Status(CDE_CONFIG_STATUS_RUNNING);  //Running
        			newdec.update();
        			update = true;
        			cat.debug("Changing to running status- " + dec.getTask_Id() + "," + dec.getTable_Name());
        		}
        		else
        			cat.warn("Config seems to have been deleted while evaluating config status. Ignoring status updates.");
        	}        	
        	// Commits only when at least one row changed, making RUNNING visible apart from the
        	// agent transaction.
        	if(update)
        		newCtx.commit();
        	cat.debug("Update finished configs to running using new context...");
        } 
        catch (Exception e) 
        {
            if(newCtx != null)
            	newCtx.rollback();
            // Wrapped so the caller's catch block reverts statuses for the whole list.
            throw new YFCException(e);
        }  
        finally{
        	cat.endTimer("updateConfigWithNewContext");        	
        }
    }
    
    //Returns true if a config is still marked running and the maximum wait time has not passed yet
    private boolean jobsStillRunning(List<YFS_Data_Extract_Config> configDBList)
    {
    	// Returns false on the first call after JVM start, false when no config is running or the
    	// wait limit has passed, and true only while a running status is younger than the limit.
    	try{
    		cat.beginTimer("jobsStillRunning");
    		cat.debug("Check if any job is still running...");
    		
    		//If the agent was just initialized, use the hammer.. trust nothing.. set this instance list to not_running.
    		//So the assumption is that the chances of at least one extract failing and getting a crash 
    		//is way more than none of the jobs crashing.
    		if(!agentInitialized)
    		{
    			cat.debug("GetJobs running for the first time after agent started/restarted. Ignore configs with RUNNING status.");
    			// Returns false without looking at statuses, so leftover RUNNING or job-count
    			// statuses from before a restart are ignored; updateConfigWithNewContext then
    			// overwrites them.
    			agentInitialized = true;
    			jobsRunMillis = System.currentTimeMillis();
    			cat.debug("jobsRunMillis set to " + jobsRunMillis);
				return false;
    		}
    		
    		// Any status other than NOT_RUNNING counts as running, which covers RUNNING and a job
    		// count string.
    		boolean jobsStillRunning = false;
    		//Now check if any job is still running as determined by the previous check
        	for(YFS_Data_Extract_Config dec : configDBList)
        	{
        		// One running config is enough to block the whole trigger, so the loop stops at
        		// the first one.
        		if(!CDE_CONFIG_STATUS_NOT_RUNNING.equals(dec.getRunning_Status()))  //Running with total job count
        		{
        			jobsStillRunning = true;        			
        			cat.debug("Running job found. Will skip this agent trigger iteration. Task- " + dec.getTask_Id() + ", Table- " + dec.getTable_Name());
        			break;
        		}
        	}
        	if(jobsStillRunning)
        	{
        		//Max 12 hours allowed by default for jobs to extract
        		double hours = (System.currentTimeMillis() - jobsRunMillis) / (3600 * 1000);
        		// hours is computed with long division before becoming a double, so it holds whole
        		// hours; 11 h 59 min gives 11 and still waits under the default 12.
        		double maxHours = 12;
        		String maxHoursToWait = "";
            	try{
            		maxHoursToWait = YFSSystem.getProperty("yfs.coc.dataextract.maxWaitRunningJobsHours");
            		if (!YFCCommon.isStringVoid(maxHoursToWait))
            		{
            			maxHours = Double.parseDouble(maxHoursToWait);
            			// Values below one hour are raised to 1, so "0.5" waits one hour; an
            			// unparseable value is caught and the default 12 stays.
            			if(maxHours < 1)
            				maxHours = 1;
            			cat.debug("Max hours to wait set from yfs.coc.dataextract.maxWaitRunningJobsHours:" + maxHours);
            		}
            	}
            	catch(Exception e){
            		cat.debug("Could not resolve maxHoursToWait: " + maxHoursToWait + ". Proceeding with maxHours: " + maxHours);
            	}
	        	// Past the limit the statuses are treated as stale: the timer restarts and the
	        	// trigger proceeds as if nothing were running.
	        	if (hours >= maxHours)
	        	{
	        		cat.warn("TRIGGER at " + currentTime + " didn't proceed as jobs are still running for more than " + hours + " hours now. \nThis is very unlikely, particularly if this is not a first time ever run. Considering this as false warning and going ahead with processing.");
	        		jobsRunMillis = System.currentTimeMillis();
	        		cat.debug("jobsRunMillis reset to " + jobsRunMillis);;
					return false;
	        	}	    			
	        	else
	        	{
	        		cat.info("TRIGGER at " + currentTime + " didn't proceed as jobs are still running for " + hours + " hours now. Will wait till a maximum of " + maxHours + " hours.");
	        		return jobsStillRunning;
	        	}
        	}
    		// Restarts the timer whenever a trigger finds no running config, so the limit is
    		// measured from the last clear trigger.
    		jobsRunMillis = System.currentTimeMillis();
    		cat.debug("No jobs still running. jobsRunMillis reset to " + jobsRunMillis);
        	return jobsStillRunning;
    	}finally{
    		cat.endTimer("jobsStillRunning");
    	}
    }
    
    //Reverts the running status of the configs to not_running using the given separate context
    private void revertRunningStatusWithNewContextOnError(YCPContext newCtx, List<YFS_Data_Extract_Config> configDBList) throws Exception
    {        
    	// Sets every config in the list to NOT_RUNNING through the given context, regardless of
    	// its current status, with a single commit at the end.
    	cat.beginTimer("revertRunningStatusOnErrorWithNewContext");    	
        try 
        {
        	boolean update = false;
        	for(YFS_Data_Extract_Config dec : configDBList)
        	{
        		cat.debug("Reverting status for- " + dec.getTask_Id() + "," + dec.getTable_Name());
        		// Each row is locked in the separate context so the reset commits apart from the
        		// agent transaction.
        		YFS_Data_Extract_Config newdec = YFS_Data_Extract_ConfigDBHome.getInstance().selectWithPKForUpd(newCtx, dec.getData_Extract_Config_Key());
        		
        		newdec.setRunning_Status(CDE_CONFIG_STATUS_NOT_RUNNING);  //NOT Running
        		newdec.update();
        		update = true;
    			cat.debug("Reverting to not_running status- " + newdec.getTask_Id() + "," + newdec.getTable_Name());
        	}
        	if(update)
        		newCtx.commit();
        	cat.debug("Update finished reverting configs to not_running using new context...");
        } 
        catch (Exception e) 
        {
            if(newCtx != null)
            	newCtx.rollback();
            // Rolls back the separate context and rethrows wrapped, leaving the statuses as they
            // were before this call.
            throw new YFCException(e);
        }  
        finally{
        	cat.endTimer("revertRunningStatusOnErrorWithNewContext");        	
        }
    }
    
    /**
     * Rolls back the agent context first, discarding the config writes made by updateConfig, then
     * reverts the RUNNING marks of the configs from the latest getJobs through a new committed
     * context.
     */
    @Override
    public void handleErrorOnPushAgentMessages(YFSEnvironment env) throws Exception
    {    	
    	cat.beginTimer("handleErrorOnpushAgentMessages");    	
    	YCPContext oEnv = (YCPContext) env;
    	oEnv.rollback();
    	
    	//Now create a new context and connection at the outer level
        YCPContext newCtx = null;
        Object[] pair = null;
        String classMethodName = "CocDataExtractUtils.getNewContext";
        
    	try{
    		//Get new context with a new connection
    		pair = CocDataExtractUtils.getNewContext(oEnv, classMethodName);
    		// The reverted list is configDBListInProcess, set by the last getJobs call on this
    		// same instance.
    		newCtx = (YCPContext)pair[0];
    		
    		//Revert running status of the configs in process to not_running
    		revertRunningStatusWithNewContextOnError(newCtx, configDBListInProcess);
    	}
    	catch(Exception e){
    		cat.error(e);
    		throw e;
    	}
    	finally{
 		   	// Only the new context is closed here; the original agent context has already been
 		   	// rolled back.
 		   	if(newCtx != null)
 		   		newCtx.close();
    	}
    }
    
    /**
     * For each due config it works out the window [startts, endts), asks CocDataExtractManager for
     * job documents, and appends one DataExtractLastJob document after them. It then orders the
     * configs by job count and ends with a single DataExtractFinalJob document. Each config's
     * Running_Status, Next_Startts and Next_Run are changed in memory for updateConfig to write.
     */
    private List<Document> getDataExtractConfigRunList(YCPContext oEnv, List<YFS_Data_Extract_Config> configDBList) throws Exception
    {
    	try{
    		cat.beginTimer("getDataExtractConfigRunList");  

        	List<Document> list = new ArrayList<Document>();  //The final list of jobs to be run
        	// Keys have the form jobCount__configKey, so the sort below can read the count from
        	// the prefix.
        	Map<String, List<Document>> map = new HashMap<String, List<Document>>();
        	// Collects one Config child per config that has jobs; processFinalJobMessage waits on
        	// these children.
        	YFCDocument finaldoc = YFCDocument.createDocument("DataExtractFinalJob");
        	YFCElement finalElem = finaldoc.getDocumentElement();
        	boolean lastJobAdded = false;
        	// Once set by a config whose window was cut to the day limit, it stays set for the
        	// rest of this loop and stops the next run from being advanced.
        	boolean maxDaysExtractAtOnceUsed = false;
        	
        	// Memory figure passed to loadJobs along with the thread count.
        	int memory = (int)CocDataExtractUtils.getMemory(); 
        	        	
        	//Now check for each config if it needs to be run or not
        	//Job messages are built first, and the config modifications are written to the database later
    		for(YFS_Data_Extract_Config dec : configDBList)
        	{
        		// Null entries are skipped before any field is read.
        		if (dec == null)
        			continue;
        		
            	cat.debug("Evaluating jobs - Task- " + dec.getTask_Id() + ", Table- " + dec.getTable_Name());
            	
        		// A null next run is treated as due now; a future one should already have been
        		// removed by updateConfigWithNewContext.
        		YTimestamp nextRun = dec.getNext_Run();
            	if (nextRun == null)
            		nextRun = currentTime;
            	else if (nextRun.after(currentTime))
            	{
            		cat.warn("Skipping as next run not yet arrived- nextRun: " + nextRun + ", currenttime: " + currentTime + ". This should have been excluded earlier.");
            		continue;
            	}
            	cat.debug("nextRun- " + nextRun + " is on or before currentTime. Proceed...");
            	
            	//Now find out the start and end timestamps of the extracted data
            	String mapKey = dec.getTask_Id() + "::"+ dec.getTable_Name();            	
            	// Next_Startts is the end of the last completed window, so extracts continue where
            	// the previous one stopped.
            	YTimestamp startts = dec.getNext_Startts();
            	if(startts == null)
            	{
            		//First run for this config.. fetch based on first run in days
            		calendar.setTime(currentTime);
            		// First run: the window starts FirstRunExtractInDays before the trigger, for
            		// example 7 days back from the 10th at 09:00 gives the 3rd at 09:00.
            		calendar.add(Calendar.DAY_OF_YEAR, -dec.getFirst_Run_Extract_In_Days().intValue());
            		startts = YTimestamp.newTimestamp(calendar.getTime().getTime());
            	}
            	cat.debug("startts- " + startts);
					
                //End timestamp lags the current time by the configured max old data minutes
                calendar.setTime(currentTime);
                // The window end lags the trigger by getMaxOldDataMinutes, for example 30 minutes
                // turns a 10:00 trigger into an end of 09:30.
                calendar.add(Calendar.MINUTE, -CocDataExtractUtils.getMaxOldDataMinutes());
            	YTimestamp endts = YTimestamp.newTimestamp(calendar.getTime().getTime());

            	cat.debug("endts- " + endts);
                
            	//Restrict numbers of days to extract data at once, if that property is set
        		int maxDaysExtractAtOnce = CocDataExtractUtils.getMaxDaysExtractAtOnce();        		        		 
        		if (maxDaysExtractAtOnce > 0)
        		{        			
        			// Only windows longer than the configured number of days are cut.
        			int startTsEndTsDiffDays = startts.diffDays(endts);        			
        			cat.debug("maxDaysExtractAtOnce set to " + maxDaysExtractAtOnce + ", startTsEndTsDiffDays set to " + startTsEndTsDiffDays);        			
        			if (startTsEndTsDiffDays > maxDaysExtractAtOnce)
        			{
						// Example: start on the 1st, end on the 20th, limit 5 days gives a new end
						// on the 6th, and the remainder is left for later triggers.
						calendar.setTime(startts);
						calendar.add(Calendar.DAY_OF_YEAR, maxDaysExtractAtOnce);
        				YTimestamp newEndts = YTimestamp.newTimestamp(calendar.getTime().getTime());
        				// The cut end is used only if it is earlier than the lagged end.
        				if (newEndts.before(endts))
        				{
        					endts = newEndts;
        					cat.debug("startTsEndTsDiffDays greater than maxDaysExtractAtOnce. endts reset to " + endts);
        					maxDaysExtractAtOnceUsed = true;
        				}
        			}
        		}
            	
            	// An empty or reversed window, including endts equal to startts, resets the status
            	// to NOT_RUNNING and leaves Next_Startts and Next_Run unchanged.
            	if (!endts.after(startts))
            	{
            		//Logged as warning so that a config which is never extracted can be detected
            		cat.warn("Skipping as endts before startts. startts: " + startts + ",  endts: " + endts + ", currenttime: " + currentTime + ". This can happen if yfs.coc.dataextract.fetch.maxhoursold is set to high value.");
            		dec.setRunning_Status(CDE_CONFIG_STATUS_NOT_RUNNING);  //Reset
            		continue;
            	}
        	
		        int frequencyInHrs = dec.getFrequency_In_Hours().intValue();
		        int frequencyInMins = dec.getFrequency_In_Minutes().intValue();
		        // Total frequency in minutes, for example 1 hour and 30 minutes gives 90.
		        int frequencyMins = (frequencyInHrs * 60) + frequencyInMins;
		        
		        EntityRepository er = CocDataExtractUtils.getEntityRepository();                
		        // Columns configured for this config key, passed to the job split.
		        List<YFS_Data_Extract_Column> columns = CocDataExtractUtils.getColumnsObjList(oEnv, dec.getData_Extract_Config_Key());
		        
		        //Split the extract for this config into individual job messages
            	List<Document> joblist = CocDataExtractManager.loadJobs(oEnv, er, dec, columns, currentTime, startts, endts, memory, threads);                    
	            
            	if (dec != null)
            	{                	                		
                	// With no jobs the window is treated as done at once: startts moves to endts
                	// and the next run is advanced here, since no last message will do it.
                	if(joblist.size() == 0)
                	{
                		cat.debug("No job for this config. Incrementing nextstartts and nextrun, setting not_running. Task- " + dec.getTask_Id() + ", Table- " + dec.getTable_Name()); 
                		dec.setNext_Startts(endts);  //Setting this even though jobs are zero
                		cat.debug("Next Startts set from " + startts + " to " + endts);
                		
                		//Now increment or set Next Run AND do a default setup for Running_Status
                		String oldNextrun = nextRun.toString();
                		boolean nextRunSet = false;
                		//Advance next run in frequency steps until it is past the current time
                		while(!currentTime.before(nextRun) && !maxDaysExtractAtOnceUsed)
                		{
                			calendar.setTime(nextRun);
                			calendar.add(Calendar.MINUTE, frequencyMins);
                			nextRun = YTimestamp.newTimestamp(calendar.getTime().getTime());
                    		dec.setNext_Run(nextRun);
                    		nextRunSet = true;
                		}
                		if(nextRunSet)
                			cat.debug("Next Run set from " + oldNextrun + "  to " + nextRun);
                		else
                			cat.debug("Next Run remains at " + nextRun);

                    	dec.setRunning_Status(CDE_CONFIG_STATUS_NOT_RUNNING);  //Reset
                		continue;
                	}
                	
                	// The config key keeps each entry distinct, and the job count prefix is what
                	// the sort uses.
                	map.put(joblist.size() + "__" + dec.getData_Extract_Config_Key(), joblist);  //The number of jobs + datakey is unique
                    
                	// Carries everything processLastJobMessage needs to close this config's
                	// window: key, trigger time, window bounds, next run, frequency and the
                	// expected job count.
                	YFCDocument lastdoc = YFCDocument.createDocument("DataExtractLastJob");
		            YFCElement lastElem = lastdoc.getDocumentElement();              
		            lastElem.setAttribute("ConfigKey", dec.getData_Extract_Config_Key());
		            lastElem.setAttribute("CurrentTime", currentTime);
		            lastElem.setAttribute("ExtractStartts", startts);        
		            lastElem.setAttribute("ExtractEndts", endts);
		            lastElem.setAttribute("NextRun", nextRun);
		            lastElem.setAttribute("FrequencyInMins", frequencyMins);  
		            lastElem.setAttribute("TotalJobs", joblist.size());
		            
		            if(maxDaysExtractAtOnceUsed)
		            	lastElem.setAttribute("MaxDaysExtractAtOnceUsed", "Y");
		            
		            cat.debug("Adding last message- " + lastElem);
		                
		            // The same config key, trigger time and job count are mirrored into the final
		            // message so it can poll each config's rows.
		            YFCElement thisfinalelem = finalElem.createChild("Config");
            		thisfinalelem.setAttribute("ConfigKey", dec.getData_Extract_Config_Key());
            		thisfinalelem.setAttribute("CurrentTime", currentTime);            		
            		thisfinalelem.setAttribute("TotalJobs", joblist.size());            		
            		
            		lastJobAdded = true;

            		// The status becomes the job count as text, for example "12";
            		// getPendingJobCount parses it back and jobsStillRunning treats it as running.
            		dec.setRunning_Status(String.valueOf(joblist.size()));
            		
		            //Now to add the last message into the list            		
		            joblist.add(lastdoc.getDocument());
            	}
            	else
            		cat.warn("Config seems to have been deleted while agent figured there are no jobs. Ignoring updates.");
        	}
    		
    		//Now add only if a last message was added.. i.e., only if at least one config has job
    		if(lastJobAdded)
    		{
    			//Order the configs by job count, most jobs first
	    		List<String> maplist = new ArrayList<String>(map.keySet());
	    		// Sorts by the numeric prefix in descending order, so "12__A" comes before "3__B".
	    		Collections.sort(maplist, new Comparator<String>() {
	    		    @Override
	    		    public int compare(String o1, String o2) {
	    		        int o1j = Integer.parseInt(o1.substring(0, o1.indexOf("__")));
	    		        int o2j = Integer.parseInt(o2.substring(0, o2.indexOf("__")));
	    		        return o2j - o1j;
	    		    }
	    		});
	    		// Set to a value Utils.isTrue rejects, the order is reversed to put configs with
	    		// fewer jobs first; unset or true keeps most jobs first.
	    		String prioritizetableswithmorejobsStr = YFSSystem.getProperty("yfs.coc.dataextract.prioritizetableswithmorejobs");
	    		if(prioritizetableswithmorejobsStr != null && !Utils.isTrue(prioritizetableswithmorejobsStr))
	    		{
					cat.debug("BC behavior. yfs.coc.dataextract.prioritizetableswithmorejobs explicitely disabled. Reversing list to extract tables with less jobs first.");
	    			Collections.reverse(maplist);  //Backward compatible
	    		}
	    		// Each config's messages stay together, with its last message at the end of its
	    		// block.
	    		for(String key: maplist)
		    	{
		    		list.addAll(map.get(key));
		    	}
		    	cat.debug("Adding final message- " + finalElem);
		    	// The final message comes after every config block.
		    	list.add(finaldoc.getDocument());  //Add the final message	
    		}
    		else
    			cat.info("TRIGGER at " + currentTime + " finished with SUCCESS. No data to extract. No jobs to process.");
    		
            // Empty when no config produced jobs; getJobs still returns this empty list.
            return list;
    	}
    	finally{    		
    		cat.endTimer("getDataExtractConfigRunList");
    	}
    }
    
    /**
     * Locks each config row in the agent context and copies the in-memory status, Next_Startts and
     * Next_Run onto it; rows deleted meanwhile are skipped, and nothing is committed here.
     */
    private void updateConfig(YCPContext oEnv, List<YFS_Data_Extract_Config> configDBList) throws Exception
    {        
    	try {    		    		
    		cat.beginTimer("updateConfig");
        	for(YFS_Data_Extract_Config dec : configDBList)
        	{
                YFS_Data_Extract_Config newdec = YFS_Data_Extract_ConfigDBHome.getInstance().selectWithPKForUpd(oEnv, dec.getData_Extract_Config_Key());
                if(newdec != null)
                {
            		cat.debug("Updating for config- " + newdec.getTask_Id() + "," + newdec.getTable_Name());	
	            	newdec.setRunning_Status(dec.getRunning_Status());
	            	newdec.setNext_Startts(dec.getNext_Startts());
	            	newdec.setNext_Run(dec.getNext_Run());
	            	newdec.update();
                }
        	}
        } 
        finally {
        	cat.endTimer("updateConfig");
        }
    }

	/**
	 * Initializes per message, then sends DataExtractJob messages to CocDataExtractManager, and
	 * DataExtractLastJob and DataExtractFinalJob messages to their handlers; any other root tag is
	 * ignored.
	 */
	@Override
	public void executeJob(YFSEnvironment env, Document queryJobDoc) throws Exception
	{	
		try{
			cat.beginTimer("executeJob - Coc Data Extract Agent");
			YCPContext oEnv = (YCPContext) env;
			
			//Initialize items
			initializeExecuteJob(oEnv);
			
	        YFCDocument doc = YFCDocument.getDocumentFor(queryJobDoc);
	        YFCElement elem = doc.getDocumentElement();
	        // The tag is compared on the root element of the message document.
	        if ("DataExtractJob".equals(elem.getTagName()))
	        {	        		        
	        	EntityRepository er = CocDataExtractUtils.getEntityRepository();
			    CocDataExtractManager.processJobMessage(oEnv, er, queryJobDoc);
	        }
	        else if ("DataExtractLastJob".equals(elem.getTagName()))
	        {
	        	//MESSAGE TO UPDATE next startts and next runs for config, after all queries are run for it
	        	processLastJobMessage(oEnv,elem);
	        }
	        else if ("DataExtractFinalJob".equals(elem.getTagName()))
	        {
	        	//MESSAGE TO UPDATE all final statistics
	        	processFinalJobMessage(oEnv,elem);
	        }
		}
		finally{	
			cat.endTimer("executeJob - Coc Data Extract Agent");
		}
	}
	
	/**
	 * Refreshes the calendar and statistics context and checks custom properties, throwing
	 * YFCException as getJobs does; SFTP and the backup database are not tested here.
	 */
	private void initializeExecuteJob(YCPContext oEnv)
	{
		try{			
			cat.beginTimer("initializeExecuteJob"); 
			calendar = Calendar.getInstance();
			oStatCtx = YFCStatisticsContextFactory.getContext();
			if(oEnv.get("BackupPoolByThreadMap") == null)
    			oEnv.put("BackupPoolByThreadMap", new ConcurrentHashMap());
			
			//Validate custom properties
    		Set<String> failSet = CocDataExtractUtils.testCustomProperties();
    		if (failSet != null && failSet.size() > 0)
    		{
    			YFCException ex = new YFCException("CDE100016");
    			for(String fail: failSet)
    				ex.setAttribute(fail.substring(0, fail.indexOf("::")), fail.substring(fail.indexOf("::") + 2));
    			throw ex;
    		}
			
		}finally
		{
			cat.endTimer("initializeExecuteJob");  
		}
	}
	
	/**
	 * Polls the job rows for this config and trigger time until their count equals TotalJobs, or
	 * until about maxWaitMins minutes pass. Then it locks the config, resets it to NOT_RUNNING
	 * and, when no row failed, sends an empty DONE file. Only a sent DONE file advances the window
	 * and the next run; failures or a timeout may remove files already sent.
	 */
	private void processLastJobMessage(YCPContext oEnv, YFCElement elem)
	{
		try{
			cat.beginTimer("processLastJobMessage");
			cat.debug("++++++ LAST MESSAGE EXECUTEJOB- " + elem);
    	
			int counter = 0, totalCount;
			// This local shadows the field and is filled from the message, so all checks use the
			// original trigger time rather than the time of this execution.
			YTimestamp currentTime = null;
			boolean failuresPresent = false;
    	
			int maxWaitMins = CDE_MAX_WAIT_MINS_FOR_JOB_COMPLETION;
			String maxWaitMinsProp = YFSSystem.getProperty("yfs.coc.dataextract.maxWaitCompletionMins");
	    	// A non-numeric value makes Integer.parseInt throw, which ends this message with an
	    	// exception.
	    	if(maxWaitMinsProp != null)
	    	{
	    		maxWaitMins = Integer.parseInt(maxWaitMinsProp);
				cat.debug("MAX_WAIT_MINS_FOR_JOB_COMPLETION set from property yfs.coc.dataextract.maxWaitCompletionMins to " + maxWaitMins);
	    	}   	  
	    	String configKey = elem.getAttribute("ConfigKey");  
	    	YTimestamp startts = elem.getYTimestampAttribute("ExtractStartts");
	    	YTimestamp endts = elem.getYTimestampAttribute("ExtractEndts");
	    	currentTime = elem.getYTimestampAttribute("CurrentTime");
	    	YTimestamp nextRun = elem.getYTimestampAttribute("NextRun");
	    	int frequencyInMins = elem.getIntAttribute("FrequencyInMins");
	    	int totalJobs = elem.getIntAttribute("TotalJobs");	    	
	    	// Set only when the window was cut to the day limit; then the next run is not
	    	// advanced, and the next trigger extracts the remainder.
	    	boolean maxDaysExtractAtOnceUsed = elem.getBooleanAttribute("MaxDaysExtractAtOnceUsed");
	    	
	    	//Now wait for maximum maxWaitMins minutes for the jobs and then proceed
	    	while(counter++ < (maxWaitMins * 6) && !elem.getBooleanAttribute("Processed"))
	    	{
	    		YFS_Data_Extract_JobDBHome dbhome = YFS_Data_Extract_JobDBHome.getInstance();
	    		// Counts the rows already recorded for this config and trigger time; the count
	    		// must reach TotalJobs exactly.
	    		totalCount = CocDataExtractUtils.getJobCountForRun(oEnv, configKey, currentTime);
	    		if (totalCount == totalJobs)
	    		{
	    			//Jobs now finished. Find out if process was successful or not
	    			PLTQueryBuilder qry2 = new PLTQueryBuilder();
	    			// Same run filter narrowed to rows whose Status is FAILURE.
	    			qry2.appendQueryBuilder(CocDataExtractUtils.getQueryForJobsForRun(configKey, currentTime, dbhome));
	    			qry2.appendAND();
	    			qry2.appendString(dbhome.getAttribute("Status").getColumnName(), "=", "FAILURE");
	        		
	    			int failureCount = dbhome.countWithWhere(oEnv, qry2);	        		
	    			
	    			YFS_Data_Extract_Config dec = null;
	    			
			        int retryCounter = 0;
			        // retryCounter is compared before incrementing, so with 30 the lock is tried
			        // up to 31 times with a 10-second sleep between tries before the exception is
			        // rethrown.
			        int maxRetries = 30;
			        //Externalizing selectWithPKForUpd retries
			        String maxRetriesStr = YFSSystem.getProperty("yfs.coc.dataextract.selectWithPKForUpd.maxRetries");
			        if (!YFCCommon.isStringVoid(maxRetriesStr))
			        {			        	
			        	cat.debug("Setting maxRetries (default " + maxRetries + ") for selectForUpd to " + maxRetriesStr + ".");
			        	// Values of zero or below are ignored and the default stays.
			        	int iMaxRetries = Integer.parseInt(maxRetriesStr);
			        	if (iMaxRetries > 0)
			        		maxRetries = iMaxRetries;
			        }
			        while(true)
			        {
			        	try{
			        		// Only YFCDBException is retried; other exceptions leave the method at
			        		// once.
			        		dec = YFS_Data_Extract_ConfigDBHome.getInstance().selectWithPKForUpd(oEnv, configKey);
			        		break;
			        	}catch(YFCDBException e){
			        		if (retryCounter++ >= maxRetries)
			        		{
			        			cat.debug("All retries exhausted. Retry- " + retryCounter + ". maxRetries- " + maxRetries);
			        			throw e;
			        		}
			        		else //sleep..
			        		{
		        			    cat.debug("Configkey-" + configKey + ". Error getting record with selectWithPKForUpd. Retry- " + retryCounter + ". Sleeping for 10s. YFCDBException- " + e.getLastErrorCode());
		        			    
		        			    try{
		        			    	Thread.sleep(10000);
		        			    }
		        			    catch(InterruptedException et)
		        			    {
		        			    	cat.error(et.getMessage());
		        			    }
			        		}
			        	}
			        }
			        
	        		if (dec != null)
	        		{
			        	//Reset
						cat.debug("All jobs finished. Processing- Task- " + dec.getTask_Id() + ", Table- " + dec.getTable_Name());
						// The status is reset on every path here, success or failure, so the next
						// trigger is not blocked.
						dec.setRunning_Status(CDE_CONFIG_STATUS_NOT_RUNNING);
						
						//If no failures, send an empty DONE file
			        	if (failureCount == 0)
			        	{
			        		// The DONE file name is task__table__start_end.DONE, built from the
			        		// window in the message.
			        		String donefilename = dec.getTask_Id() + "__"+ dec.getTable_Name() + "__" + startts.toString() + "_" + endts.toString() + ".DONE";
			        		cat.debug("Starting DONE file FTP... Filename " + donefilename);
			        		// An empty buffer is sent, so the DONE file carries no data and only
			        		// marks the window as complete.
			        		boolean success = CocDataExtractUtils.zipAndFTP(new StringBuffer(), donefilename, false, null);
			        		if (success)
			        		{
			        			// Next_Startts moves to the window end only after the DONE file
			        			// was sent, so a failed send makes the next trigger re-extract the
			        			// same window.
			        			dec.setNext_Startts(endts);
			        			String oldNextrun = nextRun.toString();
			        			boolean nextRunSet = false;
			                    // Same stepping as in getDataExtractConfigRunList, based on the
			                    // trigger time and frequency from the message.
			                    while(!currentTime.before(nextRun) && !maxDaysExtractAtOnceUsed)
			                    {
			                    	calendar.setTime(nextRun);
			                		calendar.add(Calendar.MINUTE, frequencyInMins);
			                    	nextRun = YTimestamp.newTimestamp(calendar.getTime().getTime());
			                    	dec.setNext_Run(nextRun);
			                    	nextRunSet = true;
			                    }
			                    
			                    String nextRunStmt = "NextRun remains at " + oldNextrun;
			                    if(nextRunSet)
			                    	nextRunStmt = "NextRun set to " + nextRun;
			        			cat.info("DONE " + donefilename + ", TriggerTime " + currentTime + ", "  + nextRunStmt);
			        		}
			        		else
			        		{
			        			cat.error("****** FAILURE FAILURE FAILURE !!! Done file " + donefilename + " FTPing failed. Not updating nextstartts and nextrun. This will lead to a re-extract. *******" );
			        			failuresPresent = true;
			        		}
			        	}
			        	else
			        	{
			        		cat.debug("****** FAILURE FAILURE FAILURE !!! for Task- " + dec.getTask_Id() + ", Table- " + dec.getTable_Name() + ". Job has " + failureCount + " failures. Not updating nextstartts and nextrun. This will lead to a re-extract. *******");
			        		// With failed jobs Next_Startts and Next_Run stay unchanged, so the
			        		// same window is extracted again next time.
			        		failuresPresent = true;
			        	}
	        			// One update writes the status reset and, on success, the advanced window
	        			// together.
	        			dec.update();
	        		}
	        		else
	        			cat.warn("Config seems to have been deleted while agent extract was going on for Configkey- " + configKey + ". This can affect the ongoing extract.");
			        // Processed is set on the in-memory element and the loop ends, which the
			        // timeout check below relies on.
			        elem.setAttribute("Processed", "Y");
		            break;
	    		}
	    		else
				{
	            	cat.debug("Configkey-" + configKey + " Some jobs are still getting processed. Sleeping for a minute before next check. totalCount- " + totalCount + ", totalJobs- " + totalJobs);
					try {
						// Waits 10 seconds between checks, matching the six checks per minute in
						// the loop bound.
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						cat.error(e.getMessage());
					}
				}
	    	}
	    	// Reached only when the loop ran out of checks before the row count matched.
	    	if (!elem.getBooleanAttribute("Processed"))
	    	{
		    	cat.error("%%%%%% Configkey-" + configKey + ". WAITED for more than " + maxWaitMins + " minutes but some executejobs are still not processed. \n" +
		    			"It is highly likely that the remaining unprocessed jobs have failed, and not exactly running anymore. \n" +
		    			"It is also possible that some backup db queries are just long and due to multiple retries, going beyond the wait time or SFTP is very very slow. \n" +
		    			"Updating all remaining RUNNING configurations to NOT_RUNNING. " );
		    		    	
		    	YFS_Data_Extract_Config dec = YFS_Data_Extract_ConfigDBHome.getInstance().selectWithPKForUpd(oEnv, configKey);
			    // The status is written only when it is not already NOT_RUNNING.
			    if(!CDE_CONFIG_STATUS_NOT_RUNNING.equals(dec.getRunning_Status()))
			    {
			    	dec.setRunning_Status(CDE_CONFIG_STATUS_NOT_RUNNING);  //NOT Running
			    	dec.update();    
			    	cat.error("Configkey-" + configKey + " Status updated to -1 (NOT_RUNNING) even though not all jobs have finished. ");
			    }		    	    	
			    // Files already sent for this window may be removed, since the window will be
			    // extracted again.
			    deleteStaleFiles(oEnv, configKey, startts, endts);
	    	}
	    	// Also set when the DONE send fails, so removal is attempted in that case too.
	    	if (failuresPresent)
	    	{
	    		cat.error("%%%%%% Configkey-" + configKey + ". Processing finished, but failures present.");
	    		deleteStaleFiles(oEnv, configKey, startts, endts);
	    	}
		}finally{
			cat.endTimer("processLastJobMessage");  
		}
	}
	
	//Heuristic for deleting files already FTPed for this config
	private void deleteStaleFiles(YCPContext oEnv, String configKey, YTimestamp startts, YTimestamp endts)
	{
		// Does nothing unless the removefailedfiles property is true.
		if (Utils.isTrue(YFSSystem.getProperty("yfs.coc.dataextract.sftp.removefailedfiles")))
		{
	    	cat.debug("yfs.coc.dataextract.sftp.removefailedfiles enabled.");
	    	// Read without a lock, only to get the task id and table name for the pattern.
	    	YFS_Data_Extract_Config dec = YFS_Data_Extract_ConfigDBHome.getInstance().selectWithPK(oEnv, configKey);
	    	
	    	// The pattern uses the same task, table and window strings as this window's file
	    	// names.
	    	String pattern = CocDataExtractUtils.getFilename(dec.getTask_Id(), dec.getTable_Name(), startts.toString(), endts.toString());
	    	
	    	cat.error("Failed extract. Attempting deletion of stale files already FTPed for pattern " + pattern);
	    	
	    	if (CocDataExtractUtils.SFTPDelete(pattern))
	    		cat.debug("All stale files deleted successfully.");
	    	else
	    		cat.debug("Issues while deleting stale files. Proceeding ...");
		}
	}
	
	//Waits for all configs of this run to finish and then records the extract statistics
	private void processFinalJobMessage(YCPContext oEnv, YFCElement rootelem)
	{
		// Polls every Config child of the final message until each has all its job rows, adds
		// their row counts, data sizes and transfer figures, and records them as statistics. If
		// the wait runs out, only an error is logged.
		try{
			cat.beginTimer("processFinalJobMessage");
			cat.debug("++++++ FINAL MESSAGE EXECUTEJOB- " + rootelem);
			
			int counter = 0, totalCount;
			// Reset at the start of each pass and combined across all children below.
			boolean allprocessed = true;
			// Comma-separated list of config keys that have a non-SUCCESS job, with each key added
			// at most once.
			String failureKeys = "";
			YTimestamp currentTime = null;
			long totalRecordsProcessed = 0;
			long totalRecordDataXfred = 0; //Bytes
			long totalFileXfred = 0; //Bytes
			long totalFileXfrTime = 0;
			
	    	int maxWaitMins = CDE_MAX_WAIT_MINS_FOR_JOB_COMPLETION;
			String maxWaitMinsProp = YFSSystem.getProperty("yfs.coc.dataextract.maxWaitCompletionMins");
	    	if(maxWaitMinsProp != null)
	    	{
	    		maxWaitMins = Integer.parseInt(maxWaitMinsProp);
				cat.debug("Final check: MAX_WAIT_MINS_FOR_JOB_COMPLETION set from property yfs.coc.dataextract.maxWaitCompletionMins to " + maxWaitMins);
	    	}  
	    	// One extra minute over the last-message wait, for example 60 minutes allows 366
	    	// checks of 10 seconds.
	    	while(counter++ < ((maxWaitMins + 1) * 6))
	    	{
	    		allprocessed = true;
	    		// Children marked Processed on an earlier pass are skipped, so their totals are
	    		// counted only once.
	    		for(YFCElement elem: rootelem.getChildren("Config"))
	    		{
	    			if (elem.getBooleanAttribute("Processed"))
	    				continue;
	    			
	    			String configKey = elem.getAttribute("ConfigKey");  
	    	    	// Overwritten for each child; all children of one final message were given the
	    	    	// same trigger time in getDataExtractConfigRunList.
	    	    	currentTime = elem.getYTimestampAttribute("CurrentTime");
	    	    	int totalJobs = elem.getIntAttribute("TotalJobs");
	    	    	totalCount = CocDataExtractUtils.getJobCountForRun(oEnv, configKey, currentTime);
	        		if (totalCount == totalJobs)
	        		{ 	        			
	        			// Marked before the totals are read, so an error while reading them does
	        			// not cause a retry on later passes.
	        			elem.setAttribute("Processed", "Y");	      
	        			try{
	        				// Only these four columns are loaded for the job rows.
	        				Set<String> columnSet = new TreeSet<String>();
	        				columnSet.add("RowsExtracted");
	        				columnSet.add("AverageRowLength");
	        				columnSet.add("FileTransferTime");
	        				columnSet.add("FileTransferSize");
	        						    				
	        				YFS_Data_Extract_JobDBHome dbhome = YFS_Data_Extract_JobDBHome.getInstance();
	        				List<YFS_Data_Extract_Job> list = dbhome.listWithWhere(oEnv, CocDataExtractUtils.getQueryForJobsForRun(configKey, currentTime, dbhome), Integer.MAX_VALUE, columnSet);	        					        				

	        				for(YFS_Data_Extract_Job job: list)
	        				{
	        					// The indexOf check on key plus comma keeps a key from being added
	        					// twice.
	        					if (!"SUCCESS".equals(job.getStatus()) && failureKeys.indexOf(job.getData_Extract_Config_Key() + ",") == -1)
	        						failureKeys += job.getData_Extract_Config_Key() + ",";
	        					
	        					totalRecordsProcessed += job.getRows_Extracted() == null ? 0L : job.getRows_Extracted().longValue();
	        					// Data volume is estimated as rows times average row length, for
	        					// example 1000 rows of 200 bytes gives 200000; missing values
	        					// count as zero.
	        					totalRecordDataXfred += (job.getRows_Extracted() == null ? 0L : job.getRows_Extracted().longValue()) * (job.getAverage_Row_Length() == null ? 0L : job.getAverage_Row_Length().longValue());
	        					totalFileXfred += job.getFile_Transfer_Size() == null ? 0L : job.getFile_Transfer_Size().longValue();
	        					totalFileXfrTime += job.getFile_Transfer_Time() == null ? 0L : job.getFile_Transfer_Time().longValue();
	        				}        					        			
	                	}catch(Exception e){
	                		cat.error("Final check: Error retrieving total extracted records. Proceeding.");
	                		e.printStackTrace();
	                	}	        			
	        		}	        		
	        		else
	        			cat.debug("#### Final check: Jobs yet to finish. Configkey- " + configKey + ", totalCount- " + totalCount + ", totalJobs- " + totalJobs);	    	    	
	    		}
	    		// Stops at the first child not yet processed, leaving allprocessed false for this
	    		// pass.
	    		for(YFCElement elem: rootelem.getChildren("Config"))
	    		{
	    			allprocessed &= elem.getBooleanAttribute("Processed");
	    			if(!allprocessed)
	    			{
	    				cat.debug("Final check: Unprocessed- "+ elem.getAttribute("ConfigKey"));
	    				break;
	    			}
	    		}	    		
	    		if(allprocessed)
	    			break;	    		
	    		try {	
	            	cat.debug("Final check: Some jobs are still getting processed. Sleeping for a minute before next check...");
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					cat.error(e.getMessage());
				}	    			    		
	    	}
	    	if (allprocessed)
	    	{
	    		//New statistics	    	
		    	cat.debug("STATISTICS: TOTAL RECORDS EXTRACTED- " + totalRecordsProcessed);
		    	// Totals are recorded only when every config finished within the wait.
		    	oStatCtx.addToStatistic("CdeTotalRecordsExtracted", totalRecordsProcessed);
	            	           
		    	cat.debug("STATISTICS: TOTAL RECORDS DATA EXTRACTED- " + totalRecordDataXfred + " Bytes");
		    	oStatCtx.addToStatistic("CdeTotalDataExtractedBytes", totalRecordDataXfred);
		    	
		    	// Skipped when no transfer time was recorded, so the rate never divides by zero.
		    	if (totalFileXfrTime > 0)
		    	{
			    	cat.debug("STATISTICS: TotalZipFileXfred- " + totalFileXfred + " Bytes, TotalZipFileXfrTime- " + totalFileXfrTime);
			    	// Both operands are long, so the quotient is whole before rounding, for
			    	// example 5000 / 2 gives 2500.0.
			    	double rate = YFCDoubleUtils.roundOff(totalFileXfred/totalFileXfrTime, 2);
			    	cat.debug("STATISTICS: AVG FILE XFR RATE (KBPS)- " + rate);
			    	oStatCtx.addToStatistic("CdeAvgFileXfrRateKBps", rate);
		    	}
		    	
	            YTimestamp time = YTimestamp.newTimestamp(); 
	            cat.debug("STATISTICS: THE WHOLE EXTRACT FOR THIS ITERATION FINISHED. CURRENT TIME - " + time);
	            if(currentTime != null)
	            {
	                // Seconds from the trigger time to the end of the whole extract.
	                long diffSecs = (time.getTime() - currentTime.getTime()) / 1000; 
	                cat.debug("STATISTICS: TOTAL TIME TAKEN IN SECS- " + diffSecs);
	                oStatCtx.addToStatistic("CdeTotalExtractionTimeSecs", diffSecs);
	                // An empty failureKeys means every job of every config reported SUCCESS.
	                if (YFCCommon.isStringVoid(failureKeys))
	                	cat.info("TRIGGER at " + currentTime + " finished with SUCCESS. " + totalRecordsProcessed + " records extracted across one or more tables.");
	                else
	                	cat.info("TRIGGER at " + currentTime + " finished with one or more FAILURES. " + totalRecordsProcessed + " records extracted across one or more tables. Failures, which will be re-extracted and re-FTPed, are in config keys " + failureKeys);
	            }
	    	}
	    	else
	    		cat.error("%%%%%% WAITED for more than " + (maxWaitMins + 1) + " minutes to update statistics.");
		} 
		finally{
			cat.endTimer("processFinalJobMessage");
		}
	}
        
    /**
     * Adds up, over configs whose status is a positive job count, that count minus the job rows at
     * or after the config's next run, with each term floored at zero. Statuses that do not parse
     * as an integer, and a count of zero, are skipped.
     */
    public long getPendingJobCount(YFSContext ctx, YFCElement elemCriteria){
    	try{
    		cat.beginTimer("getPendingJobCount"); 
   		
    		int pendingJobs = 0;
   		
    		PLTQueryBuilder qBldr = new PLTQueryBuilder(YFS_Data_Extract_ConfigDBHome.getInstance());
    		qBldr.appendString("RUNNING_STATUS", "<>", CDE_CONFIG_STATUS_NOT_RUNNING);    	
    	
    		List<YFS_Data_Extract_Config> list = YFS_Data_Extract_ConfigDBHome.getInstance().listWithWhere(ctx, qBldr, Integer.MAX_VALUE);
    		for(YFS_Data_Extract_Config cfg: list)
    		{
    			String status = cfg.getRunning_Status();
    			int totalJobs = 0;
    			try{    			
    				totalJobs = Integer.parseInt(status);
    			}catch(NumberFormatException nfe){
    				continue;
    			}
    			if (totalJobs == 0)
    				continue;
    			
    			YTimestamp nextRun = cfg.getNext_Run();
    			// A null next run becomes the lowest timestamp, so every job row of this config counts as done.
    			if(nextRun == null)
    				nextRun = YTimestamp.getLowTimestamp();
    			
    	    	PLTQueryBuilder qBldr2 = new PLTQueryBuilder(YFS_Data_Extract_JobDBHome.getInstance());
    	    	// Counts this config's job rows from the next run on.
    	    	qBldr2.appendString("DATA_EXTRACT_CONFIG_KEY", "=", cfg.getData_Extract_Config_Key());
    	    	qBldr2.appendAND();
    	    	qBldr2.appendYTimestamp("RUN_AT", ">=", nextRun);    	
    	    	int doneJobs = YFS_Data_Extract_JobDBHome.getInstance().countWithWhere(ctx, qBldr2);
    	    
    	    	// For example 12 expected jobs and 9 rows gives 3 pending; 14 rows would give -2,
    	    	// which becomes 0.
    	    	int thisPendingJobs = totalJobs - doneJobs;
    	    	if (thisPendingJobs < 0)
    	    		thisPendingJobs = 0;
    	    
    	    	pendingJobs += thisPendingJobs;    	    	
    		}
    		return pendingJobs;
    	}finally {
    		cat.endTimer("getPendingJobCount");
    	}
   	}    
    
	/**
	 * Command-line driver that runs one trigger by hand: it prints the pending count, calls
	 * getJobs, executes and commits each message in order, and then calls getJobs once more with
	 * the last message.
	 */
	public static void main(String[] args) throws Exception
    {
    	YCPContext oEnv = null;
    	try { 
			
    		oEnv = new YCPContext("test", "test");
			
			cat.setLogAll(true);
			
			CocDataExtractAgent cdeAgent = new CocDataExtractAgent();
			
			// Criteria carrying FlowName, which getJobs uses when the API name is void.
			YFCDocument ac = YFCDocument.getDocumentFor("<Attribute FlowName=\"COC_DATA_EXTRACT\" DataType=\"Text-20\" Name=\"Action\" Value=\"Get\"/>");						            
			
            List<Document> list = null;
            
            int i = 0;
            System.out.println(cdeAgent.getPendingJobCount(oEnv, ac.getDocumentElement()));
            
            // The loop body runs once.
            while(i++ < 1){
            	list = cdeAgent.getJobs(oEnv, ac.getDocument(), null);
            }
            
            oEnv.commit();
            
            System.out.println(cdeAgent.getPendingJobCount(oEnv, ac.getDocumentElement()));

            if(list == null)
            	return;
            
            Document lastDoc = null;
            for(Document doc: list)
            {
            	cdeAgent.executeJob(oEnv, doc);
            	oEnv.commit();
            	lastDoc = doc;
            	System.out.println(cdeAgent.getPendingJobCount(oEnv, ac.getDocumentElement()));
            }
            
            // Passing the last message takes the lastMessageCreated branch in getJobs, which
            // returns null.
            cdeAgent.getJobs(oEnv, ac.getDocument(), lastDoc);
            oEnv.commit();
            
            System.out.println(cdeAgent.getPendingJobCount(oEnv, ac.getDocumentElement()));
	    }catch(Exception e)
		{
			e.printStackTrace();
	    	oEnv.rollback();
		}finally{
			oEnv.close();	
			// Ends the JVM from the finally block, after both success and failure.
			System.exit(0);
		}
    }
}
