package com.pelmevel.ycp.ui.screens.util;

import com.pelmevel.yfc.dom.YFCElement;

import javax.swing.Icon;

/**
 * This is a simple class that maintains an element pointer and label for that node in the tree
 */
public class YCPTreeObj
{
   private String sLabel; // Label to display
   private String sTooltip; // Tooltip to display
   private javax.swing.Icon icIcon; //An icon to display
   /**
    * Set and read only by callers; nothing in this class acts on it.
    */
   private boolean hasData;
   private YFCElement nodeElem; //The model element

   /**
    No Parameter Constructor
    */
   public YCPTreeObj()
   {}

//------------------------------------------------------------------------------------------------------------
   /**
    *
    * @param nodeElement The underlying model element
    * @param lblAttribute the attribute element used as a label
    * @param toolTipAttribute tooltip to use
    */
   public YCPTreeObj(YFCElement nodeElement, String lblAttribute, String toolTipAttribute)   {

      // Label and tooltip are read once here. Later attribute changes on the element show only
      // after setLabel or setTooltip.
      sLabel = nodeElement.getAttribute(lblAttribute);
      sTooltip = nodeElement.getAttribute(toolTipAttribute);
      nodeElem = nodeElement;

   }

   /**
    *
    * @return The value of the label of underlying node
    */
   public String toString() {
      // JTree displays a node through toString, so this label is the node text.
      return sLabel;
   }

   /**
    *
    * @return The Tooltip
    */
   public String getTooltip()  {
      return sTooltip;
   }

   /**
    * @return The value of the icon used in the tree
    */
    public javax.swing.Icon getIcon() {

       return icIcon;
    }


   /**
    *
    * @return The element that is associated with the label used in the tree
    */
   public YFCElement getElement() {

	return nodeElem;
   }


   /**
    * Set the new icon
    * @param icI
    */
      public void setIcon(javax.swing.Icon icI) {

	icIcon = icI;
   }


   /**
    *
    * @param sVal The new tooltip value
    */
      public void setTooltip(String sVal) {

	sTooltip = sVal;
   }

   /**
    *
    * @param sVal The new label value
    */
      public void setLabel(String sVal) {

	sLabel = sVal;
   }

   /**
    *
    * @param eElem The new element
    */
      public void setElement(YFCElement eElem) {

	nodeElem = eElem;
   }

   /**
    *
    * @param bHasData
    */
    public void setHasData(boolean bHasData)  {

    	hasData = bHasData;
    }

    public boolean getHasData()  {

	return hasData;
    }

}
