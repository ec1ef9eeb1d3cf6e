package com.pelmevel.interop.services.ff.parser;

import com.pelmevel.interop.services.ff.XMLDocHandler;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * SAX handler that splits an XML file into documents: each element named as the root element
 * (the first one found on a path; the file's root when no name is given) becomes a document of its
 * own, which goes to the registered callback as soon as it ends. Observers then get a
 * {@link ParseEvents.TransactionParseCompleteEvent}; a parse error reaches them as the
 * SAXParseException. Unless the end of file is required, a file cut off between two documents
 * keeps the documents read before the cut and the missing end is not reported.
 */
public class XMLFileParser extends Observable implements ContentHandler, ErrorHandler {

    private final String rootElementName;
    private final File workFile;
    private final DocumentBuilder builder;
    private boolean eofRequired;
    private boolean doNotDefragment;
    private XMLDocHandler callback;

    private Document current;
    private Node currentNode;
    private int depth;
    private int docDepth;
    private int numDocuments;

    public XMLFileParser(String rootElementName, File workFile) {
        this.rootElementName = rootElementName;
        this.workFile = workFile;
        try {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new YFCException(e);
        }
    }

    public void setEOFRequired(boolean b) {
        eofRequired = b;
    }

    /** With true, text that the parser hands in several pieces stays in several text nodes. */
    public void setDoNotDefragment(boolean b) {
        doNotDefragment = b;
    }

    /** The handler of the documents that end from now on; it replaces the one registered before. */
    public void registerCallback(XMLDocHandler handler) {
        callback = handler;
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) {
        depth++;
        if (current == null && (YFCCommon.isVoid(rootElementName) ? depth == 1 : rootElementName.equals(qName))) {
            current = builder.newDocument();
            currentNode = current;
            docDepth = depth;
        }
        if (current == null)
            return;
        Element e = YFCCommon.isVoid(uri) ? current.createElement(qName) : current.createElementNS(uri, qName);
        for (int i = 0; i < atts.getLength(); i++)
            e.setAttribute(atts.getQName(i), atts.getValue(i));
        currentNode.appendChild(e);
        currentNode = e;
    }

    public void endElement(String uri, String localName, String qName) {
        if (current != null) {
            currentNode = currentNode.getParentNode();
            if (depth == docDepth) {
                YFCDocument doc = YFCDocument.getDocumentFor(current);
                current = null;
                numDocuments++;
                callback.handleDocument(doc);
                setChanged();
                notifyObservers(new ParseEvents.TransactionParseCompleteEvent());
            }
        }
        depth--;
    }

    public void characters(char[] ch, int start, int length) {
        if (current == null || currentNode == current)
            return;
        Node last = currentNode.getLastChild();
        if (!doNotDefragment && last != null && last.getNodeType() == Node.TEXT_NODE)
            ((org.w3c.dom.Text) last).appendData(new String(ch, start, length));
        else
            currentNode.appendChild(current.createTextNode(new String(ch, start, length)));
    }

    public void warning(SAXParseException e) {
    }

    public void error(SAXParseException e) {
        report(e);
    }

    public void fatalError(SAXParseException e) throws SAXException {
        if (eofRequired || current != null || numDocuments == 0 || depth > 1 || !atEndOfFile(e))
            report(e);
        throw e;
    }

    private void report(SAXParseException e) {
        setChanged();
        notifyObservers(e);
    }

    /** Whether the error stands on the last line of the file, where a cut-off file ends. */
    private boolean atEndOfFile(SAXParseException e) {
        int lines = 1;
        try (InputStream in = new FileInputStream(workFile)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;)
                for (int i = 0; i < n; i++)
                    if (buf[i] == '\n')
                        lines++;
        } catch (IOException ioe) {
            return false;
        }
        return e.getLineNumber() >= lines;
    }

    public void setDocumentLocator(Locator locator) {
    }

    public void startDocument() {
    }

    public void endDocument() {
    }

    public void startPrefixMapping(String prefix, String uri) {
    }

    public void endPrefixMapping(String prefix) {
    }

    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    public void processingInstruction(String target, String data) {
    }

    public void skippedEntity(String name) {
    }
}
