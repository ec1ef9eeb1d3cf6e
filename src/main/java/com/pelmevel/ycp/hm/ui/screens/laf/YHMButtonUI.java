/*
 * Swing button delegate based on Metal. On install it applies the theme colours and, for every
 * button except combo-box arrow buttons, replaces the border with a raised bevel around an empty
 * border sized to the button's margin. Painting fills the whole button with a vertical gradient
 * first and then lets Metal draw the label and icon. The gradient is skipped when requiresGradient
 * is false or the component is named "Tracer". Colours come from YHMScreenUtils.
 */
package com.pelmevel.ycp.hm.ui.screens.laf;

import com.pelmevel.ycp.hm.ui.screens.util.YHMScreenUtils;
import com.pelmevel.yfc.util.YFCCommon;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.BevelBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalButtonUI;
import javax.swing.plaf.metal.MetalComboBoxButton;

/**
 * Yantra Look and Feel associated with any button object.
 */

public class YHMButtonUI extends MetalButtonUI {
	
    //To have gradient paint or not.     
    boolean requiresGradient = true; 

    /**
     * A new delegate per component, so requiresGradient belongs to each button.
     */
    public static ComponentUI createUI(JComponent c) {
        return new YHMButtonUI();
    }

    public void installUI(JComponent comp) {
        super.installUI(comp);
        JButton buttonObj = (JButton) comp;
        buttonObj.setForeground(YHMScreenUtils.getThemeForeground());
        buttonObj.setBackground(YHMScreenUtils.getThemeBackground());

        // Combo-box arrow buttons keep the border Metal gives them.
        if (!(buttonObj instanceof MetalComboBoxButton)) {
            // The margin is read before the border is replaced so the padding inside the bevel
            // matches it.
            Insets buttonInsets = buttonObj.getMargin();

            buttonObj.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED
                                    , Color.white, Color.white, Color.darkGray
                                    , Color.gray),
                                                                   BorderFactory.createEmptyBorder(buttonInsets.top, buttonInsets.left, buttonInsets.bottom, buttonInsets.right)));

        }
    } 

    
    
    /** Paints the button over a gradient background, using muted gradient colors if disabled. */
    public void paint(Graphics g, JComponent c) {
        // Components named "Tracer" get only the Metal painting.
        if(requiresGradient && !YFCCommon.equals("Tracer",c.getName())){
             int width = c.getWidth();
            int height = c.getHeight();
            int startx = 0;
            int starty = 0;
            int endx = 0;
            // The gradient runs over twice the height, so the bottom edge shows only the midpoint
            // colour; with height 20 the gradient spans y 0 to 40 and row 20 is halfway between
            // the two colours.
            int endy = height * 2;
            Color startColor;
            Color endColor;

             // Disabled buttons fade from theme background towards the disabled text colour.
             if (c.isEnabled()){
                 startColor = YHMScreenUtils.getGradientStart();
                 endColor = YHMScreenUtils.getGradientEnd();
           }else{
                 startColor = YHMScreenUtils.getThemeBackground();
                 endColor = YHMScreenUtils.getDisabledTextColor();
           }
             
            GradientPaint paint = new GradientPaint(startx, starty, 
                                                    startColor, endx, endy, endColor, 
                                                    false);

            // Assumes the graphics object is a Graphics2D, as Swing supplies.
            Graphics2D g2d = (Graphics2D) g;
            g2d.setPaint(paint);
            g2d.fillRect(startx, starty, width, height);
     }
     
        // Called after the fill so text and icon are drawn over the gradient.
        super.paint(g, c);
    }




}
