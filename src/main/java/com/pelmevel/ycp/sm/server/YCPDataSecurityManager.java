/*
 * Maintains teams and data security groups, which share one table and differ only by the IS_TEAM
 * flag (Y for teams, N for groups), along with their document type and member rows keyed by
 * TEAM_KEY. manageDataSecurityGroup locates the record through find, inserts, updates or deletes
 * it, then rebuilds whichever child lists the input carries and answers with details. Groups use
 * DataSecurityGroupId in place of TeamId: the id is copied to TeamId on the way in, and toGroup
 * renames it back on the way out. getDataSecurityDocumentTypes gathers the document types of every
 * record a user belongs to, and authorizeUser refuses a document type outside a non-empty set.
 */
package com.pelmevel.ycp.sm.server;

import com.pelmevel.shared.dbclasses.YFS_TeamDBHome;
import com.pelmevel.shared.dbclasses.YFS_Team_Doc_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Team_MemberDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_Team;
import com.pelmevel.shared.dbi.YFS_Team_Doc_Type;
import com.pelmevel.shared.dbi.YFS_Team_Member;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Teams and data security groups (YFS_TEAM, IS_TEAM Y for a team): each holds the document types
 * its members (YFS_TEAM_MEMBER) may work with (YFS_TEAM_DOC_TYPE). A user in no team is not
 * restricted. In and out as Team (TeamId) or DataSecurityGroup (DataSecurityGroupId) elements with
 * TeamDocTypeList/TeamDocType@DocumentType and TeamMemberList/TeamMember@Loginid children.
 */
public class YCPDataSecurityManager {
	private static YCPDataSecurityManager instance = new YCPDataSecurityManager();

	public static YCPDataSecurityManager getInstance() {
		return instance;
	}

	/**
	 * Creates, modifies or deletes the team or data security group of the input (the Action
	 * attribute, else Modify when it exists and Create when not); given TeamDocTypeList and
	 * TeamMemberList children replace the stored ones. Returns its details.
	 */
	public Document manageDataSecurityGroup(YFSContext ctx, Document inDoc, boolean isTeam) {
		YFCElement in = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
		if (!isTeam && in.hasAttribute("DataSecurityGroupId"))
			in.setAttribute("TeamId", in.getAttribute("DataSecurityGroupId"));
		YFS_TeamDBHome home = YFS_TeamDBHome.getInstance();
		YFS_Team team = find(ctx, in, isTeam);
		String action = in.getAttribute("Action");
		if (YFCCommon.isVoid(action))
			action = team == null ? "Create" : "Modify";
		if ("Create".equals(action)) {
			// find returns null when neither TeamKey nor TeamId is given, so a defaulted Create
			// without an id ends here.
			if (YFCCommon.isVoid(in.getAttribute("TeamId")))
				throw new YFCException("TEAM_ID_REQUIRED", "TeamId is required");
			// An existing record with the same key, or the same id, organization and kind, makes
			// an explicit Create fail.
			if (team != null) {
				YFCException ex = new YFCException("YCP0040");
				ex.setAttribute("TeamId", in.getAttribute("TeamId"));
				throw ex;
			}
			team = (YFS_Team) home.newEntityInstance(ctx);
			team.setAttributes(in);
			// Set after setAttributes so the stored kind always follows isTeam, whatever the input
			// holds.
			team.setIs_Team(isTeam ? "Y" : "N");
			home.insert(ctx, team);
		} else {
			// Modify, Delete and any other Action value all need an existing record; any value
			// other than Create or Delete is handled as Modify.
			if (team == null)
				throw notFound(in);
			if ("Delete".equals(action)) {
				// Children are removed before the parent row. Delete answers with the input as
				// given, since there are no details left to read.
				deleteChildren(ctx, team.getTeam_Key(), true, true);
				home.delete(ctx, team);
				return inDoc;
			}
			team.setAttributes(in);
			team.setIs_Team(isTeam ? "Y" : "N");
			home.update(ctx, team);
		}
		YFCElement docTypes = in.getChildElement("TeamDocTypeList");
		YFCElement members = in.getChildElement("TeamMemberList");
		// Only lists present in the input are cleared, so an omitted TeamMemberList keeps the
		// stored members, while an empty one removes them all.
		deleteChildren(ctx, team.getTeam_Key(), docTypes != null, members != null);
		if (docTypes != null)
			for (Iterator i = docTypes.getChildren("TeamDocType").iterator(); i.hasNext();) {
				YFS_Team_Doc_Type dt = (YFS_Team_Doc_Type) YFS_Team_Doc_TypeDBHome.getInstance().newEntityInstance(ctx);
				dt.setTeam_Key(team.getTeam_Key());
				// Each TeamDocType becomes one row; duplicates in the input are not merged here.
				dt.setDocument_Type(((YFCElement) i.next()).getAttribute("DocumentType"));
				YFS_Team_Doc_TypeDBHome.getInstance().insert(ctx, dt);
			}
		if (members != null)
			for (Iterator i = members.getChildren("TeamMember").iterator(); i.hasNext();) {
				YFCElement m = (YFCElement) i.next();
				String userKey = m.getAttribute("UserKey");
				// A given UserKey is used as is; otherwise the Loginid must name an existing user
				// or YCP0084 is thrown.
				if (YFCCommon.isVoid(userKey)) {
					YFS_User user = YFS_UserDBHome.getInstance().selectWithLoginID(ctx, m.getAttribute("Loginid"));
					if (user == null) {
						YFCException ex = new YFCException("YCP0084");
						ex.setAttribute("Loginid", m.getAttribute("Loginid"));
						throw ex;
					}
					userKey = user.getUser_Key();
				}
				YFS_Team_Member tm = (YFS_Team_Member) YFS_Team_MemberDBHome.getInstance().newEntityInstance(ctx);
				tm.setTeam_Key(team.getTeam_Key());
				tm.setUser_Key(userKey);
				YFS_Team_MemberDBHome.getInstance().insert(ctx, tm);
			}
		// Details are read back from the database, so the output shows stored values, including
		// child rows kept from before.
		return details(ctx, team, isTeam).getDocument();
	}

	public Document getTeamDetails(YFSContext ctx, Document inDoc) {
		YFCElement in = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
		YFS_Team team = find(ctx, in, true);
		if (team == null)
			throw notFound(in);
		return details(ctx, team, true).getDocument();
	}

	/** The teams, of the OrganizationCode of the input when given. */
	public Document getTeamList(YFSContext ctx, Document inDoc) {
		YFCElement in = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
		YFCDocument out = YFCDocument.createDocument("TeamList");
		for (Iterator i = list(ctx, in.getAttribute("OrganizationCode"), true).iterator(); i.hasNext();)
			out.getDocumentElement().appendChild(((YFS_Team) i.next()).getXML(out, null));
		return out.getDocument();
	}

	/**
	 * The document types the user may see: those of all teams and data security groups the user
	 * is a member of. Empty when the user is in none (no restriction).
	 */
	public List getDataSecurityDocumentTypes(YFSContext ctx, YFS_User user, String moduleCode, String appCode,
			String addToConsole) {
		// Duplicates are skipped, so a type granted by two teams appears once. A null user yields
		// the empty, unrestricted list.
		List docTypes = new ArrayList();
		if (user == null)
			return docTypes;
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("USER_KEY", "=", user.getUser_Key());
		// One query per membership fetches that record's document types. IS_TEAM is not checked,
		// so teams and groups both count.
		for (Iterator i = YFS_Team_MemberDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE).iterator(); i.hasNext();) {
			PLTQueryBuilder dq = new PLTQueryBuilder();
			dq.appendString("TEAM_KEY", "=", ((YFS_Team_Member) i.next()).getTeam_Key());
			for (Iterator j = YFS_Team_Doc_TypeDBHome.getInstance().listWithWhere(ctx, dq, Integer.MAX_VALUE).iterator(); j.hasNext();) {
				String dt = ((YFS_Team_Doc_Type) j.next()).getDocument_Type();
				if (!docTypes.contains(dt))
					docTypes.add(dt);
			}
		}
		return docTypes;
	}

	/**
	 * Refuses (DATA_SECURITY_NOT_AUTHORIZED) a user (Loginid, else the user of the context) whose teams do not grant the
	 * DocumentType of the input.
	 */
	public void authorizeUser(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		String loginId = in.getAttribute("Loginid");
		if (YFCCommon.isVoid(loginId))
			loginId = ctx.getUserId();
		String docType = in.getAttribute("DocumentType");
		List allowed = getDataSecurityDocumentTypes(ctx, YFS_UserDBHome.getInstance().selectWithLoginID(ctx, loginId), null, null, null);
		// An empty list lets the user through. An unknown Loginid selects no user, so it is not
		// refused either. Otherwise, with allowed holding only 0001 and DocumentType 0003, the
		// user is refused.
		if (!allowed.isEmpty() && !allowed.contains(docType)) {
			YFCException ex = new YFCException("DATA_SECURITY_NOT_AUTHORIZED");
			ex.setAttribute("Loginid", loginId);
			ex.setAttribute("DocumentType", docType);
			throw ex;
		}
	}

	/** Adds a DataSecurityGroupList of the data security groups of the organization (all when void) under the element. */
	public static void getDataSecurityGroupElement(YFCDBContext ctx, YFCElement root, String orgCode) {
		// A null root is ignored.
		if (root == null)
			return;
		YFCElement listElem = root.createChild("DataSecurityGroupList");
		for (Iterator i = list(ctx, orgCode, false).iterator(); i.hasNext();)
			toGroup(((YFS_Team) i.next()).getXML(root.getOwnerDocument(), null), listElem.createChild("DataSecurityGroup"));
	}

	private static List list(YFCDBContext ctx, String orgCode, boolean isTeam) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("IS_TEAM", "=", isTeam ? "Y" : "N");
		// A void orgCode leaves only the IS_TEAM filter, listing every record of that kind across
		// organizations.
		if (!YFCCommon.isVoid(orgCode))
			qb.appendAND().appendString("ORGANIZATION_CODE", "=", orgCode);
		return YFS_TeamDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE);
	}

	private static void toGroup(YFCElement teamElem, YFCElement group) {
		// All attributes are copied first; then TeamId is renamed to DataSecurityGroupId and
		// IsTeam is dropped.
		group.setAttributes(teamElem.getAttributes());
		group.setAttribute("DataSecurityGroupId", teamElem.getAttribute("TeamId"));
		group.removeAttribute("TeamId");
		group.removeAttribute("IsTeam");
	}

	private YFS_Team find(YFCDBContext ctx, YFCElement in, boolean isTeam) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// TeamKey takes precedence over TeamId. Either way IS_TEAM is added, so a key of the other
		// kind finds nothing.
		if (!YFCCommon.isVoid(in.getAttribute("TeamKey"))) {
			qb.appendString("TEAM_KEY", "=", in.getAttribute("TeamKey"));
		} else {
			if (YFCCommon.isVoid(in.getAttribute("TeamId")))
				return null;
			qb.appendString("TEAM_ID", "=", in.getAttribute("TeamId"));
			// TeamId is matched together with OrganizationCode, whatever its value, so the same id
			// in another organization is a different record.
			qb.appendAND().appendString("ORGANIZATION_CODE", "=", in.getAttribute("OrganizationCode"));
		}
		qb.appendAND().appendString("IS_TEAM", "=", isTeam ? "Y" : "N");
		// Null when no row matches; callers turn that into Create or YCP0045.
		return YFS_TeamDBHome.getInstance().selectWithWhere(ctx, qb);
	}

	private YFCDocument details(YFCDBContext ctx, YFS_Team team, boolean isTeam) {
		YFCDocument out = YFCDocument.createDocument(isTeam ? "Team" : "DataSecurityGroup");
		YFCElement root = out.getDocumentElement();
		// Teams copy the record's attributes as they are, and groups get the renamed form.
		YFCElement teamElem = team.getXML(out, null);
		if (isTeam)
			root.setAttributes(teamElem.getAttributes());
		else
			toGroup(teamElem, root);
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// One TEAM_KEY condition serves both child queries below.
		qb.appendString("TEAM_KEY", "=", team.getTeam_Key());
		YFCElement docTypes = root.createChild("TeamDocTypeList");
		for (Iterator i = YFS_Team_Doc_TypeDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE).iterator(); i.hasNext();)
			docTypes.createChild("TeamDocType").setAttribute("DocumentType", ((YFS_Team_Doc_Type) i.next()).getDocument_Type());
		YFCElement members = root.createChild("TeamMemberList");
		for (Iterator i = YFS_Team_MemberDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE).iterator(); i.hasNext();) {
			YFS_Team_Member tm = (YFS_Team_Member) i.next();
			YFCElement m = members.createChild("TeamMember");
			m.setAttribute("UserKey", tm.getUser_Key());
			PLTQueryBuilder uq = new PLTQueryBuilder();
			uq.appendString("USER_KEY", "=", tm.getUser_Key());
			// Each member's Loginid is looked up separately; a member whose user row is missing
			// keeps only UserKey.
			YFS_User user = YFS_UserDBHome.getInstance().selectWithWhere(ctx, uq);
			if (user != null)
				m.setAttribute("Loginid", user.getLoginid());
		}
		return out;
	}

	private void deleteChildren(YFCDBContext ctx, String teamKey, boolean docTypes, boolean members) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// Rows are listed and then deleted one by one; a false flag leaves that child table
		// untouched.
		qb.appendString("TEAM_KEY", "=", teamKey);
		if (docTypes)
			for (Iterator i = YFS_Team_Doc_TypeDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE).iterator(); i.hasNext();)
				YFS_Team_Doc_TypeDBHome.getInstance().delete(ctx, (YFS_Team_Doc_Type) i.next());
		if (members)
			for (Iterator i = YFS_Team_MemberDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE).iterator(); i.hasNext();)
				YFS_Team_MemberDBHome.getInstance().delete(ctx, (YFS_Team_Member) i.next());
	}

	private static YFCException notFound(YFCElement in) {
		// For a group, TeamId holds the DataSecurityGroupId copied from the input, when the input
		// named one.
		YFCException ex = new YFCException("YCP0045");
		ex.setAttribute("TeamId", in.getAttribute("TeamId"));
		ex.setAttribute("OrganizationCode", in.getAttribute("OrganizationCode"));
		return ex;
	}
}
