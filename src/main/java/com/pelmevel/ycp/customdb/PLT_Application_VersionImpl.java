/*
 * Blocks deleting an application version while any qualified-tag compatibility record with the
 * same application code names it as its minimum or maximum supported version.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.PLT_Qualified_Tag_Version_CompatibilityDBHome;
import com.pelmevel.shared.dbi.PLT_Application_Version;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.util.YFCException;

public class PLT_Application_VersionImpl extends PLT_Application_Version {
	@Override
	public void delete() {
		// This check runs before super.delete(), so a referenced version raises YCP0454 and no row
		// is removed.
		validateQlfdTagVersionCompt();
		super.delete();
	}

	private void validateQlfdTagVersionCompt() {
		PLTQueryBuilder pltQry = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQry.appendString("APPLICATION_CODE", "=", getApplication_Code());
		pltQry.appendAND();
		// The parentheses keep the OR inside the application-code match: APPLICATION_CODE = code
		// AND (MIN = version OR MAX = version).
		pltQry.appendOpenParenthesis();
		pltQry.appendString("MIN_VERSION_SUPPORTED", "=", getApplication_Version());
		pltQry.appendOR();
		pltQry.appendString("MAX_VERSION_SUPPORTED", "=", getApplication_Version());
		pltQry.appendCloseParenthesis();
		PLT_Qualified_Tag_Version_CompatibilityDBHome dbHome = PLT_Qualified_Tag_Version_CompatibilityDBHome
				.getInstance();
		int count = dbHome.countWithWhere(this.getDBContext(), pltQry);

		if (count > 0) {
			YFCException ex = new YFCException("YCP0454");
			ex.setAttribute("ApplicationCode", getApplication_Code());
			ex.setAttribute("ApplicationVersion", getApplication_Version());
			throw ex;
		}

	}
}
