/*
 * String constants naming the integrations UI actions for adding, deleting, showing and saving
 * adapters, systems and APIs, plus one fully qualified servlet class name.
 */
package com.pelmevel.interop.ui.common;

public class YIFUIConsts {
	// Integrations UI

	public static final String YIF_ADD_ADAPTER_ACTION = "addAdapter";

	public static final String YIF_DELETE_ADAPTER_ACTION = "deleteAdapter";

	public static final String YIF_ADD_SYSTEM_ACTION = "addSystem";

	public static final String YIF_DELETE_SYSTEM_ACTION = "deleteSystem";

	public static final String YIF_DELETE_API_ACTION = "deleteApi";

	/**
	 * Callers see the string value, not the constant name, and the two differ here: the value is
	 * "addSystemApi".
	 */
	public static final String YIF_ADD_API_ACTION = "addSystemApi";

	public static final String YIF_ADD_USER_API_ACTION = "addUserApi";

	public static final String YIF_SHOW_API_DETAILS = "showApiDetails";

	public static final String YIF_SAVE_MODIFY_ADAPTER = "saveModifyAdapter";

	/**
	 * The value "saveModifiedApi" is what gets compared, whatever the constant is called.
	 */
	public static final String YIF_MODIFY_API = "saveModifiedApi";

	public static final String YIF_CONFIGURE_API = "configureApi";

	public static final String YIF_SHOW_SYSTEM_DETAILS = "showSystemDetails";

	public static final String YIF_SHOW_ADAPTER_DETAILS = "showAdapterDetails";

	public static final String YIF_SAVE_MODIFY_SYSTEM = "saveModifiedSystem";
	
	/**
	 * Holds a fully qualified Java class name, not a URL path.
	 */
	public static final String YIF_SERVLET_PATH = "com.pelmevel.integration.ui.servlet.InteropConfigServlet";

}
