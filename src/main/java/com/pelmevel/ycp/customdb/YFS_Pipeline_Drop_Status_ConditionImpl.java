/*
 * Extends YFS_Pipeline_Drop_Status_Condition with no added or overridden members.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Pipeline_Drop_Status_Condition;

public class YFS_Pipeline_Drop_Status_ConditionImpl extends YFS_Pipeline_Drop_Status_Condition {

}
