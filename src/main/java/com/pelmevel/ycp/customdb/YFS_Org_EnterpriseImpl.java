/*
 * Checks, after each XML read, that the entity's organization and enterprise references resolve,
 * and throws error YFS10376 when one does not.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Org_Enterprise;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCErrorDetails;
import com.pelmevel.yfc.util.YFCException;

public class YFS_Org_EnterpriseImpl
	extends YFS_Org_Enterprise
	implements PLTLiterals, PLTErrorCodes, PLTConstants
{
	@Override
	public YFS_Org_Enterprise readXML(YFCElement element)
	{
		YFS_Org_Enterprise oOldEntity =  super.readXML(element);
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
	public void validate(YFS_Org_Enterprise oOldEntity)
	{
			String sWhereClause = null;
			// An enterprise key with no resolved enterprise is accepted only if it equals this
			// record's Organization_Key, or the resolved organization's key or code. For example,
			// key "E1" with Organization_Key "E1" passes, and the organization then becomes the
			// enterprise.
			if (getEnterpriseOrganization() == null && !YFCUtils.isVoid(getEnterprise_Organization_Key())) {
			    // if the specified org key is same as mine or that of my org, everything is OK
			    if (getOrganization() == null ||
				(!YFCCommon.equals(getEnterprise_Organization_Key(), getOrganization_Key()) &&
				 !YFCCommon.equals(getEnterprise_Organization_Key(), getOrganization().getOrganization_Key()) &&
				 !YFCCommon.equals(getEnterprise_Organization_Key(), getOrganization().getOrganization_Code()))) {
				YFCErrorDetails oError = new YFCErrorDetails("YFS10376", "EnterpriseOrganizationKey=" + getEnterprise_Organization_Key());
				throw new YFCException(oError);
			    }
			    setEnterpriseOrganization(getOrganization());
			}
			// Separately, a non-empty organization key must resolve to an organization. This check
			// runs after the enterprise check above.
			if (! YFCUtils.isVoid(getOrganization_Key()) && getOrganization() == null) {
			    YFCErrorDetails oError = new YFCErrorDetails("YFS10376", "OrganizationKey=" + getOrganization_Key());
			    throw new YFCException(oError);
			}
	
	}
}
