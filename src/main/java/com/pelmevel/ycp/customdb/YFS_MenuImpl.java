package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_MenuDBHome;
import com.pelmevel.shared.dbclasses.YFS_ResourceDBHome;
import com.pelmevel.shared.dbi.YFS_Menu;
import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.shared.ycp.sm.YCPResourcePermission;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Iterator;
import java.util.List;

/**
 * A menu entry and the menus under it (PARENT_MENU_KEY); each entry opens a resource.
 */
public class YFS_MenuImpl extends YFS_Menu {

	public YFCElement getXML(YFCDocument doc, int depth, YFCElement template) {
		return getXML(doc, depth, template, "Menu", null);
	}

	/**
	 * The menu with its sub-menus, as child elements of the same name, down to depth levels (a
	 * negative depth: all). With a permission, a menu whose resource it does not grant is left out
	 * with its sub-menus; null when that is this menu.
	 */
	public YFCElement getXML(YFCDocument doc, int depth, YFCElement template, String elementName, YCPResourcePermission op) {
		if (op != null) {
			YFS_Resource resource = YFCCommon.isVoid(getResource_Key()) ? null
					: YFS_ResourceDBHome.getInstance().selectWithPK(getDBContext(), getResource_Key());
			if (resource == null || !op.hasPermission(resource)) {
				return null;
			}
		}
		YFCElement e = getXML(doc, template, elementName);
		if (depth != 0) {
			for (Iterator i = getChildMenus().iterator(); i.hasNext();) {
				YFCElement child = ((YFS_Menu) i.next()).getXML(doc, depth - 1, template, elementName, op);
				if (child != null) {
					e.appendChild(child);
				}
			}
		}
		return e;
	}

	/**
	 * Saves the menu, then each Menu child element as a menu under it (an existing one when its key
	 * is found).
	 */
	public void updateRecursive(YFCElement eMenu) {
		readXML(eMenu);
		YFS_MenuDBHome.getInstance().updateRecursive(getDBContext(), this);
		for (Iterator i = eMenu.getChildren("Menu"); i.hasNext();) {
			YFCElement eChild = (YFCElement) i.next();
			eChild.setAttribute("ParentMenuKey", getMenu_Key());
			YFS_Menu child = YFCCommon.isVoid(eChild.getAttribute("MenuKey")) ? null
					: YFS_MenuDBHome.getInstance().selectWithKey(getDBContext(), eChild);
			if (child == null) {
				child = YFS_Menu.newInstance(getDBContext());
			}
			child.updateRecursive(eChild);
		}
	}

	private List getChildMenus() {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("PARENT_MENU_KEY", "=", getMenu_Key());
		qb.appendOrderBy("MENU_KEY");
		return YFS_MenuDBHome.getInstance().listWithWhere(getDBContext(), qb, Integer.MAX_VALUE);
	}
}
