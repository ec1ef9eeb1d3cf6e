/*
 * Authenticates users and manages permission data through static entry points that all take a
 * YFSContext for database access. Each login variant validates a login ID either against the
 * internal user table or through a custom authenticator class named by the
 * yfs.security.authenticator system property. The result is assembled as a map of user fields,
 * then user-group fields, then a UserToken entry. Other methods grant, revoke and check resource
 * permissions for users, groups and organizations, and read or write resource, menu and user
 * hierarchies as XML, converting between Function and Resource element shapes. The only state
 * shared between methods is the static log category; two helpers at the end describe the METADATA
 * database connection.
 */
package com.pelmevel.ycp.sm.server;

import com.google.common.base.Optional;
import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.ConnectionService;
import com.obbenor.woodstock.util.frame.jdbc.JDBCProps;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.jdbc.SqlUtil;
import com.pelmevel.interop.services.security.util.UserTokenHelper;
import com.pelmevel.shared.dbclasses.YFS_MenuDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_ResourceDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_ActivityDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_GroupDBHome;
import com.pelmevel.shared.dbi.YFS_Menu;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.shared.dbi.YFS_Resource_Permission;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.dbi.YFS_User_Activity;
import com.pelmevel.shared.dbi.YFS_User_Group;
import com.pelmevel.shared.dbi.YFS_User_Group_List;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.business.YCPDepartmentManager;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.jvmcache.entity.resource.YFSResourceIDJVMCache;
import com.pelmevel.yfs.common.jvmcache.entity.resource.YFSResourcePKJVMCache;
import com.pelmevel.yfs.common.jvmcache.entity.resource.YFSResourceParentIDJVMCache;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.util.YFSAuthenticator;
import com.pelmevel.yfs.japi.util.YFSAuthenticatorEx;
import com.pelmevel.yfs.japi.util.YFSUseInternalAuthException;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.StringHolder;

/**
 * Declared abstract, and nearly every member is static, so callers reach it through the class
 * name. Implementing PLTLiterals, PLTErrorCodes and PLTConstants makes their members available
 * here without qualification.
 */
public abstract class YCPSecurityManager implements PLTLiterals, PLTErrorCodes,
		PLTConstants {

	/**
	 * Shared by every method for verbose parameter logging and named timers. Most methods start a
	 * timer; only a few of them end it.
	 */
	private static YFCLogCategory cat = YFCLogCategory
			.instance(YCPSecurityManager.class);

	/**
	 * Shortest login overload. It passes a null token timeout, turns token creation on and passes
	 * no OIDC ID, and each overload in the chain adds one default until the six-argument version
	 * runs.
	 */
	public static Map login(YFSContext oEnv, String loginId, String password)
			throws YFCException {
		return login(oEnv, loginId, password, (Long) null);
	}

	/**
	 * Keeps token creation on and adds no OIDC ID, forwarding to the five-argument overload.
	 */
	public static Map login(YFSContext oEnv, String loginId, String password,
			Long tokenTimeout) throws YFCException {
		return login(oEnv, loginId, password, tokenTimeout, true);
	}

	/**
	 * Forwards with a null OIDC unique ID, so the internal login makes no OIDC mapping attempt.
	 */
	public static Map login(YFSContext oEnv, String loginId, String password,
			Long tokenTimeout, boolean createUserToken) throws YFCException {

		return login(oEnv, loginId, password, tokenTimeout, createUserToken, null);
	}

	/**
	 * When an OIDC unique ID is given and the user is not yet mapped to one,
	 * the ID is stored on the user after a successful internal login.
	 */
	public static Map login(YFSContext oEnv, String loginId, String password,
			Long tokenTimeout, boolean createUserToken, String oidcUID) throws YFCException {

		// The same "login" timer name is started again inside the private overload, so one call
		// can start it twice.
		cat.beginTimer("login");

		if (cat.isVerboseEnabled()) {

			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ loginId);

		}

		// A void login ID is rejected before any property read or database lookup, with YFS10191
		// carrying the ID.
		if (YFCUtils.isVoid(loginId))
			throw new YFCException("YFS10191", loginId);
		YFCDataBuf userbuf = null;
		// The authenticator property picks the path. A void value means internal authentication;
		// otherwise it names a class that YFSSystem instantiates.
		String authcls = YFSSystem
				.getProperty("yfs.security.authenticator");
		if (YFCUtils.isVoid(authcls)) {
			// The private internal login fills the buffer it is given instead of returning one, so
			// the buffer must exist first.
			userbuf = new YFCDataBuf();
			login(oEnv, loginId, password, userbuf, tokenTimeout,
					createUserToken, oidcUID);
		} else {
			try {
				// The external path builds its token with a null timeout, so tokenTimeout affects
				// only the internal path. The oidcUID is not handed to the authenticator.
				userbuf = loginExternally(oEnv, loginId, password, authcls,
						createUserToken);
			} catch (YFSUseInternalAuthException e) {
				// An external authenticator can throw YFSUseInternalAuthException to hand control
				// back. The internal login then runs in full on a fresh buffer, and that buffer is
				// what gets returned.
				cat
						.verbose("Caught YFSUseInternalAuthException, will now use internal authentication");
				userbuf = new YFCDataBuf();
				login(oEnv, loginId, password, userbuf, tokenTimeout,
						createUserToken, oidcUID);
			}
		}
		return userbuf;
	}
	
	/**
	 * Forwards with token creation turned on.
	 */
	public static Map noUILoginAuthenticate(YFSContext context,
			String loginId, String tokenID, Long timeout) {
		return noUILoginAuthenticate(context, loginId, tokenID, timeout, true);
	}
	
	/**
	 * Re-authenticates with a login ID and token ID instead of a password. Success requires a
	 * matching user-activity row; the caller then gets a new token plus the same user and group
	 * fields that login returns.
	 */
	public static Map noUILoginAuthenticate(YFSContext context,
			String loginId, String tokenID, Long timeout, boolean createUserToken) {
		YFS_User_Activity oUser;
		cat.beginTimer("login");

		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(context) + ":"
					+ loginId);
		}

		// The select query combines the login ID, the token ID and the literal status value "00".
		// Only a row that matches all three counts as a valid session.
		PLTQueryBuilder pltQryBuilder = YFS_User_Activity.newSelectQuery(
				loginId, tokenID, "00");

		oUser = YFS_User_ActivityDBHome.getInstance().selectWithWhere(context,
				pltQryBuilder);
		// A missing activity row gets the same YCP0084 "Invalid login credentials" error as a bad
		// password, so callers cannot tell the two cases apart.
		if (oUser == null) {
			throw new YFCException("YCP0084", "Invalid login credentials");
		} 
		YFCDataBuf userbuf = null;
		
		// The token is created before the user data is read. getUserData can still throw
		// afterwards, for an unknown or deactivated user.
		String token = createUserToken(context, loginId, timeout, createUserToken);
		userbuf = new YFCDataBuf();
		userbuf.append(getUserData(context, loginId));
		// Group data is looked up by the UserGroup_Key that getUserData just placed in the buffer,
		// so the user data must be appended first.
		userbuf.append(getUserGroupData(context, userbuf
				.getValue("UserGroup_Key")));
		userbuf.append("UserToken", token);

		return userbuf;
	}

	/**
	 * Forwards with token creation turned on.
	 */
	public static Map login(YFSContext oEnv, YFCElement userElement,
			Long tokenTimeout) throws YFCException {
		return login(oEnv, userElement, tokenTimeout, true);
	}
	
	/**
	 * Element-based login. The user is located by the element's attributes, and the password comes
	 * from its Password attribute.
	 */
	public static Map login(YFSContext oEnv, YFCElement userElement,
			Long tokenTimeout, boolean createUserToken) throws YFCException {

		cat.beginTimer("login");

		if (cat.isVerboseEnabled()) {
			String enterMessage = "login API Parameters not logged for security reasons ";
			cat.verbose(enterMessage);
		}

		// A void Password attribute fails with YCP0084 before the authenticator property is even
		// read.
		if (YFCUtils.isVoid(userElement.getAttribute("Password")))
			throw new YFCException("YCP0084", "Invalid login credentials");
		YFCDataBuf userbuf = null;
		String authcls = YFSSystem
				.getProperty("yfs.security.authenticator");

		if (YFCUtils.isVoid(authcls)) {
			userbuf = new YFCDataBuf();
			login(oEnv, userElement, userbuf, tokenTimeout, createUserToken);
		} else {
			// Unlike the string-based login, this path has no fallback to internal authentication.
			// The element-based loginExternally does not declare YFSUseInternalAuthException.
			userbuf = loginExternally(oEnv, userElement, authcls,
					createUserToken);
		}
		return userbuf;
	}
	
	/**
	 * Internal authentication by login ID and password. On success it appends user data, group
	 * data and a UserToken to the caller's buffer; on failure it throws YCP0084.
	 */
	private static void login(YFSContext oEnv, String sLoginID,
			String sPassword, YFCDataBuf bufUserData, Long timeout,
			boolean createUserToken, String oidcUID) throws YFCException {

		cat.beginTimer("login");

		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + sLoginID + ":" + YFCLogUtil.toString(bufUserData));
			cat.verbose(enterMessage);
		}
		// getUserData runs before the password check. An unknown login therefore fails there with
		// YCP0084, and an inactive user fails with YCP0080, before isValidLogin is reached.
		bufUserData.append(getUserData(oEnv, sLoginID));
		// The user row is read a second time here, because the password check needs the entity
		// object rather than the buffer.
		YFS_User oUser = YFS_UserDBHome.getInstance().selectWithLoginID(oEnv,
				sLoginID);

		// isValidLogin also receives the buffer holding the user fields. A null user fails the
		// whole condition and falls through to YCP0084.
		if (oUser != null && oUser.isValidLogin(oEnv, sPassword, bufUserData)) {
			
			// OIDC mapping is done only when an ID was passed and the user has none yet. An
			// existing mapping is left as it is, even if it differs from the passed ID.
			if (!YFCCommon.isVoid(oidcUID)) {
				if (YFCCommon.isVoid(oUser.getOidcuniqueid())) {
					// associate both
					oUser.setOidcuniqueid(oidcUID);
					// Persists the new OIDC unique ID on the user record, after the password has
					// been accepted.
					oUser.update();
				} else {
					if (cat.isVerboseEnabled())
						cat.verbose("User already mapped to an OIDC ID ,"
								+ " not mapping again");
				}
			}
			// The group key comes from the first group in the user's list, as getUserData recorded
			// it. An empty key adds no group fields.
			bufUserData
					.append(getUserGroupData(oEnv, bufUserData
							.getValue("UserGroup_Key")));
			// The token is appended last, so a buffer holding a UserToken belongs to a login that
			// passed every check above.
			bufUserData.append("UserToken", createUserToken(oEnv, sLoginID,
					timeout, createUserToken));
			return;
		} else {
			throw new YFCException("YCP0084",
					"Invalid login credentials");
		}
	}
	
	

	/**
	 * Element-based internal authentication. It mirrors the string version but locates the user
	 * with selectWithKey on the element's attributes.
	 */
	private static void login(YFSContext oEnv, YFCElement userElement,
			YFCDataBuf bufUserData, Long timeout, boolean createUserToken) throws YFCException {

		cat.beginTimer("login");
		if (cat.isVerboseEnabled()) {
			String enterMessage = "login API Parameters not logged for security reasons ";
			cat.verbose(enterMessage);
		}

		YFS_User oUser = YFS_UserDBHome.getInstance().selectWithKey(oEnv,
				userElement);
		// User data is appended only for a found user; the null case is rejected just below with
		// YCP0084.
		if (!YFCCommon.isVoid(oUser))
			bufUserData.append(getUserData(oEnv, oUser.getLoginid()));

		if (oUser == null) {
			throw new YFCException("YCP0084", "Invalid login credentials");
		}

		else {

			// The password comes from the element's Password attribute, which the public overload
			// has already checked is not void.
			if (!oUser
					.isValidLogin(oEnv, userElement
							.getAttribute("Password"),
							bufUserData)) {
				throw new YFCException("YCP0084", "Invalid login credentials "
						);
			}

			// Maps the element's Oidcuniqueid onto the user only when the element supplies one and
			// the stored value is void.
			if (!YFCCommon.isVoid(userElement.getAttribute("Oidcuniqueid"))&& YFCCommon.isVoid(oUser.getOidcuniqueid())){
				// associate both
				oUser.setOidcuniqueid(userElement.getAttribute("Oidcuniqueid"));
				oUser.update();
			}

			bufUserData.append(getUserGroupData(oEnv, bufUserData
					.getValue("UserGroup_Key")));

			// The token uses the login ID from the database record, not from the element, so the
			// record's stored login ID is what goes into the token.
			bufUserData.append("UserToken", createUserToken(oEnv, oUser
					.getLoginid(), timeout, createUserToken));
		}
	}

	/**
	 * External authentication for the element-based login. Only authenticators implementing
	 * YFSAuthenticatorEx are accepted; any other type leaves auth null and leads to
	 * AUTHENTICATOR_INSTANTIATION_FAILED.
	 */
	private static YFCDataBuf loginExternally(YFSContext oEnv,
			YFCElement userElement, String authcls, boolean createUserToken) throws YFCException {

		cat.beginTimer("loginExternally");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + authcls);
			cat.verbose(enterMessage);
		}

		YFSAuthenticatorEx auth = null;
		YFS_User oUser = null;
		YFCDataBuf userBuf = null;

		try {
			// createInstance is called once for the type test and again for the instance that is
			// kept, so the class is instantiated twice.
			if (YFSSystem
					.createInstance(authcls) instanceof YFSAuthenticatorEx)
				auth = (YFSAuthenticatorEx) YFSSystem.createInstance(authcls);
		} catch (Exception ex) {
			// Any instantiation failure, such as a bad class name, is rethrown wrapped in a
			// YFCException.
			ex.printStackTrace();
			throw new YFCException(ex);
		}

		Map loginUEMap = null;
		if (auth != null) {
			try {
				oUser = YFS_UserDBHome.getInstance().selectWithKey(oEnv,
						userElement);
				// The authenticator gets the input element together with the stored user's XML.
				// When no user matches, authenticate is not called, userBuf stays null, and this
				// method returns null to the public login.
				if (!YFCCommon.isVoid(oUser))
					loginUEMap = auth.authenticate(userElement, oUser.getXML(
							YFCDocument.getDocumentFor(""), null));
			} catch (Exception ex) {
				// Failures thrown by the authenticator become YFS10341, with AdditionalInfo naming
				// the class and the login ID.
				YFCException yex = new YFCException(ex, "YFS10341");
				yex.setAttribute(
						"AdditionalInfo",
						"External authentication failure using classname : "
								+ authcls + " for login id : "
								+ oUser.getLoginid());
				throw yex;
			}
			if (!YFCCommon.isVoid(oUser)) {
				userBuf = getUserData(oEnv, oUser.getLoginid());
				userBuf.append(getUserGroupData(oEnv, userBuf
						.getValue("UserGroup_Key")));
				// Any extra entries the authenticator returned are appended after the user and
				// group fields.
				if (loginUEMap != null) {
					userBuf.append(loginUEMap);
				}
				userBuf.append("UserToken", createUserToken(oEnv, oUser
						.getLoginid(), null, createUserToken));
			}
		} else {
			throw new YFCException("AUTHENTICATOR_INSTANTIATION_FAILED",
					"Custom authenticator " + authcls
							+ " instantiation returned null.");
		}
		return userBuf;
	}

	/**
	 * External authentication for the string-based login. YFSUseInternalAuthException is allowed
	 * to propagate so that the public login can fall back to internal authentication.
	 */
	private static YFCDataBuf loginExternally(YFSContext oEnv, String loginId,
			String password, String authcls, boolean createUserToken) throws YFCException,
			YFSUseInternalAuthException {
		cat.beginTimer("loginExternally");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + loginId + ":" + authcls);
			cat.verbose(enterMessage);
		}

		YFSAuthenticator auth = null;
		YFSAuthenticatorEx authex = null;
		YFS_User oUser = null;
		try {
			// YFSAuthenticator is tested first, so a class implementing both interfaces is used
			// through the simple login-and-password contract. Each test creates a new instance.
			if (YFSSystem.createInstance(authcls) instanceof YFSAuthenticator)
				auth = (YFSAuthenticator) YFSSystem.createInstance(authcls);
			else if (YFSSystem
					.createInstance(authcls) instanceof YFSAuthenticatorEx)
				authex = (YFSAuthenticatorEx) YFSSystem
						.createInstance(authcls);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new YFCException(ex);
		}
		Map loginUEMap = null;
		if (auth != null) {
			try {
				// The simple contract receives the raw login ID and password, and its map result
				// is merged into the output later.
				loginUEMap = auth.authenticate(loginId, password);
			} catch (YFSUseInternalAuthException ex) {
				// Rethrown as-is so the generic catch below does not wrap it into YFS10341.
				throw ex;
			} catch (Exception ex) {
				YFCException yex = new YFCException(ex, "YFS10341");
				yex.setAttribute("AdditionalInfo",
						"External authentication failure using classname : "
								+ authcls + " for login id : " + loginId);
				throw yex;
			}
		} else if (authex != null) {
			try {
				// For YFSAuthenticatorEx, a Login element is built carrying Loginid and password.
				// The same element is used both to locate the user record and as the
				// authenticator's input.
				YFCDocument outDoc = YFCDocument.createDocument("Login");
				YFCElement userElement = outDoc.getDocumentElement();
				userElement.setAttribute("Loginid", loginId);
				userElement.setAttribute("password", password);

				oUser = YFS_UserDBHome.getInstance().selectWithKey(oEnv,
						userElement);
				if (!YFCCommon.isVoid(oUser)) {
					// The "authenticateUser" authenticator template shapes the user XML given to
					// the authenticator. When no template exists, a null template element is
					// passed.
					YFCDocument oUserTmpl = YCPTemplateManager.getInstance()
							.getAuthenticatorTemplate("authenticateUser");
					YFCElement oUserTmplEle = null;
					if (oUserTmpl != null)
						oUserTmplEle = oUserTmpl.getDocumentElement();
					loginUEMap = authex.authenticate(userElement, oUser.getXML(
							YFCDocument.getDocumentFor(""), oUserTmplEle));
				}

			} catch (YFSUseInternalAuthException ex) {
				throw ex;
			} catch (Exception ex) {
				YFCException yex = new YFCException(ex, "YFS10341");
				yex.setAttribute(
						"AdditionalInfo",
						"External authentication failure using classname : "
								+ authcls + " for login id : "
								+ oUser.getLoginid());
				throw yex;
			}
		} else {
			throw new YFCException("AUTHENTICATOR_INSTANTIATION_FAILED",
					"Custom authenticator " + authcls
							+ " instantiation returned null.");
		}

		// User data is read by login ID whichever authenticator ran. getUserData throws when the
		// user table has no such login, so external success still requires a local, active user
		// record.
		YFCDataBuf userBuf = getUserData(oEnv, loginId);
		userBuf.append(getUserGroupData(oEnv, userBuf
				.getValue("UserGroup_Key")));
		if (loginUEMap != null) {
			userBuf.append(loginUEMap);
		}
		// The token is created with a null timeout because this path receives no timeout.
		userBuf.append("UserToken", createUserToken(oEnv, loginId, null, createUserToken));
		return userBuf;
	}

	/**
	 * Reads the user by login ID and copies selected fields into a new buffer. It is also where
	 * unknown users (YCP0084) and deactivated users (YCP0080) are rejected for every login path
	 * that calls it.
	 */
	private static YFCDataBuf getUserData(YFSContext oEnv, String sLoginID)
			throws YFCException {
		cat.beginTimer("getUserData");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + sLoginID);
			cat.verbose(enterMessage);
		}
		YFS_User oUser = YFS_UserDBHome.getInstance().selectWithLoginID(oEnv,
				sLoginID);
		if (oUser == null) {
			throw new YFCException("YCP0084", "Invalid login credentials");
		}
		// A void activate flag is accepted. The user is rejected only when the flag is present and
		// Utils.isFalse reports it false.
		if (!YFCUtils.isVoid(oUser.getActivateflag())) {
			if (Utils.isFalse(oUser.getActivateflag()))
				throw new YFCException("YCP0080", sLoginID);
		}
		YFCDataBuf bufUserData = new YFCDataBuf();
		bufUserData.append("User_key", oUser.getUser_Key());
		bufUserData.append("LoginID", oUser.getLoginid());
		bufUserData.append("UserName", oUser.getUsername());
		bufUserData.append("Business_Key", oUser.getBusiness_Key());
		// Only the first entry of the user's group list is used. An empty list stores "", which
		// getUserGroupData treats as having no group.
		List l = oUser.getUser_Group_ListList();
		if (l.size() > 0) {
			YFS_User_Group_List ugl = (YFS_User_Group_List) l.get(0);
			bufUserData.append("UserGroup_Key", ugl.getUsergroup_Key());
		} else {
			bufUserData.append("UserGroup_Key", "");
		}

		bufUserData.append("ContactAddress_Key", oUser
				.getContactaddress_Key());
		bufUserData.append("BillingAddress_Key", oUser.getBillingaddress_Key());
		bufUserData.append("ImageFile", oUser.getImagefile());
		bufUserData.append("UserType", oUser.getUsertype());
		bufUserData.append("Note_Key", oUser.getNote_Key());
		bufUserData.append("Preference_Key", oUser.getPreference_Key());
		bufUserData.append("PWDLastChangedOn", oUser.getPwdlastchangedonDate());
		bufUserData.append("ActivateFlag", oUser.getActivateflag());
		bufUserData.append("LongDesc", oUser.getLongdesc());
		bufUserData.append("LocaleCode", oUser.getLocalecode());
		// The OrganizationCode entry is filled from the user's organization key field.
		bufUserData.append("OrganizationCode", oUser.getOrganization_Key());
		return bufUserData;
	}

	/**
	 * Returns the group's key, ID, name and description as a map. A void key gives an empty
	 * buffer, and a key with no matching row throws YFS10194.
	 */
	private static Map getUserGroupData(YFSContext oEnv, String userGroupKey)
			throws YFCException {
		cat.beginTimer("getUserGroupData");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + userGroupKey);
			cat.verbose(enterMessage);
		}
		YFCDataBuf bufUserData = new YFCDataBuf();
		if (!YFCUtils.isVoid(userGroupKey)) {
			YFS_User_Group oUsrGrp = YFS_User_GroupDBHome.getInstance()
					.selectWithPK(oEnv, userGroupKey);
			if (oUsrGrp == null) {
				throw new YFCException("YFS10194", userGroupKey);
			}

			bufUserData.append("UserGroup_Key", oUsrGrp.getUsergroup_Key());
			bufUserData.append("UserGroupID", oUsrGrp.getUsergroup_Id());
			bufUserData.append("UserGroup_Name", oUsrGrp.getUsergroup_Name());
			bufUserData.append("UserGroup_Description", oUsrGrp
					.getUsergroup_Description());
		}
		return bufUserData;
	}

	/**
	 * Delegates to setPermission with an empty group ID, so the user group is found by key only.
	 */
	public static void activateFunction(YFSContext oEnv, String sFunctionID,
			boolean bActivate, String sUserGroupKey) throws YFCException {
		cat.beginTimer("activateFunction");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + sFunctionID + ":" + bActivate + ":" + sUserGroupKey);
			cat.verbose(enterMessage);
		}
		setPermission(oEnv, sFunctionID, sUserGroupKey, "", bActivate);
	}

	/**
	 * Grants or revokes one resource for one user group. The group is resolved by key or ID, and
	 * the resource by resource ID only.
	 */
	public static void setPermission(YFSContext oEnv, String sResourceID,
			String sUserGroupKey, String sUserGroupID, boolean bGrantPermission)
			throws YFCException {
		cat.beginTimer("setPermission");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + sResourceID + ":" + sUserGroupKey + ":"
					+ sUserGroupID + ":" + bGrantPermission);
			cat.verbose(enterMessage);

		}

		YFCDataBuf buff = new YFCDataBuf();
		buff.append("SecurityManager", "setPermission");
		try {
			// selectUserGroup prefers the key; the ID is used only when the key is void.
			YFS_User_Group ug = selectUserGroup(oEnv, sUserGroupKey,
					sUserGroupID);
			// The resource key is passed as "", so lookup goes through RESOURCE_ID.
			YFS_Resource r = selectResource(oEnv, "", sResourceID);
			if (null == r) {
				buff.append("Table", "YFS_Resource");
				buff.append("ResourceId", sResourceID);
			}

			if (null == ug) {
				buff.append("Table", "YFS_User_Group");
				buff.append("UserGroupKey", sUserGroupKey);
				buff.append("UserGroupID", sUserGroupID);
			}

			// A missing resource or a missing group fails with YFS10145 before anything is
			// written.
			if ((null == r) || (null == ug))
				throw new YFCException("YFS10145");
			// Both grant and revoke take the resource key from the looked-up row, not the ID the
			// caller supplied.
			if (bGrantPermission) {
				buff.append("Operation=grant");
				ug.grant(r.getResource_Key());
			} else {
				buff.append("Operation=revoke");
				ug.revoke(r.getResource_Key());
			}

		} catch (Exception ex) {
			// Every exception raised in the try block, including the YFS10145 above, is rethrown
			// wrapped in a new YFCException.
			YFCException yex = new YFCException(ex);
			throw yex;
		}
	}

	/**
	 * Uses the same lookup rules as setPermission but only reads. The answer is written into the
	 * caller's holder, and the same holder is returned.
	 */
	public static BooleanHolder checkPermission(YFSContext oEnv,
			String sResourceID, String sUserGroupKey, String sUserGroupID,
			BooleanHolder bHasPermission) throws YFCException {
		cat.beginTimer("checkPermission");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + sResourceID + ":" + sUserGroupKey + ":"
					+ sUserGroupID + ":" + YFCLogUtil.toString(bHasPermission));
			cat.verbose(enterMessage);
		}

		YFCDataBuf buff = new YFCDataBuf();
		YFS_User_Group ug = selectUserGroup(oEnv, sUserGroupKey, sUserGroupID);
		YFS_Resource r = selectResource(oEnv, "", sResourceID);
		if (null == r) {
			buff.append("Table", "YFS_Resource");
			buff.append("ResourceId", sResourceID);
		}

		if (null == ug) {
			buff.append("Table", "YFS_User_Group");
			buff.append("UserGroupKey", sUserGroupKey);
			buff.append("UserGroupID", sUserGroupID);
		}
		if ((null == r) || (null == ug))
			throw new YFCException("YFS10145");
		// Exceptions here are not wrapped. A missing resource or group reaches the caller directly
		// as YFS10145.
		bHasPermission.value = ug.hasPermission(r);
		return bHasPermission;
	}

	/**
	 * Both the resource and the user are located from attributes of the same root element, so one
	 * document must carry the keys for both.
	 */
	public static boolean checkUserPermission(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("checkUserPermission");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(inDoc));
			cat.verbose(enterMessage);
		}

		YFCElement root = inDoc.getDocumentElement();
		YFS_Resource r = YFS_ResourceDBHome.getInstance().selectWithKey(oEnv,
				root);
		YFS_User u = YFS_UserDBHome.getInstance().selectWithKey(oEnv, root);

		YFCDataBuf buff = new YFCDataBuf();
		if (null == r) {
			buff.append("Table", "YFS_Resource");
		}

		if (null == u) {
			buff.append("Table", "YFS_User");
		}

		// Either lookup failing gives YFS10145, and no false result is returned in that case.
		if ((null == r) || (null == u))
			throw new YFCException("YFS10145");
		return u.hasPermission(r);
	}

	/**
	 * Same pattern as checkUserPermission, but the permission holder is a user group found from
	 * the root element.
	 */
	public static boolean checkGroupPermission(YFSContext oEnv,
			YFCDocument inDoc) {
		cat.beginTimer("checkGroupPermission");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(inDoc));
			cat.verbose(enterMessage);
		}
		YFCElement root = inDoc.getDocumentElement();
		YFS_Resource r = YFS_ResourceDBHome.getInstance().selectWithKey(oEnv,
				root);
		YFS_User_Group ug = YFS_User_GroupDBHome.getInstance().selectWithKey(
				oEnv, root);

		YFCDataBuf buff = new YFCDataBuf();
		if (null == r) {
			buff.append("Table", "YFS_Resource");
		}

		if (null == ug) {
			buff.append("Table", "YFS_User_Group");
		}

		if ((null == r) || (null == ug))
			throw new YFCException("YFS10145");
		return ug.hasPermission(r);
	}

	/**
	 * Same pattern again, with the organization found from the root element acting as the
	 * permission holder.
	 */
	public static boolean checkOrgPermission(YFSContext oEnv, YFCDocument inDoc) {
		cat.beginTimer("checkOrgPermission");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(inDoc));
			cat.verbose(enterMessage);
		}
		YFCElement root = inDoc.getDocumentElement();
		YFS_Resource r = YFS_ResourceDBHome.getInstance().selectWithKey(oEnv,
				root);
		YFS_Organization org = YFS_OrganizationDBHome.getInstance()
				.selectWithKey(oEnv, root);

		YFCDataBuf buff = new YFCDataBuf();
		if (null == r) {
			buff.append("Table", "YFS_Resource");
		}

		if (null == org) {
			buff.append("Table", "YFS_Organization");
		}

		if ((null == r) || (null == org))
			throw new YFCException("YFS10145");
		return org.hasPermission(r);
	}

	/**
	 * Resolves a user by primary key first, then by login ID. When both are void it returns null.
	 */
	private static YFS_User selectUser(YFSContext oEnv, String sUserKey,
			String sUserID) {
		cat.beginTimer("selectUser");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + sUserKey + ":" + sUserID);
			cat.verbose(enterMessage);
		}
		if (!YFCUtils.isVoid(sUserKey))
			return YFS_UserDBHome.getInstance().selectWithPK(oEnv, sUserKey);
		if (!YFCUtils.isVoid(sUserID))
			return YFS_UserDBHome.getInstance().selectWithLoginID(oEnv, sUserID);

		return null;
	}

	/**
	 * Resolves an organization by primary key, or else by an ORGANIZATION_CODE equality query.
	 * Both void gives null.
	 */
	private static YFS_Organization selectOrganization(YFSContext oEnv,
			String sOrgKey, String sOrgID) {
		cat.beginTimer("selectOrganization");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + sOrgKey + ":" + sOrgID);
			cat.verbose(enterMessage);
		}
		if (!YFCUtils.isVoid(sOrgKey))
			return YFS_OrganizationDBHome.getInstance().selectWithPK(oEnv,
					sOrgKey);
		if (!YFCUtils.isVoid(sOrgID)) {
			PLTQueryBuilder pltQueryBuilder = PLTQueryBuilderHelper
					.createPLTQueryBuilder();
			pltQueryBuilder.appendString("ORGANIZATION_CODE", "=", sOrgID);

			return YFS_OrganizationDBHome.getInstance().selectWithWhere(oEnv,
					pltQueryBuilder);
		}
		return null;
	}

	/**
	 * Resolves a user group by primary key, or else by USERGROUP_ID. Both void gives null, and
	 * callers turn that into YFS10145 or YFS10195.
	 */
	private static YFS_User_Group selectUserGroup(YFSContext oEnv,
			String sUserGroupKey, String sUserGroupID) {
		cat.beginTimer("selectUserGroup");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + sUserGroupKey + ":" + sUserGroupID);
			cat.verbose(enterMessage);
		}
		if (!YFCUtils.isVoid(sUserGroupKey))
			return YFS_User_GroupDBHome.getInstance()
					.selectWithPK(oEnv, sUserGroupKey);
		if (!YFCUtils.isVoid(sUserGroupID)) {
			PLTQueryBuilder pltQueryBuilder = PLTQueryBuilderHelper
					.createPLTQueryBuilder();
			pltQueryBuilder.appendString("USERGROUP_ID", "=", sUserGroupID);
			return YFS_User_GroupDBHome.getInstance().selectWithWhere(oEnv,
					pltQueryBuilder);
		}
		return null;
	}

	/**
	 * Resolves a resource by primary key, or else by RESOURCE_ID. The callers here pass only the
	 * ID.
	 */
	private static YFS_Resource selectResource(YFSContext oEnv,
			String sResourceKey, String sResourceID) {
		cat.beginTimer("selectResource");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + sResourceKey + ":" + sResourceID);
			cat.verbose(enterMessage);
		}
		if (!YFCUtils.isVoid(sResourceKey))
			return YFS_ResourceDBHome.getInstance()
					.selectWithPK(oEnv, sResourceKey);
		if (!YFCUtils.isVoid(sResourceID)) {
			PLTQueryBuilder pltQueryBuilder = PLTQueryBuilderHelper
					.createPLTQueryBuilder();
			pltQueryBuilder.appendString("RESOURCE_ID", "=", sResourceID);
			return YFS_ResourceDBHome.getInstance().selectWithWhere(oEnv,
					pltQueryBuilder);
		}
		return null;
	}

	/**
	 * Adds one entry per granted resource to the caller's buffer, mapping resource ID to "Y". A
	 * missing group throws YFS10195 with the group ID and key attached.
	 */
	public static void getAllFunctionsForGroup(YFSContext oEnv,
			String sUserGroupKey, String sUserGroupID, YFCDataBuf bufFunctions)
			throws YFCException {
		cat.beginTimer("getAllFunctionsForGroup");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + sUserGroupKey + ":" + sUserGroupID + ":" + YFCLogUtil
					.toString(bufFunctions));
			cat.verbose(enterMessage);
		}
		YFS_User_Group oUsrGr = selectUserGroup(oEnv, sUserGroupKey,
				sUserGroupID);
		if (oUsrGr == null) {
			YFCException yex = new YFCException("YFS10195");
			yex.setAttribute("YCPSecurityManager", "getAllFunctionsForGroup");
			yex.setAttribute("UserGroupID", sUserGroupID);
			yex.setAttribute("UserGroup_Key", sUserGroupKey);
			throw yex;
		}
		List colPer = oUsrGr.getResource_PermissionList();
		cat.debug("After getResource_PermissionList");
		YFS_Resource_Permission orp = null;

		Iterator i = colPer.iterator();
		while (i.hasNext()) {
			orp = (YFS_Resource_Permission) i.next();
			// Each permission is dereferenced to its resource to obtain the resource ID used as
			// the buffer key.
			bufFunctions.append(orp.getResource().getResource_Id(), "Y");
		}
		cat.endTimer("getAllFunctionsForGroup");
	}

	/**
	 * Revokes every resource currently in the group's permission list, one resource key at a time.
	 * A missing group throws YFS10195.
	 */
	public static void revokeAllPermissionsForGroup(YFSContext oEnv,
			String sUserGroupKey, String sUserGroupID) throws YFCException {
		cat.beginTimer("revokeAllPermissionsForGroup");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + sUserGroupKey + ":" + sUserGroupID);
			cat.verbose(enterMessage);
		}

		YFS_User_Group oUsrGr = selectUserGroup(oEnv, sUserGroupKey,
				sUserGroupID);
		if (null == oUsrGr) {
			YFCException yex = new YFCException("YFS10195");
			yex
					.setAttribute("SecurityManager",
							"revokeAllPermissionsForGroup");
			yex.setAttribute("UserGroupID", sUserGroupID);
			yex.setAttribute("UserGroup_Key", sUserGroupKey);
			throw yex;
		}

		Iterator i = oUsrGr.getResource_PermissionList().iterator();
		while (i.hasNext()) {
			YFS_Resource_Permission oRp = (YFS_Resource_Permission) i.next();
			oUsrGr.revoke(oRp.getResource_Key());
		}
	}

	public static void ldap_login(YFSContext oEnv, String sUID, String sPWD)
			throws YFCException {
		cat.beginTimer("ldap_login");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + sUID);
			cat.verbose(enterMessage);
		}
	}

	/**
	 * Builds the group's resource hierarchy and writes it into outDoc as nested Function elements.
	 * The request document carries only the UsergroupKey attribute.
	 */
	public static void getFunctionHierarchy(YFSContext oEnv,
			String sUserGroupKey, YFCDocument outDoc) throws YFCException {
		cat.beginTimer("getFunctionHierarchy");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + sUserGroupKey + ":" + YFCLogUtil.toString(outDoc));
			cat.verbose(enterMessage);
		}
		YFCDocument inDoc = YFCDocument.createDocument("getFunctionHierarchy");
		inDoc.getDocumentElement().setAttribute("UsergroupKey",
				sUserGroupKey);
		// A null template makes the hierarchy call use a bare "Resources" element as its template.
		YFCElement oHierarchy = getResourceHierarchyForGroup(oEnv, inDoc, null)
				.getDocumentElement();
		cat.debug("After getResourceHierarchy for Group");

		YFCElement root = outDoc.getDocumentElement();
		// An empty outDoc gets a "Functions" root. An outDoc that already has a root keeps it, and
		// the functions are appended after any existing children.
		if (null == root) {
			root = outDoc.createElement("Functions");
			outDoc.appendChild(root);
		}

		YFCElement eResource = null;
		YFCElement eFunction;
		Iterator eResourceIterator = null;

		// A "Resources" root is unwrapped to iterate its children. Any other root is handled by
		// iterating the document's own children, so a single Resource root is converted too.
		if (oHierarchy.getTagName().equals("Resources"))
			eResourceIterator = oHierarchy.getChildren();
		else
			eResourceIterator = oHierarchy.getOwnerDocument().getChildren();
		cat.debug("Before Transform Function");
		while (eResourceIterator.hasNext()) {
			eResource = (YFCElement) eResourceIterator.next();
			eFunction = transformResourceToFunction(outDoc, eResource);
			root.appendChild(eFunction);
		}
		cat.endTimer("getFunctionHierarchy");
	}

	/**
	 * Recursively converts one Resource element into a Function. It copies ResourceId,
	 * ResourceDesc, ResourceCreateType, Url and Active into FunctionID, FunctionName,
	 * FunctionType, URL and Active.
	 */
	private static YFCElement transformResourceToFunction(
			YFCDocument oDoc, YFCElement inElement) {
		YFCElement outCurrentNode, child, outChildNode;
		Iterator i;
		cat.beginTimer("transformResourceToFunction");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oDoc)
					+ ":" + YFCLogUtil.toString(inElement));
			cat.verbose(enterMessage);
		}
		outCurrentNode = oDoc.createElement("Function");
		outCurrentNode.setAttribute("FunctionID", inElement
				.getAttribute("ResourceId"));
		outCurrentNode.setAttribute("FunctionName", inElement
				.getAttribute("ResourceDesc"));
		outCurrentNode.setAttribute("FunctionType", inElement
				.getAttribute("ResourceCreateType"));
		outCurrentNode.setAttribute("URL", inElement.getAttribute("Url"));
		outCurrentNode.setAttribute("Active", inElement
				.getAttribute("Active"));

		// Children are expected inside a SubResource wrapper. Without that wrapper, or with an
		// empty one, the Function is returned as a leaf.
		YFCElement eSubResourceElement = inElement
				.getChildElement("SubResource");
		// protection when application is not importing correct format of
		// resource XML
		if (eSubResourceElement == null) {
			return outCurrentNode;
		}
		if (!eSubResourceElement.hasChildNodes()) {
			return outCurrentNode;
		}
		i = eSubResourceElement.getChildren();
		while (i.hasNext()) {
			child = (YFCElement) i.next();
			// Only Resource children are converted; other child tags inside SubResource are
			// skipped.
			if (child.getTagName().equals("Resource")) {
				outChildNode = transformResourceToFunction(oDoc, child);
				outCurrentNode.appendChild(outChildNode);
			}

		}

		return outCurrentNode;
	}

	/**
	 * The reverse of transformResourceToFunction. FunctionID, FunctionName and FunctionType are
	 * trimmed; URL is copied as is, and Active is not carried over.
	 */
	private static YFCElement transformFunctionToResource(
			YFCDocument outDocument, YFCElement inElement, boolean bReset) {
		YFCElement outCurrentNode, oSubElement, child, outChildNode;
		Iterator i;

		cat.beginTimer("transformFunctionToResource");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:"
					+ YFCLogUtil.toString(outDocument) + ":"
					+ YFCLogUtil.toString(inElement) + ":" + bReset);
			cat.verbose(enterMessage);
		}

		outCurrentNode = outDocument.createElement("Resource");
		outCurrentNode.setAttribute("ResourceId", inElement.getAttribute(
				"FunctionID").trim());
		outCurrentNode.setAttribute("ResourceDesc", inElement
				.getAttribute("FunctionName").trim());
		outCurrentNode.setAttribute("ResourceCreateType", inElement
				.getAttribute("FunctionType").trim());
		outCurrentNode.setAttribute("Url", inElement.getAttribute("URL"));

		if (!inElement.hasChildNodes()) {
			return outCurrentNode;
		}
		// Child Function elements are placed inside one SubResource wrapper, which is the shape
		// transformResourceToFunction reads back.
		oSubElement = outDocument.createElement("SubResource");
		outCurrentNode.appendChild(oSubElement);
		// A Reset attribute is written only when bReset is true, so false leaves the attribute
		// absent rather than set to false.
		if (bReset)
			oSubElement.setAttribute("Reset", bReset);
		i = inElement.getChildren();
		while (i.hasNext()) {
			child = (YFCElement) i.next();
			// Only Function children are converted, and the same bReset value is passed down to
			// every level.
			if (child.getTagName().equals("Function")) {
				outChildNode = transformFunctionToResource(outDocument, child,
						bReset);
				oSubElement.appendChild(outChildNode);
			}

		}

		return outCurrentNode;
	}

	/**
	 * Replaces stored resource hierarchies from a Function XML string. Each top-level Function is
	 * converted to a Resource tree, any existing tree for that resource is deleted, and the new
	 * tree is created.
	 */
	public static void setFunctionHierarchy(YFSContext oEnv,
			String sFunctionXML) throws YFCException {
		cat.beginTimer("setFunctionHierarchy");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + sFunctionXML);
			cat.verbose(enterMessage);
		}
		YFCDocument doc = YFCDocument.getDocumentFor(sFunctionXML);
		YFCElement root = doc.getDocumentElement();

		// This document is the owner for the converted Resource elements, and each converted
		// element is appended under its root.
		YFCDocument oTransformedDoc = YFCDocument.createDocument("Resources");
		YFCElement oTransformedRoot = oTransformedDoc.getDocumentElement();
		YFCElement eFunction = null;
		Iterator eFunctionIterator = null;
		// A "Functions" root is unwrapped. Any other root is treated as a single function by
		// iterating the document's children.
		if (root.getTagName().equals("Functions"))
			eFunctionIterator = root.getChildren();
		else
			eFunctionIterator = doc.getChildren();
		YFCElement eResource;
		while (eFunctionIterator.hasNext()) {
			eFunction = (YFCElement) eFunctionIterator.next();
			// bReset is false, so no Reset attribute is written into the converted tree.
			eResource = transformFunctionToResource(oTransformedDoc, eFunction,
					false);
			// Replace any existing hierarchy for this resource

			YFS_Resource r = YFS_ResourceDBHome.getInstance().selectWithKey(
					oEnv, eResource);
			if (null != r)
				deleteResourceHierarchy(oEnv, eResource);
			createResourceHierarchy(oEnv, eResource);
			oTransformedRoot.appendChild(eResource);
		}
	}

	/**
	 * Reads the top-level resources from the parent-ID JVM cache instead of the database. An
	 * absent cache entry yields an empty list, not null.
	 */
	private static List getRootResources(YFSContext oEnv, String sAppCode, boolean bIgnoreAppCodeForRoot) {

		cat.beginTimer("getRootResources");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv));
			cat.verbose(enterMessage);
		}

		// The parent-ID part of the key is a single space, the same value getRootMenus uses for
		// PARENT_MENU_KEY to find top-level menus.
		final YFSResourceParentIDJVMCache.ResourceCollectionCacheKey cacheKey = YFSResourceParentIDJVMCache
				.accessCache(). new ResourceCollectionCacheKey(" ",
						// Application code is null when the complete hierarchy
						// is requested (IgnoreAppCodeForRoot=true)
				(YFCCommon.isVoid(sAppCode) || bIgnoreAppCodeForRoot) ? null : sAppCode);

		// Optional here is Guava's, so isPresent and get follow Guava semantics.
		final Optional< List< YFS_Resource >> cachedList = YFSResourceParentIDJVMCache
				.accessCache().get(oEnv, cacheKey);

		return cachedList.isPresent() ? cachedList.get() : Collections
				.< YFS_Resource > emptyList();
	}

	/**
	 * Lists top-level menus straight from the database, with Integer.MAX_VALUE as the row limit so
	 * every match is returned.
	 */
	private static List getRootMenus(YFSContext oEnv) {

		cat.beginTimer("getRootMenus");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv));
			cat.verbose(enterMessage);
		}

		PLTQueryBuilder pltQueryBuilder = PLTQueryBuilderHelper
				.createPLTQueryBuilder();
		pltQueryBuilder.appendString("PARENT_MENU_KEY", "=", " ");

		return YFS_MenuDBHome.getInstance().listWithWhere(oEnv,
				pltQueryBuilder, Integer.MAX_VALUE);
	}

	/**
	 * Substitutes a bare "Resources" element for a missing template, and passes depth -1 to the
	 * main overload.
	 */
	public static YFCDocument getResourceHierarchyForYCPPermission(
			YFSContext oEnv, YFCDocument docResource,
			com.pelmevel.shared.ycp.sm.YCPResourcePermission p, YFCDocument template) {
		YFCElement oTemplate = null;
		if (template == null) {
			oTemplate = YFCDocument.createDocument("Resources")
					.getDocumentElement();
		} else {
			oTemplate = template.getDocumentElement();
		}


		return getResourceHierarchyForYCPPermission(oEnv, docResource, p, -1,
				oTemplate);
	}

	/**
	 * Builds a permission-filtered resource XML document. A template rooted at "Resource" asks for
	 * one resource as the document root; any other root returns a "Resources" wrapper and uses its
	 * Resource child as the per-resource template.
	 */
	public static YFCDocument getResourceHierarchyForYCPPermission(
			YFSContext oEnv, YFCDocument docResource,
			com.pelmevel.shared.ycp.sm.YCPResourcePermission p, int depth, YFCElement oTemplate) {
		cat.beginTimer("getResourceHierarchyForYCPPermission");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(docResource) + ":"
					+ YFCLogUtil.toString(p) + ":" + depth + ":"
					+ YFCLogUtil.toString(oTemplate));
			cat.verbose(enterMessage);
		}

		String templateTagName = oTemplate.getTagName();
		boolean tagNameResource = "Resource".equals(templateTagName);
		YFCElement resourceTemplate = tagNameResource ? oTemplate : oTemplate
				.getChildElement("Resource");

		YFCDocument outDoc = null;
		YFCElement root = docResource.getDocumentElement();

		boolean bIgnoreAppCodeForRoot = false;

		// IgnoreAppCodeForRoot=true returns the root resources irrespective
		// of the passed application code
		bIgnoreAppCodeForRoot = root.getBooleanAttribute("IgnoreAppCodeForRoot");

		String sAppCode = root.getAttribute("ApplicationCode");
		String sResourceKey = root.getAttribute("ResourceKey");
		String sResourceID = root.getAttribute("ResourceId");
		// With neither ResourceKey nor ResourceId given, the result is every root resource under a
		// "Resources" root.
		if (YFCCommon.isVoid(sResourceKey) && YFCCommon.isVoid(sResourceID)) {
			outDoc = YFCDocument.createDocument("Resources");
			YFCElement outRoot = outDoc.getDocumentElement();
			// A null permission object, for example a user or group that was not found, gives an
			// empty "Resources" document.
			if (p == null) {
				return outDoc;
			}

			List colResources = getRootResources(oEnv, sAppCode,
					bIgnoreAppCodeForRoot);
			Iterator i = colResources.iterator();
			while (i.hasNext()) {
				YFS_Resource r = (YFS_Resource) i.next();
				// Null entries from the cached list are skipped. A null from getXML, which can
				// depend on the permission object, is not appended either.
				if (r == null) {
					continue;
				}
				YFCElement output = r.getXML(oEnv, outDoc, resourceTemplate, p,
						sAppCode);
				if (output != null) {
					outRoot.appendChild(output);
				}
			}
		} else {
			// ResourceKey takes precedence over ResourceId when both are present.
			boolean useKey = !YFCCommon.isVoid(sResourceKey);
			if (tagNameResource) {
				// In single-resource mode the document starts without a root, and the resource
				// element itself becomes the root.
				outDoc = YFCDocument.createDocument();
			} else {
				outDoc = YFCDocument.createDocument("Resources");
			}

			// A missing permission object still gives a well-formed answer: an empty Resource root
			// in single-resource mode, or an empty Resources root otherwise.
			if (p == null) {
				if (tagNameResource) {
					YFCElement eResource = outDoc.createElement("Resource");
					outDoc.appendChild(eResource);
				}
				return outDoc;
			}

			final Optional<YFS_Resource> cachedResource = useKey ? YFSResourcePKJVMCache
					.accessCache().get(oEnv, sResourceKey)
					: YFSResourceIDJVMCache.accessCache().get(oEnv,
							sResourceID);

			// A cached resource is used only when no application code was given, the ignore flag
			// is set, or the codes match. For example, ApplicationCode "A" against a resource with
			// code "B" and no flag falls to the else branch.
			if (cachedResource.isPresent()				
					&& (YFCCommon.isVoid(sAppCode) || bIgnoreAppCodeForRoot || YFCCommon
							.equals(cachedResource.get()
									.getApplication_Code(), sAppCode))) {

				YFCElement output = cachedResource.get().getXML(oEnv, outDoc,
						resourceTemplate, p, sAppCode);
				if (output != null) {
					if (tagNameResource) {
						outDoc.appendChild(output);
					} else {
						outDoc.getDocumentElement().appendChild(
								output);

					}
				} 
				else if (tagNameResource) {
					// When getXML yields nothing in single-resource mode, a fresh document with an
					// empty Resource root is returned instead.
					outDoc = YFCDocument.createDocument("Resource");
				}
			} else {
				// A resource that is not found, or fails the application-code filter, gives an
				// empty Resource root in single-resource mode and an empty Resources root
				// otherwise.
				if (tagNameResource) {
					YFCElement eResource = outDoc.createElement("Resource");
					outDoc.appendChild(eResource);
				}
			}

		}
		return outDoc;
	}

	/**
	 * The user found from the input element's attributes becomes the permission object. An unknown
	 * user passes null, which gives an empty result instead of an error.
	 */
	public static YFCDocument getResourceHierarchyForUser(YFSContext oEnv,
			YFCDocument inDocUser, YFCDocument template) {
		cat.beginTimer("getResourceHierarchyForUser");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(inDocUser));
			cat.verbose(enterMessage);
		}
		YFCElement root = inDocUser.getDocumentElement();
		YFS_User u = YFS_UserDBHome.getInstance().selectWithKey(oEnv, root);

		return getResourceHierarchyForYCPPermission(oEnv, inDocUser, u,
				template);
	}

	/**
	 * Same as the overload above, but passes the caller's depth and template element straight
	 * through.
	 */
	public static YFCDocument getResourceHierarchyForUser(YFSContext oEnv,
			YFCDocument inDocUser, int depth, YFCElement oTemplate) {
		cat.beginTimer("getResourceHierarchyForUser");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(inDocUser) + ":" + depth + ":"
					+ YFCLogUtil.toString(oTemplate));
			cat.verbose(enterMessage);
		}
		YFCElement root = inDocUser.getDocumentElement();
		YFS_User u = YFS_UserDBHome.getInstance().selectWithKey(oEnv, root);
		return getResourceHierarchyForYCPPermission(oEnv, inDocUser, u, depth,
				oTemplate);
	}

	/**
	 * The user group found from the input element is the permission object. An unknown group gives
	 * an empty result.
	 */
	public static YFCDocument getResourceHierarchyForGroup(YFSContext oEnv,
			YFCDocument inDocGroup, YFCDocument template) {
		cat.beginTimer("getResourceHierarchyForGroup");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(inDocGroup));
			cat.verbose(enterMessage);
		}
		YFCElement root = inDocGroup.getDocumentElement();
		YFS_User_Group g = YFS_User_GroupDBHome.getInstance().selectWithKey(
				oEnv, root);
		return getResourceHierarchyForYCPPermission(oEnv, inDocGroup, g,
				template);
	}

	/**
	 * Group variant that passes depth and template element straight through.
	 */
	public static YFCDocument getResourceHierarchyForGroup(YFSContext oEnv,
			YFCDocument inDocGroup, int depth, YFCElement oTemplate) {
		cat.beginTimer("getResourceHierarchyForGroup");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(inDocGroup) + ":" + depth + ":"
					+ YFCLogUtil.toString(oTemplate));
			cat.verbose(enterMessage);
		}
		YFCElement root = inDocGroup.getDocumentElement();
		YFS_User_Group g = YFS_User_GroupDBHome.getInstance().selectWithKey(
				oEnv, root);
		return getResourceHierarchyForYCPPermission(oEnv, inDocGroup, g, depth,
				oTemplate);
	}

	/**
	 * Uses a newly created YFS_Resource instance as the permission object, so the result is not
	 * tied to any user or group.
	 */
	public static YFCDocument getResourceHierarchy(YFSContext oEnv,
			YFCDocument docResource, YFCDocument template) {
		cat.beginTimer("getResourceHierarchy");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(docResource));
			cat.verbose(enterMessage);
		}
		return getResourceHierarchyForYCPPermission(oEnv, docResource,
				YFS_Resource.newInstance(oEnv), template);
	}

	/**
	 * Same as above, with the caller's depth and template element.
	 */
	public static YFCDocument getResourceHierarchy(YFSContext oEnv,
			YFCDocument docResource, int depth, YFCElement oTemplate) {
		cat.beginTimer("getResourceHierarchy");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(docResource) + ":" + depth
					+ ":" + YFCLogUtil.toString(oTemplate));
			cat.verbose(enterMessage);
		}
		return getResourceHierarchyForYCPPermission(oEnv, docResource,
				YFS_Resource.newInstance(oEnv), depth, oTemplate);
	}

	/**
	 * Writes a whole resource tree by calling updateRecursive on a new YFS_Resource instance with
	 * the element.
	 */
	public static void createResourceHierarchy(YFSContext oEnv,
			YFCElement eResource) {
		cat.beginTimer("createResourceHierarchy");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(eResource));
			cat.verbose(enterMessage);
		}
		YFS_Resource r = YFS_Resource.newInstance(oEnv);
		r.updateRecursive(eResource);
	}

	/**
	 * Updates an existing resource tree. It throws YCP0094 when the element's keys match no
	 * resource.
	 */
	public static void updateResourceHierarchy(YFSContext oEnv,
			YFCElement eResource) {
		cat.beginTimer("updateResourceHierarchy");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(eResource));
			cat.verbose(enterMessage);
		}
		YFS_Resource r = YFS_ResourceDBHome.getInstance().selectWithKey(oEnv,
				eResource);
		if (r == null) {
			throw new YFCException("YCP0094");
		}

		r.updateRecursive(eResource);
	}

	/**
	 * Deletes a resource and its subtree. A resource that is not found is ignored without error,
	 * which setFunctionHierarchy relies on.
	 */
	public static void deleteResourceHierarchy(YFSContext oEnv,
			YFCElement eResource) {
		cat.beginTimer("deleteResourceHierarchy");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(eResource));
			cat.verbose(enterMessage);
		}
		YFS_Resource r = YFS_ResourceDBHome.getInstance().selectWithKey(oEnv,
				eResource);
		if (r != null) {
			// The DB context is attached before the recursive delete.
			r.setDBContext(oEnv);
			r.deleteRecursive();
		}
	}

	/**
	 * Forwards with depth -1 and no template.
	 */
	public static YFCDocument getMenuHierarchyForUser(YFSContext oEnv,
			YFCDocument inDocMenu) throws YFCException {
		cat.beginTimer("getMenuHierarchyForUser");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(inDocMenu));
			cat.verbose(enterMessage);
		}
		return getMenuHierarchyForUser(oEnv, inDocMenu, -1, null);

	}

	/**
	 * Returns the menu tree visible to a user. The input must identify the user by UserKey or
	 * Loginid, and the menu by MenuKey or ApplicationName.
	 */
	public static YFCDocument getMenuHierarchyForUser(YFSContext oEnv,
			YFCDocument inDocMenu, int depth, YFCElement oTemplate)
			throws YFCException {
		cat.beginTimer("getMenuHierarchyForUser");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(inDocMenu) + ":" + depth + ":"
					+ YFCLogUtil.toString(oTemplate));
			cat.verbose(enterMessage);
		}
		YFCElement root = inDocMenu.getDocumentElement();

		YFCDocument docMenu = null;

		// Only the presence of these attributes is tested here. The lookup itself uses
		// selectWithKey on the element.
		if (root.hasAttribute("UserKey")
				|| root.hasAttribute("Loginid")) {
			YFS_User u = YFS_UserDBHome.getInstance().selectWithKey(oEnv, root);
			if (u != null) {
				// MenuKey wins over ApplicationName. A non-void ApplicationName is resolved to a
				// menu key through the user's getMenuKey; with neither present the call fails with
				// YCP0077.
				if (root.hasAttribute("MenuKey")) {
					docMenu = getMenuHierarchyForYCPPermission(oEnv, root
							.getAttribute("MenuKey"), depth, oTemplate, u);
				} else if (root.hasAttribute("ApplicationName")
						&& !YFCUtils.isVoid(root
								.getAttribute("ApplicationName"))) {
					docMenu = getMenuHierarchyForYCPPermission(oEnv, u
							.getMenuKey(root
									.getAttribute("ApplicationName")),
							depth, oTemplate, u);

				} else
					throw new YFCException("YCP0077",
							"ApplicationName or MenuKey Missing");

				return docMenu;
			} else
				throw new YFCException("YCP0084");
		} else {
			throw new YFCException("YCP0078",
					"Expected UserKey or Loginid");
		}

	}

	/**
	 * Loads one menu by primary key and renders it with the "Menu" tag, filtered through the
	 * permission object. A missing menu or a null render gives a document with no root.
	 */
	private static YFCDocument getMenuHierarchyForYCPPermission(YFSContext oEnv,
			String sMenuKey, int depth, YFCElement oTemplate,
			com.pelmevel.shared.ycp.sm.YCPResourcePermission op) {
		cat.beginTimer("getMenuHierarchyForYCPPermission");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + sMenuKey + ":" + depth + ":"
					+ YFCLogUtil.toString(oTemplate) + ":"
					+ YFCLogUtil.toString(op));
			cat.verbose(enterMessage);
		}

		YFCDocument odoc;
		YFS_Menu m = YFS_MenuDBHome.getInstance().selectWithPK(oEnv, sMenuKey);
		odoc = YFCDocument.createDocument();
		YFCElement output = null;

		if (m != null) {

			output = m.getXML(odoc, depth, oTemplate, "Menu",
					op);
			if (null != output)
				odoc.appendChild(output);
		}

		return odoc;
	}

	/**
	 * Renders without permission filtering. A MenuKey attribute selects one menu as the root;
	 * without it, every top-level menu is placed under a "Menus" root.
	 */
	public static YFCDocument getMenuHierarchy(YFSContext oEnv,
			YFCDocument docMenu, int depth, YFCElement oTemplate) {
		cat.beginTimer("getMenuHierarchy");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(docMenu) + ":" + depth + ":"
					+ YFCLogUtil.toString(oTemplate));
			cat.verbose(enterMessage);
		}
		YFCElement root = docMenu.getDocumentElement();
		YFCDocument odoc;

		odoc = YFCDocument.createDocument();
		YFCElement output = null;
		if (root.hasAttribute("MenuKey")) {
			YFS_Menu m = YFS_MenuDBHome.getInstance().selectWithKey(oEnv, root);
			if (m != null) {
				output = m.getXML(odoc, depth, oTemplate);
				if (null != output)
					odoc.appendChild(output);
			}

		} else {

			List l = getRootMenus(oEnv);
			output = odoc.createElement("Menus");
			Iterator i = l.iterator();
			while (i.hasNext()) {
				YFS_Menu m = (YFS_Menu) i.next();
				output.appendChild(m.getXML(odoc, depth, oTemplate));
			}
			odoc.appendChild(output);

		}
		return odoc;
	}

	/**
	 * Writes a whole menu tree by calling updateRecursive on a new YFS_Menu instance.
	 */
	public static void createMenuHierarchy(YFSContext oEnv, YFCElement eMenu) {
		cat.beginTimer("createMenuHierarchy");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(eMenu));
			cat.verbose(enterMessage);
		}
		YFS_Menu r = YFS_Menu.newInstance(oEnv);
		r.updateRecursive(eMenu);
	}

	/**
	 * Updates an existing menu tree. A menu that is not found throws SCP0091 with the MenuKey
	 * attached.
	 */
	public static void updateMenuHierarchy(YFSContext oEnv, YFCElement eMenu) {
		cat.beginTimer("updateMenuHierarchy");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(eMenu));
			cat.verbose(enterMessage);
		}
		YFS_Menu m = YFS_MenuDBHome.getInstance().selectWithKey(oEnv, eMenu);
		if (m == null) {
			YFCException ex = new YFCException("SCP0091");
			ex.setAttribute("MenuKey", eMenu.getAttribute("MenuKey"));
			throw ex;
		}
		m.updateRecursive(eMenu);
	}

	/**
	 * Deletes a menu subtree. Unlike resource deletion, a missing menu throws YCP0045 with the
	 * MenuKey attached.
	 */
	public static void deleteMenuHierarchy(YFSContext oEnv, YFCElement eMenu) {
		cat.beginTimer("deleteMenuHierarchy");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(eMenu));
			cat.verbose(enterMessage);
		}
		YFS_Menu m = YFS_MenuDBHome.getInstance().selectWithKey(oEnv, eMenu);

		if (m != null) {
			m.setDBContext(oEnv);
			m.deleteRecursive();
		} else {
			YFCException ex = new YFCException("YCP0045");
			ex.setAttribute("MenuKey", eMenu.getAttribute("MenuKey"));
			throw ex;
		}
	}

	/**
	 * Renders one user found from the element's attributes. A missing user throws YCP0084; a null
	 * render returns a document with no root.
	 */
	public static YFCDocument getUserHierarchy(YFSContext oEnv,
			YFCDocument docUser, int depth, YFCElement oTemplate) {
		cat.beginTimer("getUserHierarchy");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(docUser) + ":" + depth + ":"
					+ YFCLogUtil.toString(oTemplate));
			cat.verbose(enterMessage);
		}
		YFCElement eUser = docUser.getDocumentElement();

		YFS_User u = YFS_UserDBHome.getInstance().selectWithKey(oEnv, eUser);
		YFCDocument outDoc = YFCDocument.createDocument();
		if (null != u) {
			YFCElement output = u.getXML(outDoc, depth, oTemplate);
			if (output != null) {
				outDoc.appendChild(output);
			}
			return outDoc;

		}
		YFCException oEx = new YFCException("YCP0084");
		throw oEx;
	}

	/**
	 * Creates a user and its dependent records from the element through readXMLAndUpdateRecursive
	 * on a new YFS_User instance.
	 */
	public static void createUserHierarchy(YFSContext oEnv, YFCElement eUser) {
		cat.beginTimer("createUserHierarchy");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(eUser));
			cat.verbose(enterMessage);
		}
		YFS_User u = YFS_User.newInstance(oEnv);
		u.readXMLAndUpdateRecursive(eUser);
	}


	/**
	 * Creates the user like the void overload, then renders it using the input document and the
	 * template element.
	 */
	public static YFCDocument createUserHierarchy(YFSContext oEnv,
			YFCDocument eUser, YFCElement doc) {
		cat.beginTimer("createUserHierarchy");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(eUser));
			cat.verbose(enterMessage);
		}
		YFS_User u = YFS_User.newInstance(oEnv);

		YFCElement documentElement = eUser.getDocumentElement();
		u.readXMLAndUpdateRecursive(documentElement);

		// Hierarchy is created now, prepare output
		YFCDocument outDoc = YFCDocument.createDocument();
		
		YFCElement output = u.getXML(eUser, doc);
		if (output != null) {
			// importNode with deep set to true brings the rendered element and its subtree into
			// outDoc before it becomes the root.
			YFCElement node = outDoc.importNode(output, true);
			outDoc.appendChild(node);
		}
		return outDoc;

	}

	/**
	 * Updates an existing user from the element after resolving department and organization
	 * values. An unknown user throws YCP0084 with UserKey and Loginid attached.
	 */
	public static void updateUserHierarchy(YFSContext oEnv, YFCElement eUser) {
		cat.beginTimer("updateUserHierarchy");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(eUser));
			cat.verbose(enterMessage);
		}
		String userKey=eUser.getAttribute("UserKey");
		String loginID=eUser.getAttribute("Loginid");
		String dataSecurityKey=eUser.getAttribute("DataSecurityGroupId");
		PLTQueryBuilder pltQueryBuilder=null;
		YFS_User u;

		u = YFS_UserDBHome.getInstance().selectWithKey(oEnv, eUser);
		if (u == null) {

			YFCException oEx = new YFCException("YCP0084");

			oEx.setAttribute("UserKey", eUser.getAttribute("UserKey"));
			oEx.setAttribute("Loginid", eUser
					.getAttribute("Loginid"));

			throw oEx;
		}

		String code = eUser.getAttribute("DepartmentCode");
		String orgCode = eUser.getAttribute("OrganizationKey");

		// A supplied OrganizationKey must exist, or the call fails with YCP0267 before anything is
		// written.
		if (!YFCCommon.isVoid(orgCode)) {
			checkOrganizationKey(oEnv, orgCode);
		}
		// An OrganizationKey passed in the input XML is used instead of the
		// user's organization from the yfs_user table
		if (YFCCommon.isVoid(orgCode) && !YFCCommon.isVoid(code)) {
			orgCode = getUserOrganization(oEnv, u.getLoginid());
		}
		// The DepartmentCode is resolved within that organization, and the resulting DepartmentKey
		// is written onto the element so that the recursive update stores it.
		if (!YFCCommon.isVoid(code)) {
			String key = YCPDepartmentManager.getDepartmentkey(oEnv, code,
					orgCode);
			eUser.setAttribute("DepartmentKey", key);

		}

		// A UserKey attribute that is present but empty is filled with the found user's key, so
		// the update targets the existing record.
		if (eUser.hasAttribute("UserKey")
				&& YFCCommon.isVoid(eUser.getAttribute("UserKey"))) {
			eUser.setAttribute("UserKey", u.getUser_Key());
		}

		u.readXMLAndUpdateRecursive(eUser);
	}

	/**
	 * Checks that an organization row exists with exactly this ORGANIZATION_KEY, throwing YCP0267
	 * otherwise.
	 */
	private static void checkOrganizationKey(YFCDBContext ctx,
			String organizationKey) {
		PLTQueryBuilder pltQueryBuilder = PLTQueryBuilderHelper
				.createPLTQueryBuilder();
		pltQueryBuilder.appendString("ORGANIZATION_KEY", "=",
				organizationKey);
		YFS_Organization org = YFS_OrganizationDBHome.getInstance()
				.selectWithWhere(ctx, pltQueryBuilder);
		if (YFCCommon.isVoid(org)) {
			YFCException ex = new YFCException("YCP0267");
			ex.setAttribute("OrganizationKey", organizationKey);
			throw ex;
		}
	}

	/**
	 * Returns the organization key stored on the user with this login ID.
	 */
	private static String getUserOrganization(YFCDBContext ctx, String loginid) {
		YFS_User u = YFS_UserDBHome.getInstance().selectWithLoginID(ctx,
				loginid);
		return u.getOrganization_Key();
	}

	/**
	 * Deletes a user and its dependent records. A missing user throws YFC0002 with UserKey and
	 * Loginid attached.
	 */
	public static void deleteUserHierarchy(YFSContext oEnv, YFCElement eUser) {
		cat.beginTimer("deleteUserHierarchy");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + YFCLogUtil.toString(eUser));
			cat.verbose(enterMessage);
		}
		YFS_User u = YFS_UserDBHome.getInstance().selectWithKey(oEnv, eUser);
		if (u != null) {
			u.setDBContext(oEnv);
			u.deleteRecursive();
		} else {
			YFCException oEx = new YFCException("YFC0002");
			oEx.setAttribute("UserKey", eUser.getAttribute("UserKey"));
			oEx.setAttribute("Loginid", eUser
					.getAttribute("Loginid"));
			throw oEx;
		}
	}

	/**
	 * Forwards with token creation turned on.
	 */
	public static YFCDocument authenticate(YFSContext oEnv, String sLoginId,
			String sPassword) throws YFCException {
		return authenticate(oEnv, sLoginId, sPassword, true);
	}
	
	/**
	 * Returns the user's XML as a document, with a UserToken attribute on its root, instead of a
	 * map.
	 */
	public static YFCDocument authenticate(YFSContext oEnv, String sLoginId,
			String sPassword, boolean createUserToken) throws YFCException {
		cat.beginTimer("authenticate");

		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + sLoginId);
			cat.verbose(enterMessage);
		}
		if (YFCUtils.isVoid(sLoginId))
			throw new YFCException("YFS10191", sLoginId);
		YFCDocument odoc = YFCDocument.createDocument();
		String authcls = YFSSystem
				.getProperty("yfs.security.authenticator");
		if (YFCUtils.isVoid(authcls)) {
			YFS_User oUser = YFS_UserDBHome.getInstance().selectWithLoginID(
					oEnv, sLoginId);

			// isValidLogin gets a null buffer because no user map is built on this path.
			if (oUser == null || !oUser.isValidLogin(oEnv, sPassword, null)) {
				throw new YFCException("YCP0084", "Invalid login credentials");
			}
			odoc.appendChild(oUser.getXML(odoc, null));

		} else {
			// The external path here has no fallback to internal authentication.
			odoc.appendChild(authenticateExternally(oEnv, sLoginId, sPassword,
					authcls, odoc));
		}
		// The token is set on whichever root was appended, using the login ID as passed in and a
		// null timeout.
		odoc.getDocumentElement().setAttribute(
				"UserToken",
				createUserToken(oEnv, sLoginId, null, createUserToken));
		return odoc;
	}

	/**
	 * When creation is off, an empty string is returned, so callers still store a UserToken value.
	 */
	private static final String createUserToken(YFSContext env, String loginId,
			Long tokenTimeout, boolean create) {
		if (create) {
			return UserTokenHelper.createUserToken(env, loginId, tokenTimeout);
		}
		return "";
	}

	/**
	 * Requires a YFSAuthenticator. Any other type fails the cast inside the try and is rethrown as
	 * a wrapped YFCException.
	 */
	private static YFCElement authenticateExternally(YFSContext oEnv,
			String sLoginId, String sPassword, String authClassName,
			YFCDocument oDoc) {
		cat.beginTimer("authenticateExternally");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + sLoginId + ":" + authClassName + ":"
					+ YFCLogUtil.toString(oDoc));
			cat.verbose(enterMessage);

		}

		YFSAuthenticator auth = null;
		try {
			auth = (YFSAuthenticator) YFSSystem
					.createInstance(authClassName);
		} catch (Exception ex) {
			throw new YFCException(ex);
		}
		if (auth != null) {

			try {
				// The authenticator's return value is not used. Success means only that no
				// exception was thrown.
				auth.authenticate(sLoginId, sPassword);
			} catch (Exception ex) {
				YFCException yex = new YFCException(ex, "YFS10341");
				yex.setAttribute(
						"AdditionalInfo",
						"External authentication failure using classname : "
								+ authClassName + " for login id : "
								+ sLoginId);
				throw yex;
			}
			// After external success the user must still exist in the local user table, or YCP0084
			// is thrown.
			YFS_User oUser = YFS_UserDBHome.getInstance().selectWithLoginID(
					oEnv, sLoginId);
			if (oUser == null) {
				throw new YFCException("YCP0084", "Invalid login credentials");
			}
			return oUser.getXML(oDoc, null);

		} else {
			throw new YFCException("AUTHENTICATOR_INSTANTIATION_FAILED",
					"Custom authenticator " + authClassName
							+ " instantiation returned null.");
		}

	}

	/**
	 * Instance method that logs its parameters and then throws an "Unsupported API" YFCException
	 * in every case.
	 */
	public void getFunctionsForGroup(YFSContext oEnv, String sUserGroupKey,
			String sUserGroupID, StringHolder functionXML, YFCDataBuf bufFunctions)
			throws YFCException {
		cat.beginTimer("getFunctionsForGroup");
		if (cat.isVerboseEnabled()) {
			String enterMessage = ("Parameters:" + YFCLogUtil.toString(oEnv)
					+ ":" + sUserGroupKey + ":" + sUserGroupID + ":"
					+ functionXML + ":" + YFCLogUtil.toString(bufFunctions));
			cat.verbose(enterMessage);
		}
		throw new YFCException("", "Unsupported API");
	}
	
	/**
     * Helper method to locate the database connection parameters.
     */
    public static YFCDocument getDBConnParams(YFSContext ctx) throws YFCException {
    	// The timer is ended in the finally block, so it closes on return and on exception alike.
    	cat.beginTimer("getDBConnParams");
    	try {
    		if ( cat.isVerboseEnabled() ) {
    			cat.verbose("getDBConnParams- No Parameters");
    		}
    		
    		YFCDocument outDoc = YFCDocument.createDocument("GetDBConnParams");
    		// Connection details come from the connection the context supplies for the METADATA
    		// table type.
    		JDBCProps props = JDBCService.getProps(ctx.getConnectionForTableType("METADATA"));
    		// The password is reported only when the yfs.api.outputDBPasswords property is true;
    		// it defaults to false.
    		boolean outputPassword = Manager.getBooleanProperty("yfs", "yfs.api.outputDBPasswords", false);
    		
    		if ( props != null ){
    			String sConnectionStr = props.url;
    			String sUserId = props.userid;
    			String sPassword = props.password;
    			
    			YFCElement root = outDoc.getDocumentElement();
    			root.setAttribute("ConnectionStr",sConnectionStr);
    			root.setAttribute("UserId", sUserId);
    			if ( outputPassword )
    				root.setAttribute("Password",sPassword);
    		}
    		else
    		{
    			// Without JDBC properties, all three attributes are set to empty strings, Password
    			// included, whatever the password flag says.
    			cat.debug("Got a non-JDBCService connection");
    			// Since we could not get even JDBCProps, we have to produce something.
    			YFCElement root = outDoc.getDocumentElement();
    			root.setAttribute("ConnectionStr","");
    			root.setAttribute("UserId", "");
    			root.setAttribute("Password","");
    		}

    		return outDoc;
    	} finally {
    		cat.endTimer("getDBConnParams");
    	}
    }

    /**
     * Helper method to locate the database type from the connection's JDBC properties.
     */
    public static YFCDocument getDBMSType(YFSContext ctx) throws YFCException {
    	// Resolves the database type in order: the global type when there are no JDBC properties,
    	// then a non-void dbNameStr, then a mapping of dbVendor codes, then the global type for
    	// unlisted codes.
    	cat.beginTimer("getDBMSType");
    	try {
    		String sDBType;

    		if ( cat.isVerboseEnabled() ) {
    			cat.verbose("getDBMSType- No Parameters" );

    		}

    		YFCDocument outDoc = YFCDocument.createDocument("GetDBMSType");

    		// Properties are read through SqlUtil here, while getDBConnParams uses JDBCService,
    		// for the same METADATA connection.
    		JDBCProps props = SqlUtil.getInstance().getProps(ctx.getConnectionForTableType("METADATA"));
    		if ( props == null ) {
    			cat.verbose("No JDBCProps for connection, getting global dbtype");
    			sDBType = ConnectionService.getInstance().getDBType();
    		} else if ( !YFCCommon.isVoid(props.dbNameStr)) {
    			cat.verbose("Found non-void dbNameStr");
    			sDBType = props.dbNameStr;
    		} else {
    			// vendor codes of JDBCProps.dbVendor
    			switch ( props.dbVendor ) {
    			// Codes 3, 7, 10 and 12 map to "oracle", 4 to "mysql", 5 to "mssql", and 6, 8 and
    			// 9 to "db2". For example, a void dbNameStr with dbVendor 8 yields "db2".
    			case 3 : 
    			case 7 : 
    			case 10 : 
    			case 12 : 
    				sDBType = "oracle";
    				break;
    			case 4 : 
    				sDBType = "mysql";
    				break;
    			case 5 :
    				sDBType = "mssql";
    				break;
    			case 6 :
    			case 8 :
    			case 9 :
    				sDBType = "db2";
    				break;
    			// Any other code is logged at debug level and replaced by the global database
    			// type.
    			default :
    				cat.debug("Unexpected database vendor: "+props.dbVendor);
    				sDBType = ConnectionService.getInstance().getDBType();
    				break;
    			}
    		}


    		YFCElement root = outDoc.getDocumentElement();
    		root.setAttribute("DBType",sDBType);

    		return outDoc;
    	} finally {
    		cat.endTimer("getDBMSType");
    	}
    }

}
