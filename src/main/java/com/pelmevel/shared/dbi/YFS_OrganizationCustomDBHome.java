package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;

/**
 * Organization look-ups beyond the generated home (ycp.customdb.YFS_OrganizationCustomDBHomeImpl).
 */
public interface YFS_OrganizationCustomDBHome {
	public YFS_Organization getHubOrg(YFSContext oEnv);

	public YFS_Organization getOrganization(YFSContext oEnv, String sOrgCode);
}
