/*
 * Subclass of YFS_Transaction_Pickup_Status whose body adds no members.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Transaction_Pickup_Status;

public class YFS_Transaction_Pickup_StatusImpl extends
		YFS_Transaction_Pickup_Status {

}
