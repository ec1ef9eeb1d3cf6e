package com.pelmevel.yfc.dom;

import java.util.Iterator;

import org.w3c.dom.NodeList;

/**
 * Wraps a DOM NodeList; items are handed out as the document's YFC nodes. The list is live, as
 * the DOM one is.
 */
public class YFCNodeList<T extends YFCNode> implements Iterable<T> {

	private final YFCDocument document;
	private final NodeList target;

	YFCNodeList(YFCDocument doc, NodeList aTarget) {
		document = doc;
		target = aTarget;
	}

	public int getLength() {
		return target.getLength();
	}

	@SuppressWarnings("unchecked")
	public T item(int index) {
		return (T) document.getYFCObject(target.item(index));
	}

	public Iterator<T> iterator() {
		return new YFCNodeListIterator<T>(document, target);
	}
}
