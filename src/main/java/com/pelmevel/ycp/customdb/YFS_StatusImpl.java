/*
 * Status entity that defaults its description from its name and derives the base status of an
 * extended status code.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Status;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dom.YFCElement;

public class YFS_StatusImpl
	extends YFS_Status
{
	public YFS_Status readXML(YFCElement element)
	{
		YFS_Status oOldEntity = super.readXML(element);
		// Description is filled from Status_Name only when blank, so an explicit description in
		// the XML is kept.
		if ( YFCUtils.isVoid(getDescription()) && (!YFCUtils.isVoid(getStatus_Name()))) 
		{
			setDescription(getStatus_Name());
		}
		return oOldEntity;
	}
	
	public String getBaseStatus()
	{
		return getBaseStatus(getStatus());
	}

	/** The base status of an extended status: the part before the first '.', e.g. "1100" of "1100.01". */
	public static String getBaseStatus(String status)
	{
		if (status == null)
			return null;
		int dot = status.indexOf('.');
		return dot < 0 ? status : status.substring(0, dot);
	}

}
