package com.pelmevel.ycp.business.calendar;

import com.pelmevel.shared.dbclasses.YFS_CalendarDBHome;
import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

/**
 * Creates and changes calendars with their effective periods and day exceptions (the
 * EffectivePeriodList and CalendarDayExcpList children of the Calendar input).
 */
public class YCPManageCalendar {
	private final YCPCalendarDetails details = new YCPCalendarDetails();

	/**
	 * Calendar OrganizationCode, CalendarId (both needed, unique together): inserts it with its effective periods
	 * and their shifts; returns its CalendarKey.
	 */
	public YFCDocument createCalendar(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = validate(inDoc);
		if (YFCCommon.isVoid(in.getAttribute("CalendarId")) || YFCCommon.isVoid(in.getAttribute("OrganizationCode")))
			throw new YFCException("YFS10515");
		YFCDocument byId = YFCDocument.createDocument("Calendar");
		byId.getDocumentElement().setAttribute("CalendarId", in.getAttribute("CalendarId"));
		byId.getDocumentElement().setAttribute("OrganizationCode", in.getAttribute("OrganizationCode"));
		if (details.getCalendar(ctx, byId) != null) {
			YFCException ex = new YFCException("YFS10517");
			ex.setAttribute("CalendarId", in.getAttribute("CalendarId"));
			ex.setAttribute("OrganizationCode", in.getAttribute("OrganizationCode"));
			throw ex;
		}
		in.removeAttribute("CalendarKey");
		// the periods, shifts and day exceptions of a new calendar are new records, even when copied with their keys from another
		for (YFCElement p : in.getElementsByTagName("EffectivePeriod")) {
			p.removeAttribute("ShiftEffectivePeriodKey");
			p.removeAttribute("CalendarKey");
		}
		for (YFCElement shift : in.getElementsByTagName("Shift")) {
			shift.removeAttribute("ShiftKey");
			shift.removeAttribute("ShiftEffectivePeriodKey");
		}
		for (YFCElement excp : in.getElementsByTagName("CalendarDayExcp")) {
			excp.removeAttribute("CalendarDayExcpKey");
			excp.removeAttribute("CalendarKey");
		}
		YFS_Calendar cal = (YFS_Calendar) YFS_CalendarDBHome.getInstance().newEntityInstance(ctx);
		cal.readXML(in);
		YFS_CalendarDBHome.getInstance().updateRecursive(ctx, cal);
		return output(cal);
	}

	/** Changes the calendar found by CalendarKey or OrganizationCode and CalendarId; YFS10516 when there is none. */
	public YFCDocument changeCalendar(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = validate(inDoc);
		YFS_Calendar cal = details.getCalendar(ctx, inDoc);
		if (cal == null) {
			YFCException ex = new YFCException("YFS10516");
			ex.setAttribute("CalendarKey", in.getAttribute("CalendarKey"));
			ex.setAttribute("CalendarId", in.getAttribute("CalendarId"));
			throw ex;
		}
		cal.readXML(in);
		YFS_CalendarDBHome.getInstance().updateRecursive(ctx, cal);
		return output(cal);
	}

	private YFCElement validate(YFCDocument inDoc) {
		YFCElement in = inDoc == null ? null : inDoc.getDocumentElement();
		if (in == null || !"Calendar".equals(in.getTagName())) {
			YFCException ex = new YFCException("YCP0073");
			ex.setAttribute("Calendar", in == null ? null : in.getTagName());
			throw ex;
		}
		return in;
	}

	private YFCDocument output(YFS_Calendar cal) {
		YFCDocument outDoc = YFCDocument.createDocument("Calendar");
		outDoc.getDocumentElement().setAttribute("CalendarKey", cal.getCalendar_Key());
		outDoc.getDocumentElement().setAttribute("CalendarId", cal.getCalendar_Id());
		outDoc.getDocumentElement().setAttribute("OrganizationCode", cal.getOrganization_Code());
		return outDoc;
	}
}
