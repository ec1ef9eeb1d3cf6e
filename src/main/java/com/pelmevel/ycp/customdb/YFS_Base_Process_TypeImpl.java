/*
 * Extends YFS_Base_Process_Type without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Base_Process_Type;

public class YFS_Base_Process_TypeImpl extends YFS_Base_Process_Type
{

}
