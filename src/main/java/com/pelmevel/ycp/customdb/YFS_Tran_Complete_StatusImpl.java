/*
 * Entity subclass that adds nothing to YFS_Tran_Complete_Status.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Tran_Complete_Status;

public class YFS_Tran_Complete_StatusImpl
	extends YFS_Tran_Complete_Status
{

}
