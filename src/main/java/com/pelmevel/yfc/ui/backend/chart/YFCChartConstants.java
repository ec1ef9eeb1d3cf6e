/*
 * Collects shared string constants for chart building: XML element and attribute names such as
 * caption, set, category and dataset, axis and series-kind codes, a chart resource path, chart
 * type names and a no-data key. A class that implements this interface can use the constants
 * without qualifying them.
 */
package com.pelmevel.yfc.ui.backend.chart;

public interface YFCChartConstants {

	public static final String SPACE = " ";
	public static final String SINGLE_QUOTE = "'";
	public static final String CAPTION = "caption";
	public static final String X_AXIS_NAME = "xaxisname";
	public static final String Y_AXIS_NAME = "yaxisname";
	public static final String SET = "set";
	public static final String CATEGORIES = "categories";
	public static final String CATEGORY = "category";
	public static final String DATASET = "dataset";
	public static final String SERIESNAME = "seriesname";
	/**
	 * Same word as SERIESNAME but spelled in camel case; the two are different strings, so any
	 * exact comparison must use the one whose case matches.
	 */
	public static final String SERIESNAME_3 = "seriesName";
	public static final String NAME = "name";
	public static final String VALUE = "value";
	public static final String COLOR = "color";
	public static final String LABEL = "label";
	public static final String X_AXIS = "X_AXIS";
	public static final String Y_AXIS = "Y_AXIS";
	/**
	 * Short codes that tell single-series charts from multiple-series charts.
	 */
	public static final String SINGLE_SERIES_CHART = "SSC";
	public static final String MULTIPLE_SERIES_CHART = "MSC";
	/**
	 * Ends with a slash so that a chart or file name can be appended directly.
	 */
	public static final String CHART_LOC = "yfc/charts/";	
	public static final String COLUMN_CHART_3D = "3D_Column_Chart";	
	public static final String COLUMN_CHART_2D = "2D_Column_Chart";
	public static final String BAR_CHART_2D = "2D_Bar_Chart";
	public static final String LINE_CHART_2D = "2D_Line_Chart";
	public static final String LINE_CHART = "Line_Chart";
    public static final String STACKED_COLUMN_CHART_3D = "3D_Stacked_Column";
    public static final String PIE_CHART_3D = "3D_Pie_Chart";
    public static final String STACKED_COLUMN_CHART_2D = "2D_Stacked_Column";
    public static final String STACKED_COLUMN_CHART_3D_LINE_DUAL_Y = "3D_Stacked_Column_Line_Dual_Y";	
	public static final String NO_DATA_TO_DISPLAY = "no_data_to_display";
}
