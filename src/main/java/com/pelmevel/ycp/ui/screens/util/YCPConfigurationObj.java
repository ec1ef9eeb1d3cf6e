package com.pelmevel.ycp.ui.screens.util;

/**
 * What a configuration screen was opened for, kept on the form as client property
 * "ConfigurationObject": the application whose configuration it is and the permission that
 * guards it in that application.
 */
public class YCPConfigurationObj {

	private String applicationCode;
	private String permissionID;

	public YCPConfigurationObj(String applicationCode, String permissionID) {
		this.applicationCode = applicationCode;
		this.permissionID = permissionID;
	}

	public String getApplicationCode() {
		return applicationCode;
	}

	public String getPermissionID() {
		return permissionID;
	}
}
