/*
 * Reads one screen's settings from an XML configuration document and uses them to build input
 * elements for that screen's master-data tables. The constructor finds the screen element from the
 * form ID on the input element. That element is the state shared by the table iterator and the
 * entity and primary-key lookups. getFilterData fills an output element in a fixed order: static
 * attributes, dynamic attributes copied by path from a source element, special attributes taken
 * from system properties, and finally removal of configured nodes left without values. A static
 * helper merges list changes into a generic screens document.
 */
package com.pelmevel.ycp.common;

import com.pelmevel.ycp.ui.screens.util.YCPUISystem;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;
import java.util.Map;

public class YCPScreenManager {

    /**
     * Holds the screen's configuration element, the first element under the document root whose
     * tag equals formID; every table, entity and primary-key lookup reads through it.
     */
    protected YFCElement screenDetail = null;
    protected String formID = null;
    public final static String YCP_MASTER_DATA_TABLE_QRY_TYPE = "QryType";
    public final static String YCP_MASTER_DATA_TABLE_QRY_TYPE_MULTI_SELECT = "QryTypeMultiSelect";
    public final static String YCP_MASTER_DATA_TABLE_QRY_TYPE_FOR_NUMBERS = "QryTypeForNumbers";
    public final static String YCP_MASTER_DATA_TABLE_API_VERSION_LIST = "ApiVersionList";
    public final static String YCP_MASTER_DATA_TABLE_APPLICATION_CODE_LIST = "ApplicationCodeList";
    public final static String YCP_MASTER_DATA_TABLE_EXTENDED_ATTRIBUTES_LIST = "ExtendedAttributes";
    
    /**
     * Leaves screenDetail and formID null, so a subclass must set them before any method that
     * dereferences screenDetail is called.
     */
    protected YCPScreenManager() {
        
    }
    
    /**
     * The form ID is read from inElem's ResourceIDForMasterData attribute and used as a tag name
     * searched anywhere below doc's root; with no match the constructor throws, so instances built
     * here always have a non-null screenDetail.
     */
    public  YCPScreenManager(YFCElement inElem,YFCDocument doc) {
        formID = getScreenIdForMasterData(inElem);
        screenDetail = (YFCElement) doc.getDocumentElement().getElementsByTagName(formID).item(0);
        if(screenDetail == null) {
            throw new YFCException("Form ID : "+formID+" is not configured.");
        }
    }
    
    /**
     * Writes the formID resolved at construction back under the same attribute the constructor
     * reads it from.
     */
    public void setScreenIdForMasterData(YFCElement elem) {
        
        elem.setAttribute("ResourceIDForMasterData",formID);
    }
    
    public String getScreenIdForMasterData(YFCElement elem) {
        return elem.getAttribute("ResourceIDForMasterData");
    }
    
    public String getXMLNameForMasterData(YFCElement elem) {
        return elem.getAttribute("XMLName");
    }
    
    public String getTableNameForMasterData(YFCElement elem) {
        return elem.getAttribute("Name");
    }
    
    /**
     * Returns null rather than an empty map when elem has no StaticAttributes child, so callers
     * must check for null.
     */
    public Map getQueryStringForMasterData(YFCElement elem) {
        Map outMap = null;
        YFCElement qryString = elem.getChildElement("StaticAttributes");
        if(qryString != null) {
            outMap = qryString.getAttributes();
        }
        
        return outMap;
    }

    /**
     * Returns null rather than an empty iterator when the screen has no MasterData child.
     */
    public Iterator getMasterDataTables() {
        YFCElement elem = screenDetail.getChildElement("MasterData");
        Iterator i  = null;
        if(elem != null) {
            i = elem.getChildren();
        }
        return i;
    }

    public boolean isTableNode(YFCElement elem) {
        boolean isTbl = false;
        if(YFCObject.equals(elem.getNodeName(), "Table")) {
            isTbl = true;
        } else {
            isTbl = false;
        }
        return isTbl;
    }
    
    /**
     * A missing or void Refresh means true; only the exact value "N" turns refreshing off, so "n"
     * or "No" still refresh.
     */
    public boolean shouldBeRefreshed(YFCElement elem) {
        String refresh = elem.getAttribute("Refresh");
        if(YFCObject.isVoid(refresh)) {
            return true;
        }
        
        if(YFCObject.equals(refresh,"N")) {
            return false;
        }
        return true;
    }
    
    /**
     * Only the exact value "Y" enables this; void, "y" and "N" all give false.
     */
    public boolean getAllRecords(YFCElement elem) {
        String allRecords = elem.getAttribute("AllRecords");
       
        if(!YFCObject.isVoid(allRecords) && YFCObject.equals(allRecords, "Y")) {
            return true;
        }
        
		return false;
    }
    
    public String getFormID() {
        return formID;
    }
    
    /**
     * The entity and primary-key names live on the screen element's parent, not on the screen
     * element itself.
     */
    public String getEntityName() {
        return ((YFCElement)screenDetail.getParentNode()).getAttribute("EntityName");
    }
    
    public String getPrimaryKeyAttribute() {
        return ((YFCElement)screenDetail.getParentNode()).getAttribute("PrimaryKeyAttributeName");
    }
    
    /**
     * The order matters: static values go in first, and dynamic and special values written later
     * to the same attribute replace them. Node removal runs last so it judges emptiness after
     * every fill step. A null fromRoot skips only the dynamic step, but a null node or outRoot
     * skips everything.
     */
    public void getFilterData(YFCElement fromRoot, YFCElement outRoot, YFCElement node) {
        
        if(node == null || outRoot == null) {
            return ;
        }
        
        getStaticAttributes(outRoot,node);
        
        if(fromRoot != null) {
        	getDynamicAttributes(fromRoot, outRoot, node);
        }
        
        getSpecialAttributes(outRoot, node);
        removeEmptyNodes(outRoot, node);
        return ;
    }
    
    private void getStaticAttributes(YFCElement root, YFCElement node) {
        YFCElement queryString = node.getChildElement("StaticAttributes");
        
        if(queryString == null) {
            return ;
        }
        
        // The flag is read once from StaticAttributes and applies at every depth of the recursion.
        boolean acceptMultipleElements = queryString.getBooleanAttribute("AcceptMultipleElements");
        processOneNodeForStaticAttr(root,queryString,acceptMultipleElements);
    }
    
    /**
     * Copies node's attributes onto outRoot, then recurses into each child. With the flag false, a
     * child merges into the first existing output child of the same name, so two Order children in
     * the config yield one Order element. With the flag true, each child gets a fresh element, so
     * they yield two.
     */
    private void processOneNodeForStaticAttr(YFCElement outRoot,YFCElement node,boolean acceptMultipleElements) {
        YFCElement elem = null;
        YFCElement outElem = null;
               
        //set static attributes.
        outRoot.setAttributes(node.getAttributes());
        
        
        Iterator i = node.getChildren();
        while(i.hasNext()) {
            elem = (YFCElement)i.next();
			if(!acceptMultipleElements) {
				outElem = outRoot.getChildElement(elem.getNodeName());
			}
            if(outElem == null) {
                outElem = outRoot.createChild(elem.getNodeName());
            }
            processOneNodeForStaticAttr(outElem,elem,acceptMultipleElements);
			// Clears outElem so the next child's null check creates a new element instead of
			// reusing this one.
			if(acceptMultipleElements) {
				outElem = null;
			}
        }
    }
    
    private void getDynamicAttributes(YFCElement fromRoot, YFCElement outRoot, YFCElement node) {
        YFCElement queryString = node.getChildElement("DynamicAttributes");
        
        if(queryString == null) {
            return ;
        }
        
        processOneNodeForDynAttr(fromRoot,outRoot,queryString);        
    }

    /**
     * Each config element's attributes map an output attribute name to a path in fromRoot. Config
     * children always merge into the first same-named output child, which is unlike static
     * processing.
     */
    private void processOneNodeForDynAttr(YFCElement fromRoot, YFCElement outRoot,YFCElement node) {
      
       getDynAttrOneNode(fromRoot,outRoot,node);
        
       YFCElement elem = null;
       YFCElement outElem = null;
       
       Iterator i = node.getChildren();
       while(i.hasNext()) {
           elem = (YFCElement) i.next();
		   
		   outElem = outRoot.getChildElement(elem.getNodeName());
           if(outElem == null) {
               outElem = outRoot.createChild(elem.getNodeName());
           }

           processOneNodeForDynAttr(fromRoot,outElem,elem);
       }

    }
    
    private void getDynAttrOneNode(YFCElement fromRoot, YFCElement outElem,YFCElement queryString) {
       
        String attr = null;
        String fromAttr = null;
        String fromAttrValue = null;
        
     
        if(queryString == null) {
            return ;
        }
    
        Map attrMap = queryString.getAttributes();
        for (Iterator i = attrMap.keySet().iterator(); i.hasNext() ; ) {
    
            attr = (String) i.next();
            fromAttr = (String) attrMap.get(attr);
            
            // Only a null result leaves the attribute unset; any other result is written as
            // returned.
            fromAttrValue = YCPDomUtils.getAttributeFromPath(fromRoot,fromAttr);
            
            if(fromAttrValue != null) {
                outElem.setAttribute(attr,fromAttrValue);
            }
        }
        
        return ;
    }
    
    private void getSpecialAttributes(YFCElement root, YFCElement node) {
        YFCElement specialElement = node.getChildElement("SpecialAttributes");
        if(specialElement == null) {
            return ; 
        }
        processOneNodeForSpecialAttr(root,specialElement);
    }
    
    /**
     * Each attribute value here names a system property, and its value read through YCPEnv is set
     * under the attribute's name. For example, Locale="ui.locale" sets Locale to that property's
     * value. A void property value leaves any existing attribute untouched. Children merge into
     * same-named output children just as in dynamic processing.
     */
    private void processOneNodeForSpecialAttr(YFCElement outRoot,YFCElement specialElement) {
        
        YFCElement impNode = null;
        YFCElement outElem = null;
        
        
        Map attrMap = specialElement.getAttributes();
       
        for (Iterator i = attrMap.keySet().iterator(); i.hasNext() ; ) {
          
           String attrName = (String) i.next();
           String attrValue = (String) attrMap.get(attrName);
           
           String valueToPut = null;
           
           valueToPut = YCPEnv.getSystemProperty(attrValue);
           
           if(!YFCObject.isVoid(valueToPut)) {
               outRoot.setAttribute(attrName,valueToPut);
           }
        }
        
        Iterator i = specialElement.getChildren();
        while(i.hasNext()) {
            impNode = (YFCElement) i.next();
            outElem = outRoot.getChildElement(impNode.getNodeName());
            if(outElem == null) {
                outElem = outRoot.createChild(impNode.getNodeName());
            }
            processOneNodeForSpecialAttr(outElem,impNode);
        }
       
    }
    
    
    /**
     * This getMasterDataInputElements returns the InputElements for master data table managers as
     * follows:
     * 
     * <InputElements>
     *      <TableName ........ ......../>
     *           .
     *           .
     *      <TableName  ........ ...... />
     * </InputElements>
     * 
     * @param elem
     * @param fromRoot
     * @return An Element with child nodes <TableName><Attributes>
     */
    public YFCElement getMasterDataInputElements(YFCElement elem,YFCElement fromRoot) {
        YFCDocument outDoc =  YFCDocument.createDocument("InputElements");
        YFCElement outRoot = outDoc.getDocumentElement();
        
        
        YFCElement codeAttrElement = elem.getChildElement("CodeAttributes");
       
        if(!YFCObject.isNull(codeAttrElement)) {
            for(Iterator i = codeAttrElement.getChildren();i.hasNext(); ) {
                 // A new element is created per CodeAttributes child and is appended to outRoot
                 // only when one of its paths resolves to a non-void value. A code child whose
                 // paths all resolve void therefore adds nothing to the result.
                 YFCElement inputElem = outDoc.createElement(getTableNameForMasterData(elem));
                 YFCElement singleCodeElement = (YFCElement) i.next();
                 
                 Map attrMap = singleCodeElement.getAttributes();
                 for(Iterator i2 = attrMap.keySet().iterator();i2.hasNext(); ) {
                     String attr = (String) i2.next();
                     String fromAttr = (String) attrMap.get(attr);
                     
                     String fromAttrValue = YCPDomUtils.getAttributeFromPath(fromRoot,fromAttr);
                     
                     if(!YFCObject.isVoid(fromAttrValue)) {
                         inputElem.setAttribute(attr, fromAttrValue);
                         outRoot.appendChild(inputElem);
                     }
                 }
            }
        }
        
        return outRoot;
    }
    
    /**
     * Runs only if the config node has a RemoveEmptyNodes child; otherwise the output is left as
     * built.
     */
    private void removeEmptyNodes(YFCElement root, YFCElement node) {
        YFCElement removeElement = node.getChildElement("RemoveEmptyNodes");
        if(removeElement == null) {
            return ; 
        }
        processOneNodeForRemoveEmptyNodes(root,removeElement);
    }
    
    /**
     * Each child's NodeToBeRemoved path is resolved against outRoot, and the element found is
     * detached only if neither it nor any direct child has a non-void attribute. For example, Item
     * with child Extn Color="" is removed, while Extn Color="Red" keeps it. Values on
     * grandchildren are not examined.
     */
    private void processOneNodeForRemoveEmptyNodes(YFCElement outRoot,YFCElement node) {
        YFCElement impNode = null;
        YFCElement outElem = null;
        String path = null;
        YFCElement parentOfOutElem = null;
        
        Iterator i = node.getChildren();
        while(i.hasNext()) {
            impNode = (YFCElement) i.next();
            path = impNode.getAttribute("NodeToBeRemoved");
            
            outElem = YCPDomUtils.getElementForPath(path, outRoot);
            
            if(outElem != null) {
                if(!hasValueSet(outElem) ) {
                    parentOfOutElem = (YFCElement) outElem.getParentNode();
                    parentOfOutElem.removeChild(outElem);
                }
            }
           
        }
    }
    
    // true if the element or one of its direct children has a non-void attribute
    private boolean hasValueSet(YFCElement elem) {
        
        boolean hasValue = false;
        YFCElement child = null;
        
        hasValue = elemHasValueSet(elem);
        if(!hasValue) {
            Iterator i = elem.getChildren();
            while(i.hasNext() && !hasValue) {
                child = (YFCElement) i.next();
                hasValue = elemHasValueSet(child);
            }
        }
        
        return hasValue;
    }
    
    /**
     * Stops at the first attribute whose value is non-void, so an element whose attributes are all
     * empty counts as unset.
     */
    private boolean elemHasValueSet(YFCElement elem) {
        boolean attrValueFound = false;
        String attr = null;
        String value = null;
        
        for(Iterator i = elem.getAttributes().keySet().iterator(); i.hasNext();) {
            attr = (String) i.next();
            value = elem.getAttribute(attr);
            if(!YFCObject.isVoid(value)) {
                attrValueFound = true;
                break;
            }
        }
        
        return attrValueFound;
    }
    
    /**
     * Matches only the exact node name StaticData.
     */
    public boolean isStaticDataNode(YFCElement elem) {
        boolean isTbl = false;
        if(YFCObject.equals(elem.getNodeName(), "StaticData")) {
            isTbl = true;
        } else {
            isTbl = false;
        }
        return isTbl;
    }
    
    
    public Iterator getStaticDataIterator(YFCElement elem) {
        return elem.getChildren();
    }
    
    /**
     * Each top-level child of the mods root is a form whose tag names the screen, and the first
     * element with that tag anywhere in the full document is changed in place. Forms without
     * ListInfo on either side, or missing from the full document, are skipped. The same
     * fullGenericDoc instance is returned, and a null modsDoc returns it unchanged.
     */
    public static YFCDocument mergeGenericScreensMods(YFCDocument fullGenericDoc,YFCDocument modsDoc) {
        
       
        if(YFCObject.isNull(modsDoc)) {
            return fullGenericDoc;
        }
        
        YFCElement modRoot = modsDoc.getDocumentElement();
        
        for(Iterator i = modRoot.getChildren();i.hasNext();) {
            YFCElement modScreenElement = (YFCElement) i.next();
            String form = modScreenElement.getNodeName();
            
            YFCElement modListInfo = modScreenElement.getChildElement("ListInfo");
            
            if(YFCObject.isNull(modListInfo)) {
                continue;
            }
            
            YFCElement fullScreenElement = (YFCElement) fullGenericDoc.getDocumentElement().getElementsByTagName(form).item(0);
            
            if(YFCObject.isNull(fullScreenElement)) {
                continue;
            }
            
            YFCElement fullListInfo = fullScreenElement.getChildElement("ListInfo");
            
            if(YFCObject.isNull(fullListInfo)) {
               continue; 
            }
            
            applyListInfoChanges(fullListInfo, modListInfo);
            
        }
        
        return fullGenericDoc;
    }
    
    /**
     * If an Absolute child exists, it replaces every List child with Absolute's children, and
     * Remove and Add are ignored. Otherwise Remove runs before Add, so an added List with the same
     * AttributeName as a removed one survives.
     */
    private static void applyListInfoChanges(YFCElement fullListInfo, YFCElement modListInfo) {
        
        YFCElement modAbsoluteElem = modListInfo.getChildElement("Absolute");
        if(!YFCObject.isNull(modAbsoluteElem )) {
            
            for(Iterator i = fullListInfo.getChildren();i.hasNext();) {
                YFCElement fullElem = (YFCElement) i.next();
                if(YFCObject.equals(fullElem.getNodeName(),"List")) {
                    fullListInfo.removeChild(fullElem);
                }
            }
            
            for(Iterator i=modAbsoluteElem.getChildren(); i.hasNext();) {
                YFCElement absoluteElem = (YFCElement) i.next();
                fullListInfo.importNode(absoluteElem);
            }
        }else {
            YFCElement modRemoveElem = modListInfo.getChildElement("Remove");
            if(!YFCObject.isNull(modRemoveElem)) {
                for(Iterator i=modRemoveElem.getChildren(); i.hasNext();) {
                    YFCElement elementToRemove = (YFCElement) i.next();

                    // Removal matches List elements by AttributeName, and every List with that
                    // value is removed, not just the first.
                    String bindingToRemove = elementToRemove.getAttribute("AttributeName");
                    for(Iterator i2 = fullListInfo.getChildren();i2.hasNext();) {
                        YFCElement fullElem = (YFCElement) i2.next();
                        if(YFCObject.equals(fullElem.getNodeName(),"List")) {
                            if(YFCObject.equals(fullElem.getAttribute("AttributeName"),bindingToRemove)) {
                                fullListInfo.removeChild(fullElem);
                            }
                        }
                    }
                }
            }
            
            YFCElement modAddElem = modListInfo.getChildElement("Add");
            if(!YFCObject.isNull(modAddElem)) {
                for(Iterator i=modAddElem.getChildren(); i.hasNext();) {
                    YFCElement elementToAdd = (YFCElement) i.next();
                    fullListInfo.importNode(elementToAdd);
                }
            }
        }
        
        
    }
	
	/**
	 * The attribute is removed from the input root only when it is present and elem's
	 * RemoveCallingOrgCode is exactly "Y".
	 */
	public void removeCallingOrgCodeAttribute(YFCElement elem,YFCDocument inDoc) {
		if(inDoc.getDocumentElement().hasAttribute("CallingOrganizationCode")) {
			String removeCallingOrgCode = elem.getAttribute("RemoveCallingOrgCode");
			if(!YFCObject.isVoid(removeCallingOrgCode) && YFCObject.equals(removeCallingOrgCode, "Y")) {
				inDoc.getDocumentElement().removeAttribute("CallingOrganizationCode");
			}
		}
	}
	
	/**
	 * Unlike getAllRecords, this reads the flag with getBooleanAttribute. When the flag is true,
	 * it overwrites any MaximumRecords already on the input root with 1000.
	 */
	public void fetchAllRecords(YFCElement apiNode, YFCDocument inDoc){
		
		if(apiNode.getBooleanAttribute("AllRecords"))
		{
			
			inDoc.getDocumentElement().setAttribute("MaximumRecords", 1000L);
		}
	}
	
    /**
     * The message is shown and traced only when the configuration property is exactly "Y" and the
     * frame has no forms open. The void check comes first so equals is never called on a null
     * value.
     */
    public void printAllFormsLoadedMessage() {
		// print all forms loaded message.
	    if(!YFCObject.isVoid(YFCConfigurator.getInstance().getProperty("yfs.configautomation.enabled")) && YFCConfigurator.getInstance().getProperty("yfs.configautomation.enabled").equals("Y")&&YCPUISystem.getFrame().getFormCount() == 0) {
	        YCPUISystem.getFrame().setMessage(YFCFrame.getString("All_Forms_Loaded"));
            YCPUISystem.trace("All_Forms_Loaded"+YFCFrame.getString("All_Forms_Loaded"));
            
	    }
	}
}
