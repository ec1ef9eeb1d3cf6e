package com.pelmevel.ycp.hm.ui.screens.laf;

import com.pelmevel.yfc.ui.laf.YFCLookAndFeel;

import javax.swing.UIDefaults;

/**
 * Approach followed is
 * 1. Using the Metal look and feel, set the themed colors on the components.
 * 2. Only where the requirement of change of ui is needed, change the ui of the component.
 * 3. Else just change the background, foreground color (if Metal UI uses it) of the
 *       component
 */

public class YHMLookAndFeel extends YFCLookAndFeel {

    public YHMLookAndFeel() {
        super();
    }

    protected void initClassDefaults(UIDefaults table) {
        super.initClassDefaults(table);
        
        // The trailing dot is required, because class names are appended to this directly.
        String hmPackageName = "com.pelmevel.ycp.hm.ui.screens.laf.";
        
        // Keys and UI class names alternate, so the array must keep an even length. Each class
        // needs a static createUI(JComponent) for Swing to instantiate it.
        Object[] uiDefaults = {"LabelUI", hmPackageName + "YHMLabelUI",
                                "RadioButtonUI", hmPackageName + "YHMRadioButtonUI",
                                "ButtonUI", hmPackageName + "YHMButtonUI",
                                "CheckBoxUI", hmPackageName + "YHMCheckBoxUI",
                                "TreeUI", hmPackageName + "YHMTreeUI",
                                "TableUI", hmPackageName + "YHMTableUI",
                                "ScrollPaneUI", hmPackageName + "YHMScrollPaneUI",
                                "OptionPaneUI", hmPackageName + "YHMOptionPaneUI",
                                "ProgressBarUI", hmPackageName + "YHMProgressBarUI",
                                "PanelUI", hmPackageName + "YHMPanelUI",
                                "ComboBoxUI", hmPackageName + "YHMComboBoxUI",
                               };
        
        // This runs after super.initClassDefaults, so these mappings replace the parent look and
        // feel's entries for the same keys.
        table.putDefaults(uiDefaults);

        /* Class loader for YHMLookAndFeel. */
        table.put("ClassLoader", getClass().getClassLoader());
    }

    public String getDescription() {
        return "Yantra System Monitor Look And Feel";
    }

}
