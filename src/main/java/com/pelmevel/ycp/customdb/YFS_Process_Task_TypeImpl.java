/*
 * Extends YFS_Process_Task_Type as is, adding or overriding no members.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Process_Task_Type;

public class YFS_Process_Task_TypeImpl extends YFS_Process_Task_Type{

}
