/*
 * Accumulates statistics context data in a map keyed by context name plus type, merging repeated
 * reports into one entry; subclasses decide how persistStatistics stores the map.
 */
package com.pelmevel.yfc.statistics;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.statistics.interfaces.YFCStatisticsCollector;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.Date;
import java.util.HashMap;

public abstract class YFCStatisticsCollectorImpl implements YFCStatisticsCollector {
	private static YFCLogCategory cat = YFCLogCategory.instance(YFCStatisticsCollectorImpl.class);

	private static final String MULTIPLE_SERVICES = "MULTIPLE_SERVICES";

	/**
	 * When true, a report from a different service than the one stored under a key goes into its
	 * own entry instead of being merged.
	 */
	private static boolean haveSeparateStatsPerService = YFCConfigurator.getInstance().getBooleanProperty("yantra.statistics.multipleservices.split", false);

	protected HashMap<String, YFCStatisticsContextData> stats = new HashMap<String, YFCStatisticsContextData>();

	protected Date collectionStartDate = new Date();

	protected YFCStatisticsCollectorImpl() {
	}

	@Override
	public abstract void persistStatistics();

	@Override
	public void collectStatistics(YFCStatisticsContextData ctx) {
		synchronized (this) {
			// Example: context Order with type API gives the key OrderAPI.
			String sStatKey = ctx.getContextName() + ctx.getType();
			YFCStatisticsContextData soFar = stats.get(sStatKey);
			if (soFar == null) {
				// The result of newCopy is stored rather than ctx itself, so later merges go into
				// the stored entry.
				stats.put(sStatKey, ctx.newCopy());
			} else {
				if (YFCObject.equals(ctx.getServiceName(), soFar.getServiceName())) {
					soFar.addStatistics(ctx.getStatisticsMap());
				} else {
					
					if (cat.isVerboseEnabled()) {
						cat.verbose("service name for statisticcontextdata is different from common object." + sStatKey + ". service name:" + ctx.getServiceName());
					}
					if (haveSeparateStatsPerService) {
						// A report from service B under OrderAPI goes to OrderAPIB, while the
						// OrderAPI entry keeps the first service.
						String key2 = sStatKey + ctx.getServiceName();
						YFCStatisticsContextData subStat = stats.get(key2);
						if (subStat == null) {
							stats.put(key2, ctx.newCopy());
						} else {
							subStat.addStatistics(ctx.getStatisticsMap());
						}
					} else {
						soFar.addStatistics(ctx.getStatisticsMap());
						// After this, later reports compare against MULTIPLE_SERVICES, so a report
						// from any real service name takes this branch again.
						soFar.setServiceName(MULTIPLE_SERVICES);
					}
				}
			}
		}
	}

	protected void clearStatistics() {
		this.stats = null;
		// A fresh map and start date begin the next collection window.
		this.stats = new HashMap<String, YFCStatisticsContextData>();
		this.collectionStartDate = new Date();
	}
}
