/*
 * Entity subclass with no members beyond YFS_Tran_Rollback_Status.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Tran_Rollback_Status;

public class YFS_Tran_Rollback_StatusImpl
	extends YFS_Tran_Rollback_Status
{

}
