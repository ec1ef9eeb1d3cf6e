/*
 * Builds the day-by-day details of one calendar over a date range and returns them as XML. A
 * request first passes validateInputXML, which checks the Calendar root element, at least one
 * calendar identifier, and present, ordered FromDate and ToDate values. The calendar is then
 * loaded, its day map is reset, details are built for the range, and they are rendered through the
 * getCalendarDayDetails output template into the result document. Every failure leaves as a
 * YFCException. The API timer is always closed in the finally block. main is a hand-run driver
 * around the API.
 */
package com.pelmevel.ycp.business.calendar;

import com.pelmevel.shared.dbclasses.YFS_CalendarDBHome;
import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileReader;

public class YCPCalendarDayDetails implements PLTLiterals, PLTErrorCodes, PLTConstants {

	private YFCLogCategory				cat 				= YFCLogCategory.instance(YCPCalendarDayDetails.class);	

	public YCPCalendarDayDetails() {
		super();
	}    
	

	/**
	 * Parses a request from a local XML file and prints the API output. It then loads a calendar
	 * from the same document and prints whether a fixed timestamp falls in working time on it.
	 */
	public static void main(String[] args) throws Exception {
		YFSContext oEnv= null;
		oEnv = new YCPContext("system", "system");
		YFCDocument doc = null;
		File x = new File("c:/Danube/Platform/XMLs/getCalendarDayDetails.xml");
		
		FileReader xml = new FileReader(x);
		try {
			doc = YFCDocument.parse(xml);
		} finally {
			xml.close();
		}
		
		YCPCalendarDayDetails obj = new YCPCalendarDayDetails();
		YFCDocument outDoc = obj.getCalendarDayDetails(oEnv, doc);
		
		System.out.println(outDoc.getString());
		
		YTimestamp testTS = YTimestamp.newMutableTimestamp("20050604T18:00:00");
		
		YFS_Calendar oCal = YCPFactory.getInstance().getCalendarDetailsImpl().getCalendar(
                oEnv, doc);
		
		System.out.println(testTS.getString()+ " is "+ oCal.isDateTimeWorking(testTS.getYDate(), testTS.getYTime()));
	}    

	public YFCDocument getCalendarDayDetails(YFSContext oEnv, YFCDocument inDoc) {
	    	cat.beginTimer("getCalendarDayDetails");
		YFCDocument outDoc = YFCDocument.createDocument();
		try	{

			// validating the input document
			validateInputXML(oEnv, inDoc);
		
			YFCElement oRoot = inDoc.getDocumentElement();
			YDate oFromDate = oRoot.getYDateAttribute("FromDate");
			YDate oToDate = oRoot.getYDateAttribute("ToDate");

			// The lookup uses the root element's attributes. Validation has already ensured that
			// at least one of CalendarKey, CalendarId or OrganizationCode is non-void.
			YFS_Calendar oCalendar = YFS_CalendarDBHome.getInstance().selectWithKey(oEnv, oRoot);
			if(oCalendar == null)
			{
				YFCException ex = new YFCException("YFS10516");
                ex.setAttribute("CalendarKey",oRoot.getAttribute("CalendarKey"));
                ex.setAttribute("CalendarId",oRoot.getAttribute("CalendarId"));
                ex.setAttribute("OrganizationCode",oRoot.getAttribute("OrganizationCode"));
                throw ex;
			}
			else
			{
				// resetDayMap runs on the loaded calendar before buildAndAddCalendarDateDetails
				// fills in the requested range, so the two calls must stay in this order.
				oCalendar.resetDayMap();
			}
			
			oCalendar.buildAndAddCalendarDateDetails(oFromDate, oToDate);
		
			// The template lookup passes no input document and no parameters. A missing template
			// raises YCP0048.
			YFCDocument oTemplate = YCPTemplateManager.getInstance()
				.getAPITemplate(oEnv, "getCalendarDayDetails", null, null);
			if (oTemplate == null) {
				throw new YFCException("YCP0048");
			}
            YFCElement tplRoot = oTemplate.getDocumentElement();
				
			YFCElement oOutCalElem = oCalendar.getCalendarDateDetailsXML(outDoc, tplRoot);

			outDoc.appendChild(oOutCalElem);	
		} catch(Exception e) {        
		  	YFCException ex = new YFCException(e);
            throw ex;
		}
		finally {
		   cat.endTimer("getCalendarDayDetails");
		}
		return outDoc;
	}
	
	
	/**
	 * This method is responsible for validating the inDoc.
	 * @param oEnv
	 * @param inpDoc
	 */
	private void validateInputXML(YFSContext oEnv, YFCDocument inpDoc) {
		YFCElement inpDocElem = inpDoc.getDocumentElement();
		if(inpDoc == null || inpDocElem == null || !YFCCommon.equals(inpDocElem.getTagName(),"Calendar")) {
			YFCException ex = new YFCException("YCP0073");
			if(inpDocElem != null) {
				ex.setAttribute("Calendar",inpDocElem.getTagName());
			}
			throw ex;
		}

		// The check passes when any one of the three identifiers is non-void. Only when all three
		// are void does it raise YFS10515.
		if(YFCUtils.isVoid(inpDocElem.getAttribute("CalendarKey")) &&
		   YFCUtils.isVoid(inpDocElem.getAttribute("CalendarId")) &&
		   YFCUtils.isVoid(inpDocElem.getAttribute("OrganizationCode"))) {
            throw new YFCException("YFS10515");
		}
		
		if(YFCUtils.isVoid(inpDocElem.getAttribute("FromDate")) ||
		   YFCUtils.isVoid(inpDocElem.getAttribute("ToDate"))) {
            throw new YFCException("YFS10523");
		}
		else if(inpDocElem.getDateAttribute("FromDate").gt(inpDocElem.getDateAttribute("ToDate"),true)) {
			throw new YFCException("YFS10524");
		}
	}

}
