package com.pelmevel.yfc.dom;

import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.core.YFCObject;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventException;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

public class YFCNode extends YFCObject implements EventTarget, Serializable {

	private Node target;

	/**
	 * These type codes have the same values as the org.w3c.dom.Node constants, so they can be
	 * compared directly with getNodeType().
	 */
	public static final short ATTRIBUTE_NODE = 2;

	public static final short CDATA_SECTION_NODE = 4;

	public static final short COMMENT_NODE = 8;

	public static final short DOCUMENT_FRAGMENT_NODE = 11;
	
	public static final short DOCUMENT_NODE = 9;

	public static final short DOCUMENT_TYPE_NODE = 10;

	public static final short ELEMENT_NODE = 1;

	public static final short ENTITY_NODE = 6;

	public static final short ENTITY_REFERENCE_NODE = 5;

	public static final short NOTATION_NODE = 12;

	public static final short PROCESSING_INSTRUCTION_NODE = 7;

	public static final short TEXT_NODE = 3;

	YFCDocument document = null;

	/**
	 * Wraps one DOM node. The wrapper and DOM-node lookups in the helpers below go through aDoc,
	 * so aDoc must be the wrapper document for aTarget.
	 */
	public YFCNode(YFCDocument aDoc, Node aTarget) {
		target = aTarget;
		document = aDoc;
	}

	public boolean hasAttributes() {
		return target.hasAttributes();
	}

	/**
	 * @return An immutable map of attributes of this node. Do not attempt to
	 *         modify this map.
	 */
	public Map<String, String> getAttributes() {
		// Nodes with no attributes share the empty map instead of getting a new one. Either way,
		// the result cannot be modified.
		if (hasAttributes()) {
			Map<String, String> map = new HashMap<String, String>();
			getAttributes(map);
			return Collections.unmodifiableMap(map);
		} else {
			return Collections.emptyMap();
		}
	}

	/**
	 * Adds attributes of this node to the given map. Note that if a map with
	 * same key already exists, value provided by this node overrides it.
	 * 
	 * @param map
	 *            A map to which attributes of this element are added to.
	 */
	public void getAttributes(Map<String, String> map) {
		NamedNodeMap nnmap = target.getAttributes();
		// The DOM returns no attribute map for non-element nodes, so the given map is left
		// untouched.
		if (nnmap == null)
			return;
		for (int i = 0; i < nnmap.getLength(); i++) {
			Node n = nnmap.item(i);
			// Later entries overwrite existing keys. For example, a map holding "Id"="1" ends up
			// with "Id"="2" if this node has Id="2".
			map.put(n.getNodeName(), n.getNodeValue());
		}
	}

	/**
	 * Returns an immutable map of the attributes of this node.
	 * 
	 * @param bIgnoreVoidAttribute
	 *            flag to indicate whether attributes that have no value set
	 *            are left out
	 */
	public Map<String, String> getAttributes(boolean bIgnoreVoidAttribute) {
		// Unlike getAttributes(), this always builds a new map, even when there are no attributes.
		Map<String, String> map = new HashMap<String, String>();
		getAttributes(map, bIgnoreVoidAttribute);
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Adds all attributes of this node to the given map. Note that if a map
	 * with same key already exists, value provided by this node overrides it.
	 * 
	 * @param map
	 *            A map to which attributes of this element are added to.
	 * @param bIgnoreVoidAttribute
	 *            flag to indicate whether attributes that have no value set
	 *            are left out
	 */
	public void getAttributes(Map<String, String> map,
			boolean bIgnoreVoidAttribute) {
		NamedNodeMap nnmap = target.getAttributes();
		if (nnmap == null)
			return;
		for (int i = 0; i < nnmap.getLength(); i++) {
			Node n = nnmap.item(i);
			if (isVoid(n.getNodeValue()) == false)
				map.put(n.getNodeName(), n.getNodeValue());
			else {
				// A void attribute is kept only when the flag is false, and its value is stored
				// unchanged.
				if (bIgnoreVoidAttribute == false)
					map.put(n.getNodeName(), n.getNodeValue());
			}
		}

	}

	// Adds the node newChild to the end of the list of children of this node.
	public YFCNode appendChild(YFCNode aNode) {
		return getYFCObject1(target.appendChild(getDOMObject1(aNode)));
	}

	// Removes the child node indicated by oldChild from the list of children
	// and returns it.
	public YFCNode removeChild(YFCNode aNode) {
		Node domNode = getDOMObject1(aNode);
		// The removed node is wrapped before it goes to cleanDOMObject1. The overload that takes a
		// raw Node never makes that cleanup call.
		YFCNode yfcNode = getYFCObject1(target.removeChild(domNode));
		this.cleanDOMObject1(domNode);
		return yfcNode;
	}

	// Returns a duplicate of this node, i.e., serves as a generalized copy
	// constructor for nodes
	public YFCNode cloneNode(boolean deep) {
		return getYFCObject1(target.cloneNode(deep));
	}

	// A NodeList that contains all children of this node
	public YFCNodeList<YFCNode> getChildNodes() {
		return new YFCNodeList<YFCNode>(document, target.getChildNodes());
	}

	public YFCIterable<? extends YFCNode> getChildren() {
		// This returns a single-pass iterator over the live child list. Its iterator() method
		// starts a new pass.
		return new YFCNodeListIterator<YFCNode>(document, target.getChildNodes());
	}

	// The first child of this node
	public YFCNode getFirstChild() {
		return getYFCObject1(target.getFirstChild());
	}

	// The last child of this node
	public YFCNode getLastChild() {
		return getYFCObject1(target.getLastChild());
	}

	// Returns the local part of the qualified name of this node
	public String getLocalName() {
		return target.getLocalName();
	}

	// The node immediately following this node
	public YFCNode getNextSibling() {
		Node n = target.getNextSibling();
		// The null case is handled here before the lookup. The other navigation methods pass
		// whatever the DOM returns straight to getYFCObject1.
		if (n == null)
			return null;
		return getYFCObject1(n);
	}

	// The name of this node, depending on its type
	public String getNodeName() {
		return target.getNodeName();
	}

	// A code representing the type of the underlying object
	public short getNodeType() {
		return target.getNodeType();
	}

	// The value of this node, depending on its type
	public String getNodeValue() {
		return target.getNodeValue();
	}

	// The Document object associated with this node
	public YFCDocument getOwnerDocument() {
		// This comes from the document passed to the constructor, not from the DOM node's owner.
		return document;
	}

	// The parent of this node
	public YFCNode getParentNode() {
		return getYFCObject1(target.getParentNode());
	}

	// The namespace prefix of this node, or null if it is unspecified
	public String getPrefix() {
		return target.getPrefix();
	}

	public YFCNode getPreviousSibling() {
		return getYFCObject1(target.getPreviousSibling());
	}

	// Returns whether this node has any children
	public boolean hasChildNodes() {
		return target.hasChildNodes();
	}

	// Inserts the node newChild before the existing child node refChild
	public YFCNode insertBefore(YFCNode aNode1, YFCNode aNode2) {
		return getYFCObject1(target.insertBefore(getDOMObject1(aNode1),
				getDOMObject1(aNode2)));
	}

	public YFCNode removeChild(Node aNode) {
		return getYFCObject1(target.removeChild(aNode));
	}

	public YFCNode replaceChild(Node aNode1, Node aNode2) {
		return getYFCObject1(target.replaceChild(aNode1, aNode2));
	}

	public void setNodeValue(String aString) {
		target.setNodeValue(aString);
	}

	public void setPrefix(String aString) {
		target.setPrefix(aString);
	}

	public boolean supports(String aString1, String aString2) {
		return target.isSupported(aString1, aString2);
	}

	final YFCNode getYFCObject1(Node aNode) {
		return document.getYFCObject(aNode);
	}

	final Node getDOMObject1(YFCNode aNode) {
		return document.getDOMObject(aNode);
	}

	final void cleanDOMObject1(Node aNode) {
		document.cleanDOMObject(aNode);
	}

	public void removeEventListener(String eventType, EventListener listener,
			boolean useCapture) {
		// This throws ClassCastException if the DOM implementation's nodes do not implement
		// EventTarget.
		EventTarget et = (EventTarget) target;
		et.removeEventListener(eventType, listener, useCapture);

	}

	public void addEventListener(String eventType, EventListener listener,
			boolean useCapture) {
		EventTarget et = (EventTarget) target;
		et.addEventListener(eventType, listener, useCapture);
	}

	public boolean dispatchEvent(Event evt) throws EventException {
		EventTarget et = (EventTarget) target;
		return et.dispatchEvent(evt);
	}
	
	public Node getDOMNode(){
		return target;
	}
}
