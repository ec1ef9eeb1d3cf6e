package com.pelmevel.ycp.ui.screens.util;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * Implemented by lookups that hand back the element the user chose.
 */
public interface YCPLookupInterface {


    /**
     * Return the selected element after lookup.
     * Setting the element, if any, is upto the user of lookup
     * @return the YFCElement either full, shallow or null
    */
    public YFCElement getSelectedElement();

}
