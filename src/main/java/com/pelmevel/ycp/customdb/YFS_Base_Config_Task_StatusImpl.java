/*
 * Extends YFS_Base_Config_Task_Status without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Base_Config_Task_Status;

public class YFS_Base_Config_Task_StatusImpl extends
        YFS_Base_Config_Task_Status
{

}
