/*
 * Basic option pane delegate that sets the message text colour through a UIManager default and the
 * pane's background to the theme background.
 */
package com.pelmevel.ycp.hm.ui.screens.laf;

import com.pelmevel.ycp.hm.ui.screens.util.YHMScreenUtils;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicOptionPaneUI;

/**
 * Yantra Look and Feel associated with any option pane object.
 */
public class YHMOptionPaneUI extends BasicOptionPaneUI {

    public static ComponentUI createUI(JComponent c) {
        return new YHMOptionPaneUI();
    }

    public void installUI(JComponent comp) {
        // Set before super.installUI, which builds the message components from this default; it is
        // global, so every later option pane uses it too.
        UIManager.put("OptionPane.messageForeground", YHMScreenUtils.getThemeForeground());
        super.installUI(comp);
        JOptionPane optionPaneObj = (JOptionPane) comp;
        // Applied after super so the Basic defaults do not replace it.
        optionPaneObj.setBackground(YHMScreenUtils.getThemeBackground());
    }

}
