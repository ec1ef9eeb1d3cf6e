/*
 * Contract for a pluggable metric source: it names its metrics, computes them for a context and
 * date, and flags whether it is time-bound.
 */
package com.ibm.sterling.afc.services.provider.success360;

import com.ibm.sterling.afc.services.provider.success360.struct.MetricsBuffer;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YDate;

import java.util.List;

public interface MetricExtractionExtension {

	public List<String> getMetricNames();
	
	public MetricsBuffer getMetrics(YFSContext ctx, YDate date);
	
	public boolean isTimebound();
	
}
