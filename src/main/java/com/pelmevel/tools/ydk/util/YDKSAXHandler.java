/*
 * A SAX ContentHandler that turns chosen elements of a streamed document into standalone YFC DOM
 * trees. While no capture is open, startElement asks captureElement about each element; an
 * accepted element starts a new document, and later elements and text are appended beneath it.
 * When that element closes, the stack empties and parsedElement receives the finished tree. End
 * tags seen outside a capture go to skippedElement. startParsing and endParsing bracket the whole
 * document.
 */
package com.pelmevel.tools.ydk.util;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.util.YFCException;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class YDKSAXHandler implements ContentHandler {
	/**
	 * Failures thrown by startParsing, endParsing or parsedElement reach the parser as a
	 * YFCException; captureElement and skippedElement declare no checked exceptions.
	 */
	public interface Callback {
		void startParsing() throws Exception;
		void endParsing() throws Exception;
		boolean captureElement(String localName);
		void parsedElement(YFCElement elem) throws Exception;
		void skippedElement(String localName);
	}
	
	private final Callback callback;

	public YDKSAXHandler(Callback callback) {
		this.callback= callback;
	}


	/**
	 * Holds the open elements of the tree being captured; an empty stack means no capture is in
	 * progress.
	 */
	private Stack elemStack = new Stack();
	/**
	 * SAX may split one run of text over several characters calls, so the text is gathered here
	 * until the next start or end tag flushes it.
	 */
	private StringBuffer charData = new StringBuffer();

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		charData.append(ch, start, length);
	}

	/**
	 * Appends the gathered text to elem as a single text node if it is non-empty. The buffer is
	 * cleared every time, so text read with a null elem is dropped.
	 */
	private void processText(YFCElement elem) {

		String text = charData.toString();
		if (text != null && !"".equals(text) && elem != null) {
			YFCNode textNode = elem.getOwnerDocument().createTextNode(text);
			elem.appendChild(textNode);
		}
		charData.setLength(0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.ContentHandler#endDocument()
	 */
	public void endDocument() throws SAXException {
		try {
			callback.endParsing();
		} catch (YFCException e) {
			// A YFCException is rethrown as is, so it is not wrapped twice; any other exception is
			// wrapped once.
			throw e;
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// This end tag belongs to an element that was not captured. For example, with only "a"
		// captured in <root><a/></root>, the end of root arrives here.
		if (elemStack.isEmpty()) {
			// callback for skipped element
			processText(null);
			callback.skippedElement(localName);
		} else {
			YFCElement elem = (YFCElement) elemStack.pop();
			processText(elem);
			// The stack empties only when the captured top element closes. In <a><b/></a>, the end
			// of b leaves a on the stack, and only the end of a delivers the tree.
			if (elemStack.isEmpty()) {
				try {
					callback.parsedElement(elem);
				} catch (YFCException e) {
					throw e;
				} catch (Exception e) {
					throw new YFCException(e);
				}
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
	 */
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String,
	 *      java.lang.String)
	 */
	public void processingInstruction(String target, String data) throws SAXException {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
	 */
	public void setDocumentLocator(Locator locator) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
	 */
	public void skippedEntity(String name) throws SAXException {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.ContentHandler#startDocument()
	 */
	public void startDocument() throws SAXException {
		try {
			callback.startParsing();
		} catch (YFCException e) {
			throw e;
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String,
	 *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// The capture decision is asked for every element met while no capture is open, including
		// children of elements that were skipped.
		if (elemStack.isEmpty()) {
			// check if captureElement
			if (callback.captureElement(localName)) {

				processText(null);
				YFCDocument doc = YFCDocument.createDocument();
				YFCElement elem = doc.createElement(localName);
				// Attributes are copied by local name only; namespace URIs are not kept.
				for (int i = 0; i < atts.getLength(); i++)
					elem.setAttribute(atts.getLocalName(i), atts.getValue(i));
				elemStack.push(elem);
				doc.appendChild(elem);
			}
		} else {
			// already processing a top-level element
			YFCElement parent = (YFCElement) elemStack.peek();
			YFCDocument doc = parent.getOwnerDocument();
			// Text before a child is flushed into the parent first, so mixed content keeps
			// document order. For example, <a>x<b/>y</a> gives a the children "x", b, "y".
			processText(parent);
			YFCElement elem = doc.createElement(localName);
			for (int i = 0; i < atts.getLength(); i++)
				elem.setAttribute(atts.getLocalName(i), atts.getValue(i));
			elemStack.push(elem);
			parent.appendChild(elem);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String,
	 *      java.lang.String)
	 */
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}

}
