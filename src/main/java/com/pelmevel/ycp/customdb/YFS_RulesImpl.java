/*
 * Guards the qualified tag setter: a non-null tag is accepted only when the base rule named by
 * this rule's set field name is flagged Y for having qualified tags.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_Base_RulesDBHome;
import com.pelmevel.shared.dbi.YFS_Base_Rules;
import com.pelmevel.shared.dbi.YFS_Rules;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.util.YFCException;

public class YFS_RulesImpl extends YFS_Rules
{
	public void setQualified_Tag_Id(String aValue ) 
	{
		if(aValue != null)
		{
			// The base rule is looked up by RULE_NAME; if none is found, the value is stored
			// unchecked, and a null value skips the lookup entirely.
			String ruleName =   getRule_Set_Field_Name();
			PLTQueryBuilder pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			pltQueryBuilder.appendString("RULE_NAME", "=", ruleName);
			YFS_Base_Rules oBaseRules = YFS_Base_RulesDBHome.getInstance().selectWithWhere(this.getDBContext(), pltQueryBuilder);
			if(!YFCObject.isVoid(oBaseRules))
		    {
		        String hasQualifiedTag = oBaseRules.getHas_Qualified_Tag();
		        if(YFCObject.isVoid(hasQualifiedTag) || !hasQualifiedTag.equals("Y"))
		        {
		            YFCException ex = new YFCException("YCP0453");
		            ex.setAttribute("RulesKey", this.getRules_Key());
		            throw ex;	
		        }
		    }
		}
		super.setQualified_Tag_Id( aValue );
	}
}
