package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Tran_Flow;

/**
 * DB class for YFS_TRAN_FLOW.
 */

public class YFS_Tran_FlowImpl
	extends YFS_Tran_Flow
{

}
