package com.pelmevel.ycp.ui.screens;

import com.pelmevel.ycp.ui.screens.util.YCPUISystem;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * A list whose records belong to organizations: a record owned by another organization than the
 * calling one (its getOrganizationAttribute) is shown read only, so only the read-only actions
 * are offered for it and it cannot be deleted.
 */
public class YCPGenericListExtensionBehavior extends YCPGenericListBehavior {

	/** The attribute of a record that names its owning organization. */
	public String getOrganizationAttribute() {
		return "OrganizationCode";
	}

	public String getCallingOrganizationCode() {
		return YCPUISystem.getOrganizationCode();
	}

	/** True when the calling organization owns the record. */
	public boolean isOwner(YFCElement rowElem) {
		return rowElem != null && YFCObject.equals(getCallingOrganizationCode(), rowElem.getAttribute(getOrganizationAttribute()));
	}

	public boolean canElementBeDeleted(YFCElement inElement) {
		return isOwner(inElement) && super.canElementBeDeleted(inElement);
	}

	public String[] getTableRowSelectedActions(YFCElement row) {
		if (!isOwner(row)) {
			return getReadOnlyTableRowSelectedActions();
		}
		return super.getTableRowSelectedActions(row);
	}
}
