/*
 * Immutable name/value pair; the constructor stores String.valueOf of the value, so a null value
 * becomes the text "null".
 */
package com.ibm.sterling.afc.services.provider.success360.struct;

public class Metric {
	
	private String metricName;
	private String metricValue;
    
    public Metric (String metricName, Object metricValue) {
          this.metricName = metricName;
          this.metricValue = String.valueOf(metricValue);
    }
    
    public String getName() {
           return metricName; 
    }
    
    public String getValue() {
           return metricValue;
    }    

}
