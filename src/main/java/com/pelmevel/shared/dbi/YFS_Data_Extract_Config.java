/*
 * Abstract class that adds no members, so all its behavior comes from YFS_Data_Extract_ConfigBase.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Data_Extract_ConfigBase;

public abstract class YFS_Data_Extract_Config extends YFS_Data_Extract_ConfigBase {

}
