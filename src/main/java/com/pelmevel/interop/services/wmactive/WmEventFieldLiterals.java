/*
 * Event field names shared by broker code; the producer carries document XML in XMLDATA.
 */
package com.pelmevel.interop.services.wmactive;

interface WmEventFieldLiterals {
	final static String SYSTEM_FIELD_NAME = "SYSTEMNAME";
	final static String API_FIELD_NAME = "APINAME";
	final static String XML_FIELD_NAME = "XMLDATA";

}
