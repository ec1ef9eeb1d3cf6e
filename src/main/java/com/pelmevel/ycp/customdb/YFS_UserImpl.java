package com.pelmevel.ycp.customdb;

import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.PasswordUtil;
import com.pelmevel.shared.dbclasses.YFS_MenuDBHome;
import com.pelmevel.shared.dbclasses.YFS_ResourceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Resource_PermissionDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_Menu;
import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.dbi.YFS_User_Group_List;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.Iterator;
import java.util.List;

/**
 * User. The password is kept as a salted hash (SALT); a row without a salt holds the password as
 * the configured encrypter wrote it. Permissions come from the user's own permission rows, from
 * the groups in the user's group list, or from the superuser flag.
 */
public class YFS_UserImpl extends YFS_User
{
	/** The user with this LOGINID, or null. */
	public static YFS_User selectWithLoginID(YFCDBContext ctx, String loginId)
	{
		return YFS_UserDBHome.getInstance().selectWithLoginID(ctx, loginId);
	}

	/**
	 * True for an active user (a void flag counts as active) whose stored password matches.
	 */
	public boolean isValidLogin(YFSContext ctx, String password, YFCDataBuf bufUserData)
	{
		if (Utils.isFalse(getActivateflag()) || YFCCommon.isVoid(password) || YFCCommon.isVoid(getPassword()))
			return false;
		if (!YFCCommon.isVoid(getSalt()))
			return PasswordUtil.passwordsMatch(password, getPassword(), getSalt());
		try {
			return password.equals(YFSSystem.getEncrypter().decrypt(getPassword()));
		} catch (Exception ex) {
			return false;
		}
	}

	public YFCDate getPwdlastchangedonDate()
	{
		return getPwdlastchangedon();
	}

	/**
	 * A Password given in plain text is stored hashed with a new salt and stamps PWDLASTCHANGEDON.
	 * The stored hash itself, or the current password again, leaves hash and salt as they were; a
	 * void Password keeps the stored one.
	 */
	public YFS_User readXML(YFCElement element)
	{
		String oldHash = getPassword();
		String oldSalt = getSalt();
		YFS_User u = super.readXML(element);
		if (!element.hasAttribute("Password"))
			return u;
		String pwd = element.getAttribute("Password");
		boolean hashed = !YFCCommon.isVoid(oldSalt) && !YFCCommon.isVoid(oldHash);
		if (YFCCommon.isVoid(pwd) || (hashed && (pwd.equals(oldHash) || PasswordUtil.passwordsMatch(pwd, oldHash, oldSalt)))) {
			if (!isNewRecord() || hashed) {
				setPassword(oldHash);
				setSalt(oldSalt);
			}
			return u;
		}
		byte[] salt = PasswordUtil.getSalt();
		setSalt(PasswordUtil.getEncodedSalt(salt));
		setPassword(PasswordUtil.hashPassword(pwd, salt));
		setPwdlastchangedon(YTimestamp.newMutableTimestamp());
		return u;
	}

	/** Reads the element (with its group list) and inserts or updates the user and its children. */
	public void readXMLAndUpdateRecursive(YFCElement eUser)
	{
		readXML(eUser);
		YFS_UserDBHome.getInstance().updateRecursive(getDBContext(), this);
	}

	/**
	 * The user under the template's element name ("User" without a template), with the related
	 * records the template names; depth 0 leaves those out.
	 */
	public YFCElement getXML(YFCDocument doc, int depth, YFCElement template)
	{
		String name = template == null ? "User" : template.getTagName();
		if (depth == 0 && template != null)
		{
			YFCElement e = doc.createElement(name);
			getMyXML(e, template);
			return e;
		}
		return getXML(doc, template, name);
	}

	/** Keys of the groups in the user's group list. */
	private String[] getUserGroupKeys()
	{
		List l = getUser_Group_ListList();
		String[] keys = new String[l.size()];
		for (int i = 0; i < keys.length; i++)
			keys[i] = ((YFS_User_Group_List) l.get(i)).getUsergroup_Key();
		return keys;
	}

	public boolean hasPermission(YFS_Resource rsce)
	{
		if (rsce == null)
			return false;
		if (Utils.isTrue(getIs_Superuser()))
			return true;
		YFS_Resource_PermissionDBHome home = YFS_Resource_PermissionDBHome.getInstance();
		return home.countWithWhere(getDBContext(), ownQuery(rsce)) > 0 || home.countWithWhere(getDBContext(),
				YFS_User_GroupImpl.permissionQuery(rsce.getResource_Key(), getUserGroupKeys())) > 0;
	}

	/** The user's own permission rows for the resource. */
	private PLTQueryBuilder ownQuery(YFS_Resource rsce)
	{
		PLTQueryBuilder own = PLTQueryBuilderHelper.createPLTQueryBuilder();
		own.appendString("RESOURCE_KEY", "=", rsce.getResource_Key());
		own.appendAND();
		own.appendString("USER_KEY", "=", getUser_Key());
		return own;
	}

	/** Resources are granted to groups, not added to a user, so a user sees only what it holds. */
	public boolean canAddPermission(YFS_Resource rsce)
	{
		return false;
	}

	/**
	 * The user holds the resource read-only when it holds it and each permission row for it, its own
	 * and its groups', is read-only (ReadOnly Y); a superuser holds everything in full.
	 */
	public boolean hasReadOnlyPermission(YFS_Resource rsce)
	{
		if (!hasPermission(rsce) || Utils.isTrue(getIs_Superuser()))
			return false;
		YFS_Resource_PermissionDBHome home = YFS_Resource_PermissionDBHome.getInstance();
		return home.countWithWhere(getDBContext(), YFS_User_GroupImpl.writable(ownQuery(rsce))) == 0
				&& home.countWithWhere(getDBContext(), YFS_User_GroupImpl.writable(
						YFS_User_GroupImpl.permissionQuery(rsce.getResource_Key(), getUserGroupKeys()))) == 0;
	}

	/**
	 * The root menu (PARENT_MENU_KEY blank) of the application: the first one whose resource has
	 * this APPLICATION_NAME and is permitted to the user; null when there is none.
	 */
	public String getMenuKey(String applicationName)
	{
		PLTQueryBuilder qb = PLTQueryBuilderHelper.createPLTQueryBuilder();
		qb.appendString("PARENT_MENU_KEY", "=", " ");
		Iterator i = YFS_MenuDBHome.getInstance().listWithWhere(getDBContext(), qb, Integer.MAX_VALUE).iterator();
		while (i.hasNext()) {
			YFS_Menu m = (YFS_Menu) i.next();
			if (YFCCommon.isVoid(m.getResource_Key()))
				continue;
			YFS_Resource r = YFS_ResourceDBHome.getInstance().selectWithPK(getDBContext(), m.getResource_Key());
			if (r != null && applicationName.equals(r.getApplication_Name()) && hasPermission(r))
				return m.getMenu_Key();
		}
		return null;
	}
}
