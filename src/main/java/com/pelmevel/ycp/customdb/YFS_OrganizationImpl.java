package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_Resource_PermissionDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_GroupDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.shared.dbi.YFS_User_Group;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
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

  /** True when one of the organization's user groups holds the resource. */
  public boolean hasPermission(YFS_Resource rsce)
  {
    if (rsce == null)
      return false;
    PLTQueryBuilder qb = PLTQueryBuilderHelper.createPLTQueryBuilder();
    qb.appendString("OWNER_KEY", "=", getOrganization_Code());
    List groups = YFS_User_GroupDBHome.getInstance().listWithWhere(getDBContext(), qb, Integer.MAX_VALUE);
    String[] keys = new String[groups.size()];
    for (int i = 0; i < keys.length; i++)
      keys[i] = ((YFS_User_Group) groups.get(i)).getUsergroup_Key();
    return YFS_Resource_PermissionDBHome.getInstance().countWithWhere(getDBContext(),
        YFS_User_GroupImpl.permissionQuery(rsce.getResource_Key(), keys)) > 0;
  }
}
