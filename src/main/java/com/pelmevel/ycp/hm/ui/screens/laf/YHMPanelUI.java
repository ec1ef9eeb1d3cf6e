/*
 * Basic panel delegate that sets every installed panel's background to the theme background.
 */
package com.pelmevel.ycp.hm.ui.screens.laf;

import com.pelmevel.ycp.hm.ui.screens.util.YHMScreenUtils;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * Yantra Look and Feel associated with any panel object.
 */

public class YHMPanelUI extends BasicPanelUI{
    
    public static ComponentUI createUI(JComponent c) {
        return new YHMPanelUI();
    }


    public void installUI(JComponent comp) {
        // The Basic defaults are installed first, so the theme colour set afterwards is the one
        // that stays.
        super.installUI(comp);
        JPanel panelObj = (JPanel) comp;
        panelObj.setBackground(YHMScreenUtils.getThemeBackground());
    }
}
