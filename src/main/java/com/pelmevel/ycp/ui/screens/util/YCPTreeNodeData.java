package com.pelmevel.ycp.ui.screens.util;

import javax.swing.Icon;

/**
 * This interface is implemented by nodes in the tree.
 * It provides a generic mechanism for the Tree listener
 * to act on any Node that belongs to the system
 */
public interface YCPTreeNodeData {
    /**
     * The anchor string for any object
     * @return
     */
    public String getObjectType();
   /**
    * All the Items in the JTree have toString() implemented
    * @return
    */
   public String toString();
   
   /**
    * Get the tool tip associated with this node 
    * @return
    */
   public String getTooltip();
   
   /**
    * Get the icon associated with this node
    * @return
    */
   public Icon getIcon();
   
   /**
    * return the link path if any
    */
   public String getDrawCommand();
}
