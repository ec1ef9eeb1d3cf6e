/*
 * Stores a tree of resources and renders it as XML filtered by a permission policy. getXML loads
 * the resources of the same application in one query sorted by parent id and sequence, indexes
 * where each parent's children begin, and walks that flat list recursively to nest SubResource
 * elements. updateRecursive goes the other way: it reads an element, writes the record, applies
 * its grants, and matches child elements to stored children through equals, creating unmatched
 * ones and, with Reset, deleting children missing from the input. getChildResources caches
 * children until resetChildren clears its flag.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_FlowDBHome;
import com.pelmevel.shared.dbclasses.YFS_ResourceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Resource_PermissionDBHome;
import com.pelmevel.shared.dbclasses.YFS_ServiceDBHome;
import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.shared.dbi.YFS_Resource_Permission;
import com.pelmevel.shared.dbi.YFS_Service;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.sm.YCPResourcePermission;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.sm.server.YCPSecurityManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCCompressionHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCErrorDetails;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class YFS_ResourceImpl extends YFS_Resource implements YCPResourcePermission,PLTLiterals,PLTErrorCodes, PLTConstants{
	/**
	 * A null application code makes the full overload fall back to this resource's own application
	 * code.
	 */
	public YFCElement getXML(YFSContext oEnv, YFCDocument odoc, YFCElement oTemplate, YCPResourcePermission op) {
		return getXML(oEnv,odoc,oTemplate,op,null);
	}
	
	public YFCElement getXML(YFSContext oEnv, YFCDocument odoc, YFCElement oTemplate, YCPResourcePermission op, String appCode) {

		YFCElement e = null;
		List oResourceList = null;
		String sElementName = "Resource";
		int startCnt = 0;

		// Without a permission policy nothing is rendered and null is returned.
		if (null == op) {
			return e;
		}
		// A resource appears when it is granted or may still be granted; Active records which of
		// the two applies.
		boolean hasPermission = op.hasPermission(this);
		if (hasPermission || op.canAddPermission(this)) {
			e = getXML(odoc, oTemplate, sElementName);
			e.setAttribute("Active", hasPermission);
			PLTQueryBuilder builder = PLTQueryBuilderHelper.createPLTQueryBuilder();
            builder.appendString("APPLICATION_NAME", "=", getApplication_Name());
            builder.appendAND();
            // Rows whose parent id is a single blank are left out, as is this resource itself.
            builder.appendString("PARENT_RESOURCE_ID", "<>", " ");
            builder.appendAND();
            builder.appendString("RESOURCE_ID","<>",getResource_Id());
            // An explicit application code wins; otherwise the resource's own code is used, and if
            // that is void too the list is not narrowed by code.
            if(YFCCommon.isVoid(appCode)){
	            appCode=getApplication_Code();
            }
            if(!YFCCommon.isVoid(appCode)){
            	builder.appendAND();
            	builder.appendString("APPLICATION_CODE", "=", appCode);
            }
            builder.appendOrderBy(" ORDER BY PARENT_RESOURCE_ID, RESOURCE_SEQ");
            oResourceList = YFS_ResourceDBHome.getInstance().listWithWhere(oEnv,builder,Integer.MAX_VALUE);
            if (oResourceList.size() > 0) {
                  HashMap indexMap = makeParentResourceIDIndexList(oResourceList);
                  // Nesting starts only when some row names this resource as parent; startCnt is
                  // the index of its first child in the sorted list.
                  if (indexMap.containsKey(getResource_Id())) {
                        startCnt = ((Integer)indexMap.get(getResource_Id())).intValue();
                        // call recursive function to build part of DOM
                        getRecursiveChildren(oResourceList, getResource_Id(),op, oTemplate, startCnt, e, sElementName, indexMap,
                        	oTemplate!=null && oTemplate.hasAttribute("IsReadOnly"));
                  }
            }
            // IsReadOnly is written only when the template asks for it, here and, through the flag
            // passed above, on every nested child.
            if(oTemplate!=null && oTemplate.hasAttribute("IsReadOnly")) {
            	if(op.hasReadOnlyPermission(this)) 
            		e.setAttribute("IsReadOnly", "Y");
            	else
            		e.setAttribute("IsReadOnly", "N");
            }
        }			
		return e;
	}

	/**
	 * With these three answers this class serves as an allow-all policy: passed to getXML, it
	 * renders every resource as Active, with IsReadOnly N where the template asks for it.
	 */
	public boolean hasReadOnlyPermission(YFS_Resource or) {
		return false;
	}
	public boolean hasPermission(YFS_Resource or) {
		return true;
	}
	public boolean canAddPermission(YFS_Resource or) {
		return true;
	}

	/**
	 * Set once children have been queried; resetChildren clears it so the next getChildResources
	 * call queries again.
	 */
	private boolean bChildrenLoaded = false;
	private List childResourceList = null;
	
	public List getChildResources() {
		// keep the cached children once they have been loaded
		if (!bChildrenLoaded || childResourceList == null) {
			childResourceList = new ArrayList();
		}
		// Only ids shorter than 41 characters trigger the child query; a longer id gets a fresh
		// empty list on every call and the loaded flag stays false.
		if(getResource_Id().length() <41)
		{
			if (!bChildrenLoaded) {
				PLTQueryBuilder builder = PLTQueryBuilderHelper.createPLTQueryBuilder();
				builder.appendString("PARENT_RESOURCE_ID", "=", getResource_Id());
				builder.appendOrderBy(" ORDER BY RESOURCE_SEQ");
				childResourceList = YFS_ResourceDBHome.getInstance().listWithWhere(
						getDBContext(), builder, Integer.MAX_VALUE);
			}
			bChildrenLoaded = true;
		}
		return childResourceList;
	}

	public void resetChildren()	{
		bChildrenLoaded = false;
	}
	
	public void updateRecursive(YFCElement eResource) {
		// Read before readXML and the write below, so the rest of the method sees whether the
		// record was new on entry; a new record has no stored children to match or delete.
		boolean newRecord = isNewRecord();
		readXML(eResource);
		
		if(getResource_Id()==getResource_Key())
		{
			setResource_Key(getResource_Id());
		}
		
		YFS_ResourceDBHome.getInstance().updateRecursive(getDBContext(),this);
		grantPermissions(eResource);
		
		// Children come from a SubResource element, or from Resource elements placed directly
		// under this one; with neither, or with an empty SubResource, the method stops after this
		// record and its grants, deleting nothing.
		YFCElement eSubResourceElement = eResource.getChildElement("SubResource");
		
		if(eSubResourceElement == null)
		{
			if(eResource.getChildElement("Resource") != null)
				eSubResourceElement = eResource;
			else
				return;

		} else {
			if(!eSubResourceElement.hasChildNodes())
				return; 
		}
		
		// With Reset on an existing record, every stored child starts on the delete list and is
		// taken off when an input element matches it.
		boolean bResetFlag = eSubResourceElement.getBooleanAttribute("Reset");

		List colDeletedChildren = null;
		List colChildren = null; 
 		if(!newRecord) {
 			colChildren = getChildResources();
 			if(bResetFlag)	colDeletedChildren = new ArrayList(colChildren);
 		}
		
		Iterator i = eSubResourceElement.getChildren();
		
		while (i.hasNext()) {
			YFCElement eSubResource = (YFCElement) i.next();
			if(eSubResource.getTagName().equals("Resource")) {
				
				YFS_Resource childRec = null;
				if(!newRecord) {
					Iterator j = colChildren.iterator();
					while(j.hasNext()) {
						YFS_Resource temp = (YFS_Resource)j.next();
						// This uses the element-aware equals below, matching by ResourceKey, or by
						// ResourceId when no key is given.
						if(temp.equals(eSubResource)) {
							childRec = temp;
							break;
						}
					}
				}
				if(colDeletedChildren!=null && childRec != null)
					colDeletedChildren.remove(childRec);

				if (childRec == null)
					childRec = YFS_Resource.newInstance(getDBContext());
				// The parent link is copied from this element's ResourceId attribute into the
				// child element before the child reads it.
				eSubResource.setAttribute("ParentResourceId", eResource.getAttribute("ResourceId"));
				childRec.updateRecursive(eSubResource);
			}
		} 

		// Deletion runs only after every input child is processed, and removes each unmatched
		// child with its descendants.
		if(colDeletedChildren != null)
		{
			Iterator i1 = colDeletedChildren.iterator();
			while (i1.hasNext()) {
				YFS_Resource oDeletedChild = (YFS_Resource) i1.next();
				oDeletedChild.deleteRecursive();
			}
		}
	}
	/**
	 * Grants this resource to the user groups and users of its ResourcePermissionList: a group
	 * through YCPSecurityManager.setPermission, a user by a permission row of its own. A ReadOnly
	 * given is set on the grantee's permission rows for the resource.
	 */
	private void grantPermissions(YFCElement eResource) {
		YFCElement ePermList = eResource.getChildElement("ResourcePermissionList");
		if (ePermList == null)
			return;
		YFSContext ctx = (YFSContext) getDBContext();
		for (Iterator i = ePermList.getChildren(); i.hasNext();) {
			YFCElement ePerm = (YFCElement) i.next();
			String userKey = ePerm.getAttribute("UserKey");
			// The query is narrowed to this resource's key and the grantee, and is reused below to
			// find the rows that get the ReadOnly value.
			PLTQueryBuilder qb = PLTQueryBuilderHelper.createPLTQueryBuilder();
			qb.appendString("RESOURCE_KEY", "=", getResource_Key());
			qb.appendAND();
			// A group given by key or id takes precedence over a user key in the same entry.
			if (!YFCCommon.isVoid(ePerm.getAttribute("UsergroupKey")) || !YFCCommon.isVoid(ePerm.getAttribute("UsergroupId"))) {
				YCPSecurityManager.setPermission(ctx, getResource_Id(), ePerm.getAttribute("UsergroupKey"),
						ePerm.getAttribute("UsergroupId"), true);
				String groupKey = ePerm.getAttribute("UsergroupKey");
				// When only the group id is given, the group key for the query is looked up by
				// that id.
				qb.appendString("USERGROUP_KEY", "=", YFCCommon.isVoid(groupKey)
						? YFS_User_GroupImpl.selectWithUsergroupID(ctx, ePerm.getAttribute("UsergroupId")).getUsergroup_Key() : groupKey);
			} else if (!YFCCommon.isVoid(userKey)) {
				qb.appendString("USER_KEY", "=", userKey);
				// A user row is inserted only when none exists for this resource and user, so
				// repeated updates add no duplicate; its group key is a single blank.
				if (YFS_Resource_PermissionDBHome.getInstance().countWithWhere(ctx, qb) == 0) {
					YFS_Resource_Permission perm = YFS_Resource_Permission.newInstance(ctx);
					perm.setResource_Key(getResource_Key());
					perm.setUser_Key(userKey);
					perm.setUsergroup_Key(" ");
					perm.insert();
				}
			} else {
				// Entries naming neither a group nor a user are ignored.
				continue;
			}
			if (!YFCCommon.isVoid(ePerm.getAttribute("ReadOnly"))) {
				for (Iterator j = YFS_Resource_PermissionDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE).iterator(); j.hasNext();) {
					YFS_Resource_Permission perm = (YFS_Resource_Permission) j.next();
					perm.setRead_Only(ePerm.getAttribute("ReadOnly"));
					perm.update();
				}
			}
		}
	}

	/**
	 * A Resource element is this resource when it names its ResourceKey, or, without a key, its
	 * ResourceId; anything else compares as an object.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof YFCElement))
			return super.equals(o);
		YFCElement e = (YFCElement) o;
		if (!YFCCommon.isVoid(e.getAttribute("ResourceKey")))
			return YFCCommon.equals(e.getAttribute("ResourceKey"), getResource_Key());
		return YFCCommon.equals(e.getAttribute("ResourceId"), getResource_Id());
	}

	/**
	 * Hashing stays inherited; equals falls back to super.equals for anything that is not an
	 * element, so the two agree when records are compared with records.
	 */
	public int hashCode() {
		return super.hashCode();
	}

	public void deleteRecursive() {
		// Children are deleted depth-first before this record, using the cached child list when
		// one is loaded.
		List colChildren = getChildResources();
		Iterator colChildrenIterator = colChildren.iterator();
		while(colChildrenIterator.hasNext())	{
			YFS_Resource oChild = (YFS_Resource)colChildrenIterator.next();
			oChild.deleteRecursive();
		}
		super.deleteRecursive();
	}
	
	public YFS_Resource readXML(YFCElement element) {
		// After the inherited read, ResourceId must be set (YFS10364), and any ServiceKey or
		// FlowName must name an existing service or flow, else YFS10145 is thrown naming the table
		// and field.
		YFS_Resource oldValue = super.readXML(element);
		if(YFCUtils.isVoid(getResource_Id()))
		{
			YFCErrorDetails oError = new YFCErrorDetails("YFS10364", "Resource:ResourceId");
			throw (new YFCException(oError));
		}		
		if(!YFCUtils.isVoid(getService_Key()))
		{
			YFS_Service s = YFS_ServiceDBHome.getInstance().selectWithPK(getDBContext(), getService_Key());
			if(s ==null)
			{
				YFCDataBuf buff = new YFCDataBuf();
				buff.append("Table", "YFS_Service");
				buff.append("Resource:ServiceKey", getService_Key());
				throw(new YFCException().addError(new YFCErrorDetails("YFS10145", buff.toString())));				
			}
		}

		if(!YFCUtils.isVoid(getFlow_Name()))
		{
			PLTQueryBuilder builder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			builder.appendString("FLOW_NAME", "=", getFlow_Name());
			List oList = YFS_FlowDBHome.getInstance().listWithWhere(getDBContext(), builder, 1);
			if(oList.size() <=0)
			{
				YFCDataBuf buff = new YFCDataBuf();
				buff.append("Table", "YFS_Flow");
				buff.append("Resource:FlowName", getFlow_Name());
				throw(new YFCException().addError(new YFCErrorDetails("YFS10145", buff.toString())));			
			}
		}
		return oldValue;
	}
	/**
	 * Adds one SubResource element to e holding the permitted children of sParentResourceID,
	 * starting at index count, and stops once the next entry has another parent: for parents [A,
	 * A, B] and count 0 it renders entries 0 and 1. A child that is not permitted is skipped with
	 * its whole subtree, and if no child is permitted no SubResource element is added.
	 */
	private void getRecursiveChildren(List oResourceList, String sParentResourceID, 
		YCPResourcePermission op, YFCElement oTemplate, int count, 
		YFCElement e, String sElementName, HashMap indexMap, boolean includeIsReadOnly) {
		  YFCElement eChild = null;
		  boolean bBreakOut = false;
		  int indexCnt = 0;
          String sCurrentParentResourceId = "";
          YFCDocument oTmp = e.getOwnerDocument();
          YFCElement oSubResource =  oTmp.createElement("Sub"+ sElementName);
          // walk the section of the list sharing this parent resource id and append its children
          for (int i = count; i < oResourceList.size() && (!bBreakOut); i++) {
            YFS_Resource oChildResource = (YFS_Resource) oResourceList.get(i);
            sCurrentParentResourceId = oChildResource.getParent_Resource_Id();
            if(YFCUtils.equals(sCurrentParentResourceId, sParentResourceID)) {
            	boolean hasPermission = op.hasPermission(oChildResource);
	    		if (hasPermission || op.canAddPermission(oChildResource)) {
	    			eChild = oChildResource.getXML(e.getOwnerDocument(), oTemplate, sElementName);
	    			eChild.setAttribute("Active", hasPermission);
	    			if(includeIsReadOnly) {
	            		if(op.hasReadOnlyPermission(oChildResource)) 
	            			eChild.setAttribute("IsReadOnly", "Y");
	            		else
	            			eChild.setAttribute("IsReadOnly", "N");
	            	}
	            	oSubResource.appendChild(eChild);
	            	e.appendChild(oSubResource);
	                if (indexMap.containsKey(oChildResource.getResource_Id())) {
	                	indexCnt = ((Integer)indexMap.get(oChildResource.getResource_Id())).intValue();
	                	// here make the recursive call
	                	getRecursiveChildren(oResourceList, oChildResource.getResource_Id(),op, oTemplate, indexCnt, eChild, sElementName, indexMap,includeIsReadOnly);
	                }
	            }
	            if((i+1) != oResourceList.size()) {
	            	YFS_Resource tmpResource = (YFS_Resource) oResourceList.get(i+1);
		            if(!YFCUtils.equals(tmpResource.getParent_Resource_Id(), oChildResource.getParent_Resource_Id())) {
		            	bBreakOut = true;
		            }
	            }
            }
          }
    }
    /**
     * Maps each parent id to the index of its first entry in the list sorted by parent id: parents
     * [A, A, B, C, C] give A→0, B→2, C→3. The list must be non-empty, since get(0) is read first;
     * getXML checks its size before calling.
     */
    private HashMap makeParentResourceIDIndexList(List oResourceList) {
          String sNextParentResourceID = "";
          String sCurrentParentResourceID = "";
          HashMap resourceIndexMap = new HashMap();
          YFS_Resource oTemp = (YFS_Resource) oResourceList.get(0);
          resourceIndexMap.put(oTemp.getParent_Resource_Id(),new Integer(0));
          // loop through the list to find the first index into the array of
          // items matching the parent_resource_id and make a reference to that.
          for (int i=0; i<oResourceList.size(); i++) {
        	  	oTemp = (YFS_Resource) oResourceList.get(i);
                sCurrentParentResourceID = oTemp.getParent_Resource_Id();
                if ((i+1) != oResourceList.size()) {
                      YFS_Resource oNextResource = (YFS_Resource) oResourceList.get(i+1);
                      sNextParentResourceID = oNextResource.getParent_Resource_Id();
                      if (!YFCUtils.equals(sCurrentParentResourceID, sNextParentResourceID)) {
                            resourceIndexMap.put(oNextResource.getParent_Resource_Id(), new Integer(i+1));
                      }
                }
          }
          return resourceIndexMap;
    }

    /**
     * Stored Input and Template values are decompressed on read, using that column's attributes
     * from the record's home.
     */
    public String getInput() {
     	return YFCCompressionHelper.decompress(super.getInput(), getDBHomeInstance().getAttribute("Input"));
    }
    public String getTemplate() {
    	return YFCCompressionHelper.decompress(super.getTemplate(), getDBHomeInstance().getAttribute("Template"));
    }
}
