/*
 * Adds statistics element names to two inherited platform literal interfaces, so implementers
 * reach every string unqualified.
 */
package com.ibm.sterling.shared.afc.services;

import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.shared.plt.PLTSharedAPILiterals;

public interface AFCServicesLiterals extends PLTSharedAPILiterals, PLTLiterals {

	//Statistics service
	public final static String XML_ELEMENT_STATISTICS_DATE 			= "StatisticsDate";
	public final static String XML_ELEMENT_ORDER_LINE_VOLUME 		= "OrderLineVolume";
	public final static String XML_ELEMENT_STORE_COUNT 				= "StoreCount";
	public final static String XML_ELEMENT_CATALOG_ITEMS 			= "CatalogItems";
	public final static String XML_ELEMENT_PHONE_USERS 				= "PhoneUsers";
	public final static String XML_ELEMENT_STATISTICS 				= "Statistics";
	public final static String XML_ELEMENT_SALES_USERS 				= "SalesUsers";
	/**
	 * Each value is a plain case-sensitive string, so code that matches it against an element name
	 * must use the exact spelling, and renaming one changes what that code matches.
	 */
	public final static String XML_ELEMENT_QUOTES_CREATED 			= "QuotesCreated";
	public final static String XML_ELEMENT_TOTAL_QUOTE_VALUE 		= "TotalQuoteValue";
	public final static String XML_ELEMENT_CONVERTED_QUOTE_VALUE	= "ConvertedQuoteValue";
	public final static String XML_ELEMENT_QUOTES_CONVERTED			= "QuotesConverted";
}
