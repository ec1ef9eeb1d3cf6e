package com.pelmevel.ycp.sm.ui.backend;

import com.pelmevel.shared.dbclasses.YFS_ResourceDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_GroupDBHome;
import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.shared.dbi.YFS_User_Group;
import com.pelmevel.ycp.ui.backend.YCPGenericMasterData;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The servlet the permission screens of a user group post to: the resources of an application level
 * by level, each with PermissionGranted (Y when the group holds it), and the grants and revokes of
 * the group.
 */
public class YCPGroupAPI extends YCPGenericMasterData {

	/**
	 * The resource types of the resources the database holds: a ResourceType each (its ResourceTypeDesc
	 * and DisplayDesc, bundle keys, the type itself), IsLeaf Y when no resource of the type has children.
	 */
	public YFCDocument getResourceTypeList(YFCDocument inDoc) {
		List resources = YFS_ResourceDBHome.getInstance().listWithWhere(getContext(), PLTQueryBuilderHelper.createPLTQueryBuilder(), Integer.MAX_VALUE);
		Set parents = new HashSet();
		for (Iterator i = resources.iterator(); i.hasNext();) {
			parents.add(((YFS_Resource) i.next()).getParent_Resource_Id());
		}
		Map leaf = new TreeMap();
		for (Iterator i = resources.iterator(); i.hasNext();) {
			YFS_Resource r = (YFS_Resource) i.next();
			if (!YFCCommon.isVoid(r.getResource_Type())) {
				String type = r.getResource_Type().trim();
				leaf.put(type, !Boolean.FALSE.equals(leaf.get(type)) && !parents.contains(r.getResource_Id()));
			}
		}
		YFCDocument out = YFCDocument.createDocument("ResourceTypeList");
		for (Iterator i = leaf.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			YFCElement type = out.getDocumentElement().createChild("ResourceType");
			type.setAttribute("ResourceType", (String) e.getKey());
			type.setAttribute("ResourceTypeDesc", (String) e.getKey());
			type.setAttribute("DisplayDesc", (String) e.getKey());
			type.setAttribute("IsLeaf", Boolean.TRUE.equals(e.getValue()) ? "Y" : "N");
		}
		return out;
	}

	/** The top resources of the input's ApplicationCode (Resources@UsergroupKey). */
	public YFCDocument getGroupResourceHierarchy(YFCDocument inDoc) {
		return getGroupResources(inDoc.getDocumentElement(), " ");
	}

	/** The children of the input's ParentResourceId (Resource@UsergroupKey). */
	public YFCDocument getResourceHierarchyForGroup(YFCDocument inDoc) {
		return getGroupResources(inDoc.getDocumentElement(), inDoc.getDocumentElement().getAttribute("ParentResourceId"));
	}

	/** The API resources: the children of the input's ParentResourceId (API_ROOT). */
	public YFCDocument getGroupApiResourceHierarchy(YFCDocument inDoc) {
		return getResourceHierarchyForGroup(inDoc);
	}

	public YFCDocument getFullApiResourceHierarchyForGroup(YFCDocument inDoc) {
		return getResourceHierarchyForGroup(inDoc);
	}

	/** Grants (Permission Y) or revokes (N) each Resource@ResourceKey of the list for its UsergroupKey. */
	public YFCDocument manageGroupResourcePermissions(YFCDocument inDoc) {
		for (Iterator i = inDoc.getDocumentElement().getChildren(); i.hasNext();) {
			YFCElement r = (YFCElement) i.next();
			YFS_User_Group group = YFS_User_GroupDBHome.getInstance().selectWithPK(getContext(), r.getAttribute("UsergroupKey"));
			if (group == null) {
				YFCException ex = new YFCException("YFS10145");
				ex.setAttribute("UsergroupKey", r.getAttribute("UsergroupKey"));
				throw ex;
			}
			if ("Y".equals(r.getAttribute("Permission"))) {
				group.grant(r.getAttribute("ResourceKey"));
			} else {
				group.revoke(r.getAttribute("ResourceKey"));
			}
		}
		return inDoc;
	}

	private YFCDocument getGroupResources(YFCElement in, String parentId) {
		YFS_User_Group group = YFCCommon.isVoid(in.getAttribute("UsergroupKey")) ? null
				: YFS_User_GroupDBHome.getInstance().selectWithPK(getContext(), in.getAttribute("UsergroupKey"));
		PLTQueryBuilder qb = PLTQueryBuilderHelper.createPLTQueryBuilder();
		qb.appendString("PARENT_RESOURCE_ID", "=", YFCCommon.isVoid(parentId) ? " " : parentId);
		if (!YFCCommon.isVoid(in.getAttribute("ApplicationCode"))) {
			qb.appendAND().appendString("APPLICATION_CODE", "=", in.getAttribute("ApplicationCode"));
		}
		qb.appendOrderBy(" ORDER BY RESOURCE_SEQ");
		YFCDocument out = YFCDocument.createDocument("Resources");
		for (Iterator i = YFS_ResourceDBHome.getInstance().listWithWhere(getContext(), qb, Integer.MAX_VALUE).iterator(); i.hasNext();) {
			YFS_Resource r = (YFS_Resource) i.next();
			YFCElement e = r.getXML(out, null, "Resource");
			e.setAttribute("PermissionGranted", group != null && group.hasPermission(r) ? "Y" : "N");
			out.getDocumentElement().appendChild(e);
		}
		return out;
	}
}
