/*
 * Reads a custom interface definition for an entity from an XML element and validates it in the
 * constructor. Name and Impl must both be non-void, or construction fails with the entity's table
 * name attached. The remaining attributes, the Import elements and the Method elements are then
 * collected. Each Method becomes a CustomInterfaceMethod stored in methodMap under its generated
 * signature string, and a second method with the same signature is rejected.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maps the Custom Interface element defined inside Entity XML.
 */
public class CustomInterface {

    String customInterfaceName;
    String customImplClass;
    String moduleCode = null;
    boolean isSingleton;
    /** Interfaces the dbi class declares (attribute Implements, comma separated), or null. */
    String implementsList;
    /**
     * Keyed by CustomInterfaceMethod.toString(), the full generated signature text including
     * return type and argument names, with the method object as the value.
     */
    HashMap methodMap = new HashMap();
	ArrayList importList = new ArrayList();
    Entity entity;

    public CustomInterface(YFCElement customElement, Entity entity) {
    	
    	// entity must be assigned before validateAndSetData runs, because the error path and every
    	// CustomInterfaceMethod built there read it.
    	this.entity = entity;
        
        //Make sure all the validations are done
        validateAndSetData(customElement);
        
    }

    public String getModuleCode(){
    	return this.moduleCode;
    }
    
    public void setModuleCode(String moduleCode){
    	this.moduleCode = moduleCode;
    }
    
    public String getCustomImplClass(){
    	return this.customImplClass;
    }
    
    public void setCustomImplClass(String customImplClass){
    	this.customImplClass = customImplClass;
    }
    
    public String getCustomInterfaceName(){
    	return this.customInterfaceName;
    }
    
    public void setCustomInterfaceName(String customInterfaceName){
    	this.customInterfaceName = customInterfaceName;
    }
    
    public void setIsSingleton(boolean b){
    	this.isSingleton = b;
    }
    
    public boolean isSingleton(){
    	return this.isSingleton;
    }
    
    public String getImplementsList(){
    	return this.implementsList;
    }
    
    public ArrayList getImportList(){
    	return this.importList;
    }
    
    public HashMap getMethodMap(){
    	return this.methodMap;
    }
    
    private void validateAndSetData(YFCElement customElement) {

        //Minimum Requirement
        String customInterfaceName = customElement.getAttribute("Name");
        String customImplClass = customElement.getAttribute("Impl");
        String moduleCode = customElement.getAttribute("ModuleCode");
        boolean isSingleton = customElement.getBooleanAttribute("IsSingleton", true);

        //Name and Impl are mandatory
        if (!YFCCommon.isVoid(customInterfaceName) && !YFCCommon.isVoid(customImplClass)) {
            
        	setCustomInterfaceName(customInterfaceName);
        	setCustomImplClass(customImplClass);
        	setModuleCode(moduleCode);
        	setIsSingleton(isSingleton);
        	// A void Implements value is normalized to null, so callers of getImplementsList only
        	// need a null check.
        	implementsList = YFCCommon.isVoid(customElement.getAttribute("Implements")) ? null : customElement.getAttribute("Implements");
        	
        	YFCNodeList imports = customElement.getElementsByTagName("Import");
        	setImports(imports);
        	
        	YFCNodeList methods = customElement.getElementsByTagName("Method");
        	setMethods(methods);
        	
            
        } else {

            YFCException ex = new YFCException(" Missing Mandatory Attributes for Custom Interface: Name or Impl");
            ex.setAttribute("Entity", entity.getTableName());
            throw ex;
        }
    }

	/**
	 * Imports are kept as raw elements in document order; a void list leaves importList unchanged.
	 */
	private void setImports(YFCNodeList imports) {
		
		if(! YFCCommon.isVoid(imports)){
			
			int size = imports.getLength();
			for(int i=0; i < size; i++){
				
				YFCElement importNode = (YFCElement)imports.item(i);
				this.importList.add(importNode);
			}
		}
		
	}

	/**
	 * The duplicate key includes return type and argument names, so only an exact repeat throws.
	 * For example, calc(String x) and calc(String y) produce different keys and are both accepted,
	 * as are two methods that differ only in return type.
	 */
	private void setMethods(YFCNodeList methods) {

		int size = (methods != null? methods.getLength() : 0);
		for(int i = 0; i < size; i++){
			
			YFCElement methodNode = (YFCElement)methods.item(i);
			CustomInterfaceMethod customMethod = new CustomInterfaceMethod(methodNode, this.entity, this);
			
			String methodString = customMethod.toString();
			if(this.methodMap.containsKey(methodString)){
				
				YFCException ex = new YFCException(" The Method with the same signature " + customMethod.getName()+" has already been defined ");
				ex.setAttribute("Entity", this.entity.getTableName());
				
				throw ex;
			}
			else this.methodMap.put(methodString, customMethod);
		}
		
	}


}
