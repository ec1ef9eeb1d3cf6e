/*
 * Checks values before they reach the inherited setters of a property metadata record, refuses to
 * delete SYSTEM records, and adds values from the matching base property row to its XML output.
 * Each setter throws a YFCException with an error code on a bad value, so an invalid value is
 * never stored. getXML calls getBaseProperty, which finds the row with the same base property name
 * and category whose override is BASE, and copies only the attributes the template asks for.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_PropertyDBHome;
import com.pelmevel.shared.dbi.YFS_Property;
import com.pelmevel.shared.dbi.YFS_Property_MetaData;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

public class YFS_Property_MetaDataImpl extends YFS_Property_MetaData {

	public void setModifiable_At_Runtime(String aValue) {
		// The literal is the receiver, so a null argument fails the check and is rejected with the
		// error code rather than a NullPointerException; the same holds for the other flag, scope
		// and type setters.
		if (!"Y".equals(aValue) && !"N".equals(aValue)) {
			throw new YFCException("YCP0913", "Valid values for ModifiableAtRuntime are Y or N.");
		}
		super.setModifiable_At_Runtime(aValue);
	}

	public void setServer_Override(String aValue) {
		if (!"Y".equals(aValue) && !"N".equals(aValue)) {
			throw new YFCException("YCP0914", "Valid values for ServerOverride are Y or N.");
		}
		super.setServer_Override(aValue);
	}

	public void setUser_Override(String aValue) {
		if (!"Y".equals(aValue) && !"N".equals(aValue)) {
			throw new YFCException("YCP0915", "Valid values for UserOverride are Y or N.");
		}
		super.setUser_Override(aValue);
	}

	public void setScope(String aValue) {
		if (!"GLOBAL".equals(aValue) && !"LOCAL".equals(aValue)) {
			throw new YFCException("YCP0917", "Valid values for Scope are GLOBAL or LOCAL.");
		}
		super.setScope(aValue);
	}

	public void setJvm_Type(String aValue) {
		if (!"APPSERVER".equals(aValue) && !"AGENTSERVER".equals(aValue)) {
			throw new YFCException("YCP0918", "Valid values for JvmType are APPSERVER or AGENTSERVER.");
		}
		super.setJvm_Type(aValue);
	}

	public void setData_Type(String aValue) {
		// Only a void value is refused; any non-void string is accepted as a data type.
		if (YFCCommon.isStringVoid(aValue)) {
			throw new YFCException("YCP0922", "DataType cannot be empty.");
		}

		super.setData_Type(aValue);
	}

	public void setModifiable(String aValue) {
		if (!"Y".equals(aValue) && !"N".equals(aValue)) {
			throw new YFCException("PLT0526");
		}
		super.setModifiable(aValue);
	}

	public void setProperty_Type(String aValue) {
		if (!"SYSTEM".equals(aValue) && !"CUSTOM".equals(aValue)) {
			throw new YFCException("PLT0527");
		}
		// Once a property type is stored it cannot change: with SYSTEM stored,
		// setProperty_Type("CUSTOM") throws PLT0582, while setting SYSTEM again passes.
		if (!YFCCommon.isStringVoid(property_Type) && !YFCCommon.isStringVoid(aValue) && !aValue.equals(property_Type)) {
			throw new YFCException("PLT0582");
		}
		super.setProperty_Type(aValue);
	}

	public void delete() {
		String propertyType = getProperty_Type();
		// The thrown error carries the base property name and category of the SYSTEM record that
		// was refused.
		if ("SYSTEM".equals(propertyType)) {
			YFCException ex = new YFCException("PLT0522");
			ex.setAttribute("BasePropertyName", getBase_Property_Name());
			ex.setAttribute("Category", getCategory());
			throw ex;
		}
		super.delete();
	}
	
	public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName) {
		YFCElement ele = super.getXML(doc, template, elementName);
		// The lookup runs on every call, before the template is checked; when no base row is found
		// the element keeps only the inherited attributes.
		YFS_Property baseProperty = getBaseProperty();
		if(ele!=null && baseProperty!=null){
			if(template!=null&&template.hasAttribute("FactoryValue")){ 
				ele.setAttribute("FactoryValue", baseProperty.getFactory_Value());
			}
			if(template!=null&&template.hasAttribute("PropertyValue")){ 
				ele.setAttribute("PropertyValue", baseProperty.getProperty_Value());
			}
			if(template!=null&&template.hasAttribute("UserComment")){ 
				ele.setAttribute("UserComment", baseProperty.getUser_Comment());
			}
		}
		return ele;
	}
	
	private YFS_Property getBaseProperty(){
		String basePropertyName = getBase_Property_Name();
		String category = getCategory();
		String propertyOverride = "BASE";
		PLTQueryBuilder pltQry = new PLTQueryBuilder();
		pltQry.appendString("BASE_PROPERTY_NAME","=", basePropertyName);
		pltQry.appendAND();
		pltQry.appendString("CATEGORY","=", category);
		pltQry.appendAND();
		pltQry.appendString("PROPERTY_OVERRIDE","=", propertyOverride);
		return YFS_PropertyDBHome.getInstance().selectWithWhere(getDBContext(),pltQry);
	}
	public void setPermissible_Values(String aValue) {
		// A void value skips parsing and is stored as given; a non-void one must parse as an XML
		// document, and any parse failure becomes YCP0919.
		if(!YFCCommon.isStringVoid(aValue)){
			try{
				YFCDocument.getDocumentFor(aValue);
			}catch(Exception ex){
				throw new YFCException("YCP0919","Invalid XML for PermissibleValues");
			}
		}
		super.setPermissible_Values(aValue);
	}
}
