/*
 * Metal combo box delegate that applies the theme colours on install and supplies a popup that
 * scrolls its list to the selected entry each time it opens.
 */
package com.pelmevel.ycp.hm.ui.screens.laf;

import com.pelmevel.ycp.hm.ui.screens.util.YHMScreenUtils;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * Yantra Look and Feel associated with combo box.
 */
public class YHMComboBoxUI extends MetalComboBoxUI {

    /**
     * A new delegate per combo box.
     */
    public static ComponentUI createUI(JComponent c) {


        return new YHMComboBoxUI();
    }


    public void installUI(JComponent comp) {

        super.installUI(comp);

        JComboBox jcombo = (JComboBox) comp;
        jcombo.setForeground(YHMScreenUtils.getThemeForeground());
        jcombo.setBackground(YHMScreenUtils.getThemeBackground());
    }

    /**
     * comboBox is the inherited field set during installUI, so the popup is bound to the combo
     * being installed.
     */
    protected ComboPopup createPopup() {

        BasicComboPopup popup =
            new BasicComboPopup(comboBox) {
                public void show() {
                    super.show();

                    // -1 means no selection, so there is nothing to scroll to.
                    if (-1 != comboBox.getSelectedIndex()) {
                         list.ensureIndexIsVisible(comboBox.getSelectedIndex());
                    }
                }
            };
       
            // Makes assistive tools treat the popup as a child of the combo box.
            popup.getAccessibleContext().setAccessibleParent(comboBox);
            
            return popup;        
    }
    
}
