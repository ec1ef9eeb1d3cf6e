package com.pelmevel.yfc.ui.backend.chart.transformer;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.backend.chart.YFCChartConstants;
import com.pelmevel.yfc.ui.backend.util.HTMLEncode;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Turns the XML a page hands a chart tag into the chart data XML of the chart movie, and writes
 * the HTML that shows the chart. The chart data XML is
 * &lt;graph caption xaxisname yaxisname&gt; with &lt;set name value color/&gt; elements (one
 * series), or with &lt;categories&gt;&lt;category name/&gt;... and &lt;dataset seriesname
 * color&gt;&lt;set value/&gt;... elements (several series). The page's XML is a root with caption,
 * X_AXIS and Y_AXIS attributes (see the subclasses for its children).
 */
public abstract class YFCAbstractChartTransformer implements YFCChartConstants {

	/** The chart data XML of the page's XML. */
	public abstract String getXmlDataForChart(String xmlData);

	/** A chart data root with the caption and axis names of the page's root. */
	protected YFCElement createGraph(YFCElement input) {
		YFCElement graph = YFCDocument.createDocument("graph").getDocumentElement();
		graph.setAttribute(CAPTION, input.getAttribute(CAPTION));
		graph.setAttribute(X_AXIS_NAME, input.getAttribute(X_AXIS));
		graph.setAttribute(Y_AXIS_NAME, input.getAttribute(Y_AXIS));
		return graph;
	}

	/**
	 * The chart movie (the object element, with the chart data in its FlashVars, or read from strURL
	 * when given) and, as the object's own content that a browser without the movie's player shows,
	 * the same data drawn as HTML bars. The no-data text when the data has no set.
	 */
	public String createChartHTML(String chartSWF, String strURL, String strXML, String chartId, int width,
			int height, boolean debugMode, String noDataText) {
		YFCElement graph = YFCDocument.getDocumentFor(strXML).getDocumentElement();
		if (graph.getElementsByTagName(SET).getLength() == 0)
			return "<div class=\"yfcchart\">" + HTMLEncode.htmlEscape(noDataText) + "</div>";
		String vars = "&chartWidth=" + width + "&chartHeight=" + height + "&debugMode=" + (debugMode ? "1" : "0")
				+ (YFCCommon.isVoid(strURL) ? "&dataXML=" + encodeVar(strXML) : "&dataURL=" + strURL);
		StringBuilder sb = new StringBuilder();
		sb.append("<object id=\"").append(HTMLEncode.htmlEscape(chartId)).append("\" type=\"application/x-shockwave-flash\" data=\"")
				.append(HTMLEncode.htmlEscape(chartSWF)).append("\" width=\"").append(width).append("\" height=\"").append(height).append("\">")
				.append("<param name=\"movie\" value=\"").append(HTMLEncode.htmlEscape(chartSWF)).append("\"/>")
				.append("<param name=\"FlashVars\" value=\"").append(HTMLEncode.htmlEscape(vars)).append("\"/>");
		drawBars(sb, graph, width);
		return sb.append("</object>").toString();
	}

	private void drawBars(StringBuilder sb, YFCElement graph, int width) {
		List<String[]> bars = new ArrayList<String[]>(); // label, value, color
		YFCElement categories = graph.getChildElement(CATEGORIES);
		if (categories == null) {
			for (Iterator i = graph.getChildren(SET).iterator(); i.hasNext();) {
				YFCElement set = (YFCElement) i.next();
				bars.add(new String[] { set.getAttribute(NAME), set.getAttribute(VALUE), set.getAttribute(COLOR) });
			}
		} else {
			List<YFCElement> cats = new ArrayList<YFCElement>();
			for (Iterator i = categories.getChildren(CATEGORY).iterator(); i.hasNext();)
				cats.add((YFCElement) i.next());
			for (Iterator d = graph.getChildren(DATASET).iterator(); d.hasNext();) {
				YFCElement ds = (YFCElement) d.next();
				String series = YFCCommon.isVoid(ds.getAttribute(SERIESNAME)) ? ds.getAttribute(SERIESNAME_3) : ds.getAttribute(SERIESNAME);
				int c = 0;
				for (Iterator i = ds.getChildren(SET).iterator(); i.hasNext(); c++) {
					YFCElement set = (YFCElement) i.next();
					String cat = c < cats.size() ? cats.get(c).getAttribute(NAME) : "";
					if (YFCCommon.isVoid(cat) && c < cats.size())
						cat = cats.get(c).getAttribute(LABEL);
					bars.add(new String[] { cat + " / " + series, set.getAttribute(VALUE), ds.getAttribute(COLOR) });
				}
			}
		}
		double max = 0;
		for (String[] bar : bars)
			max = Math.max(max, parse(bar[1]));
		int room = Math.max(width - 250, 50);
		sb.append("<table class=\"yfcchart\"><caption>").append(HTMLEncode.htmlEscape(graph.getAttribute(CAPTION)))
				.append("</caption><tr><th>").append(HTMLEncode.htmlEscape(graph.getAttribute(X_AXIS_NAME)))
				.append("</th><th colspan=\"2\">").append(HTMLEncode.htmlEscape(graph.getAttribute(Y_AXIS_NAME))).append("</th></tr>");
		for (String[] bar : bars) {
			long w = max <= 0 ? 0 : Math.round(parse(bar[1]) / max * room);
			sb.append("<tr><td>").append(HTMLEncode.htmlEscape(bar[0])).append("</td><td><div style=\"height:14px;width:")
					.append(w).append("px;background:").append(YFCCommon.isVoid(bar[2]) ? "#4a7ebb" : "#" + HTMLEncode.htmlEscape(bar[2]))
					.append("\"></div></td><td>").append(HTMLEncode.htmlEscape(bar[1])).append("</td></tr>");
		}
		sb.append("</table>");
	}

	private static String encodeVar(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static double parse(String value) {
		try {
			return Double.parseDouble(value);
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
