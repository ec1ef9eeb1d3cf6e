/*
 * Entity subclass that reuses YFS_Status_Milestone as is.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Status_Milestone;

public class YFS_Status_MilestoneImpl
	extends YFS_Status_Milestone
{
}
