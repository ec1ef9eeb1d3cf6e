/*
 * Abstract class that adds no members, so all its behavior comes from YFS_Data_Extract_ColumnBase.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Data_Extract_ColumnBase;

public abstract class YFS_Data_Extract_Column extends YFS_Data_Extract_ColumnBase {
}
