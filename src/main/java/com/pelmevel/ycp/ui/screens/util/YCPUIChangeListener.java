package com.pelmevel.ycp.ui.screens.util;

import java.util.EventListener;

/**
 * An interface that allows listeners to be notified when a change has been
 * made to the model
 */
public interface YCPUIChangeListener extends EventListener {
	/**
	 * Shared key names. Nothing in this interface uses them itself.
	 */
	public static final String UI_CHANGE_LISTENER = "UIChangeListener";
	public static final String UI_INPUT_ELEMENT = "UIInputElem";
	
	/**
	 * Mode codes used by callers. They match the handlers below: create, change and delete.
	 */
	public static final int MODE_CREATE = 0;
	public static final int MODE_CHANGE = 1;
	public static final int MODE_DELETE = 2;

	/**
	 * Listener handleChange method
	 */
	public void handleChange(YCPUIChangeEvent event);
	 /**
	   * Listener handleDelete method
	   */
	public void handleDelete(YCPUIChangeEvent event);
	
	 /**
	   * Listener handleCreate method
	   */
	public void handleCreate(YCPUIChangeEvent event);
}
