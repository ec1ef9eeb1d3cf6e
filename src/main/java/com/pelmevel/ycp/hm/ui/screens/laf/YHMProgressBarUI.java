/*
 * Metal progress bar delegate that sets each bar's background to the theme background after Metal
 * installs its defaults.
 */
package com.pelmevel.ycp.hm.ui.screens.laf;

import com.pelmevel.ycp.hm.ui.screens.util.YHMScreenUtils;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalProgressBarUI;

/**
 * Yantra Look and Feel associated with any progressBar object.
 */

public class YHMProgressBarUI extends MetalProgressBarUI {

    /**
     * A new delegate per progress bar.
     */
    public static ComponentUI createUI(JComponent c) {
        return new YHMProgressBarUI();
    }

    public void installUI(JComponent comp) {
        super.installUI(comp);
        JProgressBar progressBarObj = (JProgressBar) comp;
        // Set after super so Metal's default background is overridden.
        progressBarObj.setBackground(YHMScreenUtils.getThemeBackground());
    }

}
