/*
 * Ordered list of metrics that extractors fill and that callers turn into a map or into attributes
 * on a document's root element.
 */
package com.ibm.sterling.afc.services.provider.success360.struct;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MetricsBuffer {
	
	List<Metric> metrics = new ArrayList<Metric>();
	
	public void append( Metric metric) {
		if (metric != null) {
			metrics.add(metric);
		}
	}
	
	public void append( List<Metric> metrics) {
		if ( metrics != null ) {
			if( metrics.size() >0 ) {
				this.metrics.addAll(metrics);
			}
		}
	}
	
	/**
	 * As with the other append overloads, null and empty input is ignored, and the metrics are
	 * added in their existing order.
	 */
	public void append( MetricsBuffer metricsBuffer) {
		if ( metricsBuffer != null ) {
			if( metricsBuffer.numOfMetrics() >0 ) {
				this.metrics.addAll(metricsBuffer.metrics);
			}
		}		
	}

	public int numOfMetrics() {
		return metrics.size();
	}
	
	public List<String> getMetricsName() {
		List<String> metricsName = new ArrayList<String>();
		for( Metric m : metrics ) {
			metricsName.add(m.getName());
		}
		return metricsName;
	}
	
	/**
	 * A repeated name keeps its first position in the map but takes the later value.
	 */
	public Map<String,String> getMetricsAsMap() {
		Map<String,String> map = new LinkedHashMap<String,String>();
		for( Metric metric : metrics ) {
			map.put(metric.getName(), metric.getValue());
		}
		return map;
	}
	
	public void populate(YFCDocument doc)
	{
		populate(doc, null);
	}
	
	public void populate(YFCDocument doc, YFCElement template)
	{
		YFCElement elem = doc.getDocumentElement();
		// A null template, or one without attributes, writes every metric; otherwise only metrics
		// named by a template attribute are written.
		boolean includeAll = null==template ?  true : !template.hasAttributes();
		for (Metric metric : metrics) 
		{
			if(!includeAll){
				if(!template.hasAttribute(metric.getName())){
					continue;
				}
			}
			elem.setAttribute(metric.getName(), metric.getValue());
		}	
	}
}
