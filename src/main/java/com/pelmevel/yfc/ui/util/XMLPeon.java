/*
 * Resolves the binding's steps from a root element through find, then reads or writes an attribute
 * or, when the binding has no attribute, the element's node value. setCreateNodes only changes how
 * setValue resolves the path.
 */
package com.pelmevel.yfc.ui.util;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Reads and writes the value an {@link XMLBinding} points to under a root element. Writing creates
 * the missing elements unless node creation is off; reading never creates.
 */
public class XMLPeon {
	private static YFCLogCategory cat = YFCLogCategory.instance(XMLPeon.class);

	private final XMLBinding binding;
	private boolean createNodes = true;

	public XMLPeon(String bindingText) {
		this(new XMLBinding(bindingText));
	}

	public XMLPeon(XMLBinding aBinding) {
		binding = aBinding;
	}

	public XMLBinding getBinding() {
		return binding;
	}

	public void setCreateNodes(boolean create) {
		createNodes = create;
	}

	/** The value at the binding: the attribute, or the element's text; null when absent. */
	public String getValue(YFCElement root) {
		YFCElement target = find(root, false);
		if (target == null) {
			return null;
		}
		String attr = binding.getAttribute();
		if (attr == null) {
			return target.getNodeValue();
		}
		// hasAttribute tells an absent attribute, which gives null, from one that is present with
		// an empty value.
		return target.hasAttribute(attr) ? target.getAttribute(attr) : null;
	}

	public void setValue(YFCElement root, String value) {
		YFCElement target = find(root, createNodes);
		if (target == null) {
			return;
		}
		if (binding.getAttribute() == null) {
			target.setNodeValue(value);
		} else {
			target.setAttribute(binding.getAttribute(), value);
		}
	}

	/** The element the binding's path leads to under root, or null. */
	public YFCElement getTargetElement(YFCElement root) {
		return find(root, false);
	}

	private YFCElement find(YFCElement root, boolean create) {
		if (root == null) {
			return null;
		}
		List<String> steps = binding.getSteps();
		if (steps.isEmpty()) {
			// A bare "@Attr" has no steps, so it addresses the root itself.
			return root;
		}
		// The first step must match the root's tag, even when creating; otherwise the binding does
		// not apply and the result is null.
		if (!root.getTagName().equals(name(steps.get(0)))) {
			return null;
		}
		YFCElement current = root;
		for (int s = 1; s < steps.size(); s++) {
			String name = name(steps.get(s));
			int pos = position(steps.get(s));
			YFCElement found = null;
			int n = 0;
			// Counts same-named children until the step's 1-based position is reached.
			for (Iterator<YFCElement> i = current.getChildren(name).iterator(); i.hasNext();) {
				YFCElement child = i.next();
				if (++n == pos) {
					found = child;
					break;
				}
			}
			if (found == null) {
				if (!create) {
					return null;
				}
				// Pads with new children up to the position: for "Line[3]" with one existing Line,
				// n ends at 1, two Line children are created, and the last one becomes the target.
				while (n < pos) {
					found = current.createChild(name);
					n++;
				}
			}
			current = found;
		}
		return current;
	}

	private static String name(String step) {
		int b = step.indexOf('[');
		return b < 0 ? step : step.substring(0, b);
	}

	private static int position(String step) {
		int b = step.indexOf('[');
		// A step with no brackets means position 1, and "Line[ 2 ]" gives 2.
		return b < 0 ? 1 : Integer.parseInt(step.substring(b + 1, step.indexOf(']', b)).trim());
	}

	protected void verboseDebug(String s) {
		if (YFCLogUtil.isVerboseEnabled()) {
			cat.verbose(s);
		}
	}

	public String toString() {
		return binding.toString();
	}
}
