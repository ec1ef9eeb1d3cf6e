package com.pelmevel.yfc.ui.backend.chart.transformer;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.Iterator;

/**
 * One series: each child of the page's root, with label, value and an optional color, is a set of
 * the chart.
 */
public class YFCSingleSeriesChartTransformer extends YFCAbstractChartTransformer {

	public String getXmlDataForChart(String xmlData) {
		YFCElement input = YFCDocument.getDocumentFor(xmlData).getDocumentElement();
		YFCElement graph = createGraph(input);
		for (Iterator i = input.getChildren(); i.hasNext();) {
			YFCElement data = (YFCElement) i.next();
			YFCElement set = graph.createChild(SET);
			set.setAttribute(NAME, data.getAttribute(LABEL));
			set.setAttribute(VALUE, data.getAttribute(VALUE));
			if (data.hasAttribute(COLOR))
				set.setAttribute(COLOR, data.getAttribute(COLOR));
		}
		return graph.getString(false);
	}
}
