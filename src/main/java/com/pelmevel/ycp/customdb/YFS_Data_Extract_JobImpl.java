/*
 * A concrete subclass of YFS_Data_Extract_Job that adds no behavior.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Data_Extract_Job;

public class YFS_Data_Extract_JobImpl extends YFS_Data_Extract_Job {

}
