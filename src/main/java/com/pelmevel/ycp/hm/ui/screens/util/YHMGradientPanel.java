package com.pelmevel.ycp.hm.ui.screens.util;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;

import javax.swing.JPanel;

/**
 * A gradient panel will just display a single gradient background.
 * Assuming the correct layout/alignment values, text, and images can 
 * then be displayed on top of that background.
 *
 * The default gradient will go from orange to brown.  Users can change 
 * these colors through the setters.  The gradient always runs from the 
 * top left corner towards the lower right.  Changing this would only 
 * require changing the call to 'GradientPaint' in paintComponent.
 * 
 *
 */
public class YHMGradientPanel extends JPanel {
	
	private Color start;
	private Color end;
	
	/**
	 * This constructor will create a new gradient panel, and set the 
	 * initial start color to orange and the initial end color to a 
	 * brown hue.
	 **/
	public YHMGradientPanel(){
		// Orange (255,128,0) fading to a dark brown (32,16,0).
		this(new Color(255, 128, 0), new Color(32, 16, 0));
		
	}
	
	/**
	 * This constructor will allow a new gradient panel to be created 
	 * with specific start and end colors.
	 * 
	 * @param startColor This color will start the gradient.
	 * @param endColor This color will end the gradient.
	 */
	public YHMGradientPanel(Color startColor, Color endColor) {
		setStartColor(startColor);
		setEndColor(endColor);
		initComponents();
	}
	
	/**
	 * This method will set the start gradient color.
	 * 
	 * @param start The new start gradient color.
	 */
	public void setStartColor(Color start){
		this.start = start;
	}
	
	/**
	 * This method will set the end gradient color.
	 * 
	 * @param end The new end gradient color.
	 */
	public void setEndColor(Color end){
		this.end = end;
	}
	
	/**
	 * This method will return the start gradient color.
	 * 
	 * @return The start gradient color.
	 */
	public Color getStartColor(){
		return start;
	}
	
	/**
	 * This method will return the end gradient color.
	 * 
	 * @return The end gradient color.
	 */
	public Color getEndColor(){
		return end;
	}
	
	/** 
	 * This method will perform the actual painting of the gradient.
	 * 
	 * @param g The graphics context to use.
	 */
    protected void paintComponent(Graphics g) {
        // Lets the superclass paint the normal background first. The gradient is then drawn over
        // it.
        super.paintComponent(g);

        Insets i = getInsets();
        // The fill area is widened past the insets. With 10px insets on a 200x100 panel: startx 8,
        // starty 5, width 184, height 100-20+5+3 = 88.
        int startx = i.left-2;
        int starty = i.top/2;
        int width  = getWidth() - i.left - i.right + 4;
        int height = getHeight() - i.top - i.bottom + i.top/2 + 3;

        // The end point sits at a third of the width and height, (61,29) in that example. Past it
        // the non-cyclic paint holds the end color.
        GradientPaint paint = new GradientPaint(
                startx, starty, start, // start point
                width/3, height/3, end, // end point
                false);  // cyclic

        Graphics2D g2d = (Graphics2D)g;
        // Restores the previous paint so later painting on this Graphics is not tinted.
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(paint);
        g2d.fillRect(startx, starty, width, height);
        g2d.setPaint(oldPaint);
    }

    
    private void initComponents() {
	}
	
}
