/*
 * Extends YFS_Process_Tran_Hold_Level with no added or overridden members.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Process_Tran_Hold_Level;

public class YFS_Process_Tran_Hold_LevelImpl extends YFS_Process_Tran_Hold_Level {

}
