/*
 * Empty subclass of YFS_Org_Group_Override that adds no behaviour of its own.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Org_Group_Override;

public class YFS_Org_Group_OverrideImpl
	extends YFS_Org_Group_Override
{
}
