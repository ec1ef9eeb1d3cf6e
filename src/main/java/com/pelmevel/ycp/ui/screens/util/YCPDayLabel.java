/*
 * A JLabel with centered text (0 is SwingConstants.CENTER); it can optionally derive its font from
 * text attributes.
 */
package com.pelmevel.ycp.ui.screens.util;

import java.util.Map;

import javax.swing.JLabel;

public class YCPDayLabel extends JLabel {

    public YCPDayLabel(String text) {
        super(text, 0);
    }

    public YCPDayLabel(String text, Map attributes) {
        super(text, 0);
        setFont(getFont().deriveFont(attributes));
    }
}
