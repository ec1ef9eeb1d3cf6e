/*
 * Builds the calendar creation form: a grid of calendar id, inherited calendar lookup and the two
 * effective dates, each named by its Calendar attribute, above pnlShiftList, which is created
 * empty here and placed in the centre area.
 */
package com.pelmevel.ycp.pm.ui.screens.forms;

import com.pelmevel.ycp.ui.screens.forms.YCPLookupField;
import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Creates a calendar: its id, the calendar it inherits from, its effective dates and, in pnlShiftList, its shifts. */
public class YCPCreateCalendar extends YFCPanel {

	private static final long serialVersionUID = 1L;

	public JTextField txtCalendarId;
	public YCPLookupField lkpInheritedCalendar;
	public JTextField lkpEffFromDate;
	public JTextField lkpEffToDate;
	public JPanel pnlShiftList;

	public void init(Object value) {
		initComponents();
		super.init(value);
	}

	private void initComponents() {
		txtCalendarId = new JTextField();
		txtCalendarId.setName("xml:/Calendar@CalendarId");
		lkpInheritedCalendar = new YCPLookupField();
		lkpInheritedCalendar.setName("xml:/Calendar@ParentCalendarKey");
		// These client properties point the lookup at the calendar list under
		// Calendar/MasterData/Calendars, with CalendarKey as its code attribute and CalendarId as
		// its description, while the lookup itself is named by ParentCalendarKey.
		lkpInheritedCalendar.putClientProperty("YFCXMLBinding.listName", "xml:/Calendar/MasterData/Calendars@Calendar");
		lkpInheritedCalendar.putClientProperty("YFCXMLBinding.codeAttribute", "CalendarKey");
		lkpInheritedCalendar.putClientProperty("YFCXMLBinding.descriptionAttribute", "CalendarId");
		lkpEffFromDate = new JTextField();
		lkpEffFromDate.setName("xml:/Calendar@EffectiveFromDate");
		lkpEffToDate = new JTextField();
		lkpEffToDate.setName("xml:/Calendar@EffectiveToDate");
		pnlShiftList = new JPanel(new BorderLayout());
		// Four rows of label then field, so the add order below decides which label sits beside
		// which field.
		JPanel fields = new JPanel(new GridLayout(4, 2, 5, 5));
		fields.add(new JLabel(getString("Calendar_ID")));
		fields.add(txtCalendarId);
		fields.add(new JLabel(getString("Inherited_Calendar")));
		fields.add(lkpInheritedCalendar);
		fields.add(new JLabel(getString("Effective_From_Date")));
		fields.add(lkpEffFromDate);
		fields.add(new JLabel(getString("Effective_To_Date")));
		fields.add(lkpEffToDate);
		add(fields, BorderLayout.NORTH);
		add(pnlShiftList, BorderLayout.CENTER);
		setTitle(getString("Create_Calendar"));
	}
}
