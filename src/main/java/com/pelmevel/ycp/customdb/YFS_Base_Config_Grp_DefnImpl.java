/*
 * Extends YFS_Base_Config_Grp_Defn without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Base_Config_Grp_Defn;

public class YFS_Base_Config_Grp_DefnImpl extends YFS_Base_Config_Grp_Defn
{

}
