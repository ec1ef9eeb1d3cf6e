/*
 * Shared string constants for a brand, two subscription codes and a vendor, available to any
 * implementing class.
 */
package com.ibm.sterling.shared.afc.services;

public interface AFCServicesConstants {
	
	public final static String success360Brand = "commerce_on_cloud";
	
	public final static String success360OMSSubscription = "c_oms";
	public final static String success360CPQSubscription = "c_cpq";
	
	public final static String success360Vendor = "success360";
}
