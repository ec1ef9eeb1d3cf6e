/*
 * Checks that an authentication question's organization code names an existing organization before
 * storing it.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.PLT_Auth_Question;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.util.YFCException;

public class PLT_Auth_QuestionImpl extends PLT_Auth_Question {

	@Override
	public void setOrganization_Code(String aValue) {
		// Null or empty codes skip the lookup and are stored as given.
		if (!YFCObject.isVoid(aValue))
			validateOrganization(aValue);
		super.setOrganization_Code(aValue);
	}

	private void validateOrganization(String aValue) {
		PLTQueryBuilder orgQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		orgQryBuilder.appendString("ORGANIZATION_CODE", "=", aValue);
		YFS_OrganizationDBHome orgDBHome = YFS_OrganizationDBHome.getInstance();
		YFS_Organization orgObj = orgDBHome.selectWithWhere(getDBContext(), orgQryBuilder);
		// If no organization matches, YCP0045 is raised with the rejected code, and the setter
		// does not store it.
		if (YFCObject.isVoid(orgObj)) {
			YFCException ex = new YFCException("YCP0045");
			ex.setAttribute("OrganizationCode", aValue);
			throw ex;
		}
	}
}
