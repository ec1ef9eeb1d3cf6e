/*
 * Permission checks on a resource: access, whether it can be added, and read-only access.
 */
package com.pelmevel.shared.ycp.sm;

import com.pelmevel.shared.dbi.YFS_Resource;

public interface YCPResourcePermission
{
  boolean hasPermission(YFS_Resource rsce);
  boolean canAddPermission(YFS_Resource rsce);
  
  public boolean hasReadOnlyPermission(YFS_Resource rsce);
  
}
