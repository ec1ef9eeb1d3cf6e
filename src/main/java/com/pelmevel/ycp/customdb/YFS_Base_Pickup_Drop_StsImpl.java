/*
 * Extends YFS_Base_Pickup_Drop_Sts without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Base_Pickup_Drop_Sts;

public class YFS_Base_Pickup_Drop_StsImpl extends
        YFS_Base_Pickup_Drop_Sts
{

}
