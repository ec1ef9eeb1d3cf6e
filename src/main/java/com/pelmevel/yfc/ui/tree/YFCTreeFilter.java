package com.pelmevel.yfc.ui.tree;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * Interface for classes that filter YFCElements out of a tree view
 */

public interface YFCTreeFilter {
    /**
     * Returning false hides the element, so the tree model never reaches its descendants.
     */
    public boolean isDisplayable(YFCElement treeNode);
}
