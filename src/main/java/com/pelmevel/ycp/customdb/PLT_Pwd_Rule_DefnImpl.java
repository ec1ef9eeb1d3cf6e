/*
 * Enriches and checks password rule definition records. When the template has a ParamList child,
 * getXML expands the stored parameter definition string, parsed by getParamListElement, into
 * ParamList/Param elements. Before storing a value, the type setter checks it through
 * YCPPasswordPolicyUtil and the organization setter looks up the organization.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.PLT_Pwd_Rule_Defn;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.ycp.passwordpolicy.YCPPasswordPolicyUtil;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.util.Iterator;

import org.xml.sax.SAXException;

public class PLT_Pwd_Rule_DefnImpl extends PLT_Pwd_Rule_Defn
{
	public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName) 
	{
		YFCElement root = super.getXML(doc, template, elementName);				
		// A null template, or one without ParamList, skips the parameter output.
		if ( (template!=null) && ( !YFCObject.isVoid(template.getChildElement("ParamList")) ) )
		{
			generateParamList(root);
		}
		return root;
	}
	
	private void generateParamList(YFCElement root)
	{
		String paramDefn = getParam_Defn();
		// A blank Param_Defn gives no ParamList element at all. Otherwise each Param's attributes
		// are copied into a new Param.
		if(!YFCObject.isVoid(paramDefn))
		{			
			YFCElement rootParamListElem = root.createChild("ParamList");
			YFCElement paramListElem = getParamListElement();
			Iterator i = paramListElem.getChildren("Param");
			while(i.hasNext())
			{
				YFCElement paramElem = (YFCElement)i.next();
				YFCElement rootParamElem = rootParamListElem.createChild("Param");
				rootParamElem.setAttributes(paramElem.getAttributes());
			}
		}	
	}
	
	public YFCElement getParamListElement()
	{
		String paramDefn = getParam_Defn();
		// The stored string is parsed again on each call. A blank value returns null, and a parse
		// or I/O failure is rethrown wrapped in a YFCException.
		if(!YFCObject.isVoid(paramDefn))
		{			
			try 
			{
				YFCDocument paramListDoc = YFCDocument.parse(paramDefn);
				return paramListDoc.getDocumentElement();
			} 
			catch (SAXException e) 
			{
				throw new YFCException(e);
			}
			catch (IOException e) 
			{
				throw new YFCException(e);
			}
		}
		return null;
	}
	
	public void setType(String aValue)
	{
		// The check runs first, so a rejected type is never stored.
		validateRuleDefnType(aValue);
		super.setType(aValue);
	}
	
	private void validateRuleDefnType(String aValue)
	{
		YCPPasswordPolicyUtil.validateRuleType(aValue);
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

}
