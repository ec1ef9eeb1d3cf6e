/*
 * Renders a multiple-series chart from a JSP custom tag. The container fills xmlData, chartType,
 * width, height and, optionally, debugMode through the setters. doEndTag then maps chartType to a
 * movie file and a chart name through YFCChartTypes, prepares the XML and writes the HTML built by
 * a YFCMultipleSeriesChartTransformer to the page. doStartTag does no work, so all output happens
 * at the end tag.
 */
package com.pelmevel.yfc.ui.backend.taglib;

import com.pelmevel.yfc.ui.backend.chart.YFCChartTypes;
import com.pelmevel.yfc.ui.backend.chart.transformer.YFCAbstractChartTransformer;
import com.pelmevel.yfc.ui.backend.chart.transformer.YFCMultipleSeriesChartTransformer;
import com.pelmevel.yfc.ui.backend.util.Util;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class YFCMultipleSeriesChartTag extends TagSupport {

  /**
   * Each tag instance owns its own transformer, and doEndTag uses it both to convert the XML and
   * to build the HTML.
   */
  private YFCAbstractChartTransformer transformer = new YFCMultipleSeriesChartTransformer();
  private String xmlData;
  private String chartType;
  private String width;
  private String height;
  /**
   * Only "Y", in any case, turns debug on in doEndTag; the default "N" and any other string leave
   * it off.
   */
  private String debugMode = "N";
  
  public  String getDebugMode(){
	  return debugMode;
  }
  
  public  void setDebugMode(String debugMode){
	  this.debugMode= debugMode ;
  }
  
  /**
   * The default constructor
   */
  public YFCMultipleSeriesChartTag() {
  }
  
  public int doStartTag() throws JspException {
    // Returning 0 (Tag.SKIP_BODY) means the tag body is never evaluated.
    return 0;
  }
  
  public int doEndTag() throws JspException {
    // Without xmlData nothing is written and the method returns at once.
    if(xmlData==null) {
      return 0;
    }
    try {
      JspWriter out = pageContext.getOut();
      HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
      YFCChartTypes chartTypeObj = YFCChartTypes.getInstance();
      // chartType is looked up together with the literal "MSC"; the single-series tag passes "SSC"
      // at this point instead.
      String movieName = chartTypeObj.getSWFFileName(
          chartType, "MSC");
      String chartName = chartTypeObj.getChartName(movieName);
      String xmlInputData = null;
      // A "2D_Stacked_Column" chart, matched ignoring case, takes xmlData exactly as given; every
      // other type is first converted by the transformer.
      if("2D_Stacked_Column".equalsIgnoreCase(chartType)){
    	  xmlInputData = xmlData;
      } else {
    	  xmlInputData = transformer.getXmlDataForChart(xmlData);
      }
	  String contextRoot = request.getContextPath(); 
	  // The movie path is prefixed with the web context. A context path of "/shop" gives "/shop/"
	  // + movieName, while the root context, whose getContextPath is empty, falls back to
	  // "/yantra/".
	  if (!YFCCommon.isVoid(contextRoot)){
		  contextRoot = contextRoot + "/";
	  }else{
		  contextRoot = "/yantra/";
	  }
	  boolean debug = "Y".equalsIgnoreCase(getDebugMode());
	  String str = Util.getInstance().getString(request, "no_data_to_display");
      // width and height must be plain integers; otherwise Integer.parseInt throws
      // NumberFormatException, which the catch below does not handle. The localized
      // no_data_to_display text is passed as the last argument.
      out.write(transformer.createChartHTML(contextRoot
    		  + movieName, "", xmlInputData, chartName, Integer.parseInt(width),
          Integer.parseInt(height), debug, str));
    } catch(IOException ioEx) {
      // The IOException is printed and replaced by a JspTagException with a fixed message, without
      // the original attached as a cause.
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
