/*
 * Builds a group's API permission tree. getData loads application codes, then sets the tree from a
 * backend call for the group's API resource hierarchy under API_ROOT. Children are requested per
 * ResourceId, and nodes that are not leaves get a wait placeholder until they are loaded.
 * Grant-all and revoke-all send a permission value, 1 to grant or 2 to revoke, through
 * updateGroupResourceList. This covers the selected resource and each loaded descendant that has a
 * ResourceKey. Afterwards the loaded nodes are marked granted Y or N.
 */
package com.pelmevel.ycp.sm.ui.screens;

import com.pelmevel.ycp.sm.ui.screens.util.YCPResourceTypeRepository;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

public class YCPApiPermissionTreeBehavior extends YCPPermissionTreeBehavior
{

	public void getData(YFCDocument inDoc)
	{
        loadApplicationCodes();
		setTreeModelDocument( populateResourceTree() );
	}

    public YFCDocument getInitialResourceList(YFCDocument document) throws
        YFCException
    {
    return
      getForm()
        .getFrame()
        .post("com.pelmevel.ycp.sm.ui.backend.YCPGroupAPI",
              "getFullApiResourceHierarchyForGroup", document);
    }

	/**
     * Forms the input document used to fetch the children of the given
     * parent element.
     */
    public YFCDocument getListResourceInputDoc(
        YFCElement element)
    {
		YFCDocument doc = YFCDocument.createDocument( "Resource" );
        YFCElement ele = doc.getDocumentElement();
        ele.setAttribute("ParentResourceId", element.getAttribute("ResourceId"));
        // Integer.MAX_VALUE, widened to long, requests the child list with no practical record
        // cap.
        ele.setAttribute("MaximumRecords", (long) Integer.MAX_VALUE);

        return doc;
    }

	/**
     *A string array is returned listing the valid action's ID's applicable
     * for the tree element passed.
     */
    public String[] getActionsForTreeElement(YFCElement treeNodeElement)
    {
		ArrayList resourceArray = new ArrayList();
		String[] actions = super.getActionsForTreeElement( treeNodeElement );
        String applicationName = "";
		treeNodeElement.getAttribute("ResourceType");
        resourceArray.add("btnCheckAll");
        resourceArray.add("btnUncheckAll");

		// Check-all and uncheck-all always come first, followed by the base actions in their
		// order. The base must return an array, not null, for this loop.
		for(int i=0; i<actions.length; i++)
        {
			resourceArray.add(actions[i]);
		}

		return (String[])resourceArray.toArray( new String[0] );
    }

	/**
     *This method is invoked when the tree need to be populated for the
     * permission form for API's.
     */
    public YFCDocument populateResourceTree() throws YFCException
	{
		YFCDocument groupDoc = YFCDocument.createDocument( "Resources" );

		groupDoc.getDocumentElement().setAttribute("ResourceType", "APIPERM");
		groupDoc.getDocumentElement().setAttribute("ParentResourceId", "API_ROOT");
		groupDoc.getDocumentElement().setAttribute("MaximumRecords", (long) Integer.MAX_VALUE);
		setAddlResourceTreeInputAttrib(groupDoc);

		return getForm().getFrame().post("com.pelmevel.ycp.sm.ui.backend.YCPGroupAPI", "getGroupApiResourceHierarchy", groupDoc);
    }

	/**
	 * Adds a placeholder child to each resource whose children still have to be
	 * loaded.
	 */
	public void transformDocumentForGrouping( YFCElement resourceListElm )
    {
        YFCElement resourceElm = null,
                   grpElement = null;
		String    resourceType = " ",
                  resourceTypeDesc = " ",
                  resourceTypeDisplayDesc = " ";
        String applicationName = " ";
		Iterator iter = resourceListElm.getChildren();
        while( iter.hasNext())
		{
			resourceElm = (YFCElement)iter.next();
			if( YFCObject.equals( resourceElm.getNodeName(), "Resource" ) )
			{
				resourceType = resourceElm.getAttribute( "ResourceType" );
                applicationName = resourceElm.getAttribute("ApplicationName");
				resourceTypeDesc = getResourceTypeDesc( resourceType );
				resourceTypeDisplayDesc = getResourceTypeDisplayDesc
					( resourceType );

				// Add this dummy element to the tree element, it's a visual cue
				// to the user, the tree node will be replaced with real data once
				// it's loaded
				if ( !(YFCCommon.equals(applicationName,"YFSSYS00002") || YCPResourceTypeRepository.isLeafResourceType( resourceType )) )
                {
					resourceElm.createChild( API_CALL_REQUIRED ).setAttribute( "Name", getString( "Please_Wait..." ) );
				}
			}
		}
	}

	/**
	 * Walks the whole loaded subtree depth-first. Nodes with a ResourceKey are updated, and
	 * recursion enters every child either way, so grouping nodes without a key still pass the
	 * value down to their descendants.
	 */
	protected void setPermissionsToAllChildren(YFCElement inResourceElem, int permitValue) {
  	    Iterator children = inResourceElem.getChildren();
      	    while (children.hasNext()) {
              YFCElement eElem = (YFCElement) children.next();
      	      
      	      if(!YFCObject.isVoid(eElem.getAttribute("ResourceKey")))
      	      {
      	      updateGroupResourceList(eElem , permitValue);
      	      }
      	      setPermissionsToAllChildren(eElem,permitValue);
            }
     }
	
	public void btnGrantAllActionPerformed(ActionEvent ev)
	{
		YFCElement selectedResource = getSelectedElement();
		// The selected node itself is updated only if it has a ResourceKey, while its descendants
		// are processed in every case.
		if(!YFCObject.isVoid(selectedResource.getAttribute("ResourceKey")))
		{			
			updateGroupResourceList(selectedResource,1);
		}
		
		setPermissionsToAllChildren(selectedResource,1);
		// After the permission updates, the granted flag of the loaded nodes is set to Y, and
		// revoke below sets it to N.
		setPermissionGrantedForLoadedResources(selectedResource, "Y");		
	}
	
	public void btnRevokeAllActionPerformed(ActionEvent ev)
	{
		YFCElement selectedResource = getSelectedElement();
		if(!YFCObject.isVoid(selectedResource.getAttribute("ResourceKey")))
		{			
			updateGroupResourceList( selectedResource, 2 );
		}
		setPermissionsToAllChildren(selectedResource,2 );
		setPermissionGrantedForLoadedResources(selectedResource, "N");
	}
}
