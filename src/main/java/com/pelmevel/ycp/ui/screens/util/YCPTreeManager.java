package com.pelmevel.ycp.ui.screens.util;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.ui.YFCPanel;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Class to build a tree with a label attribute and a node element
 */
public class YCPTreeManager {

    private String labelAttribute;
    private String toolTipAttribute;
    ImageIcon iconAttribute = null;
    
    private YFCElement nodeElem;
    /**
     * Name of the attribute holding each element's icon path. It stays empty when the constructor
     * without a path is used.
     */
    String sPath = "";


   public YCPTreeManager(YFCElement nodeElement, String lblAttribute, String toolTipAttr, String iconPath){
	  labelAttribute = lblAttribute;
      toolTipAttribute = toolTipAttr;
      sPath = iconPath;
      nodeElem = nodeElement;
	   	 
   }
   
   public YCPTreeManager(YFCElement nodeElement, String lblAttribute, String toolTipAttr){
	  labelAttribute = lblAttribute;
      toolTipAttribute = toolTipAttr;
      nodeElem = nodeElement;
   }



//------------------------------------------------------------------------------------------------------------
   /**
    * Builds a tree model from the element recursively
    * @param nodeElement The node element to be added
    * @return The tree model
    */
   public DefaultTreeModel getTreeModelForElement(YFCElement nodeElement, YFCPanel myForm){
      return new DefaultTreeModel(convertElementToTreeNode(nodeElement, myForm));
   }

   private void buildTreeWithEntireElement( YFCNode tempNode, DefaultMutableTreeNode inTreeNode, YFCPanel myForm){

      YFCNode node = null;
      String tPath = null;
      DefaultMutableTreeNode myChildNode = inTreeNode;

      for(node = tempNode.getFirstChild() ; node!=null ; node = node.getNextSibling() ) {

         //As we need to create a tree based on Elements only (node type 1).
         if ( node.getNodeType() == 1 ) {

            // Each child element becomes a tree object labelled and tool-tipped from the
            // configured attributes.
            YCPTreeObj myObj = new YCPTreeObj( (YFCElement) node, labelAttribute, toolTipAttribute );

            //If the node carries the icon path attribute, the icon is fetched from the form
            tPath = ((YFCElement) node).getAttribute(sPath);
            // Elements with no icon path keep a null icon.
            if (!YFCObject.isVoid(tPath)) {
            	myObj.setIcon(myForm.getIcon(tPath));
            }
            DefaultMutableTreeNode tmpTreeNode = new DefaultMutableTreeNode(myObj);

            // Children are built before the label check below, so a subtree is assembled even if
            // its root is then left out.
            if ( node.hasChildNodes() ){
               buildTreeWithEntireElement( (YFCNode) node, tmpTreeNode, myForm);

            }

            // Elements without the label attribute are dropped together with all their
            // descendants, even labelled ones.
            if(((YFCElement) node).getAttribute(labelAttribute) != null) {
                myChildNode.add(tmpTreeNode);

            }//label != null addition to tree
        }//if node.getNodeType()
      }//End for loop
   }//End buildTreeWithEntireElement


    public void addElementToTreeNode( DefaultMutableTreeNode addUnderThisNode, YFCElement nodeElement, YFCPanel myForm){
        addUnderThisNode.add(convertElementToTreeNode(nodeElement, myForm));
    }


    /**
     * The root node is always added whatever its attributes, and it gets no icon. Only descendants
     * are filtered by label and given icons.
     */
    public DefaultMutableTreeNode convertElementToTreeNode(YFCElement nodeElement, YFCPanel myForm){

        YCPTreeObj treeObj = new YCPTreeObj(nodeElement, labelAttribute, toolTipAttribute);
        YFCNode node = nodeElement;

        //added here to add the root node
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(treeObj);

        buildTreeWithEntireElement((YFCNode) node, treeNode, myForm);

        return treeNode;
   }

  /** This method is called to set the label attribute to be displayed in the tree
    * 
    * @param labelAttr
    */
  public void setLabelAttribute(String labelAttr) {
      // Affects only trees built afterwards. Existing YCPTreeObj labels are not refreshed.
      labelAttribute = labelAttr;
  }

}//End YCPTreeManager
