package com.ibm.sterling.afc.services.provider.success360;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.HashMap;
import java.util.Map;

public class MetricExtractionExtensionRegistry {

	   static private final YFCLogCategory log = YFCLogCategory.instance(MetricExtractionExtensionRegistry.class);

	   //Implement the singleton pattern
	   protected static  MetricExtractionExtensionRegistry instance;
	    
	   private static Map<String, MetricExtractionExtension> _metricExtensions = new HashMap<String,MetricExtractionExtension>();

	   //This prevents instantiation from anywhere but the static initializer
	   private MetricExtractionExtensionRegistry() {};
	   
	   static {
		      //Set the instance
		      setInstance(new MetricExtractionExtensionRegistry());
	   }
	   
	  private static void setInstance(MetricExtractionExtensionRegistry newInstance){
	         instance = newInstance;
		  }   
	  
	  /**
	   *  Method to return singleton instance of the MetricExtractionExtensionRegistry
	   */
	   public static MetricExtractionExtensionRegistry getInstance(){
	       
	         return instance;
	   }
	   
	   /**
	    * Registers the extension unless one is already registered under the name.
	    */
	   public void registerExtension (String metricName, MetricExtractionExtension metricExtractionExtension ){
	          // The first registration for a name wins; later registrations under the same name
	          // are ignored, not replaced.
	          if (!_metricExtensions.containsKey(metricName)){
	        	  _metricExtensions.put(metricName,metricExtractionExtension);
	          }
	   }
	   
	   public MetricExtractionExtension getExtension(String metricName){
	         return _metricExtensions.get(metricName);
	   }
	   
	   public Map<String, MetricExtractionExtension> getAllExtensions(){
	         // This returns the live static map itself, so changes made through it reach every
	         // caller of the registry.
	         return _metricExtensions;
	   }
	   
	   
}
