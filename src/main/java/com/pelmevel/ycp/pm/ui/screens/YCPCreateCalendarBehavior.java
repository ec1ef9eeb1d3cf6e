/*
 * Drives a calendar-creation screen. When an inherited calendar is picked in the lookup, the date
 * lookups are disabled and the shift list panel is rebuilt from the EffectivePeriod of the picked
 * calendar; when the lookup is cleared, the dates are re-enabled and an empty shift list is shown.
 * setDefaults must run first, since it caches the form that every later method reads and attaches
 * the lookup listener. Each rebuild removes the previous shift panel before adding the new one.
 * Before save, a non-inherited calendar gets its dates and shifts gathered under one
 * EffectivePeriod element.
 */
package com.pelmevel.ycp.pm.ui.screens;

import com.pelmevel.ycp.pm.ui.screens.forms.YCPCreateCalendar;
import com.pelmevel.ycp.ui.screens.YCPDetailsBehavior;
import com.pelmevel.ycp.ui.screens.util.YCPScreenUtils;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class YCPCreateCalendarBehavior extends YCPDetailsBehavior
{
	private YCPCreateCalendar myForm;
	/**
	 * Current inner shift list panel, kept so the next rebuild can remove it and so validation and
	 * save can read its model.
	 */
	YFCPanel shiftListInnerPanel = null;
	/**
	 * Created once; a non-null value means the listener is already attached, so repeated
	 * setDefaults calls do not add it twice.
	 */
	ActionListener lkpCalendarListener = null;

	@Override
	public void setDefaults()
	{
		myForm = (YCPCreateCalendar) this.getForm();
		// Shows an empty shift list before any calendar is picked, which also sets
		// shiftListInnerPanel for later hasError and beforeSaveActions calls.
		this.addInnerPanels();
		setListeners();
	}

	private void setListeners()
	{
		if (lkpCalendarListener == null)
		{
			createCalendarListener();
			myForm.lkpInheritedCalendar.addActionListener(lkpCalendarListener);
		}
	}

	public void createCalendarListener()
	{
		lkpCalendarListener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Any non-void combo value counts as inheriting; the inherited calendar brings its
				// own dates, so the date lookups are turned off.
				boolean bCalendarInherited = !(YFCCommon.isVoid(myForm.lkpInheritedCalendar.getComboValue()));
				myForm.lkpEffFromDate.setEnabled(!bCalendarInherited);
				myForm.lkpEffToDate.setEnabled(!bCalendarInherited);

				try
				{
					updateModel(bCalendarInherited);
				}
				catch (Exception ex)
				{
					// Wraps failures in an unchecked exception, because actionPerformed can
					// declare no checked ones.
					throw new YFCException(ex);
				}
			}
		};
	}

	/**
	 * Form model captured on the first lookup change and reused afterwards, so later switches keep
	 * editing that same element.
	 */
	YFCElement eOrigModel = null;
	private void updateModel(boolean bCalendarInherited)
	{
		YFCElement selected = (YFCElement) myForm.lkpInheritedCalendar.cmbLookup.getSelectedItem();

		if (eOrigModel == null)
		{
			eOrigModel = myForm.getModel();
		}

		if (bCalendarInherited)
		{
			YFCDocument dModelForInheritedCalendar = YFCDocument.createDocument("Calendar");
			YFCElement eModelForInheritedCalendar = dModelForInheritedCalendar.getDocumentElement();
			eModelForInheritedCalendar.setAttributes(eOrigModel.getAttributes());
			YFCElement eEffectivePeriods = selected.getChildElement("EffectivePeriods");
			YFCElement eEffectivePeriod = eEffectivePeriods.getChildElement("EffectivePeriod");
			// The period dates of the picked calendar replace the model's own effective dates.
			eOrigModel.setAttribute("EffectiveFromDate", eEffectivePeriod.getAttribute("EffectiveFromDate"));
			eOrigModel.setAttribute("EffectiveToDate", eEffectivePeriod.getAttribute("EffectiveToDate"));
			YFCElement eShifts = eEffectivePeriod.getChildElement("Shifts");
			YFCDocument inDocForShiftsPanel = YFCDocument.createDocument();
			// Deep-imports Shifts into a new document, so the record count and inherited flag
			// added next land on the copy rather than on the picked calendar's element.
			YFCElement eShiftsForShiftPanel = inDocForShiftsPanel.importNode(eShifts, true);
			inDocForShiftsPanel.appendChild(eShiftsForShiftPanel);
			massageTotalNumberOfRecords(inDocForShiftsPanel.getDocumentElement());
			addInnerShiftListPanel(inDocForShiftsPanel, bCalendarInherited);
			// Any earlier EffectivePeriods is removed before the clone is added, so switching
			// calendars twice still leaves a single EffectivePeriods child.
			if (eOrigModel.getChildElement("EffectivePeriods") != null)
			{
				eOrigModel.removeChild(eOrigModel.getChildElement("EffectivePeriods"));
			}
			eOrigModel.importNode(eEffectivePeriods.cloneNode(true));

		}
		else
		{
			// Clearing the lookup goes back to an empty shift list and drops the inherited
			// periods; the dates copied earlier stay on the model.
			this.addInnerPanels();
			if (eOrigModel.getChildElement("EffectivePeriods") != null)
			{
				eOrigModel.removeChild(eOrigModel.getChildElement("EffectivePeriods"));
			}
		}
	}

	private void addInnerPanels()
	{
		YFCDocument inDoc = YFCDocument.createDocument("Shifts");
		this.addInnerShiftListPanel(inDoc, false);
	}

	private void addInnerShiftListPanel(YFCDocument inDoc, boolean bCalendarInherited)
	{
		// Removing the old panel first keeps rebuilds from stacking panels on the form.
		if (shiftListInnerPanel != null)
		{
			this.getForm().remove(shiftListInnerPanel);
		}

		(inDoc.getDocumentElement()).setAttribute("InheritedCalendarFlag", bCalendarInherited);

		// The new panel is built from inDoc inside pnlShiftList and kept for removal, validation
		// and save.
		shiftListInnerPanel = YCPScreenUtils.addInnerPanelListToForm("YCPPM606", myForm.pnlShiftList, myForm, inDoc);
	}

	@Override
	public void beforeSaveActions(YFCElement modelElem)
	{
		boolean bCalendarInherited = !(YFCCommon.isVoid(myForm.lkpInheritedCalendar.getComboValue()));
		// Inherited calendars save as the model already holds them, with EffectivePeriods copied
		// in by updateModel.
		if (bCalendarInherited)
		{
			return;
		}

		// change modelElem to take it from detailModel
		YFCElement effPeriodElem = modelElem.getChildElement("EffectivePeriods", true)
				.getChildElement("EffectivePeriod", true);
		// Dates come from the detail model and shifts from the inner panel, under an
		// EffectivePeriods/EffectivePeriod path that is created if absent.
		effPeriodElem.setAttribute("EffectiveFromDate", this.getDetailModelElement().getAttribute("EffectiveFromDate"));
		effPeriodElem.setAttribute("EffectiveToDate", this.getDetailModelElement().getAttribute("EffectiveToDate"));
		YFCElement tShiftsElem = shiftListInnerPanel.getModel();
		effPeriodElem.importNode(tShiftsElem);

		setDetailModelElement(effPeriodElem);
	}

	@Override
	public boolean hasError()
	{
		boolean hasError = false;

		hasError = super.hasError();

		// The inner panel is checked only if the form itself passes, so a form error is reported
		// first.
		if (!hasError)
		{
			hasError = shiftListInnerPanel.hasError();
		}

		return hasError;

	}

	/**
	 * Sets DefaultTotalNumberOfRecords to the count of Shift children; for example three Shift
	 * elements give 3, and with none the attribute is left unset.
	 */
	private void massageTotalNumberOfRecords(YFCElement shiftsElem)
	{
		int count = 0;
		for (YFCElement shift : shiftsElem.getChildren("Shift"))
		{
			count++;
		}
		if (count > 0)
		{
			shiftsElem.setAttribute("DefaultTotalNumberOfRecords", count);
		}

	}

}
