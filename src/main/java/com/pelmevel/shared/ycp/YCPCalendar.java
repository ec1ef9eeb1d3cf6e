/*
 * Declares one lookup that builds a calendar record from a context and an input document.
 */
package com.pelmevel.shared.ycp;

import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.yfc.dom.YFCDocument;

public interface YCPCalendar {
	YFS_Calendar getCalendar(com.pelmevel.shared.ycp.YFSContext oEnv,
			YFCDocument calendarInput);
}
