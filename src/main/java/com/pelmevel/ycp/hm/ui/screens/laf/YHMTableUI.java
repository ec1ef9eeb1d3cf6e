/*
 * Table delegate that extends YFCTableUI and adds only its factory; installation behaves as in the
 * parent.
 */
package com.pelmevel.ycp.hm.ui.screens.laf;

import com.pelmevel.yfc.ui.laf.YFCTableUI;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.plaf.ComponentUI;

/**
 * Yantra Look and Feel associated with any table object.
 */

public class YHMTableUI extends YFCTableUI {
    
    /**
     * A new delegate per table.
     */
    public static ComponentUI createUI(JComponent c) {
        return new YHMTableUI();
    }
    
    public void installUI(JComponent comp){
        super.installUI(comp);
        JTable tableObj = (JTable)comp;
   }

}
