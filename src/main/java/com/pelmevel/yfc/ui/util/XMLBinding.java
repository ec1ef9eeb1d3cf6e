package com.pelmevel.yfc.ui.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A binding to a value in an XML document, written "xml:/Root/Child[2]/@Attr". The "xml:" prefix
 * may be left out ("/Root/@Attr", "@Attr"); the attribute may also follow the last element without
 * a slash ("xml:/Root@Attr"). The first element step names the root element itself; a step may
 * carry a 1-based position among same-named siblings.
 */
public class XMLBinding {

	public static final String PREFIX = "xml:";

	private final String text;
	private final List<String> steps = new ArrayList<String>();
	private final String attribute;

	public XMLBinding(String bindingText) {
		text = bindingText;
		String path = bindingText.trim();
		if (path.startsWith(PREFIX)) {
			path = path.substring(PREFIX.length());
		}
		int at = path.lastIndexOf('@');
		attribute = at < 0 ? null : path.substring(at + 1);
		if (at >= 0) {
			path = path.substring(0, at);
		}
		for (String step : path.split("/")) {
			if (step.length() > 0) {
				steps.add(step);
			}
		}
	}

	public static boolean isXMLBinding(String s) {
		return s != null && s.startsWith(PREFIX);
	}

	/** The root element name the binding starts from, or null for a bare "@Attr". */
	public String getNamespace() {
		return steps.isEmpty() ? null : steps.get(0);
	}

	/** The attribute name, or null when the binding ends at an element. */
	public String getAttribute() {
		return attribute;
	}

	/** The element steps, the root first. */
	public List<String> getSteps() {
		return steps;
	}

	public String toString() {
		return text;
	}
}
