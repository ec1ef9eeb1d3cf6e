/*
 * Looks up one calendar, either by its key or by organization code plus calendar id, and returns
 * it as a Calendar document shaped by the getCalendarDetails API template. getCalendarDetails
 * checks the input, calls getCalendar for the lookup, and turns a missing record into YFS10516.
 */
package com.pelmevel.ycp.business.calendar;

import com.pelmevel.shared.dbclasses.YFS_CalendarDBHome;
import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.shared.ycp.YCPCalendar;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * Finds a calendar by CalendarKey or by OrganizationCode and CalendarId (YCPFactory loads this
 * class as the calendar implementation) and gives its details.
 */
public class YCPCalendarDetails implements YCPCalendar {

	/**
	 * A non-void CalendarKey wins, and the id pair is then not checked at all. Without a key, both
	 * OrganizationCode and CalendarId must be set, or YFS10515 is thrown. A null result means no
	 * record matched.
	 */
	public YFS_Calendar getCalendar(YFSContext ctx, YFCDocument calendarInput) {
		YFCElement in = calendarInput.getDocumentElement();
		if (!YFCCommon.isVoid(in.getAttribute("CalendarKey")))
			return YFS_CalendarDBHome.getInstance().selectWithKey(ctx, in);
		if (YFCCommon.isVoid(in.getAttribute("CalendarId")) || YFCCommon.isVoid(in.getAttribute("OrganizationCode")))
			throw new YFCException("YFS10515");
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", in.getAttribute("OrganizationCode"));
		qb.appendAND().appendString("CALENDAR_ID", "=", in.getAttribute("CalendarId"));
		return YFS_CalendarDBHome.getInstance().selectWithWhere(ctx, qb);
	}

	/** The calendar of the input, as Calendar shaped by the getCalendarDetails template; YFS10516 when there is none. */
	public YFCDocument getCalendarDetails(YFSContext ctx, YFCDocument inDoc) {
		if (inDoc == null || inDoc.getDocumentElement() == null)
			throw new YFCException("YCP0073");
		YFS_Calendar cal = getCalendar(ctx, inDoc);
		if (cal == null) {
			YFCException ex = new YFCException("YFS10516");
			// All three lookup attributes of the input go on the error, whichever lookup was used,
			// so the message shows what was searched for.
			ex.setAttribute("CalendarKey", inDoc.getDocumentElement().getAttribute("CalendarKey"));
			ex.setAttribute("CalendarId", inDoc.getDocumentElement().getAttribute("CalendarId"));
			ex.setAttribute("OrganizationCode", inDoc.getDocumentElement().getAttribute("OrganizationCode"));
			throw ex;
		}
		YFCDocument tpl = YCPTemplateManager.getInstance().getAPITemplate(ctx, "getCalendarDetails", inDoc, null);
		YFCDocument outDoc = YFCDocument.createDocument("Calendar");
		YFCElement out = cal.getXML(outDoc, tpl == null ? null : tpl.getDocumentElement(), "Calendar");
		// The root created above is only a placeholder; the element built by getXML takes its
		// place as the document root.
		outDoc.replaceChild(out.getDOMNode(), outDoc.getDocumentElement().getDOMNode());
		return outDoc;
	}
}
