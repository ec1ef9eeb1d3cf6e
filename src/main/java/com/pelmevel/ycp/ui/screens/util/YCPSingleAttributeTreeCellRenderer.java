package com.pelmevel.ycp.ui.screens.util;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.tree.YFCTreeFilter;
import com.pelmevel.yfc.util.YFCCommon;

import java.awt.Color;
import java.awt.Component;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 *
 * This class is responsible for providing a custom cell renderer for displaying
 * single parent-child relationship model.
 * The node map may contain the entries
 *    AttributeName     - the attribute that must be present for an icon to be shown.
 *    Label             - the attribute whose value is displayed as the node text.
 *    ToolTip           - the attribute whose value is displayed as the tool tip.
 *    IconMap           - a map from icon attribute values to icons.
 *    IconAttributeName - the attribute whose value selects the icon from IconMap.
 *
 *  <b>The method isDisplayable always returns true. Override it in the
 *  child class to do your own filter</b>
 *
 */
public class YCPSingleAttributeTreeCellRenderer
                  extends DefaultTreeCellRenderer
                     implements YFCTreeFilter {

   public static final String DEFAULT_TAG = "DefaultTag";

   private Map nodeMap = null;

   //Get the Attribute Name
   String attributeName       = null;
   //Get the value of the Label
   String label               = null;
   //Get the tool tip text
   String toolTip             = null;
   // Get the name of the attribute storing icon name value
   String attributeForIconDisplay = null;
   // Get the map which has key as the attribute value of the  attributeForIconDisplay
   //and value as the icon to be displayed in the
   //tree
   Map attributeIconMap = null;

   /**
    * Hook for localizing the displayed labels.
    * It currently returns aValue unchanged.
    */
   protected String getLocalizedString(String aValue){
       // Subclasses override this to translate text. Both the node text and the tooltip pass
       // through it.
       return aValue;
   }



   /**
    * A null map leaves every setting null, so every node shows its tag name with no custom tooltip
    * or icon.
    */
   public YCPSingleAttributeTreeCellRenderer ( Map aNodeMap ) {
      nodeMap = aNodeMap;
      //There can be a possibility of the node Map being null.
      if ( nodeMap != null ){
         attributeName       = (String)nodeMap.get("AttributeName");
         label               = (String)nodeMap.get("Label");
         toolTip             = (String)nodeMap.get("ToolTip");
         attributeIconMap    =  (Map)nodeMap.get("IconMap");
         attributeForIconDisplay = (String)nodeMap.get("IconAttributeName");
      }
   }

   /**
    * Default implementation does not filter out anything.
    * Override isDisplayable to do your own filter
    */
   public boolean isDisplayable(YFCElement treeNode) {
      return true;
   }


   //----------------------------------- Methods ----------------------------------------

   public Component getTreeCellRendererComponent ( final JTree tree,
                                                   Object value,
                                                   final boolean selected,
                                                   final boolean expanded,
                                                   final boolean leaf,
                                                   int row,
                                                   boolean hasFocus
                                                 ) {

      // The superclass sets the default text, icon and colours first. Values that are not
      // YFCElements keep them unchanged.
      super.getTreeCellRendererComponent(tree,value,selected,expanded,leaf,row,hasFocus);
      if ( !( value instanceof YFCElement ) )
         return this;
      //init display string

      YFCElement element = (YFCElement) value;
      String text = null;
      // Forces the renderer enabled, overriding the enabled state the superclass copied from the
      // tree.
      enable();

      // Display tag name or attribute value of the tag
      if ( nodeMap == null ){
         text = element.getTagName();
      }
      else {
        // Text precedence is the configured label attribute, then a literal "Label" attribute,
        // then the tag name.
        if ( label == null ) {
          text = element.getTagName();
        }
        else if ( element.hasAttribute( label ) ){
          text = element.getAttribute(label);
        }
        else if ( element.hasAttribute( "Label" ) ) {
          text = element.getAttribute( "Label" );
        }
        else {
          text = element.getTagName();
        }

        //Set the tool tip text..
        if ( toolTip != null && element.getAttribute( toolTip ) != null ){
          setToolTipText( getLocalizedString( element.getAttribute(toolTip) ) );
        }
        else {
          setToolTipText( null );
        }
        // An icon is chosen only when the element has the AttributeName attribute and both IconMap
        // and IconAttributeName are configured. A value missing from IconMap sets a null icon.
        if ( element.hasAttribute( attributeName ) && !YFCCommon.isVoid( attributeName ) &&
           attributeIconMap != null && attributeForIconDisplay != null ){
          if ( element.hasAttribute( attributeForIconDisplay ) ) {
              String attributeValue = element.getAttribute( attributeForIconDisplay );
              setIcon( (Icon) attributeIconMap.get( attributeValue ) );
            }
        }
      }
      setText( getLocalizedString(text) );

      // get theme's bk color
      setBackgroundSelectionColor(getThemeBkGroundSelectionColor());
      return this;
   }

   /**
     * get theme's bk color
     */
    private Color getThemeBkGroundSelectionColor() {
        return UIManager.getLookAndFeelDefaults().getColor("TreeSelectionColor");
    }

}
