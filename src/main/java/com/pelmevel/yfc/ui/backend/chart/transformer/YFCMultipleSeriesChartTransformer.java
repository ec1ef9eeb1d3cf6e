package com.pelmevel.yfc.ui.backend.chart.transformer;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Several series: each child of the page's root is a series (seriesName, optional color) whose
 * children are its points (label, value). The categories are the labels in the order they first
 * appear; a series without a point for a category gets an empty set there.
 */
public class YFCMultipleSeriesChartTransformer extends YFCAbstractChartTransformer {

	public String getXmlDataForChart(String xmlData) {
		YFCElement input = YFCDocument.getDocumentFor(xmlData).getDocumentElement();
		YFCElement graph = createGraph(input);
		List<String> labels = new ArrayList<String>();
		for (Iterator s = input.getChildren(); s.hasNext();) {
			for (Iterator i = ((YFCElement) s.next()).getChildren(); i.hasNext();) {
				String label = ((YFCElement) i.next()).getAttribute(LABEL);
				if (!labels.contains(label))
					labels.add(label);
			}
		}
		YFCElement categories = graph.createChild(CATEGORIES);
		for (String label : labels)
			categories.createChild(CATEGORY).setAttribute(NAME, label);
		for (Iterator s = input.getChildren(); s.hasNext();) {
			YFCElement series = (YFCElement) s.next();
			YFCElement dataset = graph.createChild(DATASET);
			dataset.setAttribute(SERIESNAME, series.getAttribute(SERIESNAME_3));
			if (series.hasAttribute(COLOR))
				dataset.setAttribute(COLOR, series.getAttribute(COLOR));
			for (String label : labels) {
				YFCElement set = dataset.createChild(SET);
				for (Iterator i = series.getChildren(); i.hasNext();) {
					YFCElement point = (YFCElement) i.next();
					if (label.equals(point.getAttribute(LABEL)))
						set.setAttribute(VALUE, point.getAttribute(VALUE));
				}
			}
		}
		return graph.getString(false);
	}
}
