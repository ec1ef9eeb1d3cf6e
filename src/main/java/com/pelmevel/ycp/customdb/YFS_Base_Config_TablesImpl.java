/*
 * Extends YFS_Base_Config_Tables without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Base_Config_Tables;

public class YFS_Base_Config_TablesImpl extends YFS_Base_Config_Tables
{

}
