package com.pelmevel.ycp.common;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.ui.util.YFCTextXMLBinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Element helpers of the screens and the screen manager. A path is "[xml:]/Root/Child@Attr" or
 * "Child/Grand@Attr" or "@Attr": a first step equal to the root's tag names the root itself.
 */
public class YCPDomUtils {

	/** The attribute the path names under root, or null when an element on the way or the attribute is missing. */
	public static String getAttributeFromPath(YFCElement root, String path) {
		if (root == null || YFCObject.isVoid(path) || path.indexOf('@') < 0) {
			return null;
		}
		YFCElement elem = YFCTextXMLBinder.getElement(root, path, false);
		String attr = path.substring(path.lastIndexOf('@') + 1);
		if (elem == null || !elem.hasAttribute(attr)) {
			return null;
		}
		return elem.getAttribute(attr);
	}

	/** The element the path (without attribute) names under root, or null. */
	public static YFCElement getElementForPath(String path, YFCElement root) {
		if (root == null || YFCObject.isVoid(path)) {
			return null;
		}
		return YFCTextXMLBinder.getElement(root, path, false);
	}

	/** The first element with the tag under root (root included) whose attribute has the value, or null. */
	public static YFCElement getMatchingElement(YFCElement root, String attrName, String attrValue, String tagName) {
		if (root == null) {
			return null;
		}
		if (root.getTagName().equals(tagName) && YFCObject.equals(root.getAttribute(attrName), attrValue)) {
			return root;
		}
		YFCNodeList<YFCElement> list = root.getElementsByTagName(tagName);
		for (int i = 0; i < list.getLength(); i++) {
			YFCElement e = list.item(i);
			if (YFCObject.equals(e.getAttribute(attrName), attrValue)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Turns each child of from into an attribute of to: the child's nameAttr gives the name, its
	 * valueAttr the value, as in Rules RuleSetFieldName="X" RuleSetValue="1" giving X="1".
	 * removeNameAttr drops the name attribute from the child read, removeChild drops the child;
	 * a child without a name is skipped.
	 */
	public static void convertElementsIntoAttributes(YFCElement from, YFCElement to, String nameAttr,
			boolean removeNameAttr, String valueAttr, boolean removeChild) {
		if (from == null || to == null) {
			return;
		}
		List children = new ArrayList();
		for (Iterator i = from.getChildren(); i.hasNext();) {
			children.add(i.next());
		}
		for (int i = 0; i < children.size(); i++) {
			YFCElement child = (YFCElement) children.get(i);
			String name = child.getAttribute(nameAttr);
			if (YFCObject.isVoid(name)) {
				continue;
			}
			to.setAttribute(name, child.getAttribute(valueAttr, ""));
			if (removeNameAttr) {
				child.removeAttribute(nameAttr);
			}
			if (removeChild) {
				from.removeChild(child);
			}
		}
	}
}
