/*
 * Entity subclass whose behavior all comes from YFS_SubFlow.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_SubFlow;

public class YFS_SubFlowImpl
	extends YFS_SubFlow
{

}
