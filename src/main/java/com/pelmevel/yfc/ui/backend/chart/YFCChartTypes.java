package com.pelmevel.yfc.ui.backend.chart;

import com.pelmevel.yfc.util.YFCCommon;

/**
 * The chart movies of the chart tags: a chart type (e.g. 2D_Column_Chart) drawn as a single-series
 * (SSC) or multiple-series (MSC) chart is the movie yfc/charts/&lt;SSC|MSC&gt;_&lt;type&gt;.swf of
 * the web application; a void type is a 2D column chart.
 */
public class YFCChartTypes implements YFCChartConstants {
	private static final YFCChartTypes instance = new YFCChartTypes();

	public static YFCChartTypes getInstance() {
		return instance;
	}

	/** The path of the movie in the web application. */
	public String getSWFFileName(String chartType, String seriesType) {
		String type = YFCCommon.isVoid(chartType) ? COLUMN_CHART_2D : chartType.trim();
		return CHART_LOC + seriesType + "_" + type + ".swf";
	}

	/** The name a page gives the chart of the movie: the movie's file name without its extension. */
	public String getChartName(String movieName) {
		String name = movieName.substring(movieName.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}
}
