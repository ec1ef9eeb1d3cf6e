package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.plt.PLTConstants;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Organization entity. A role that an organization plays is kept as a Y flag in one of its columns.
 */
public class YFS_OrganizationImpl extends YFS_Organization
{
  private static final Map<String, String> orgRoleMap = Collections.unmodifiableMap(new HashMap<>(Map.of(
      PLTConstants.YCP_ROLE_ENTERPRISE, "Is_Enterprise",
      PLTConstants.YCP_ROLE_NODE, "Is_Node",
      PLTConstants.YCP_ROLE_HUB, "Is_Hub_Organization")));

  /** Role key to the name of the organization attribute that flags the role; null keys allowed. */
  public static Map<String, String> getOrgRoleMap()
  {
    return orgRoleMap;
  }
}
