/*
 * Metal label delegate that, on install, sets each label's foreground to the theme colour and its
 * font to the theme label font, after Metal's defaults.
 */
package com.pelmevel.ycp.hm.ui.screens.laf;

import com.pelmevel.ycp.hm.ui.screens.util.YHMScreenUtils;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalLabelUI;

/**
 * Yantra Look and Feel associated with any label object.
 */
public class YHMLabelUI extends MetalLabelUI {

    public static ComponentUI createUI(JComponent c) {
        return new YHMLabelUI();
    }


    public void installUI(JComponent comp) {
        super.installUI(comp);
        // The cast assumes the delegate is installed only on JLabel components, as the LabelUI
        // mapping does.
        JLabel labelObj = (JLabel) comp;
        labelObj.setForeground(YHMScreenUtils.getThemeForeground());
        labelObj.setFont(YHMScreenUtils.getLabelFont());
    }
}
