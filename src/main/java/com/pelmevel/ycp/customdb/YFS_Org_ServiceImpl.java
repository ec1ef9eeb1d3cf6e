/*
 * Checks, each time XML is read into the entity, that its organization and service keys point to
 * records that resolve.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Org_Service;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCErrorDetails;
import com.pelmevel.yfc.util.YFCException;

public class YFS_Org_ServiceImpl
	extends YFS_Org_Service
	implements PLTLiterals, PLTErrorCodes, PLTConstants
{
	@Override
	public YFS_Org_Service readXML(YFCElement element)
	{
		YFS_Org_Service oOldEntity =  super.readXML(element);
	    if(doValidation())
		{
			validate(oOldEntity);
		}
		return oOldEntity;
	}


	@Override
	public boolean doValidation()
	{
		return true;
	}


	@Override
	public void validate(YFS_Org_Service oOldEntity)
	{
		String sWhereClause = null;


    	// Each check fires only when the key is non-empty and the related object does not resolve.
    	// Both failures use error YFS10376, and the detail text names which key failed.
    	if (! YFCUtils.isVoid(getOrganization_Key()) && getOrganization() == null) {
    	    YFCErrorDetails oError = new YFCErrorDetails("YFS10376", "OrganizationKey=" + getOrganization_Key());
            throw new YFCException(oError);
        }
		if (! YFCUtils.isVoid(getService_Key()) && getService() == null) {
    	    YFCErrorDetails oError = new YFCErrorDetails("YFS10376", "ServiceKey=" + getService_Key());
            throw new YFCException(oError);
        }
	}
}
