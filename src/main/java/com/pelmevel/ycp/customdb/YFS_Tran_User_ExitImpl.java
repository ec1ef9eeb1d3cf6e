package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Tran_User_Exit;

/**
 * DB class for YFS_TRAN_USER_EXIT.
 */

public class YFS_Tran_User_ExitImpl
	extends YFS_Tran_User_Exit
{

}
