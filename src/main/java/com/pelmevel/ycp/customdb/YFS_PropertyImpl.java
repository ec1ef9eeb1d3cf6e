/*
 * Adds validation and metadata bookkeeping to property rows, which come as BASE, USER or SERVER
 * overrides grouped by base property name and category. The setters check the override kind
 * against the metadata's allowed overrides and check values against a permissible-values XML.
 * insert requires the grouping fields and, for an override, an existing BASE row.
 * setProperty_Override and delete keep the metadata's User_Override and Server_Override flags
 * equal to whether matching rows exist, using hasOverride count queries. getProperty_Value
 * substitutes the factory value for a blank BASE row, and getXML can also expose the stored value
 * as ActualPropertyValue.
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

import java.util.ArrayList;
import java.util.List;

public class YFS_PropertyImpl extends YFS_Property
{
    /**
     * Consulted only by delete on a CUSTOM BASE row: true removes all its overrides, while the
     * default false makes delete refuse if any override exists.
     */
    private boolean bDeleteOverrides = false;
    
	public boolean deleteOverrides()
	{
		return bDeleteOverrides;
	}
	
	public void setDeleteOverrides(boolean delete)
	{
		bDeleteOverrides = delete;
	}
	
	/**
	 * A blank USER or SERVER value is returned as is; only a BASE row falls back to FactoryValue,
	 * so callers never see a blank base setting.
	 */
	public String getProperty_Value()
	{
        String val = super.getProperty_Value();

        if ((YFCCommon.isStringVoid(val)) &&
            ("BASE".equals(getProperty_Override())) )
        {
            // Never return blank if type is BASE
            return getFactory_Value();
        }
        else
        {
            return val;
        }
	}
	
	/**
	 * Order matters: the kind is validated first, then against metadata, then the metadata flags
	 * are recomputed, and only then is the value stored. A rejected value therefore leaves both
	 * row and metadata unchanged.
	 */
	public void setProperty_Override(String aValue)
	{
        if (!"BASE".equals(aValue) && !"USER".equals(aValue) && !"SERVER".equals(aValue))
        {
            //Invalid value for PropertyOverride
            throw new YFCException("YCP0909", "Valid values for PropertyOverride are BASE, USER and SERVER");
        }
        
        // Metadata update
        YFS_Property_MetaData propMetaData = getProperty_Metadata();
        
        if (propMetaData != null)
        {
            // For example, with metadata User_Override "N", setting USER throws YCP0921, and
            // SERVER is checked the same way against Server_Override.
            if (!"Y".equals(propMetaData.getUser_Override()) && "USER".equals(aValue))
            {
                // PropertyOverride can be USER only if metadata is defined for PropertyOverride USER. 
                throw new YFCException("YCP0921", "The PropertyOverride does not match the metadata definition");
            }
            
            if (!"Y".equals(propMetaData.getServer_Override()) && "SERVER".equals(aValue))
            {
                // PropertyOverride can be SERVER only if metadata is defined for PropertyOverride SERVER. 
                throw new YFCException("YCP0921", "The PropertyOverride does not match the metadata definition");
            }
            
            // If "USER" is being set or a USER override already exists
            if ( ("USER".equals(aValue)) || ( hasOverride("USER")) )
            {
                propMetaData.setUser_Override("Y");
            }
            else
            {
                propMetaData.setUser_Override("N");
            }
            
            // If "SERVER" is being set or a SERVER override already exists
            if ( ("SERVER".equals(aValue)) || ( hasOverride("SERVER")) )
            {
                propMetaData.setServer_Override("Y");
            }
            else
            {
                propMetaData.setServer_Override("N");
            }
        }     
        
        // Stores the value only after all checks pass; with null metadata only the
        // BASE/USER/SERVER check applies.
        super.setProperty_Override(aValue);        
     }
    
    /**
     * Validates against the override kind already set, so setProperty_Override must be called
     * first; otherwise the name is checked against the previous kind.
     */
    public void setProperty_Override_Name(String aValue)
    {
        String propertyOverride = getProperty_Override();
        if ("BASE".equals(propertyOverride))
        {
            if (!YFCCommon.isStringVoid(aValue))
            {
                //PropertyOverrideName has to be blank for BASE property
                throw new YFCException("YCP0923", "PropertyOverrideName has to be blank for BASE property");
            }
        }
        else
        {
            if (YFCCommon.isStringVoid(aValue))
            {
                //PropertyOverrideName can be blank only for BASE Property
                throw new YFCException("YCP0911", "PropertyOverrideName can be blank only for BASE property");                
            }
        }
    
        super.setProperty_Override_Name(aValue);
    }
	
    // Do check on BASE_PROPERTY_NAME and PROPERTY_OVERRIDE
    public void insert()
    {
        // Re-checks the override-name rules at insert time because the setters can be bypassed or
        // called in either order.
        String propertyOverride = getProperty_Override();
        String propertyOverrideName = getProperty_Override_Name();
        String basePropertyName = getBase_Property_Name();
        
        if ("BASE".equals(propertyOverride))
        {
            if (!YFCCommon.isStringVoid(propertyOverrideName))
            {
                //PropertyOverrideName has to be blank for BASE property
                throw new YFCException("YCP0923", "PropertyOverrideName has to be blank for BASE property");
            }
            
            if ( YFCCommon.isStringVoid(propertyOverride) || YFCCommon.isStringVoid(basePropertyName))
            {
                throw new YFCException("YCP0912", "BasePropertyName and PropertyOverride has to be passed for BASE property");
            }
        }
        else
        {
            if (YFCCommon.isStringVoid(propertyOverrideName))
            {
                //PropertyOverrideName can be blank only for BASE Property
                throw new YFCException("YCP0911", "PropertyOverrideName can be blank only for BASE property");
            }
            
            // Every override needs a base name, an override kind and an override name.
            if ( YFCCommon.isStringVoid(propertyOverride) || YFCCommon.isStringVoid(basePropertyName) || YFCCommon.isStringVoid(propertyOverrideName))
            {
                throw new YFCException("YCP0905", "BasePropertyName, PropertyOverride and PropertyOverrideName has to be passed");
            }
            
            // Ensure that BASE exists before creating USER and SERVER
            PLTQueryBuilder pltQry = new PLTQueryBuilder();
            pltQry.appendString("BASE_PROPERTY_NAME", "=", basePropertyName);
            pltQry.appendAND();
            pltQry.appendString("CATEGORY", "=", getCategory());
            pltQry.appendAND();
            pltQry.appendString("PROPERTY_OVERRIDE", "=", "BASE");
            YFS_Property baseProperty = YFS_PropertyDBHome.getInstance().selectWithWhere(getDBContext(), pltQry);
            if (baseProperty == null)
            {
                //Cannot insert the new property as a BASE property does not exist in the database
                throw new YFCException("YCP906", "BASE property does not exist in the database");
            }
        }
        YFS_Property_MetaData propMetaData = getProperty_Metadata();
        String modifiable = propMetaData.getModifiable();
        // A non-modifiable property may still get its BASE row, but no USER or SERVER override;
        // the exception carries all five identifying values.
        if (("N".equals(modifiable)) && (!"BASE".equals(propertyOverride)) ) 
        {
            // Modifiable is set to N. Cannot create property override as modifiable is set to N
            YFCException ex = new YFCException("PLT0523");
            ex.setAttribute( "BasePropertyName", basePropertyName);
            ex.setAttribute( "Category", getCategory() );
            ex.setAttribute( "PropertyOverride", propertyOverride );
            ex.setAttribute( "PropertyOverrideName", propertyOverrideName );
            ex.setAttribute( "Modifiable", modifiable );
            throw ex;
        }
        super.insert();
    }
    
    /**
     * Null or void values skip validation, so a property can always be cleared.
     */
    public void setProperty_Value(String aValue)
    {
        if (!YFCCommon.isVoid(aValue))
        {
            validateForPermissibleValues(aValue, "YCP0920", "PropertyValue");
        }
    
        super.setProperty_Value(aValue);
    }

	public void setFactory_Value(String aValue)
	{
		if(!YFCCommon.isVoid(aValue))
		{
			validateForPermissibleValues(aValue, "PLT0530", "FactoryValue");
		}
	    super.setFactory_Value(aValue);
	}

	/**
	 * Collects the non-blank Name attributes of the Value children of the metadata's
	 * permissible-values document. If there is no metadata, no such XML, or no usable names, the
	 * list is empty and any value passes. Given Values named A and B, "C" throws errorCode.
	 */
	private void validateForPermissibleValues(String aValue, String errorCode, String column) 
	{
		List<String> valList = new ArrayList<String>();
		
		YFS_Property_MetaData propMetadata = getProperty_Metadata();
		if(propMetadata != null)
		{
			String permissibleValues = propMetadata.getPermissible_Values();
		
			if(!YFCCommon.isStringVoid(permissibleValues))
			{
				YFCDocument valDoc;
				YFCElement valElem;
				valDoc = YFCDocument.getDocumentFor(permissibleValues);
				valElem = valDoc.getDocumentElement();
			
				for(YFCElement elem : valElem.getChildren("Value"))
				{
					String val = elem.getAttribute("Name");
					if(!YFCCommon.isStringVoid(val))
					{
						valList.add(val);
					}
				}
			}
		}

		if ((valList.size() > 0) && (!valList.contains(aValue)))
		{
			throw new YFCException(errorCode,column+" does not match with PermissibleValues");
		}
	}
    
    /**
     * Validates first, deletes the row, then either deletes the metadata or recomputes its
     * override flags, depending on the row's kind and property type.
     */
    public void delete()
    {
    	boolean deleteMetaData = false;
    	
        // Metadata update
        YFS_Property_MetaData propMetaData = getProperty_Metadata();
        String propertyOverride = getProperty_Override();
        
        if ("CUSTOM".equals(propMetaData.getProperty_Type()))
        {
            if ("BASE".equals(propertyOverride))
            {
                PLTQueryBuilder pltQry = new PLTQueryBuilder();
                pltQry.appendString("BASE_PROPERTY_NAME", "=", getBase_Property_Name());
                pltQry.appendAND();
                pltQry.appendString("CATEGORY", "=", getCategory());
                pltQry.appendAND();
                // The not-equal condition matches every USER and SERVER row sharing this base name
                // and category.
                pltQry.appendString("PROPERTY_OVERRIDE", "<>", "BASE");
                if (deleteOverrides())
                {
                    // Bulk-deletes the overrides before this BASE row is deleted further down, and
                    // marks the now-orphaned metadata for removal.
                    YFS_PropertyDBHome.getInstance().deleteWithWhere(getDBContext(), pltQry);
                    deleteMetaData = true;
                }
                else
                {   
                    YFS_Property prop = YFS_PropertyDBHome.getInstance().selectWithWhere(getDBContext(), pltQry);
                    if (prop != null)
                    {
                        throw new YFCException("YCP902", "Cannot delete the BASE property when overrides exists");
                    }
                    else
                    {
                        deleteMetaData = true;
                    }
                }
            }
        }
        else
        {
            // For non-CUSTOM types the BASE row is permanent; only USER and SERVER overrides may
            // be deleted.
            if ("BASE".equals(propertyOverride))
            {
                //Deletion of base property is not allowed
                YFCException ex = new YFCException("PLT0521");
                ex.setAttribute( "BasePropertyName", getBase_Property_Name());
                ex.setAttribute( "PropertyOverride", getProperty_Override() );
                ex.setAttribute( "PropertyType", propMetaData.getProperty_Type() );
                throw ex;
            }            
        }
                
        // The row is deleted before the flags are recomputed, so the hasOverride counts below run
        // after this row's own delete.
        super.delete();
       
        // Metadata is removed only when a CUSTOM BASE row is deleted. Every other successful
        // delete recomputes both flags and saves the metadata.
        if (deleteMetaData)
        {
            propMetaData.delete();
        }
        else
        {
            if (hasOverride("USER"))
            {
                propMetaData.setUser_Override("Y");
            }
            else
            {
                propMetaData.setUser_Override("N");
            }
            
            if (hasOverride("SERVER"))
            {
                propMetaData.setServer_Override("Y");
            }
            else
            {
                propMetaData.setServer_Override("N");
            }
            
            propMetaData.update();
        }
    }
    
    /**
     * The modifiable check applies only when something changed, so an update with no changes still
     * goes through even when Modifiable is "N".
     */
    public void update()
    {
        if (hasChanged())
        {
            YFS_Property_MetaData propMetaData = getProperty_Metadata();
            String modifiable = propMetaData.getModifiable();
            if ("N".equals(modifiable))
            {
                //Modifiable is set to N, cannot update property
                YFCException ex = new YFCException("PLT0524");
                ex.setAttribute( "BasePropertyName", getBase_Property_Name());
                ex.setAttribute( "Category", getCategory());
                ex.setAttribute( "Modifiable", modifiable );
                throw ex;
            }
        }
        super.update();
    }
    
    /**
     * Adds ActualPropertyValue only when a template is given and asks for it, letting callers tell
     * a stored blank from the factory fallback shown as the property value.
     */
    public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName)
    {
        YFCElement ele = super.getXML(doc, template, elementName);

        if (ele != null && template != null)
        {
            if (template.hasAttribute("ActualPropertyValue"))
            {
                ele.setAttribute("ActualPropertyValue", getActualPropertyValue());
            }
        }
        return ele;
    }

    /**
     * Calls the superclass getter directly to skip the BASE factory-value fallback in
     * getProperty_Value.
     */
    private String getActualPropertyValue()
    {
        return super.getProperty_Value();
    }
    
    /**
     * Counts rows with this base name, category and the given kind; any count above zero means at
     * least one override of that kind exists.
     */
    private boolean hasOverride(String type)
    {
        boolean hasOverride = false;
        
        PLTQueryBuilder pltQry = new PLTQueryBuilder();
        pltQry.appendString("BASE_PROPERTY_NAME", "=", getBase_Property_Name());
        pltQry.appendAND();
        pltQry.appendString("CATEGORY", "=", getCategory());
        pltQry.appendAND();
        pltQry.appendString("PROPERTY_OVERRIDE", "=", type);
        int count = YFS_PropertyDBHome.getInstance().countWithWhere(getDBContext(), pltQry);
        if (count > 0)
        {
            hasOverride = true;
        }
        return hasOverride;
    }
}
