/*
 * Walks a DOM NodeList by index, wrapping each item through the owning YFCDocument's getYFCObject.
 * iterator() hands back a new walker at index zero over the same list, so each for-each loop
 * starts from the beginning.
 */
package com.pelmevel.yfc.dom;

import com.pelmevel.yfc.core.YFCIterable;

import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class YFCNodeListIterator<T extends YFCNode> implements YFCIterable<T> {

	NodeList target = null;
	YFCDocument document = null;

	int currentIndex = 0;

	YFCNodeListIterator(YFCDocument doc,NodeList aTarget) {
		document = doc;
		target = aTarget;
	}

	public boolean hasNext() {
		return currentIndex < target.getLength();
	}
	
	private T cast(YFCNode n){
		return (T)n;
	}

	public T next() {
		// The post-increment advances the cursor even if wrapping fails.
		Node node = target.item(currentIndex++);
		return cast(document.getYFCObject(node));
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}

	public Iterator<T> iterator() {
		return new YFCNodeListIterator<T>(document,target);
	}

	public int getTotalCount() {
		return target.getLength();
	}

}
