/*
 * Adds display output, input checks and delete guards to password policy records. When a template
 * asks for it, getXML turns the numeric Status into a DisplayStatus label. Setters check or adjust
 * values before passing them to the base class. An organization code must match an existing
 * organization, and a negative priority becomes zero. delete runs three lookups on the policy key
 * and raises an error if any user, user group or organization still refers to it.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_GroupDBHome;
import com.pelmevel.shared.dbi.PLT_Password_Policy;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.dbi.YFS_User_Group;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

public class PLT_Password_PolicyImpl extends PLT_Password_Policy
{
	
	public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName) 
	{
		YFCElement root = super.getXML(doc, template, elementName);				
		// A null template, or one without DisplayStatus, leaves the output exactly as the base
		// class built it.
		if ( (template!=null) && ( template.hasAttribute("DisplayStatus") ) )
		{
			massagePolicyStatus(root);
		}
		return root;
	}
	
	private void massagePolicyStatus(YFCElement root)
	{
		String policyStatus = root.getAttribute("Status");
		if(!YFCObject.isVoid(policyStatus))
		{
			// Status "1" maps to Enabled and "0" to Disabled. Any other value, or a blank one,
			// leaves DisplayStatus unset.
			if(policyStatus.equals("1"))
			{
				root.setAttribute("DisplayStatus","Enabled"); 
			}
			if(policyStatus.equals("0"))
			{
				root.setAttribute("DisplayStatus","Disabled"); 
			}
		}
	}
	
	public void setOrganization_Code(String aValue)
	{
		// A blank code skips the lookup, so the organization can be cleared.
		if(!YFCObject.isVoid(aValue))
		{
			validateOrganization(aValue);
		}
		super.setOrganization_Code(aValue);
	}
	
	public void setPriority(Long aValue)
	{
		// Null passes through unchanged. A value such as -3 is stored as 0.
		if(aValue != null && aValue < 0)
		{
			aValue=new Long(0);
		}
		super.setPriority(aValue);
	}

	private void validateOrganization(String aValue)
	{
        PLTQueryBuilder orgQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
        orgQryBuilder.appendString("ORGANIZATION_CODE", "=", aValue);
		YFS_Organization orgObj = YFS_OrganizationDBHome.getInstance().selectWithWhere(getDBContext(), orgQryBuilder);
		// No matching organization row raises YCP0045 with the code that was tried.
		if(YFCObject.isVoid(orgObj))
		{
			YFCException ex = new YFCException("YCP0045");
			ex.setAttribute("OrganizationCode",aValue);
			throw ex;
		}
	}
	
	public void delete()
	{
		// Checks run for users, then user groups, then organizations. The first match throws, so
		// super.delete runs only when all three find no row.
		validateUserRecords();
		validateUserGroupRecords();
		validateOrganizationRecords();
		super.delete();
	}
	
	private void validateUserRecords()
	{
		PLTQueryBuilder userQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		userQryBuilder.appendString("PWD_POLICY_KEY", "=", getPwd_Policy_Key());
		YFS_User userObj = YFS_UserDBHome.getInstance().selectWithWhere(getDBContext(), userQryBuilder);
		// One referencing user is enough to raise PLT0517. The groups and organizations checks
		// raise PLT0518 and PLT0519 the same way.
		if(!YFCCommon.isVoid(userObj))
		{
			YFCException ex = new YFCException("PLT0517");
			ex.setAttribute("PasswordPolicyKey",getPwd_Policy_Key());
			throw ex;
		}
	}
	
	private void validateUserGroupRecords()
	{
		PLTQueryBuilder userGrpQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		userGrpQryBuilder.appendString("PWD_POLICY_KEY", "=", getPwd_Policy_Key());
		YFS_User_Group userGrpObj = YFS_User_GroupDBHome.getInstance().selectWithWhere(getDBContext(), userGrpQryBuilder);
		if(!YFCCommon.isVoid(userGrpObj))
		{
			YFCException ex = new YFCException("PLT0518");
			ex.setAttribute("PasswordPolicyKey",getPwd_Policy_Key());
			throw ex;
		}
	}
	
	private void validateOrganizationRecords()
	{
		PLTQueryBuilder orgQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
        orgQryBuilder.appendString("PWD_POLICY_KEY", "=", getPwd_Policy_Key());
		YFS_Organization orgObj = YFS_OrganizationDBHome.getInstance().selectWithWhere(getDBContext(), orgQryBuilder);
		if(!YFCCommon.isVoid(orgObj))
		{
			YFCException ex = new YFCException("PLT0519");
			ex.setAttribute("PasswordPolicyKey",getPwd_Policy_Key());
			throw ex;
		}
	}

}
