/*
 * Lazily built singleton that owns one YCPContext and runs metric extensions against it. The first
 * getInstance call creates the instance under the class lock. The constructor builds the context
 * and briefly records the current thread in a per-thread map held in that context. extract either
 * runs one given extension or walks every extension in MetricExtractionExtensionRegistry,
 * optionally only the time-bound ones, and merges their results into one MetricsBuffer.
 */
package com.ibm.sterling.afc.services.provider.success360;

import com.ibm.sterling.afc.services.provider.success360.struct.MetricsBuffer;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetricExtractor {
	
	private static final YFCLogCategory logger = YFCLogCategory.instance(MetricExtractor.class);

	
	/**
	 * Marked volatile so the unsynchronized first check in getInstance sees a fully constructed
	 * instance.
	 */
	private static volatile MetricExtractor _instance;	
	
	/**
	 * Double-checked locking: initialize is static synchronized, so it takes the same
	 * MetricExtractor.class lock, and any exception from construction surfaces as a
	 * RuntimeException.
	 */
	public static MetricExtractor getInstance() {
	    if (_instance == null) {
	        synchronized(MetricExtractor.class) {
	            if (_instance == null) {
	                try {
	                    initialize();
	                } catch (Exception e) {
	                    // if initialize fails with exception, 
	                    // something bad has occured so throw runtime exception to abort.
	                    throw new RuntimeException(e);
	                }
	            }
	        }
	    }
	    return _instance;
	}
	
	public static synchronized void initialize() throws Exception {
	    if (_instance == null) {
	        _instance = new MetricExtractor();		
	    }
	}
	
	private static String BCKDB_ATTR = "BackupPoolByThreadMap";
	private static String BCKDB_PROP = "dbPoolBackup";	
	/**
	 * Both extract overloads hand this same context to every extension they run.
	 */
	YCPContext ctx = null;
	
	private MetricExtractor() throws Exception{
		
		try {
		      ctx = new YCPContext(this.getClass().getSimpleName(), this.getClass().getSimpleName());
		} catch (Exception e ) {
			e.printStackTrace();
			throw e;
		}
		
		Map<Long, String> backupPoolByThreadMap = null; 
		long threadId = Thread.currentThread().getId();
		try {
			
			// The map is created only when the context has none under BCKDB_ATTR; otherwise this
			// thread's entry is added to the existing map.
			if( ctx.get( BCKDB_ATTR) == null ){
				ctx.put( BCKDB_ATTR, new ConcurrentHashMap<Long, String>());
				backupPoolByThreadMap = (Map<Long, String>) ctx.get( BCKDB_ATTR);
				if( backupPoolByThreadMap !=null ) {
					backupPoolByThreadMap.put( threadId , BCKDB_PROP);
					logger.debug("Adding to backupPoolByThreadMap - Thread " + threadId );
				} else {
					logger.error("Error, ctx.get(\"" + BCKDB_ATTR  + "\") returned null."  );
				}
			} else {
				logger.debug( BCKDB_ATTR + " already exists, adding thread to map.");
				backupPoolByThreadMap = (Map<Long, String>) ctx.get( BCKDB_ATTR);
				backupPoolByThreadMap.put( threadId , BCKDB_PROP);
				ctx.put( BCKDB_ATTR, backupPoolByThreadMap);
			}
			if( ctx.get(BCKDB_ATTR) == null ){
				logger.error("Unable to set BCKDB_ATTR");
			}
			logger.debug("ctx: " + ctx.toString() );
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The entry is removed again here, so this thread maps to BCKDB_PROP only while the
			// constructor body runs.
			if( backupPoolByThreadMap !=null ) {
				backupPoolByThreadMap.remove( threadId);
				logger.debug("Removing from backupPoolByThreadMap - Thread" + threadId );
			}
		}
		
	}

	
	public MetricsBuffer extract( YDate date, MetricExtractionExtension metricExtractionExtension ) {
		return metricExtractionExtension.getMetrics(ctx , date);
	}
	
	public MetricsBuffer extract(YDate date, boolean runTimeBoundMetricsOnly) {
		logger.beginTimer("MetricExtractor");
		MetricsBuffer metricsBuffer = new MetricsBuffer();
		Map<String, MetricExtractionExtension> metricExtensions = MetricExtractionExtensionRegistry.getInstance().getAllExtensions();
		Collection<MetricExtractionExtension> metricExtractionExtensions = metricExtensions.values();
		// Iteration follows the registry's HashMap, so extensions run in no particular order, not
		// in registration order.
		for (MetricExtractionExtension metricExtractionExtension :  metricExtractionExtensions ) {
			if( runTimeBoundMetricsOnly ) { 
				if ( !metricExtractionExtension.isTimebound() ) {
					continue;
				}
			}
			if( logger.isDebugEnabled() ) {
				logger.debug( "Extracting " +  metricExtractionExtension.getMetricNames() + " : " + metricExtractionExtension.getClass().getSimpleName());
			}
			try {
				metricsBuffer.append( metricExtractionExtension.getMetrics(ctx , date));
			} catch (Exception ex) {
				logger.error(ex);
			}
		}
		logger.endTimer("MetricExtractor");
		return metricsBuffer;
	}
	

	
}
