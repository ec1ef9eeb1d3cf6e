package com.pelmevel.ycp.sm.ui.screens;

import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This class application developers register resource type extensions to PLT Rules pages.
 *
 */
public class PLTResourceTypeRegistry {
	// Note that this is a JVM(Class Loader) specific registry.
	private static  PLTResourceTypeRegistry instance = new PLTResourceTypeRegistry();
	/**
	 * Maps each resource type to an extension class name. Registering the same type again replaces
	 * the earlier class name.
	 */
	Map<String,String> resourceTypeMap = new HashMap<String,String>();
	
	/**
	 * This function returns the registry.
	 * @return
	 */
	public static PLTResourceTypeRegistry getInstance() {
		return instance;
	}
	
	/**
	 * This function is to determine whether the resourceType is registered.
	 * @param resourceType - the resource type.
	 * @return
	 */
	public boolean isRegistered(String resourceType) {
		if (resourceType != null) {
			// A type registered with a null class name counts as not registered.
			if (resourceTypeMap.get(resourceType) != null) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * This function is to register a class to be invoked for the specified resource type.
	 * @param resourceType - resource type to which the actions are to be added.
	 * @param extensionClassName - the fully qualified class name 
	 * containing methods to add actions to a panel showing a list of rules.
	 */
	public void registerResourceTypeExtension(String resourceType, String extensionClassName) {
		if (resourceType != null) {
			// A null resource type is ignored rather than stored.
			resourceTypeMap.put(resourceType, extensionClassName);
		}
	}
	
	/**
	 * This function is to invoke the registered classes routine with the resourceType 
	 * parameter to add actions to a panel.
	 * @param resourceType 
	 * @return
	 */
	public Collection invokeResourceTypeExtensions(String resourceType){
		// A null or unregistered type yields this empty list.
		ArrayList actions = new ArrayList();
		try{
			if (resourceTypeMap.get(resourceType) != null) {
				String extensionClassName = (String)resourceTypeMap.get(resourceType);
				// A new instance is created on every call, so the class must implement
				// PLTResourceTypeActionsExtension and have a public no-argument constructor.
				PLTResourceTypeActionsExtension pltrte = (PLTResourceTypeActionsExtension) Class.forName(extensionClassName).newInstance();
				actions = (ArrayList)pltrte.addActions(resourceType);
			}
		}catch(ClassNotFoundException e) {
		    // Every failure is rethrown wrapped in YFCException, including a bad cast and errors
		    // thrown by addActions.
		    throw new YFCException(e);
		}catch(IllegalAccessException e) {
	        throw new YFCException(e);
	    }catch(InstantiationException e) {
	        throw new YFCException(e);
	    }catch(Exception e) {
	        throw new YFCException(e);
	    }
		
		return actions;
	}
}
