/*
 * Extends YFS_Application_Menu without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Application_Menu;

public class YFS_Application_MenuImpl extends YFS_Application_Menu {

}
