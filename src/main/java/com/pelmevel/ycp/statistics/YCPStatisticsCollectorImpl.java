/*
 * Singleton collector that writes the in-memory statistics to the statistics-detail table.
 * persistStatistics copies the stats map, fixes the period start on the database clock and clears
 * the live statistics under the instance lock, then inserts rows from the copy outside the lock.
 * Every row shares the start and end times, server id, server name and host name, and the server
 * name may be swapped for a mapped server per service. An "Invocations" entry produces four rows:
 * count, minimum, maximum and average. All inserts are committed once; any exception is wrapped in
 * YFCException and the context is closed.
 */
package com.pelmevel.ycp.statistics;

import com.ibm.sterling.Utils;
import com.pelmevel.integration.configurator.ConfigurationHelper;
import com.pelmevel.shared.dbclasses.YFS_Statistics_DetailDBHome;
import com.pelmevel.shared.dbi.YFS_Statistics_Detail;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.sys.admin.YantraServer;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.statistics.YFCStatisticsCollectorImpl;
import com.pelmevel.yfc.statistics.YFCStatisticsContextData;
import com.pelmevel.yfc.statistics.YFCThreadLocalRegistry;
import com.pelmevel.yfc.statistics.interfaces.YFCStatisticsCollector;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Map;

/**
 * A YCP specific implementation of the YFCStatisticsCollector
 *
 */
public class YCPStatisticsCollectorImpl extends YFCStatisticsCollectorImpl {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPStatisticsCollectorImpl.class);
	
	private static YFCStatisticsCollector _instance;
	
	protected YCPStatisticsCollectorImpl(){
		super();
	}
	
	/**
	 * Synchronized so concurrent first calls create a single instance.
	 */
	public static synchronized YFCStatisticsCollector getInstance() {
		if(_instance == null) {
			_instance = new YCPStatisticsCollectorImpl();
		}
		return _instance;
	}

	@Override
	public void persistStatistics() {
		
		cat.beginTimer("persistStatistics Method");
		
		String collectStat = YFCConfigurator.getInstance().getProperty("yantra.statistics.collect");
		if(!YFCCommon.isVoid(collectStat) && YFCCommon.equals("N", collectStat)){
			YFCConfigurator.getInstance().setProperty("yantra.statistics.collect", "N");
		}
		
		cat.debug("Persisting stats now.....");
		YFCDocument aDoc = YFCDocument.getDocumentFor(YantraServer.getInstance().getServerDetails());
		
		YFSContext oEnv = null;
		try {
		
			Map<String, YFCStatisticsContextData> statsCopy = null;
			// Context for the thread's registered user; it owns the transaction for all inserts
			// below.
			oEnv = new YCPContext(YFCThreadLocalRegistry.getInstance().getUserId(), "SC");
			YTimestamp startTime = null;
			
			cat.beginTimer("Collect Statistics");
				//let us do a clone
				long dbDiff = (System.currentTimeMillis() - oEnv.getDBDate().getTime());
				// Cloning, computing the start time and clearing happen in one block locked on
				// this instance, so other code synchronized on it cannot interleave.
				synchronized(this) {
					statsCopy = (Map<String, YFCStatisticsContextData>) stats.clone();
					startTime = YTimestamp.newTimestamp(collectionStartDate.getTime() - dbDiff);
					
					//now, clear it
					super.clearStatistics();
				}
			cat.endTimer("Collect Statistics");
			
			// The end time is taken from the database clock, matching the adjusted start time.
			YTimestamp endTime = YTimestamp.newTimestamp(oEnv.getDBDate().getTime());
			
			String serverName = aDoc.getDocumentElement().getAttribute("Name");
			String serverId = aDoc.getDocumentElement().getAttribute("Id");
			
			for(Map.Entry<String, YFCStatisticsContextData> entry : statsCopy.entrySet()) {
				YFCStatisticsContextData sCtx = entry.getValue();
				
				Map<YFCStatisticsContextData.YFCStatisticsObject, YFCStatisticsContextData.YFCStatisticsObject> statValues = sCtx.getStatisticsMap();
				for(YFCStatisticsContextData.YFCStatisticsObject key : statValues.keySet()) {
				
					//we need to add the stats back to database
					YFS_Statistics_Detail oStatDtl = YFS_Statistics_Detail.newInstance(oEnv);
					oStatDtl.setStart_Time_Stamp(startTime);
					oStatDtl.setEnd_Time_Stamp(endTime);
					oStatDtl.setServerId(serverId);
					oStatDtl.setHostName(getHostName());
					oStatDtl.setServerName(serverName);
					oStatDtl.setService_Name(sCtx.getServiceName());
					String name = key.getName();
					oStatDtl.setStatistics_Name(name);
					oStatDtl.setContext_Name(sCtx.getContextName());
					oStatDtl.setService_Type(sCtx.getType());
					
					//we need to override the server name here
					overrideServerName(oStatDtl);
					
					if("Invocations".equals(name)) { 
						oStatDtl.setStatistics_Value(sCtx.getStatCount(key));
						oStatDtl.insert();
						
						//add the rest of other possible values
						YFS_Statistics_Detail newStatDtl = YFS_Statistics_Detail.newInstance(oEnv);
						newStatDtl.copyFrom(oStatDtl);
						// The key copied from the inserted count row is cleared so each derived
						// row is inserted as a separate record.
						newStatDtl.setStatistics_Detail_Key(null);
						newStatDtl.setStatistics_Name("Minimum");
						newStatDtl.setStatistics_Value(sCtx.getStatMinimum(key));
						newStatDtl.insert();
						
						newStatDtl = YFS_Statistics_Detail.newInstance(oEnv);
						newStatDtl.copyFrom(oStatDtl);
						newStatDtl.setStatistics_Detail_Key(null);
						newStatDtl.setStatistics_Name("Maximum");
						newStatDtl.setStatistics_Value(sCtx.getStatMaximum(key));
						newStatDtl.insert();
						
						newStatDtl = YFS_Statistics_Detail.newInstance(oEnv);
						newStatDtl.copyFrom(oStatDtl);
						newStatDtl.setStatistics_Detail_Key(null);
						newStatDtl.setStatistics_Name("Average");
						newStatDtl.setStatistics_Value(sCtx.getStatAverage(key));
						newStatDtl.insert();
					} else {
						// Non-invocation statistics get a single row holding their value.
						oStatDtl.setStatistics_Value(sCtx.getStatistic(key));
						YFS_Statistics_DetailDBHome.getInstance().insert(oEnv, oStatDtl);
					}
				 }
			}
			
			// One commit covers every row, so a failure on commit persists none of them.
			try {
				oEnv.commit();
			} catch(SQLException sqlex) { throw new YFCException(sqlex);}
			
		} catch(Exception e) {
			
			// Any failure, including the inner YFCException, is rethrown wrapped, after the
			// statistics have already been cleared.
			throw new YFCException(e);
			
		} finally {
			
			// oEnv is null only if creating the context failed.
			if(oEnv!=null)
				oEnv.close();
		}
		
		//Let's finish the timer
		cat.endTimer("persistStatistics Method");
	}
	
	/**
	 * Falls back to an empty string when the local host cannot be resolved; called once per row.
	 */
	private static String getHostName() {
		try { return InetAddress.getLocalHost().getHostName(); } 
		catch (UnknownHostException e) { return ""; }
	}

	/**
	 * This method overrides the servername with actual server name on which the request was processed.
	 */
	private void overrideServerName(YFS_Statistics_Detail oStatDtl) {
		// Both conditions are needed: the multiserver.mappedservers system property is non-empty
		// and multiserver.trackstatsperserver is true.
		if(!YFCCommon.isStringVoid(System.getProperty("multiserver.mappedservers"))
				&& Utils.isTrue(YFSSystem.getProperty("multiserver.trackstatsperserver"))) {
			String server = ConfigurationHelper.getMappedServerForService(oStatDtl.getService_Name());
			if(!YFCCommon.isStringVoid(server)) {
				cat.debug("Tracking statistics " + oStatDtl.getStatistics_Name() +" for " + server + " instead of base server " + oStatDtl.getServerName());
				oStatDtl.setServerName(server);
			}
		}
	}
}
