/*
 * Tree behavior for a user hierarchy. It picks toolbar actions from the node type and the modify
 * permission. Only User nodes can be dragged, and only onto a User or the UserHierarchy node. A
 * drop is saved by posting the moved user, with its new ParentUserKey, to the user modify entity.
 * Clicks on nodes other than users are ignored. Loaded nodes are stripped of child elements before
 * insertion.
 */
package com.pelmevel.ycp.sm.ui.screens;

import com.pelmevel.ycp.ui.screens.YCPTreeBehavior;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;

import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.tree.TreePath;

public class PLTUserTreeBehavior extends YCPTreeBehavior {

  public String[] getActionsForTreeElement(YFCElement treeNodeElement) {
    // For users, read-only mode offers only modify, permanent records get everything except
    // delete, and other users also get delete. A UserHierarchy node gets create-new only when
    // modifying is allowed. Any other node gets null.
    if (YFCObject.equals(treeNodeElement.getNodeName(), "User"))
    {
      if (!getAllowToModify())
      {
       
        String[] userActions = { "btnModify" };

        return userActions;
      }
      if (isRecordPermanent(treeNodeElement))
      {
       

    
        String[] userActions = { "btnCreateNew", "btnModify", "btnSaveAs" };

        return userActions;
      }
      
      

      String[] userActions = { "btnCreateNew", "btnModify", "btnSaveAs", "btnDelete" };

      return userActions;
    }

    if ((YFCObject.equals(treeNodeElement.getNodeName(), "UserHierarchy"))) {
      if (getAllowToModify())
      {
        
        
        String[] hierarchyActions = { "btnCreateNew" };

        return hierarchyActions;
      }
    }
    return null;
  }

  public void treGenericTreeMouseClicked(MouseEvent ev)
  {
    if (getSelectedElement() != null)
    {
      YFCElement selectedElement = getSelectedElement();

      if (YFCObject.equals(selectedElement.getNodeName(), "User"))
      {
        super.treGenericTreeMouseClicked(ev);
      }
    }
  }

  public String[] getPersistentTreeActions()
  {
    if (getAllowToModify())
    {
      String[] actions = new String[0];

      return actions;
    }

    return null;
  }

  public boolean nodeCanBeDropped(YFCElement droppedElement, int x, int y) {
    TreePath treePath = getTree().getPathForLocation(x, y);

    // A drop outside any node gives a void path and is refused.
    if (!(YFCObject.isVoid(treePath)))
    {
      if (YFCObject.equals(droppedElement.getNodeName(), "User"))
      {
        YFCElement droppedIntoElement = (YFCElement)treePath.getLastPathComponent();

        // The drop is refused when elementIsParentOfElement reports true, so a user cannot be
        // placed under one of its own subordinates. The message passed to it describes that case.
        if (((YFCObject.equals(droppedIntoElement.getNodeName(), "User")) || (YFCObject.equals(droppedIntoElement.getNodeName(), "UserHierarchy"))) && (!(elementIsParentOfElement(droppedElement, droppedIntoElement, getString("Cannot_move_user_The_destination_user_is_a_subordinate_of_the_source_user")))))
        {
          return true;
        }
      }
    }

    return false;
  }

  public boolean nodeCanBeDragged(YFCElement treeElement)
  {
    if (YFCObject.equals(treeElement.getNodeName(), "User"))
    {
      return true;
    }
    return false;
  }

  public YFCElement updateDragDropOperation(YFCElement draggedElement, YFCElement droppedIntoElement)
  {
    // A target without a UserKey gives a ParentUserKey of a single space instead of a user key.
    if (droppedIntoElement.hasAttribute("UserKey"))
    {
      draggedElement.setAttribute("ParentUserKey", droppedIntoElement.getAttribute("UserKey"));
    }
    else
    {
      draggedElement.setAttribute("ParentUserKey", " ");
    }

    YFCDocument updateInputDoc = YFCDocument.createDocument();
    // The dragged element and its subtree are deep-copied into a new document, so the post sends
    // that user alone as the request root. The root of the returned document is what the caller
    // gets back.
    YFCElement updateRoot = updateInputDoc.importNode(draggedElement, true);
    updateInputDoc.appendChild(updateRoot);
    YFCDocument updatedUserDoc = getForm().getFrame().post("/yantra/entities/User/modify", "", updateInputDoc);

    return updatedUserDoc.getDocumentElement();
  }

  public void prepareNodeForInsertIntoTree(YFCElement element)
  {
    Iterator children = element.getChildren();
    while (children.hasNext())
    {
      YFCNode node = (YFCNode)children.next();

      // Node type 1 is the DOM element type, so only child elements are removed and text or other
      // nodes stay.
      if (node.getNodeType() == 1)
      {
        YFCElement childElement = (YFCElement)node;
        element.removeChild(childElement);
      }
    }
  }

  // Gives each form a unique key built from the primary key value.
  public void setUniqueKeyAndTitle() {
	    // The unique key is the form ID, a hyphen and the primary key value, so form ID F and key
	    // 42 give "F-42". Without a primary key attribute the key is left as it was, but the title
	    // is still set.
	    String primaryKey = getScreenManager().getPrimaryKeyAttribute();
	    String primaryKeyValue = "";
	    if (!(YFCObject.isVoid(primaryKey))) {
	      primaryKeyValue = getInputElement().getAttribute(primaryKey);
	      getForm().setUniqueKey(getScreenManager().getFormID() + "-" + primaryKeyValue);
	    }
	    getForm().setTitle(getScreenManager().getTitle() );



  }
  
  public void getData(YFCDocument inDoc)
  {
	  // Asks the base fetch for users whose ParentUserKey is void before it runs.
	  inDoc.getDocumentElement().setAttribute("ParentUserKeyQryType", "VOID");

	  super.getData(inDoc);
  }
}
