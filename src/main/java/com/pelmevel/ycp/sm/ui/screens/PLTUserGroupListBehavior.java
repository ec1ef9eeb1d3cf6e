package com.pelmevel.ycp.sm.ui.screens;

import com.pelmevel.ycp.ui.screens.YCPGenericListExtensionBehavior;

/**
 * This class extends YCPGenericListExtensionBehavior. The class is used to override the getOrganizationAttribute method.
 */
public class PLTUserGroupListBehavior extends YCPGenericListExtensionBehavior {

	/**
	 * Reports OwnerKey as the organization attribute. The detail screen checks the same attribute
	 * for ownership.
	 */
	public String getOrganizationAttribute() {
		return "OwnerKey";
	}
}
