/*
 * Supplies fill and outline colors for chart series. A row whose label in the attached chart data
 * is "Threshold" gets a translucent threshold color, picked by checking the current background.
 * Every other row cycles through ten line colors by its row index. setData must be called before
 * any color lookup, because getFillColor reads row labels from the stored data.
 */
package com.pelmevel.ycp.hm.ui.screens.util.charting;

import com.infragistics.ultrachart.core.colormodel.IColorModel;
import com.infragistics.ultrachart.data.IChartData;
import com.pelmevel.ycp.hm.ui.screens.util.YHMScreenUtils;

import java.awt.Color;

public class YHMThresholdColorModel implements IColorModel {

   private IChartData model;
   private Color currentBackground;
   /**
    * Only reported back through getAlpha; the colors built in getFillColor do not use it.
    */
   private int alpha;

   public YHMThresholdColorModel(Color color, int alpha) {
      currentBackground = color;
      this.alpha = alpha;
   }

   public Color getCurrentBackground() {
      return currentBackground;
   }

   public void setCurrentBackground(Color currentBackground) {
      this.currentBackground = currentBackground;
   }

   /**
    * Outlines reuse the fill color, so each series is drawn in one color throughout.
    */
   public Color getOutlineColor(int row, int column, double value) {
      return getFillColor(row, column, value);
   }

   public Color getFillColor(int row, int column, double value) {
      Color fillColor = null;
      if ("Threshold".equals(model.getRowLabel(row))) {
         Color full = null;
         //if the currentBackground is the default background, use the default threshold color, else use the alert threshold color
         if (currentBackground == YHMScreenUtils.getGraphDefaultBackgroundColor()) {
            full = YHMScreenUtils.getDefaultThresholdLineColor();
         } else {
            full = YHMScreenUtils.getAlertThresholdLineColor();
         }
         // Keeps the red, green and blue of the chosen threshold color but sets the alpha to a
         // fixed 40 of 255, regardless of the alpha field.
         fillColor = new Color(full.getRed(), full.getGreen(), full.getBlue(), 40);
      } else {
         // Logic to assign a different color for different rows. 
         switch (row%10) {
            // The remainder repeats the palette every ten rows, so row 13 gives 3 and takes line
            // color 4.
            case 0:
               fillColor = YHMScreenUtils.getLineColor1();
               break;
            case 1:
               fillColor = YHMScreenUtils.getLineColor2();
               break;
            case 2:
               fillColor = YHMScreenUtils.getLineColor3();
               break;
            case 3:
               fillColor = YHMScreenUtils.getLineColor4();
               break;
            case 4:
               fillColor = YHMScreenUtils.getLineColor5();
               break;
            case 5:
               fillColor = YHMScreenUtils.getLineColor6();
               break;
            case 6:
               fillColor = YHMScreenUtils.getLineColor7();
               break;
            case 7:
               fillColor = YHMScreenUtils.getLineColor8();
               break;
            case 8:
               fillColor = YHMScreenUtils.getLineColor9();
               break;
            case 9:
               fillColor = YHMScreenUtils.getLineColor10();
               break;
            // Reached only for a negative row, because Java's remainder keeps the sign of the
            // dividend: row -3 gives -3.
            default:
               fillColor = YHMScreenUtils.getDefaultLineColor();
         }
         
      }
      return fillColor;
   }

   public int getAlpha() {
      return alpha;
   }

   public void setData(IChartData iChartData) {
      this.model = iChartData;
   }

   public IChartData getData() {
      return model;
   }
}
