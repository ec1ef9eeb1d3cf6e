/*
 * Entity subclass that adds no members to YFS_Snapshot.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Snapshot;

public class YFS_SnapshotImpl
	extends YFS_Snapshot
{

}
