package com.pelmevel.ycp.sm.ui.screens;

import com.pelmevel.ycp.sm.ui.screens.util.YCPResourceTypeRepository;
import com.pelmevel.ycp.ui.screens.YCPTreeBehavior;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;

/**
 * The permissions of a user group on the resources of an application, as a tree. The input names
 * the group (UsergroupKey), the application (ApplicationCode) and ModifyFlag. A resource whose
 * children are not loaded yet has an API_CALL_REQUIRED child; expanding it loads the children
 * (getListResourceInputDoc, getInitialResourceList, transformDocumentForGrouping). Grant and revoke
 * are collected (updateGroupResourceList) and posted on save.
 */
public class YCPPermissionTreeBehavior extends YCPTreeBehavior {

	public static final String API_CALL_REQUIRED = "APICallRequired";

	static final String GROUP_API = "com.pelmevel.ycp.sm.ui.backend.YCPGroupAPI";

	/** Pending changes: one Resource per resource granted (Permission Y) or revoked (N). */
	private YFCDocument groupResourceList = YFCDocument.createDocument("GroupResourceList");

	public void init(Object obj) {
		super.init(obj);
		getTree().addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent ev) {
				loadChildren((YFCElement) ev.getPath().getLastPathComponent());
			}

			public void treeWillCollapse(TreeExpansionEvent ev) {
			}
		});
	}

	public void getData(YFCDocument inDoc) {
		loadApplicationCodes();
		setTreeModelDocument(populateResourceTree());
	}

	/** Loads the resource types (descriptions, leaf types) once. */
	public void loadApplicationCodes() {
		if (!YCPResourceTypeRepository.isLoaded()) {
			YFCDocument out = getFrame().post(GROUP_API, "getResourceTypeList", YFCDocument.createDocument("ResourceType"));
			if (out != null) {
				YCPResourceTypeRepository.load(out.getDocumentElement());
			}
		}
	}

	/** The top resources of the application with the group's permissions. */
	public YFCDocument populateResourceTree() {
		YFCDocument doc = YFCDocument.createDocument("Resources");
		doc.getDocumentElement().setAttribute("MaximumRecords", (long) Integer.MAX_VALUE);
		setAddlResourceTreeInputAttrib(doc);
		return getFrame().post(GROUP_API, "getGroupResourceHierarchy", doc);
	}

	/** Shows the resources, those whose children are still to load marked (transformDocumentForGrouping). */
	public void setTreeModelDocument(YFCDocument doc) {
		if (doc != null && doc.getDocumentElement() != null) {
			transformDocumentForGrouping(doc.getDocumentElement());
		}
		super.setTreeModelDocument(doc);
	}

	/** Adds the group, the application and the module flag of the input to a tree input. */
	public void setAddlResourceTreeInputAttrib(YFCDocument doc) {
		YFCElement in = getInputElement();
		YFCElement root = doc.getDocumentElement();
		root.setAttribute("UsergroupKey", in.getAttribute("UsergroupKey"));
		if (!root.hasAttribute("ApplicationCode") && !in.getBooleanAttribute("IsPCAModule", false)) {
			root.setAttribute("ApplicationCode", in.getAttribute("ApplicationCode"));
		}
	}

	public YFCDocument getListResourceInputDoc(YFCElement element) {
		YFCDocument doc = YFCDocument.createDocument("Resource");
		doc.getDocumentElement().setAttribute("ParentResourceId", element.getAttribute("ResourceId"));
		return doc;
	}

	/** The children (with the group's permissions) the input document asks for. */
	public YFCDocument getInitialResourceList(YFCDocument document) {
		setAddlResourceTreeInputAttrib(document);
		return getFrame().post(GROUP_API, "getResourceHierarchyForGroup", document);
	}

	/** Marks each resource that may have children with an API_CALL_REQUIRED child. */
	public void transformDocumentForGrouping(YFCElement resourceListElm) {
		for (Iterator i = resourceListElm.getChildren(); i.hasNext();) {
			YFCElement resource = (YFCElement) i.next();
			if ("Resource".equals(resource.getNodeName()) && !resource.getChildren().hasNext()
					&& !YCPResourceTypeRepository.isLeafResourceType(resource.getAttribute("ResourceType"))) {
				resource.createChild(API_CALL_REQUIRED).setAttribute("Name", getString("Please_Wait..."));
			}
		}
	}

	private void loadChildren(YFCElement elem) {
		YFCElement marker = elem.getChildElement(API_CALL_REQUIRED);
		if (marker == null) {
			return;
		}
		elem.removeChild(marker);
		YFCDocument out = getInitialResourceList(getListResourceInputDoc(elem));
		if (out != null && out.getDocumentElement() != null) {
			transformDocumentForGrouping(out.getDocumentElement());
			String granted = elem.getAttribute("PermissionGranted");
			for (Iterator i = out.getDocumentElement().getChildren(); i.hasNext();) {
				YFCElement child = elem.getOwnerDocument().importNode((YFCElement) i.next(), true);
				elem.appendChild(child);
				// a grant or revoke on the parent reaches the children loaded after it
				if (isPendingChange(elem) && !YFCObject.isVoid(child.getAttribute("ResourceKey"))) {
					updateGroupResourceList(child, "Y".equals(granted) ? 1 : 2);
					child.setAttribute("PermissionGranted", granted);
				}
			}
		}
		refreshTree();
	}

	private boolean isPendingChange(YFCElement resource) {
		for (Iterator i = groupResourceList.getDocumentElement().getChildren(); i.hasNext();) {
			if (YFCObject.equals(((YFCElement) i.next()).getAttribute("ResourceKey"), resource.getAttribute("ResourceKey"))) {
				return true;
			}
		}
		return false;
	}

	/** A resource shows whether the group holds it. */
	public String getNodeLabel(YFCElement elem) {
		String label = super.getNodeLabel(elem);
		if (!elem.hasAttribute("PermissionGranted")) {
			return label;
		}
		return label + " (" + getString("Y".equals(elem.getAttribute("PermissionGranted")) ? "Granted" : "Revoked") + ")";
	}

	/** Save, when the group may be modified, whatever node is selected. */
	public String[] getPersistentTreeActions() {
		return getAllowToModify() ? new String[] { "btnSave" } : new String[0];
	}

	public String getResourceTypeDesc(String resourceType) {
		YFCElement type = YCPResourceTypeRepository.getResourceType(resourceType);
		return type == null ? resourceType : getString(type.getAttribute("ResourceTypeDesc"));
	}

	public String getResourceTypeDisplayDesc(String resourceType) {
		YFCElement type = YCPResourceTypeRepository.getResourceType(resourceType);
		return type == null ? resourceType : getString(type.getAttribute("DisplayDesc"));
	}

	/** Grant and revoke when the group may be modified, and the actions registered for the resource type. */
	public String[] getActionsForTreeElement(YFCElement treeNodeElement) {
		ArrayList actions = new ArrayList();
		if (getAllowToModify() && "Resource".equals(treeNodeElement.getNodeName())) {
			actions.add("btnGrantAll");
			actions.add("btnRevokeAll");
		}
		String type = treeNodeElement.getAttribute("ResourceType");
		if (PLTResourceTypeRegistry.getInstance().isRegistered(type)) {
			Collection extra = PLTResourceTypeRegistry.getInstance().invokeResourceTypeExtensions(type);
			actions.addAll(extra);
		}
		return (String[]) actions.toArray(new String[0]);
	}

	/** Records a grant (1) or revoke (2) of the resource for the group; the last one counts. */
	protected void updateGroupResourceList(YFCElement resource, int permitValue) {
		YFCElement list = groupResourceList.getDocumentElement();
		for (Iterator i = list.getChildren(); i.hasNext();) {
			YFCElement r = (YFCElement) i.next();
			if (YFCObject.equals(r.getAttribute("ResourceKey"), resource.getAttribute("ResourceKey"))) {
				list.removeChild(r);
			}
		}
		YFCElement r = list.createChild("Resource");
		r.setAttribute("ResourceKey", resource.getAttribute("ResourceKey"));
		r.setAttribute("UsergroupKey", getInputElement().getAttribute("UsergroupKey"));
		r.setAttribute("Permission", permitValue == 1 ? "Y" : "N");
	}

	/** Shows the flag on the resource and every loaded resource under it. */
	protected void setPermissionGrantedForLoadedResources(YFCElement resource, String flag) {
		if (!API_CALL_REQUIRED.equals(resource.getNodeName())) {
			resource.setAttribute("PermissionGranted", flag);
		}
		for (Iterator i = resource.getChildren(); i.hasNext();) {
			setPermissionGrantedForLoadedResources((YFCElement) i.next(), flag);
		}
		refreshTree();
	}

	protected void setPermissionsToAllChildren(YFCElement resource, int permitValue) {
		for (Iterator i = resource.getChildren(); i.hasNext();) {
			YFCElement child = (YFCElement) i.next();
			if (!YFCObject.isVoid(child.getAttribute("ResourceKey"))) {
				updateGroupResourceList(child, permitValue);
			}
			setPermissionsToAllChildren(child, permitValue);
		}
	}

	public void btnGrantAllActionPerformed(ActionEvent ev) {
		YFCElement sel = getSelectedElement();
		updateGroupResourceList(sel, 1);
		setPermissionsToAllChildren(sel, 1);
		setPermissionGrantedForLoadedResources(sel, "Y");
	}

	public void btnRevokeAllActionPerformed(ActionEvent ev) {
		YFCElement sel = getSelectedElement();
		updateGroupResourceList(sel, 2);
		setPermissionsToAllChildren(sel, 2);
		setPermissionGrantedForLoadedResources(sel, "N");
	}

	public void btnGrantAll(ActionEvent ev) {
		btnGrantAllActionPerformed(ev);
	}

	public void btnRevokeAll(ActionEvent ev) {
		btnRevokeAllActionPerformed(ev);
	}

	/** Posts the collected grants and revokes and starts a new collection. */
	public void btnSave() {
		if (!getAllowToModify() || !groupResourceList.getDocumentElement().getChildren().hasNext()) {
			return;
		}
		if (getFrame().post(GROUP_API, "manageGroupResourcePermissions", groupResourceList) != null) {
			groupResourceList = YFCDocument.createDocument("GroupResourceList");
		}
	}
}
