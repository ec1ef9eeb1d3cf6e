/*
 * Formats usage metrics as a JSON array and posts it to a REST endpoint. Customer identity, URL
 * and credentials are read once from the success360 properties when the class loads.
 * sendStatisticsFile turns each attribute of a statistics document into one entry, and sendMetric
 * sends a single entry. Both first replace null identity values with empty strings and choose the
 * ID type, because getJSONLineV2 reads those static fields. postRequest adds the headers and hands
 * the body to RESTClient.
 */
package com.ibm.sterling.afc.services.provider.success360;

import com.ibm.sterling.afc.services.utils.RESTClient;
import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MetricSender {

	private static YFCLogCategory logger = YFCLogCategory.instance(MetricSender.class);
	private static String customer = Manager.getProperty("success360","success360.id.customer");
	private static String sICN = Manager.getProperty("success360","success360.id.ICN");
	private static String country = Manager.getProperty("success360","success360.id.country");
	private static String sSAP = Manager.getProperty("success360","success360.id.SAP");
	private static String debug = Manager.getProperty("success360","success360.debug");
	private static String displayName = Manager.getProperty("success360","success360.id.displayname");
	private static String baseURI = Manager.getProperty("success360","success360.baseURI");
	private static String IBMClientID = Manager.getProperty("success360","success360.clientID");
	private static String IBMClientSecret = Manager.getProperty("success360","success360.clientSecret");
	private static String HTTPOverrideMethod = Manager.getProperty("success360","success360.http.override.method");
	/**
	 * Set by setIdType on each sendStatisticsFile and sendMetric call; it stays empty until the first such call.
	 */
	private static String idType = "";

	
	/**
	 * The declared IOException never comes from postRequest, because postRequest catches every
	 * exception itself.
	 */
	public static void sendStatisticsFile(YFCDocument outDoc) throws IOException {
		logger.beginTimer("MetricSender");
		fixNullValues();
		setIdType();
		String date = outDoc.getDocumentElement().getAttribute("StatisticsDate");

		String file = getJSONLines(outDoc, date);
		if( logger.isDebugEnabled() ) {
			logger.debug("JSON File: \n" + file + "\n");
		}
		postRequest(file);
		logger.endTimer("MetricSender");
	}
	
	/**
	 * Builds an opening bracket, one object per attribute, and a closing bracket. StatisticsDate
	 * is skipped case-insensitively because it supplies the DATE field instead. For example,
	 * attributes StatisticsDate, X="5" and Y="7" yield two comma-joined objects, while a document
	 * holding only StatisticsDate yields [].
	 */
	private static String getJSONLines(YFCDocument outDoc, String date) {
		//produce { } for each chart and a [ ] for the overall file
		String file = "[";
		YFCElement statistics = outDoc.getDocumentElement();
		Map<String, String> stats = statistics.getAttributes();
		for(String stat : stats.keySet()){
			
			if(!stat.equalsIgnoreCase("StatisticsDate")){
				file += getJSONLineV2(date, stat, stats.get(stat),  "Daily") + ",";
			}
		}
		// drop the trailing comma, if any line was added
		if (file.endsWith(",")) {
			file = file.substring(0, file.length()-1);
		}
		return file + "]";		
		
	}
	/**
	 * With idType SITEID, IDVALUE is the SAP value and COUNTRYCODE is blank; otherwise IDVALUE is
	 * the ICN and COUNTRYCODE is the configured country. Any chart ID containing "CPQ" gets
	 * subscription c_cpq, and every other chart ID gets c_oms.
	 */
	private static String getJSONLineV2(String date, String chartID, String usage, String granularity) {
		String line = "{" + "\"CUSTOMER\": \"" + customer +"\","
				+ "\"ICN\": \"\","
				+ "\"ICN COUNTRY CODE\": \"\","
				+ "\"IDTYPE\": \"" + idType + "\","
				+ "\"IDVALUE\": \"";
		if (idType.equals("SITEID")) {
			line += sSAP + "\","
					+ "\"COUNTRYCODE\": \"\",";
		} else {
			line += sICN + "\","
					+ "\"COUNTRYCODE\": \"" + country + "\",";			
		}
		line += "\"DATE GRANULARITY\": \"" + granularity + "\","
				+ "\"DATE\": \"" + date + "\","
				+ "\"BRAND ID\": \"" + "commerce_on_cloud" + "\","
				+ "\"CUSTINITDISPLAYNAME\": \"\","
				+ "\"SAPSITEID\": \"\","
				+ "\"CHART ID\": \"" + chartID + "\","
				+ "\"USAGE VALUE\": \"" + usage + "\",";
		
		if (chartID.contains("CPQ")) {
			line += "\"SUBSCRIPTION ID\": \"c_cpq\"";
		}  else {
			line += "\"SUBSCRIPTION ID\": \"c_oms\"";
		}
		
		line += "}";
		
		return line;
	}

	/**
	 * Older field layout; unlike V2 it ends each object with a comma and tests the CPQ prefix with
	 * startsWith.
	 */
	@Deprecated
	private static String getJSONLineV1(String date, String chartID, String usage) {
		// produce { } for one chart, followed by a comma
		String line = "{" + "\"CUSTOMER\": \"" + customer + "\","
				+ "\"ICN\": \"" + sICN + "\","
				+ "\"COUNTRYCODE\": \"" + country + "\","
				+ "\"SAPSITEID\": \"" + sSAP + "\","
				+ "\"DATEGRANULARITY\": \"DAILY\","
				+ "\"DATESTRING\": \"" + date + "\","
				+ "\"BRANDID\": \"" + "commerce_on_cloud" + "\",";
		
			if (chartID.startsWith("CPQ")) {
			line += "\"SUBSCRIPTIONID\": \"c_cpq\","; 
		}  else {
			line += "\"SUBSCRIPTIONID\": \"c_oms\","; 
		}
		
		line += "\"CHARTID\": \"" + chartID + "\","
				+ "\"USAGEVALUE\": \"" + usage + "\"},";
		return line;
	}
	
	public static void sendMetric(String metricDate, String metricName, String metricValue) {
		String sendData = "[";
		// Run fixNullValues and setIdType first, as sendStatisticsFile does.
		fixNullValues();
		setIdType();
		sendData += getJSONLineV2(metricDate,metricName,metricValue,"Daily");
		sendData += "]";				
		MetricSender.postRequest(sendData);
	} 
	
	/**
	 * The override header defaults to PATCH when the property is empty. Any exception is printed
	 * and swallowed, so callers get no sign of a failed post.
	 */
	public static void postRequest(String file) {
		logger.beginTimer("postRequest");
		try {
			String url = baseURI + "/usageProcessor/" + "commerce_on_cloud";
			// make the headers		
			Map<String,String> headers = new HashMap<String,String>();
			headers.put("Content-Type", "application/json");
			if( !YFCCommon.isVoid(HTTPOverrideMethod) ) {
				headers.put("X-HTTP-Method-Override", HTTPOverrideMethod);	
			} else {
				headers.put("X-HTTP-Method-Override", "PATCH");
			}
			headers.put("X-IBM-Client-Id", IBMClientID);
			headers.put("X-IBM-Client-Secret", IBMClientSecret);			
			headers.put("Accept", "application/json");
			RESTClient.postHttpRequest( url , file , headers);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			logger.endTimer("postRequest");
		}
	}
	
	/**
	 * Turns missing identity properties into empty strings, so string concatenation cannot write
	 * the text null for them into the JSON.
	 */
	private static void fixNullValues() {
		customer = customer != null ? customer : "";
		sICN = sICN != null ? sICN : "";
		country = country != null ? country : "";
		sSAP = sSAP != null ? sSAP : "";
	}
	
	/**
	 * A non-empty SAP value wins: SAP "S1" with ICN "I1" gives SITEID, and an empty SAP gives ICN.
	 */
	private static void setIdType() {
		if (sSAP != null && !sSAP.equals("")) {
			idType =  "SITEID";
		} else {
			idType = "ICN";
		}
	}

}
