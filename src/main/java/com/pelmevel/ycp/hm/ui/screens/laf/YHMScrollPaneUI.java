/*
 * Metal scroll pane delegate that makes the viewport non-opaque and sets its foreground to the
 * theme colour, after Metal's defaults.
 */
package com.pelmevel.ycp.hm.ui.screens.laf;

import com.pelmevel.ycp.hm.ui.screens.util.YHMScreenUtils;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalScrollPaneUI;

/**
 * Yantra Look and Feel associated with any scroll pane object.
 */

public class YHMScrollPaneUI extends MetalScrollPaneUI {

    public static ComponentUI createUI(JComponent c) {
        return new YHMScrollPaneUI();
    }

    public void installUI(JComponent comp) {
        super.installUI(comp);
        JScrollPane paneObj = (JScrollPane) comp;
       
        // A non-opaque viewport paints no background of its own, so the scroll pane's background
        // shows where the view does not cover.
        paneObj.getViewport().setOpaque(false);
        paneObj.getViewport().setForeground(YHMScreenUtils.getThemeForeground());
    }
    
   
}
