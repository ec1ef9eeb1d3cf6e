package com.pelmevel.ycp.sm.ui.screens;

import java.util.Collection;

/**
 * This interface can be used to add new actions to Permission List pages when a resource type extension
 * is defined. 
 **/
public interface PLTResourceTypeActionsExtension {
	/**
	 * Returns the actions to add for the given resource type. The registry casts the result to
	 * ArrayList, so any other collection type fails.
	 */
	public Collection addActions(String resourceType) throws Exception;
}
