/*
 * Caches status modification rows per organization, keyed first by organization code and then by
 * status. The first call builds the whole two-level map from the inherited status modification
 * list, and later calls reuse it for this instance's lifetime. The enterprise overload first
 * resolves the organization that maintains the rules for the enterprise and document type, then
 * delegates.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_Status_ModificationDBHome;
import com.pelmevel.shared.dbi.YFS_Status_Modification;
import com.pelmevel.shared.dbi.YFS_Status_Modification_Type;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.common.YCPConfigurationManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YFS_Status_Modification_TypeImpl
	extends YFS_Status_Modification_Type
	implements PLTLiterals
{
	Map oMapStatusModificationByOrgCode = null;
	public Map getStatusModificationMapForEnterprise(YFSContext oEnv, String sEnterpriseCode, String sDocType)
	{
		String sMaintainingOrgCode=YCPConfigurationManager.getInstance().getCallingOrgCodeWithEntity(oEnv,sEnterpriseCode,sDocType,YFS_Status_ModificationDBHome.getInstance());
		return getStatusModificationMapForEnterprise(oEnv, sMaintainingOrgCode);
	}
	
	public Map getStatusModificationMapForEnterprise(YFSContext oEnv, String sMaintainingOrgCode)
	{
		if ( oMapStatusModificationByOrgCode ==null )
		{
			loadStatusModificationMap(oEnv);
		}
		// An organization with no rows gets an empty map stored under its code. Repeated calls
		// therefore return the same live map instance, and changes callers make to it stay in the
		// cache.
		Map oStatusModificationMapForOrgCode = (Map) oMapStatusModificationByOrgCode.get(sMaintainingOrgCode);
		if ( oStatusModificationMapForOrgCode == null )
		{
			oStatusModificationMapForOrgCode = new HashMap();
			oMapStatusModificationByOrgCode.put(sMaintainingOrgCode, oStatusModificationMapForOrgCode);
		}
		return oStatusModificationMapForOrgCode;
	}

	private void loadStatusModificationMap(YFSContext oEnv)
	{
		oMapStatusModificationByOrgCode = new HashMap();
		List colStatusModification = getStatusModificationList();
		for ( Iterator oIter = colStatusModification.iterator(); oIter.hasNext(); )
		{
			YFS_Status_Modification oStatusMod = (YFS_Status_Modification) oIter.next();
			Map oStatusModificationMapForOrgCode = (Map) oMapStatusModificationByOrgCode.get(oStatusMod.getOrganization_Code());
			if ( oStatusModificationMapForOrgCode == null )
			{
				oStatusModificationMapForOrgCode = new HashMap();
				oMapStatusModificationByOrgCode.put(oStatusMod.getOrganization_Code(), oStatusModificationMapForOrgCode);
			}
			// If two rows share an organization and status, the later one in list order replaces
			// the earlier.
			oStatusModificationMapForOrgCode.put(oStatusMod.getStatus(),oStatusMod);
		}

	}
}
