package com.pelmevel.ycp.page;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Sorts the child elements of the input root by the attributes listed under its OrderBy child
 * (Attribute Name, Desc="Y" for descending; numbers compare as numbers). Returns a copy of the
 * root, without OrderBy, with the children in that order.
 */
public class YCPSortManager {

	public static YFCDocument getSortedData(YFSContext ctx, YFCDocument inDoc) {
		YFCElement root = inDoc == null ? null : inDoc.getDocumentElement();
		if (root == null)
			throw new YFCException("YFS10198");
		YFCElement orderBy = root.getChildElement("OrderBy");
		Comparator<YFCElement> cmp = (a, b) -> 0;
		if (orderBy != null) {
			for (Iterator i = orderBy.getChildren("Attribute").iterator(); i.hasNext();) {
				YFCElement attr = (YFCElement) i.next();
				final String name = attr.getAttribute("Name");
				Comparator<YFCElement> c = (a, b) -> compare(a.getAttribute(name), b.getAttribute(name));
				cmp = cmp.thenComparing("Y".equals(attr.getAttribute("Desc")) ? c.reversed() : c);
			}
		}
		List<YFCElement> children = new ArrayList<YFCElement>();
		for (Iterator i = root.getChildren().iterator(); i.hasNext();) {
			YFCElement e = (YFCElement) i.next();
			if (e != orderBy && !"OrderBy".equals(e.getTagName()))
				children.add(e);
		}
		children.sort(cmp);
		YFCDocument outDoc = YFCDocument.createDocument(root.getTagName());
		outDoc.getDocumentElement().setAttributes(root.getAttributes());
		for (YFCElement e : children)
			outDoc.getDocumentElement().importNode(e);
		return outDoc;
	}

	private static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException | NullPointerException e) {
			return String.valueOf(a).compareTo(String.valueOf(b));
		}
	}
}
