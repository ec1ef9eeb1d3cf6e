/*
 * Adds detail from the linked rule definition and the stored parameter XML to password rule
 * configuration records, and checks the keys they point to. getXML copies Name, Description and
 * Type from the definition, each only when the template names it. It also expands the Params
 * string, parsed by getParamListElement, into a ParamList of Param copies. Both key setters look
 * up the referenced definition or policy before storing the key, and throw YCP0045 when nothing is
 * found.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.PLT_Password_PolicyDBHome;
import com.pelmevel.shared.dbclasses.PLT_Pwd_Rule_DefnDBHome;
import com.pelmevel.shared.dbi.PLT_Password_Policy;
import com.pelmevel.shared.dbi.PLT_Pwd_Rule_Cfg;
import com.pelmevel.shared.dbi.PLT_Pwd_Rule_Defn;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.util.Iterator;

import org.xml.sax.SAXException;

public class PLT_Pwd_Rule_CfgImpl extends PLT_Pwd_Rule_Cfg
{
	public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName) 
	{
		YFCElement root = super.getXML(doc, template, elementName);		
		PLT_Pwd_Rule_Defn pwdRuleDefn = getPwdRuleDefn();
		// With no definition found, none of the three attributes is set. A null template also
		// skips all three.
		if(!YFCObject.isVoid(pwdRuleDefn))
		{
			if( (template!=null) && ( template.hasAttribute("Name") ) )
			{
				root.setAttribute("Name",pwdRuleDefn.getName());
			}
			if( (template!=null) && ( template.hasAttribute("Description") ) )
			{
				root.setAttribute("Description",pwdRuleDefn.getDescription());
			}
			if( (template!=null) && ( template.hasAttribute("Type") ) )
			{
				root.setAttribute("Type",pwdRuleDefn.getType());
			}
		}
		// A ParamList is built only when the template has a ParamList child, whatever that child
		// contains.
		if ( (template!=null) && ( !YFCObject.isVoid(template.getChildElement("ParamList")) ) )
		{
			generateParamList(root);
		}
		return root;
	}
	
	private void generateParamList(YFCElement root)
	{
		String sParams = getParams();
		// Blank Params gives no ParamList element at all, not an empty one.
		if(!YFCObject.isVoid(sParams))
		{			
			YFCElement rootParamListElem = root.createChild("ParamList");
			YFCElement paramListElem = getParamListElement();
			Iterator i = paramListElem.getChildren("Param");
			while(i.hasNext())
			{
				YFCElement paramElem = (YFCElement)i.next();
				YFCElement rootParamElem = rootParamListElem.createChild("Param");
				// Each stored Param's attributes are copied as they are, whatever their names. The
				// shown code creates no nested children.
				rootParamElem.setAttributes(paramElem.getAttributes());
			}
		}	
	}
	
	public YFCElement getParamListElement()
	{
		String sParams = getParams();
		// The stored string is parsed again on each call. A blank value returns null, and a parse
		// or I/O failure is rethrown wrapped in a YFCException.
		if(!YFCObject.isVoid(sParams))
		{			
			try 
			{
				YFCDocument paramListDoc = YFCDocument.parse(sParams);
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
	
	public void setPwd_Rule_Defn_Key(String aValue)
	{
		// The check runs before the value is stored, so a failed lookup leaves the previous key in
		// place. There is no blank shortcut here, so a blank key is looked up like any other.
		validatePasswordRuleDefn(aValue);
		super.setPwd_Rule_Defn_Key(aValue);
	}
	
	private void validatePasswordRuleDefn(String pwdRuleDefnKey)
	{
		PLT_Pwd_Rule_Defn pwdRuleDefn = PLT_Pwd_Rule_DefnDBHome.getInstance().selectWithPK(getDBContext(), pwdRuleDefnKey);
		if(YFCObject.isVoid(pwdRuleDefn))
		{
			YFCException ex = new YFCException("YCP0045");
			ex.setAttribute("PasswordRuleDefnKey",pwdRuleDefnKey);
			throw ex;
		}
	}
	
	public void setPwd_Policy_Key(String aValue)
	{
		validatePasswordPolicy(aValue);
		super.setPwd_Policy_Key(aValue);
	}
	
	private void validatePasswordPolicy(String pwdPolicyKey)
	{
		// A blank policy key skips the lookup, so the key can be cleared.
		if(!YFCObject.isVoid(pwdPolicyKey))
		{
			PLT_Password_Policy pwdPolicy = PLT_Password_PolicyDBHome.getInstance().selectWithPK(getDBContext(), pwdPolicyKey);
			if(YFCObject.isVoid(pwdPolicy))
			{
				YFCException ex = new YFCException("YCP0045");
				ex.setAttribute("PasswordPolicyKey",pwdPolicyKey);
				throw ex;
			}
		}
	}

}
