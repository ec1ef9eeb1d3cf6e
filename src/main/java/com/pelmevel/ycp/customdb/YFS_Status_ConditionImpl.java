/*
 * Entity subclass with no members beyond YFS_Status_Condition.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Status_Condition;

public class YFS_Status_ConditionImpl
	extends YFS_Status_Condition
{

}
