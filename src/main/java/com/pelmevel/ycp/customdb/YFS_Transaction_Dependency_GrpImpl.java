/*
 * Subclass of YFS_Transaction_Dependency_Grp whose body adds no members.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Transaction_Dependency_Grp;

public class YFS_Transaction_Dependency_GrpImpl extends
		YFS_Transaction_Dependency_Grp {

}
