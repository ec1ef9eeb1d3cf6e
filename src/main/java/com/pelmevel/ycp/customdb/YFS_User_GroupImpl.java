package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_Resource_PermissionDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_GroupDBHome;
import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.shared.dbi.YFS_Resource_Permission;
import com.pelmevel.shared.dbi.YFS_User_Group;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCDBContext;

import java.util.Iterator;

/**
 * User group. A group holds a resource when a YFS_Resource_Permission row names both; grant and
 * revoke add and remove that row.
 */
public class YFS_User_GroupImpl extends YFS_User_Group
{
	/** The group with this USERGROUP_ID, or null. */
	public static YFS_User_Group selectWithUsergroupID(YFCDBContext ctx, String userGroupId)
	{
		PLTQueryBuilder qb = PLTQueryBuilderHelper.createPLTQueryBuilder();
		qb.appendString("USERGROUP_ID", "=", userGroupId);
		return YFS_User_GroupDBHome.getInstance().selectWithWhere(ctx, qb);
	}

	/** Permission rows of the given groups for the resource. */
	static PLTQueryBuilder permissionQuery(String resourceKey, String[] userGroupKeys)
	{
		PLTQueryBuilder qb = PLTQueryBuilderHelper.createPLTQueryBuilder();
		qb.appendString("RESOURCE_KEY", "=", resourceKey);
		qb.appendAND();
		qb.appendStringForIN("USERGROUP_KEY", userGroupKeys);
		return qb;
	}

	public boolean hasPermission(YFS_Resource rsce)
	{
		return rsce != null && YFS_Resource_PermissionDBHome.getInstance().countWithWhere(getDBContext(),
				permissionQuery(rsce.getResource_Key(), new String[] { getUsergroup_Key() })) > 0;
	}

	/** Any resource may be granted to a group. */
	public boolean canAddPermission(YFS_Resource rsce)
	{
		return rsce != null;
	}

	/** The group holds the resource read-only when each of its permission rows for it is read-only (ReadOnly Y). */
	public boolean hasReadOnlyPermission(YFS_Resource rsce)
	{
		return hasPermission(rsce) && YFS_Resource_PermissionDBHome.getInstance().countWithWhere(getDBContext(),
				writable(permissionQuery(rsce.getResource_Key(), new String[] { getUsergroup_Key() }))) == 0;
	}

	/** The query narrowed to the rows that grant more than reading. */
	static PLTQueryBuilder writable(PLTQueryBuilder qb)
	{
		qb.appendAND();
		qb.appendString("READ_ONLY", "<>", "Y");
		return qb;
	}

	/** Adds the permission row for the resource unless the group holds it already. */
	public void grant(String resourceKey)
	{
		if (YFS_Resource_PermissionDBHome.getInstance().countWithWhere(getDBContext(),
				permissionQuery(resourceKey, new String[] { getUsergroup_Key() })) > 0)
			return;
		YFS_Resource_Permission perm = YFS_Resource_Permission.newInstance(getDBContext());
		perm.setResource_Key(resourceKey);
		perm.setUsergroup_Key(getUsergroup_Key());
		perm.setUser_Key(" ");
		perm.insert();
	}

	/** Deletes every permission row of this group for the resource. */
	public void revoke(String resourceKey)
	{
		Iterator i = YFS_Resource_PermissionDBHome.getInstance().listWithWhere(getDBContext(),
				permissionQuery(resourceKey, new String[] { getUsergroup_Key() }), Integer.MAX_VALUE).iterator();
		while (i.hasNext())
			((YFS_Resource_Permission) i.next()).delete();
	}
}
