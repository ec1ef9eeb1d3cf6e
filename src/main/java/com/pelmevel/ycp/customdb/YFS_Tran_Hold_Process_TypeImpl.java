/*
 * Entity subclass that inherits YFS_Tran_Hold_Process_Type unchanged.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Tran_Hold_Process_Type;

public class YFS_Tran_Hold_Process_TypeImpl
	extends YFS_Tran_Hold_Process_Type
{

}
