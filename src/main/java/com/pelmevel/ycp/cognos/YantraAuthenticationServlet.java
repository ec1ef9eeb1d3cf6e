/*
 * Answers XML authentication and group-listing requests: the Action, UserID, Password and GroupID
 * request parameters select whether a user's session token or password is checked, or whether
 * groups and their members are listed. service opens a YCPContext, handleRequest builds a
 * YFCDocument through authenticate and listGroups, and the resulting string is parsed back into a
 * DOM and written to the response. The cached member lists (authorizedUsers, authors, bi_admin)
 * and the validUsersLoaded flag are instance fields, so all requests to one servlet instance share
 * them. listGroups is synchronized because it clears and refills that cache. Both the login check
 * and group membership are read from the user, user group, user group list and resource permission
 * tables.
 */
package com.pelmevel.ycp.cognos;

import com.obbenor.woodstock.util.frame.colony.ServletFactContext;
import com.pelmevel.shared.dbclasses.YFS_LocaleDBHome;
import com.pelmevel.shared.dbclasses.YFS_Resource_PermissionDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_ActivityDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_GroupDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_Group_ListDBHome;
import com.pelmevel.shared.dbi.YFS_Locale;
import com.pelmevel.shared.dbi.YFS_Resource_Permission;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.dbi.YFS_User_Activity;
import com.pelmevel.shared.dbi.YFS_User_Group;
import com.pelmevel.shared.dbi.YFS_User_Group_List;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.ui.backend.util.Util;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.ui.backend.YFSUILoginManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class YantraAuthenticationServlet extends HttpServlet
{
	/**
	 * Logger whose timer brackets each call to service under the name "service".
	 */
	YFCLogCategory cat = YFCLogCategory.instance(YantraAuthenticationServlet.class);
	private static final String BI_ADMIN_RESOURCE_KEY = "biadmin";
	/**
	 * Login ids of members of any group in GROUPS. validUser fills it lazily and listGroups
	 * empties it for each ListGroups request.
	 */
	private List<String> authorizedUsers = new ArrayList<String>();
	/**
	 * Login ids of BI_AUTHOR members, kept apart so validUser can leave authors out of the BI_USER
	 * group.
	 */
	private List<String> authors = new ArrayList<String>();
	/**
	 * Users whose group holds the biadmin resource permission. populateBi_admin replaces the whole
	 * list, and it is listed under every group except BI_USER.
	 */
	private List<YFS_User> bi_admin = new ArrayList<YFS_User>();
	private static final String BI_USER = "BI_USER";
	private static final String BI_AUTHOR = "BI_AUTHOR";
	private static final String BI_DATA_MANAGER = "BI_DATA_MANAGER";
	/**
	 * Group ids whose combined members make up authorizedUsers. It is filled once in the static
	 * block below.
	 */
	private static ArrayList<String> GROUPS = new ArrayList<String>();
	/**
	 * Tells validUser whether authorizedUsers and authors reflect the database or still have to be
	 * loaded.
	 */
	private boolean validUsersLoaded  = false;
	static
	{
		GROUPS.add(BI_USER);GROUPS.add(BI_AUTHOR); GROUPS.add(BI_DATA_MANAGER);
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
	{
		cat.beginTimer("service");
		YFSContext ctx = null;
		ServletOutputStream sos = null;
		try {
			YFCLogRegistry.add("YantraConsole", "Servlets"); 
			
			String action = request.getParameter("Action");
			String userID = request.getParameter("UserID");
			// If Action is empty, this plain text is what gets parsed. It is not XML, so
			// createFromString returns null and writeXml sends no body but still closes the
			// stream.
			String result = "Internal Error";
			if (!YFCObject.isVoid(action)) {
				try {
					// The context is built with the requesting user's id and is closed in the
					// finally block whether or not handling succeeds.
					ctx = new YCPContext(userID, getServletName());
				}
				catch (Exception e) {
					throw new YFCException(e);
				}
				result = handleRequest(ctx, request, action, result);
			}

			try {

				sos = response.getOutputStream();
				// The result string is parsed back into a DOM so that writeXml can send it as
				// indented UTF-8. A string that fails to parse yields null and therefore an empty
				// response.
				Document doc = createFromString(result);
				writeXml(doc, sos, true);
			}
			catch (IOException ioe) {
				throw new YFCException(ioe);
			}
		}
		finally
		{
			if (!YFCObject.isVoid(ctx)) {
				ctx.close();
			}
			if (!YFCObject.isVoid(sos)) {
				sos = null;
			}
			cat.endTimer("service");
			YFCLogRegistry.remove("YantraConsole", "Servlets");
		}
	}
	/**
	 * Handles the "Authenticate" and "ListGroups" actions and passes the
	 * result through the servlet extension point.
	 */
	protected String handleRequest(YFSContext ctx, HttpServletRequest request, String action, String result) {
		// The servlet extension point sees the request before either action runs.
		ServletFactContext.invokeEP(ctx, this, request);
		
		String userID = request.getParameter("UserID");
		// The Password parameter carries either a no-UI login token or a plain password;
		// authenticate tries the token first.
		String sessionID = request.getParameter("Password");
		String groupID = request.getParameter("GroupID");
		YFCDocument resultDoc = null;
		if (action.equals("Authenticate")) {
			resultDoc = authenticate(ctx, userID, sessionID);
			if (resultDoc != null) {
				if (resultDoc.getDocumentElement().getBooleanAttribute("Authenticated")) {
					// On a successful login the user's own groups are appended to the same
					// authentication document, with no member lists.
					listGroups(ctx, userID, resultDoc, true);
				}
			}
		}
		else if (action.equals("ListGroups")) {
			// ListGroups also re-checks the credentials. When they fail, the failed authentication
			// document is returned in place of the group list.
			YFCDocument authDoc = authenticate(ctx, userID, sessionID);
			if (authDoc != null) {
				if (authDoc.getDocumentElement().getBooleanAttribute("Authenticated")) {
					resultDoc = listGroups(ctx, userID, null, false);
				} else {
					resultDoc = authDoc;
				}
			}
		}
			
		// An unknown action leaves resultDoc null, so result keeps the value passed in unless the
		// extension point below changes it.
		if (resultDoc != null) {
			result = resultDoc.getString();
		}
	
		// The authentication extension point gets the final result string and may replace it
		// whatever the action was.
		result = YantraAuthServletContext.invokeEP(ctx, userID, sessionID, groupID, request, action, result);
		return result;
	}

	/**
	 * This method is used create a Document object from an XML string.
	 * Null is returned in case of errors.
	 * @param xmlStr The string to be converted to Document object
	 * @return org.w3c.dom.Document
	 */
	public static org.w3c.dom.Document createFromString(String xmlStr) {
		try{
			DocumentBuilder docBuilder = null;

			docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			java.io.Reader reader = new BufferedReader(new StringReader(xmlStr));
			// Any parse or configuration failure is caught below, so callers must handle a null
			// return.
			return docBuilder.parse(new InputSource(reader));
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Serializes the DOM XML out to the stream as indented XML text.
	 * </p>
	 * The encoding will be set to UTF-8. 
	 * 
	 * @param doc The DOM document to print
	 * @param w The stream to print to
	 * @param closeWriter Indicates if the stream should be closed afterwards
	 */
	public static void writeXml(org.w3c.dom.Document doc, java.io.OutputStream w, boolean closeWriter) {
		try{
			// A null document skips serialization, but the stream is still closed when closeWriter
			// is set.
			if(doc != null && w != null){
				OutputFormat formatter = new OutputFormat();
				formatter.setEncoding("UTF-8");
				formatter.setIndenting(true);
				XMLSerializer ser = new XMLSerializer(w, formatter);
				ser.serialize(doc);
				w.flush();
			}
			if(w != null && closeWriter){
				w.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns a UserList element for one group id, or null when it ends up with no User children
	 * so the caller attaches nothing.
	 */
	private YFCElement listUsersForGroup(YFSContext ctx, String groupID) {
		YFCDocument resultDoc = YFCDocument.createDocument("UserList");
		YFCElement usersElem = resultDoc.getDocumentElement();
		List<YFS_User> userList = getUserListForGroup(ctx, groupID);
		
		for (YFS_User user: userList) {
			// Admin users are skipped here because they are added as a block below; without this
			// check they would appear twice.
			if(validUser(user.getLoginid(),ctx, groupID) && !bi_admin.contains(user)){
				YFCElement userElmnt = usersElem.createChild("User");
				userElmnt.setAttribute("UserID", user.getLoginid());
			}
		}
		
		// Every group except BI_USER gets all admin users. For example, with one admin the
		// BI_AUTHOR list gets that admin added, while the BI_USER list does not.
		if(!YFCCommon.equals(groupID, BI_USER)){ // do not add bi_admins to
			// BI_USERS GROUP
			for (YFS_User user: bi_admin) {
				YFCElement userElmnt = usersElem.createChild("User");
				userElmnt.setAttribute("UserID", user.getLoginid());
			}
		}
		
		if (usersElem.hasChildNodes()) {
			return usersElem;
		} else {
			return null;
		}
	}


	/**
	 * Builds a User template nested as UserGroupLists/UserGroupList/UserGroup with UsergroupId
	 * set. The DB home turns it into a where clause that selects users belonging to that group,
	 * with no row limit.
	 */
	private List<YFS_User> getUserListForGroup(YFSContext ctx, String groupID) {
		YFCDocument userDoc = YFCDocument.createDocument("User");
		YFCElement userElem = userDoc.getDocumentElement();
		userElem.createChild("UserGroupLists");
		userElem.getChildElement("UserGroupLists").createChild("UserGroupList");
		userElem.getChildElement("UserGroupLists").getChildElement("UserGroupList").createChild("UserGroup");
		userElem.getChildElement("UserGroupLists").getChildElement("UserGroupList").getChildElement("UserGroup").setAttribute("UsergroupId", groupID);
		YFCQueryBuilder.EntityNode newNode = YFS_UserDBHome.getInstance().getWhereClauseNodePS(ctx, userElem);
		YFCQueryBuilder qb2 = new YFCQueryBuilder();
		PLTQueryBuilder qryBuilder = qb2.getWhereClausePS(newNode);
		return YFS_UserDBHome.getInstance().listWithWhere(ctx, qryBuilder, Integer.MAX_VALUE);
	}


	private boolean validUser(String loginid, YFSContext ctx, String groupID) {
		// When cached, a BI_AUTHOR member asked about for BI_USER is refused. Any other id passes
		// only if it belongs to one of the GROUPS.
		if(validUsersLoaded){
			if(groupID.equals(BI_USER) && authors.contains(loginid)){
				return false; // do not add authors to BI_USERS.
			}
			return authorizedUsers.contains(loginid);
		}else{
			// The first call after the cache is cleared runs one user query per entry in GROUPS,
			// three in all, and collects their login ids.
			for (String group : GROUPS) {
				List<YFS_User> userList =  getUserListForGroup(ctx, group);
				for (YFS_User user : userList) {
					authorizedUsers.add(user.getLoginid());
				}
				if(group.equals(BI_AUTHOR)){ // Maintaining a separate author list to verify whether author belongs to BI_USERS
					for (YFS_User user : userList) {
						authors.add(user.getLoginid());
					}
				}
			}
			validUsersLoaded = true;
			// The recursion happens only after the flag is set, so it reads the cache and cannot
			// loop. An empty result falls through to false.
			if(!authorizedUsers.isEmpty()){
				return validUser(loginid, ctx, groupID);	
			}
			
		}
		return false;
	}


	/**
	 * When forUser is false, every group is listed with its members. When it is true, only group
	 * names are added, and only the caller's own groups unless the caller is an admin.
	 */
	private synchronized YFCDocument listGroups(YFSContext ctx, String userID, YFCDocument destDoc, boolean forUser) {
		YFCDocument resultDoc;
		YFCElement inElem;
		// Emptying the cache makes the first validUser call reload memberships from the database,
		// so each ListGroups sees current data.
		if (!forUser) {
			authorizedUsers.clear();
			authors.clear();
			validUsersLoaded = false;
		}
		// Authenticate passes its own document so the groups land under its root; ListGroups gets
		// a fresh root tagged action="listGroups".
		if (destDoc == null) {
			resultDoc = YFCDocument.createDocument("YantraAuthentication");
			inElem = resultDoc.getDocumentElement();
			inElem.setAttribute("action", "listGroups");
			inElem.setAttribute("UserID", userID);
		} else {
			resultDoc = destDoc;
			inElem = resultDoc.getDocumentElement();
		}

		// Get list of groups that this user belongs to.
		YFCDocument userDoc = YFCDocument.createDocument("UserGroup");
		// Same nested-template query as getUserListForGroup, but it selects user groups whose list
		// contains the given Loginid.
		YFCElement userElem = userDoc.getDocumentElement();
		userElem.createChild("UserGroupLists");
		userElem.getChildElement("UserGroupLists").createChild("UserGroupList");
		userElem.getChildElement("UserGroupLists").getChildElement("UserGroupList").createChild("User");
		userElem.getChildElement("UserGroupLists").getChildElement("UserGroupList").getChildElement("User").setAttribute("Loginid", userID);
		YFCQueryBuilder.EntityNode newNode = YFS_User_GroupDBHome.getInstance().getWhereClauseNodePS(ctx, userElem);
		YFCQueryBuilder qb2 = new YFCQueryBuilder();
		PLTQueryBuilder qryBuilder = qb2.getWhereClausePS(newNode);
		List<YFS_User_Group> groupList = YFS_User_GroupDBHome.getInstance().listWithWhere(ctx, qryBuilder, Integer.MAX_VALUE);
		
		// ListGroups always takes the admin path. Authenticate takes it only when one of the
		// user's groups holds the biadmin permission.
		boolean isAdmin = (!forUser || isAdmin(ctx, userID, groupList));

		if (isAdmin) {
			// list all groups
			groupList = YFS_User_GroupDBHome.getInstance().listWithWhere(ctx, "", Integer.MAX_VALUE);
			// This must run before listUsersForGroup below, which reads bi_admin.
			populateBi_admin(ctx); // get list of BI_ADMIN users
			
		}

		// get users assigned to those groups
		YFCElement userList; 
		for (YFS_User_Group group : groupList) {
			YFCElement groupElmnt = inElem.createChild("Group");
			// The output carries the group name, but members are looked up by the group id on the
			// next lines.
			groupElmnt.setAttribute("GroupID", group.getUsergroup_Name());

			if (!forUser) {
				userList = listUsersForGroup(ctx, group.getUsergroup_Id());
				if ( userList != null ) {
					YFCNode importUsers = groupElmnt.importNode(userList);
					groupElmnt.appendChild(importUsers);
				}
			}
		}
		
		return resultDoc;
	}

	/**
	 * Resolves admins in three queries: biadmin permission rows give user group keys, user group
	 * list rows with those keys give user keys, and the users with those keys become bi_admin.
	 */
	private void populateBi_admin(YFSContext ctx) {
		PLTQueryBuilder resPermQry = PLTQueryBuilderHelper.createPLTQueryBuilder(); 
		resPermQry.appendString("RESOURCE_KEY", "=", BI_ADMIN_RESOURCE_KEY);
		List<YFS_Resource_Permission> permissions = YFS_Resource_PermissionDBHome.getInstance().listWithWhere(ctx, resPermQry, Integer.MAX_VALUE);
		
		List<String> userGroupKeys= new ArrayList<String>();
		
		for (YFS_Resource_Permission permission : permissions) {
			userGroupKeys.add(permission.getUsergroup_Key());
		}
		PLTQueryBuilder userQry = new PLTQueryBuilder();
		PLTQueryBuilder userGroupListQry = new PLTQueryBuilder();
		userGroupListQry.appendStringForIN(YFS_User_Group_ListDBHome.getInstance(), "USERGROUP_KEY", userGroupKeys.toArray(new String[userGroupKeys.size()]));
		
		List<YFS_User_Group_List> userGroupList = YFS_User_Group_ListDBHome.getInstance().listWithWhere(ctx, userGroupListQry, Integer.MAX_VALUE);
		String[] userKeys = new String[userGroupList.size()];
		for(int i=0; i< userGroupList.size(); i++){
			userKeys[i] = userGroupList.get(i).getUser_Key();
		}
		userQry.appendStringForIN("USER_KEY", userKeys);
		
		bi_admin = YFS_UserDBHome.getInstance().listWithWhere(ctx, userQry, Integer.MAX_VALUE);
		
	}


	/**
	 * 
	 * Checks if this is an admin user
	 * 
	 * 
	 */
	protected boolean isAdmin(YFSContext ctx, String userID, List<YFS_User_Group> groupList) {
		// With a null or empty group list no query is run and the result is false.
		int permissionsCount = -1;
		if(groupList != null && groupList.size() != 0){
			PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();  
			// Counts biadmin permission rows whose group key is any of the user's group keys; one
			// match is enough.
			pltQryBuilder.appendString("RESOURCE_KEY", "=", "biadmin");
			pltQryBuilder.appendAND();
			String[] groupKeyList = new String[groupList.size()];
			for(int i=0; i < groupList.size(); i++){
				YFS_User_Group group = groupList.get(i);
				groupKeyList[i] = group.getUsergroup_Key();
			}
			pltQryBuilder.appendStringForIN("USERGROUP_KEY", groupKeyList); 
			permissionsCount = YFS_Resource_PermissionDBHome.getInstance().countWithWhere(ctx, pltQryBuilder);
			if(permissionsCount > 0){
				return true;
			}
		}
		
		return false;
	}


	private YFCDocument authenticate(YFSContext ctx, String userID, String Password) {
		return authenticate(ctx, userID, Password, false);
	}

	/**
	 * Always returns a document. Authenticated is "true" or "false", or an Exception="true"
	 * attribute is set when a lookup throws.
	 */
	private YFCDocument authenticate(YFSContext ctx, String userID, String Password, boolean noExpiry) {

		YFCDocument resultDoc = YFCDocument.createDocument("YantraAuthentication");
		YFCElement inElem = resultDoc.getDocumentElement();
		inElem.setAttribute("action", "Authenticate");
		inElem.setAttribute("UserID", userID);

		// The Password value is read as a no-UI login token; the session id taken from it is
		// matched, together with the user id, against user activity records, fetching at most one
		// row.
		String sessionId = Util.getInstance().getSessionIdFromNoUiLoginToken(Password);
		PLTQueryBuilder pltQryBuilder = YFS_User_Activity.newSelectQuery(userID, sessionId, null);
		String token = null;

		try {
			List<YFS_User_Activity> userActivityList = YFS_User_ActivityDBHome.getInstance().listWithWhere(ctx, pltQryBuilder, 1);			
			if (userActivityList.size() > 0) {
				cat.verbose("Found User Activity..");
				validateUserDetails(ctx, userID, inElem);
				inElem.setAttribute("Authenticated", "true");
				// An existing activity row means an active session, so its session id becomes the
				// context token without another login.
				token = sessionId;
			}
			else {
				// With no matching session, a regular login with the same value as password is
				// tried. A missing result or missing UserToken means the check failed.
				YFCElement outElem = YFSUILoginManager.doLogin(userID, Password, null);
				if (outElem == null || outElem.getAttribute("UserToken") == null) {
					inElem.setAttribute("Authenticated", "false");
				}
				else {
					token = outElem.getAttribute("UserToken");
					YFCDocument userDoc = YFCDocument.createDocument("UserGroup");
					YFCElement userElem = userDoc.getDocumentElement();
					userElem.createChild("UserGroupLists");
					userElem.getChildElement("UserGroupLists").createChild("UserGroupList");
					userElem.getChildElement("UserGroupLists").getChildElement("UserGroupList").createChild("User");
					userElem.getChildElement("UserGroupLists").getChildElement("UserGroupList").getChildElement("User").setAttribute("Loginid", userID);

					inElem.setAttribute("Authenticated", "true");

					validateUserDetails(ctx, userID, inElem);
				}
			}
			// The token is set on the context only after a successful check, from whichever of the
			// two paths succeeded.
			if (inElem.getBooleanAttribute("Authenticated")) {
				ctx.setTokenID(token);
			}
		} catch (Exception e) {
			inElem.setAttribute("Exception", "true");
			cat.error(e);
		}

		return resultDoc;
	}

	private void validateUserDetails(YFSContext ctx, String userID, YFCElement inElem) {
		com.pelmevel.shared.dbi.YFS_User oUser = YFS_UserDBHome.getInstance().selectWithLoginID(ctx, userID);
		// These defaults are returned when the user is not found, has no locale code, or the
		// locale code has no locale row.
		String lang = "en";
		String country = "US";
		String variant = "EST";
		if (oUser != null) {
			cat.verbose("Found User" + oUser.getLocalecode());
			String sLocale = oUser.getLocalecode();
			if (!YFCObject.isVoid(sLocale)) {
				YFS_Locale oLocale = YFS_LocaleDBHome.getInstance().selectWithLocaleCode(ctx, sLocale);
				if (oLocale != null) {
					lang = oLocale.getLanguage();
					country = oLocale.getCountry();
					variant = oLocale.getVariant();
				}
			}
		}

		inElem.setAttribute("Language", lang);
		inElem.setAttribute("Country", country);
		inElem.setAttribute("Variant", variant);
	}
}
