/*
 * Provides two custom organization lookups: one by the hub flag, one by organization code.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_OrganizationCustomDBHome;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;

public class YFS_OrganizationCustomDBHomeImpl implements YFS_OrganizationCustomDBHome
{

	public YFS_Organization getHubOrg(YFSContext oEnv) {
    	PLTQueryBuilder pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		// Filters only on IS_HUB_ORGANIZATION = 'Y' and returns the single entity that
		// selectWithWhere yields.
		pltQueryBuilder.appendString("IS_HUB_ORGANIZATION", "=", "Y");
		return YFS_OrganizationDBHome.getInstance().selectWithWhere(oEnv, pltQueryBuilder);
	}


	public YFS_Organization getOrganization(YFSContext oEnv, String sOrgCode) {
		// Delegates entirely to the shared factory; no query is built here.
		return YCPFactory.getInstance().getOrganization(oEnv, sOrgCode);

	}
}
