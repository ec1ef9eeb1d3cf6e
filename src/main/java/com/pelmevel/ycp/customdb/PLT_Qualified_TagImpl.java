/*
 * Stops a qualified-tag record from being deleted while any common-code or rules row still refers
 * to its QUALIFIED_TAG_ID. delete() runs the check first and calls the inherited delete only if
 * both lookups come back void. Otherwise it throws a YFCException that carries the tag id and the
 * key of the referencing row, and nothing is deleted.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_Common_CodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_RulesDBHome;
import com.pelmevel.shared.dbi.PLT_Qualified_Tag;
import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.shared.dbi.YFS_Rules;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

public class PLT_Qualified_TagImpl extends PLT_Qualified_Tag {

	/**
	 * The validation has to run before super.delete(), because its exception is what prevents the
	 * row from being removed.
	 */
	public void delete() {
		validateCommonCodeAndRules();
		super.delete();
	}
	
	public void validateCommonCodeAndRules(){
		
		PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQryBuilder.appendString("QUALIFIED_TAG_ID", "=", getQualified_Tag_Id());
		
		YFS_Common_Code commonCode = YFS_Common_CodeDBHome.getInstance().selectWithWhere(getDBContext(), pltQryBuilder);
		if(!YFCCommon.isVoid(commonCode)){
			YFCException ex = new YFCException("PLT0515");
			ex.setAttribute("QualifiedTagId", this.getQualified_Tag_Id());
			ex.setAttribute("CommonCodeKey", commonCode.getCommon_Code_Key());
	        throw ex;
		}
		
		// The same query builder is reused, so the rules lookup filters on the same
		// QUALIFIED_TAG_ID condition. A common-code match is checked first, so PLT0516 is raised
		// only when no common code references the tag.
		YFS_Rules rules = YFS_RulesDBHome.getInstance().selectWithWhere(getDBContext(), pltQryBuilder);
		if(!YFCCommon.isVoid(rules)){
			YFCException ex = new YFCException("PLT0516");
			ex.setAttribute("QualifiedTagId", this.getQualified_Tag_Id());
			ex.setAttribute("RulesKey", rules.getRules_Key());
	        throw ex;
		}
	}
}
