/*
 * Exposes user and user-group records as XML-in, XML-out operations for listing, fetching one by
 * key, creating, modifying and deleting. Each operation has a Document overload that does the work
 * and a String overload that parses its strings and delegates to it. The Document overloads cast
 * the environment to YFSContext and call the user or user-group DB home singleton to query or
 * persist, rendering results through an output template. Failures reach callers as a YFSException
 * whose message is the XML form of a YFCException wrapping the cause. The only shared state is the
 * static log category, used for timers and verbose parameter dumps.
 */
package com.pelmevel.ycp.sm.server;

import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_GroupDBHome;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.dbi.YFS_User_Group;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class YCPSecurityConfig {

	/**
	 * Shared by every method for named timers and for dumping parameters when verbose logging is
	 * on; being static, one category serves all instances.
	 */
	private static YFCLogCategory cat = YFCLogCategory
			.instance(YCPSecurityConfig.class);

	/**
	 * Returns the same environment object cast to YFSContext, the type the DB home calls take; a
	 * non-YFSContext environment raises ClassCastException, which the callers' try blocks turn
	 * into a YFSException.
	 */
	private YFSContext getContext(YFSEnvironment env) {
		cat.beginTimer("getContext");
		// The guard keeps the environment's string conversion from running when verbose output is
		// off.
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env));
		return (YFSContext) env;
	}

	/**
	 * Runs a filtered query over users and returns every match under a UserList root, each shaped
	 * by the output template. The input root element supplies the filter: the DB home turns it
	 * into a query node, and the query builder renders that node as a where clause.
	 */
	public Document getUserList(YFSEnvironment oEnv, Document oInDoc,
			Document oOutTemplateDoc) throws YFSException {
		cat.beginTimer("getUserList");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(oInDoc) + ":"
					+ YFCLogUtil.toString(oOutTemplateDoc));
		try {
			YFCQueryBuilder.EntityNode oQueryNode = YFS_UserDBHome.getInstance()
					.getWhereClauseNode(getContext(oEnv),
							YFCDocument.getDocumentFor(oInDoc)
									.getDocumentElement());
			// Integer.MAX_VALUE as the row limit sets no practical cap, so the whole result set is
			// loaded into the list at once.
			List oUserList = YFS_UserDBHome.getInstance().listWithWhere(
					getContext(oEnv),
					new YFCQueryBuilder().getWhereClause(oQueryNode),
					Integer.MAX_VALUE);
			// The root is added before the loop, so an empty result still yields a document
			// holding an empty UserList element rather than one with no root.
			YFCDocument outDoc = YFCDocument.createDocument();
			YFCElement oXML = outDoc.createElement("UserList");
			outDoc.appendChild(oXML);
			YFCElement oUserXML = null;
			for (Iterator i = oUserList.iterator(); i.hasNext();) {
				YFS_User oUser = (YFS_User) i.next();
				// The template is wrapped again on each pass; its element decides which user data
				// appears, and the element is built against outDoc, the document it is appended
				// to.
				oUserXML = oUser.getXML(outDoc, YFCDocument
						.getDocumentFor(oOutTemplateDoc).getDocumentElement());
				oXML.appendChild(oUserXML);

			}

			return outDoc.getDocument();
		} catch (Exception ex) {
			// Any failure, including a cast or parse error, is wrapped in a YFCException whose XML
			// text becomes the YFSException message, so callers see a single exception type.
			throw new YFSException((new YFCException(ex)).getXML().getString());
		} finally {
			// Runs on success and failure alike, closing the timer opened at the start of the
			// method.
			cat.endTimer("getUserList");
		}
	}

	/**
	 * Text form of getUserList: parses both strings, delegates to the Document overload and
	 * serializes the result, so no matches gives the text of an empty UserList element.
	 */
	public String getUserList(YFSEnvironment oEnv, String inXML,
			String oOutputTemplateXML) throws YFSException {
		cat.beginTimer("getUserList");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ inXML + ":" + oOutputTemplateXML);
		try {
			// Both strings are parsed before delegation, so malformed XML fails here and falls to
			// the general catch below.
			Document outDoc = getUserList(oEnv, YFCDocument.getDocumentFor(
					inXML).getDocument(), YFCDocument.getDocumentFor(
					oOutputTemplateXML).getDocument());
			return YFCDocument.getDocumentFor(outDoc).getString();
		} catch (YFSException yex) {
			// A YFSException from the delegate is already wrapped; rethrowing it unchanged keeps
			// it from being wrapped a second time.
			throw yex;
		} catch (Exception ex) {
			throw new YFSException((new YFCException(ex)).getXML().getString());
		}
	}

	/**
	 * Looks up one user by the key carried in the input root element and renders it through the
	 * template.
	 */
	public Document getUser(YFSEnvironment oEnv, Document oInDoc,
			Document oOutTemplateDoc) throws YFSException {
		cat.beginTimer("getUser");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(oInDoc) + ":"
					+ YFCLogUtil.toString(oOutTemplateDoc));
		try {
			YFCElement oOutTemplateDocElement = YFCDocument.getDocumentFor(
					oOutTemplateDoc).getDocumentElement();
			YFCDocument oOutDoc = YFCDocument.createDocument();
			// The lookup is given the whole input root element rather than a separate key value.
			YFS_User oUser = YFS_UserDBHome.getInstance().selectWithKey(
					getContext(oEnv),
					YFCDocument.getDocumentFor(oInDoc).getDocumentElement());
			// When no user matches, nothing is appended, so the returned document has no root
			// element.
			if (oUser != null) {
				YFCElement oOutUserElement = oUser.getXML(oOutDoc,
						oOutTemplateDocElement);
				oOutDoc.appendChild(oOutUserElement);
			}
			return oOutDoc.getDocument();
		} catch (Exception ex) {
			throw new YFSException((new YFCException(ex)).getXML().getString());
		} finally {
			cat.endTimer("getUser");
		}
	}

	public String getUser(YFSEnvironment oEnv, String oInXML,
			String oOutTemplateXML) throws YFSException {
		cat.beginTimer("getUser");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ oInXML + ":" + oOutTemplateXML);
		try {
			Document oOutUserDoc = getUser(oEnv, YFCDocument.getDocumentFor(
					oInXML).getDocument(), YFCDocument.getDocumentFor(
					oOutTemplateXML).getDocument());
			YFCElement oOutUserElement = YFCDocument.getDocumentFor(
					oOutUserDoc).getDocumentElement();
			// A rootless document, which the Document overload returns when the key matches no
			// user, becomes an empty string here instead of serialized XML.
			return oOutUserElement == null ? "" : oOutUserElement.getString();
		} catch (YFSException yex) {
			throw yex;
		} catch (Exception ex) {
			throw new YFSException((new YFCException(ex)).getXML().getString());
		}
	}

	/**
	 * Builds a new user and persists it in a fixed order: create the instance, give it the DB
	 * context, fill it from the input root element, then write it with updateRecursive, the same
	 * call modifyUser uses to save changes.
	 */
	public void createUser(YFSEnvironment env, Document inDoc)
			throws YFSException {
		cat.beginTimer("createUser");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		try {
			YFS_User oUser = YFS_User.newInstance(getContext(env));
			oUser.setDBContext(getContext(env));
			oUser.readXML(YFCDocument.getDocumentFor(inDoc)
					.getDocumentElement());
			YFS_UserDBHome.getInstance().updateRecursive(getContext(env), oUser);
		} catch (Exception ex) {
			throw new YFSException((new YFCException(ex)).getXML().getString());
		} finally {
			cat.endTimer("createUser");
		}
	}

	public void createUser(YFSEnvironment env, String inXML)
			throws YFSException {
		cat.beginTimer("createUser");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + inXML);
		try {
			createUser(env, YFCDocument.getDocumentFor(inXML).getDocument());
		} catch (YFSException yex) {
			throw yex;
		} catch (Exception ex) {
			throw new YFSException((new YFCException(ex)).getXML().getString());
		}
	}

	/**
	 * Loads the stored user by the key in the input, applies the same input element to it with
	 * readXML, and saves it through updateRecursive.
	 */
	public void modifyUser(YFSEnvironment env, Document inDoc)
			throws YFSException {
		cat.beginTimer("modifyUser");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		try {
			YFS_User oUser = YFS_UserDBHome.getInstance().selectWithKey(
					getContext(env),
					YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			// If selectWithKey found no user, oUser is null and this call throws a
			// NullPointerException, which the catch below turns into a YFSException.
			oUser.readXML(YFCDocument.getDocumentFor(inDoc)
					.getDocumentElement());
			YFS_UserDBHome.getInstance().updateRecursive(getContext(env), oUser);
		} catch (Exception ex) {
			throw new YFSException((new YFCException(ex)).getXML().getString());
		} finally {
			cat.endTimer("modifyUser");
		}
	}

	public void modifyUser(YFSEnvironment env, String inXML)
			throws YFSException {
		cat.beginTimer("modifyUser");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + inXML);
		try {
			modifyUser(env, YFCDocument.getDocumentFor(inXML).getDocument());
		} catch (YFSException yex) {
			throw yex;
		} catch (Exception ex) {
			throw new YFSException((new YFCException(ex)).getXML().getString());
		}
	}

	/**
	 * The record passed to delete is the one loaded by key, not an object built from the input
	 * document.
	 */
	public void deleteUser(YFSEnvironment env, Document inDoc)
			throws YFSException {
		cat.beginTimer("deleteUser");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		try {
			YFS_User oUser = YFS_UserDBHome.getInstance().selectWithKey(
					getContext(env),
					YFCDocument.getDocumentFor(inDoc).getDocumentElement());
			YFS_UserDBHome.getInstance().delete(getContext(env), oUser);
		} catch (Exception ex) {
			throw new YFSException((new YFCException(ex)).getXML().getString());
		} finally {
			cat.endTimer("deleteUser");
		}
	}

	public void deleteUser(YFSEnvironment env, String inXML)
			throws YFSException {
		cat.beginTimer("deleteUser");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + inXML);
		try {
			deleteUser(env, YFCDocument.getDocumentFor(inXML).getDocument());
		} catch (YFSException yex) {
			throw yex;
		} catch (Exception ex) {
			throw new YFSException((new YFCException(ex)).getXML().getString());
		}
	}

	/**
	 * Same flow as getUserList, applied to user groups: filter from the input root, unlimited
	 * listing, and each group rendered through the template under a UserGroupList root that is
	 * present even when nothing matches.
	 */
	public Document getUserGroupList(YFSEnvironment oEnv, Document oInDoc,
			Document oOutTemplateDoc) throws YFSException {
		cat.beginTimer("getUserGroupList");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(oInDoc) + ":"
					+ YFCLogUtil.toString(oOutTemplateDoc));
		try {
			YFCQueryBuilder.EntityNode oQueryNode = YFS_User_GroupDBHome
					.getInstance().getWhereClauseNode(getContext(oEnv),
							YFCDocument.getDocumentFor(oInDoc)
									.getDocumentElement());
			List oUserGroupList = YFS_User_GroupDBHome.getInstance()
					.listWithWhere(getContext(oEnv),
							new YFCQueryBuilder().getWhereClause(oQueryNode),
							Integer.MAX_VALUE);
			YFCDocument outDoc = YFCDocument.createDocument();
			YFCElement oXML = outDoc.createElement("UserGroupList");
			outDoc.appendChild(oXML);
			YFCElement oUserGroupXML = null;
			// As in the user list, the template document is wrapped on every pass, and each group
			// element is appended in the order the list returns them.
			for (Iterator i = oUserGroupList.iterator(); i.hasNext();) {
				YFS_User_Group oUserGroup = (YFS_User_Group) i.next();
				oUserGroupXML = oUserGroup.getXML(outDoc,
						YFCDocument.getDocumentFor(oOutTemplateDoc)
								.getDocumentElement());
				oXML.appendChild(oUserGroupXML);

			}

			return outDoc.getDocument();
		} catch (Exception ex) {
			throw new YFSException((new YFCException(ex)).getXML().getString());
		} finally {
			cat.endTimer("getUserGroupList");
		}
	}

	public String getUserGroupList(YFSEnvironment oEnv, String inXML,
			String oOutputTemplateXML) throws YFSException {
		cat.beginTimer("getUserGroupList");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ inXML + ":" + oOutputTemplateXML);
		try {
			Document outDoc = getUserGroupList(oEnv, YFCDocument
					.getDocumentFor(inXML).getDocument(), YFCDocument
					.getDocumentFor(oOutputTemplateXML).getDocument());
			return YFCDocument.getDocumentFor(outDoc).getString();
		} catch (YFSException yex) {
			throw yex;
		} catch (Exception ex) {
			throw new YFSException((new YFCException(ex)).getXML().getString());
		}
	}

	/**
	 * Group counterpart of getUser: an unknown key yields a document without a root element rather
	 * than an exception.
	 */
	public Document getUserGroup(YFSEnvironment oEnv, Document oInDoc,
			Document oOutTemplateDoc) throws YFSException {
		cat.beginTimer("getUserGroup");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(oInDoc) + ":"
					+ YFCLogUtil.toString(oOutTemplateDoc));
		try {
			YFCElement oOutTemplateDocElement = YFCDocument.getDocumentFor(
					oOutTemplateDoc).getDocumentElement();
			YFCDocument oOutDoc = YFCDocument.createDocument();
			YFS_User_Group oUserGroup = YFS_User_GroupDBHome.getInstance()
					.selectWithKey(getContext(oEnv),
							YFCDocument.getDocumentFor(oInDoc)
									.getDocumentElement());
			if (oUserGroup != null) {
				YFCElement oOutUserGroupElement = oUserGroup
						.getXML(oOutDoc, oOutTemplateDocElement);
				oOutDoc.appendChild(oOutUserGroupElement);
			}
			return oOutDoc.getDocument();
		} catch (Exception ex) {
			throw new YFSException((new YFCException(ex)).getXML().getString());
		} finally {
			cat.endTimer("getUserGroup");
		}
	}

	public String getUserGroup(YFSEnvironment oEnv, String oInXML,
			String oOutTemplateXML) throws YFSException {
		cat.beginTimer("getUserGroup");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ oInXML + ":" + oOutTemplateXML);
		try {
			Document oOutUserGroupDoc = getUserGroup(oEnv, YFCDocument
					.getDocumentFor(oInXML).getDocument(), YFCDocument
					.getDocumentFor(oOutTemplateXML).getDocument());
			YFCElement oOutUserGroupElement = YFCDocument.getDocumentFor(
					oOutUserGroupDoc).getDocumentElement();
			// An empty string stands for a group key that matched nothing, mirroring the user
			// lookup.
			return oOutUserGroupElement == null ? "" : oOutUserGroupElement
					.getString();
		} catch (YFSException yex) {
			throw yex;
		} catch (Exception ex) {
			throw new YFSException((new YFCException(ex)).getXML().getString());
		}
	}

	/**
	 * Mirrors createUser for groups: new instance, DB context, fields read from the input root,
	 * then updateRecursive on the group DB home.
	 */
	public void createUserGroup(YFSEnvironment env, Document inDoc)
			throws YFSException {
		cat.beginTimer("createUserGroup");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		try {
			YFS_User_Group oUserGroup = YFS_User_Group
					.newInstance(getContext(env));
			oUserGroup.setDBContext(getContext(env));
			oUserGroup.readXML(YFCDocument.getDocumentFor(inDoc)
					.getDocumentElement());
			YFS_User_GroupDBHome.getInstance().updateRecursive(
					getContext(env), oUserGroup);
		} catch (Exception ex) {
			throw new YFSException((new YFCException(ex)).getXML().getString());
		} finally {
			cat.endTimer("createUserGroup");
		}
	}

	public void createUserGroup(YFSEnvironment env, String inXML)
			throws YFSException {
		cat.beginTimer("createUserGroup");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + inXML);
		try {
			createUserGroup(env, YFCDocument.getDocumentFor(inXML)
					.getDocument());
		} catch (YFSException yex) {
			throw yex;
		} catch (Exception ex) {
			throw new YFSException((new YFCException(ex)).getXML().getString());
		}
	}

	/**
	 * Loads the group by the key in the input, applies that element with readXML and saves through
	 * updateRecursive; a key with no match leaves the record null, so readXML throws and the
	 * failure surfaces as a YFSException.
	 */
	public void modifyUserGroup(YFSEnvironment env, Document inDoc)
			throws YFSException {
		cat.beginTimer("modifyUserGroup");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		try {
			YFS_User_Group oUser = YFS_User_GroupDBHome.getInstance()
					.selectWithKey(getContext(env),
							YFCDocument.getDocumentFor(inDoc)
									.getDocumentElement());
			oUser.readXML(YFCDocument.getDocumentFor(inDoc)
					.getDocumentElement());
			YFS_User_GroupDBHome.getInstance()
					.updateRecursive(getContext(env), oUser);
		} catch (Exception ex) {
			throw new YFSException((new YFCException(ex)).getXML().getString());
		} finally {
			cat.endTimer("modifyUserGroup");
		}
	}

	public void modifyUserGroup(YFSEnvironment env, String inXML)
			throws YFSException {
		cat.beginTimer("modifyUserGroup");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + inXML);
		try {
			modifyUserGroup(env, YFCDocument.getDocumentFor(inXML)
					.getDocument());
		} catch (YFSException yex) {
			throw yex;
		} catch (Exception ex) {
			throw new YFSException((new YFCException(ex)).getXML().getString());
		}
	}

	/**
	 * Group counterpart of deleteUser: the record found by the input key is what delete receives.
	 */
	public void deleteUserGroup(YFSEnvironment env, Document inDoc)
			throws YFSException {
		cat.beginTimer("deleteUserGroup");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		try {
			YFS_User_Group oUser = YFS_User_GroupDBHome.getInstance()
					.selectWithKey(getContext(env),
							YFCDocument.getDocumentFor(inDoc)
									.getDocumentElement());
			YFS_User_GroupDBHome.getInstance().delete(getContext(env), oUser);
		} catch (Exception ex) {
			throw new YFSException((new YFCException(ex)).getXML().getString());
		} finally {
			cat.endTimer("deleteUserGroup");
		}
	}

	public void deleteUserGroup(YFSEnvironment env, String inXML)
			throws YFSException {
		cat.beginTimer("deleteUserGroup");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + inXML);
		try {
			// Parse failures of the input string are wrapped by the general catch, while a
			// YFSException from the delegate reaches the caller unchanged.
			deleteUserGroup(env,
					YFCDocument.getDocumentFor(inXML).getDocument());
		} catch (YFSException yex) {
			throw yex;
		} catch (Exception ex) {
			throw new YFSException((new YFCException(ex)).getXML().getString());
		}
	}

}
