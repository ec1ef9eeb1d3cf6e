/*
 * Renders a single-series chart from a JSP custom tag. Attributes arrive through the setters, and
 * doEndTag maps chartType to a movie file and a chart name through YFCChartTypes. It then converts
 * xmlData with a YFCSingleSeriesChartTransformer and writes the resulting HTML to the page. The
 * flow matches the multiple-series tag, except that the XML is always converted and the chart type
 * lookup uses "SSC".
 */
package com.pelmevel.yfc.ui.backend.taglib;

import com.pelmevel.yfc.ui.backend.chart.YFCChartTypes;
import com.pelmevel.yfc.ui.backend.chart.transformer.YFCAbstractChartTransformer;
import com.pelmevel.yfc.ui.backend.chart.transformer.YFCSingleSeriesChartTransformer;
import com.pelmevel.yfc.ui.backend.util.Util;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class YFCSingleSeriesChartTag extends TagSupport {

  private YFCAbstractChartTransformer transformer = new YFCSingleSeriesChartTransformer();
  private String xmlData;
  private String chartType;
  private String width;
  private String height;
  /**
   * Only "Y", in any case, enables debug output in doEndTag; "N" and every other value leave it
   * off.
   */
  private String debugMode="N";
  
  public  String getDebugMode(){
		  return debugMode;
	  }
  public  void setDebugMode(String debugMode){
		  this.debugMode= debugMode ;
	  }
  
  /**
   * The default constructor
   */
  public YFCSingleSeriesChartTag() {
  }
  
  public int doStartTag() throws JspException {
    // Returning 0 (Tag.SKIP_BODY) means the tag body is never evaluated; all output comes from
    // doEndTag.
    return 0;
  }
  
  public int doEndTag() throws JspException {
    // When xmlData was never set, nothing is written to the page.
    if(xmlData==null) {
      return 0;
    }
    try {
      JspWriter out = pageContext.getOut();
      HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
      YFCChartTypes chartTypeObj = YFCChartTypes.getInstance();
      String movieName = chartTypeObj.getSWFFileName(
          chartType, "SSC");
      String chartName = chartTypeObj.getChartName(movieName);
	  String contextRoot = request.getContextPath(); 
	  // The root context returns an empty context path, which is replaced by "/yantra/"; any other
	  // path such as "/shop" becomes "/shop/" before the movie name is appended.
	  if (!YFCCommon.isVoid(contextRoot)){
		  contextRoot = contextRoot + "/";
	  }else{
		  contextRoot = "/yantra/";
	  }
      String chartSpec = "&chartWidth=" + width + "&chartHeight=" + height + "&debugMode=false";
      // Unlike the multiple-series tag, no chart type bypasses the transformer.
      String xmlInputData = transformer.getXmlDataForChart(xmlData);
	  boolean debug = "Y".equalsIgnoreCase(getDebugMode());
	  String str = Util.getInstance().getString(request, "no_data_to_display");
	  // A width or height that is not a plain integer makes Integer.parseInt throw
	  // NumberFormatException, which is not caught here. The localized no_data_to_display text is
	  // the last argument.
	  out.write(transformer.createChartHTML(contextRoot + movieName, 
       		 "", xmlInputData, chartName, Integer.parseInt(width), Integer.parseInt(height), debug, str));
    } catch(IOException ioEx) {
      // The write failure is printed and replaced by a JspTagException with a fixed message; the
      // IOException is not chained as its cause.
      ioEx.printStackTrace();
      throw new JspTagException("Error writing to output...");
    } 
    return 0;
  }
  
  /**
   * @return Returns the xmlData.
   */
  public String getXmlData() {
    return xmlData;
  }

  /**
   * @param xmlData The xmlData to set.
   */
  public void setXmlData(String xmlData) {
    this.xmlData = xmlData;
  }

  /**
   * @return Returns the chartType.
   */
  public String getChartType() {
    return chartType;
  }

  /**
   * @param chartType The chartType to set.
   */
  public void setChartType(String chartType) {
    this.chartType = chartType;
  }

  /**
   * @return Returns the height.
   */
  public String getHeight() {
    return height;
  }

  /**
   * @param height The height to set.
   */
  public void setHeight(String height) {
    this.height = height;
  }

  /**
   * @return Returns the width.
   */
  public String getWidth() {
    return width;
  }

  /**
   * @param width The width to set.
   */
  public void setWidth(String width) {
    this.width = width;
  }
}
