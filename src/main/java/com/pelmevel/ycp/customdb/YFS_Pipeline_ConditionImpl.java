/*
 * Extends YFS_Pipeline_Condition as is, adding or overriding no members.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Pipeline_Condition;

public class YFS_Pipeline_ConditionImpl extends YFS_Pipeline_Condition{

}
