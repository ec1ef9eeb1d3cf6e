/*
 * Extends YFS_Pipeline_Pickup_Tran with no added or overridden members.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Pipeline_Pickup_Tran;

public class YFS_Pipeline_Pickup_TranImpl extends YFS_Pipeline_Pickup_Tran{

}
