/*
 * Hides tree elements whose tag name appears in the list given to the constructor; when the list
 * is null, every element is displayed.
 */
package com.pelmevel.ycp.ui.screens.util;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.tree.YFCTreeFilter;

import java.util.ArrayList;

public class YCPTreeFilter implements YFCTreeFilter {
    private ArrayList nodeFilterArray;

    public YCPTreeFilter() {
    
    }

    public YCPTreeFilter( ArrayList nodeArray ) {
         nodeFilterArray = nodeArray;
    }

    public boolean isDisplayable(YFCElement elt) {
         if( YFCObject.isNull( nodeFilterArray ) )
                return true;
         if( nodeFilterArray.contains( elt.getTagName() ) )
                return false;
         return true;
    }
    
}
