/*
 * Abstract class that adds no members, so all its behavior comes from YFS_Data_Extract_JobBase.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Data_Extract_JobBase;

public abstract class YFS_Data_Extract_Job extends YFS_Data_Extract_JobBase {

}
