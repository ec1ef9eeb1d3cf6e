/*
 * A concrete subclass of YFS_Data_Extract_Column that adds no behavior.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Data_Extract_Column;

public class YFS_Data_Extract_ColumnImpl extends YFS_Data_Extract_Column {

}
