/*
 * Entity subclass that inherits YFS_Statistics_Detail unchanged.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Statistics_Detail;

public class YFS_Statistics_DetailImpl
	extends YFS_Statistics_Detail
{

}
