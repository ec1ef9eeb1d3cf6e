/*
 * Wraps a W3C DOM Document so callers work with YFC nodes, keeping a synchronized map from DOM
 * nodes to their wrappers so that a DOM node looked up through the document yields the same
 * wrapper each time. Static factories build documents that are empty, or read from strings,
 * streams, readers or files, using DocumentBuilders whose parser features come from configuration
 * and which are cached per thread unless configuration turns caching off. A locale can be
 * attached: it is written to the root element as an attribute, and the one-argument constructor
 * reads it back from there. Output goes through XMLSerializer, and two XPath helpers briefly give
 * a default-namespace node a prefix so that unprefixed paths can match it.
 */
package com.pelmevel.yfc.dom;

import com.ibm.sterling.Utils;
import com.obbenor.baseutil.HasGetString;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 
 * This class represents a XML Document.
 * It wraps a DOM Document and maps its DOM nodes to YFC nodes.
 *
 */
public class YFCDocument extends YFCNode implements HasGetString
{
    /**
     * When true, getDocumentBuilder hands out one builder per thread instead of building a new
     * factory and builder on every call; it defaults to true.
     */
    private static boolean cacheBuilder = YFCConfigurator.getInstance().getBooleanProperty("yantra.document.cachedocbuilder", true);
    
    //Parser hardening settings; each one can be overridden through configuration.
    public static final boolean XXE_ALLOW_DTD = 
            YFCConfigurator.getInstance().getBooleanProperty("yantra.document.allow.dtd", false);
    /**
     * Applied inverted: setting this to true switches the load-external-DTD feature off.
     */
    public static final boolean XXE_IGNORE_DTD = 
            YFCConfigurator.getInstance().getBooleanProperty("yantra.document.ignore.dtd", false);
    /**
     * One flag drives both the external general-entity feature and the external parameter-entity
     * feature.
     */
    public static final boolean XXE_ALLOW_EXTERNAL_ENTITY =
            YFCConfigurator.getInstance().getBooleanProperty("yantra.document.allow.externalentity",false);
    /**
     * Passed directly to setExpandEntityReferences and, inverted, to the secure-processing
     * feature.
     */
    public static final boolean XXE_ALLOW_ENTITY_EXPANSION = 
            YFCConfigurator.getInstance().getBooleanProperty("yantra.document.allow.entityexpansion", false);

    /**
     * The feature URIs can themselves be overridden in configuration; the defaults are the
     * standard parser feature names.
     */
    private static final String XXE_DISALLOW_DTD_FEATURE = 
         YFCConfigurator.getInstance().getProperty("yantra.document.feature.disallow.dtd", "http://apache.org/xml/features/disallow-doctype-decl");
    private static final String XXE_LOAD_DTD_FEATURE = 
         YFCConfigurator.getInstance().getProperty("yantra.document.feature.load.dtd", "http://apache.org/xml/features/nonvalidating/load-external-dtd");
    private static final String XXE_ALLOW_GEN_ENTITY_FEATURE = 
               YFCConfigurator.getInstance().getProperty("yantra.document.feature.include.ext_gen_entity", "http://xml.org/sax/features/external-general-entities");
    private static final String XXE_ALLOW_PARAM_ENTITY_FEATURE = 
               YFCConfigurator.getInstance().getProperty("yantra.document.feature.include.ext_param_entity", "http://xml.org/sax/features/external-parameter-entities");
    
    /**
     * Decides whether add prints the whole document or only a hint once the node map grows past
     * one million entries.
     */
    private static boolean suppressHugeDocAlerts = 
          YFCConfigurator.getInstance().getBooleanProperty("yantra.document.suppress.huge.doc.alerts", false);


    /**
     * A DocumentBuilder instance is not safe to share between threads, so each thread gets its
     * own. A creation failure surfaces as a RuntimeException on that thread's first get.
     */
    private static ThreadLocal<DocumentBuilder> builders = new ThreadLocal<DocumentBuilder>()
    {
        @Override
        protected DocumentBuilder initialValue()
        {
            try {
                return getNewSecureDocBuilderFactory().newDocumentBuilder();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    };
    
    /**
     * Namespace-aware counterpart of builders. Only ParserConfigurationException is caught here,
     * and it is wrapped in YFCException.
     */
    private static ThreadLocal<DocumentBuilder> nsBuilders = new ThreadLocal<DocumentBuilder>()
    {
        @Override
        protected DocumentBuilder initialValue()
        {
            try
            {
                DocumentBuilderFactory dbf = getNewSecureDocBuilderFactory();
                dbf.setNamespaceAware(true);
                return dbf.newDocumentBuilder();
            }
            catch (ParserConfigurationException e)
            {
                throw new YFCException(e);
            }
        }
    };
        
    /**
     * Picks the builder that matches the namespace flag. With caching, repeated calls on one
     * thread return the same builder instance; without it, every call builds a new hardened
     * factory.
     */
    private static DocumentBuilder getDocumentBuilder(boolean namespaceAware) throws ParserConfigurationException
    {
        if (cacheBuilder)
        {
            if (namespaceAware)
                return nsBuilders.get();
            else
                return builders.get();
        }
        else
        {
            if (namespaceAware)
            {
                DocumentBuilderFactory dbf = getNewSecureDocBuilderFactory();
                dbf.setNamespaceAware(true);
                return dbf.newDocumentBuilder();
            }
            else
                return getNewSecureDocBuilderFactory().newDocumentBuilder();
        }
    }
    
    /**
     * Turns XInclude off and then applies each configured feature in turn, recording its name in
     * currentFeature so the error message can name it. The first unsupported feature skips the
     * rest, but the factory is still returned. With every default in place, external general and
     * parameter entities are off, doctype declarations are rejected, external DTD loading stays
     * on, entity references are not expanded, and secure processing is on.
     */
    public static DocumentBuilderFactory getNewSecureDocBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        String currentFeature = null;
        try {
                factory.setXIncludeAware(false);
                
                currentFeature = XXE_ALLOW_GEN_ENTITY_FEATURE;
                factory.setFeature(currentFeature, XXE_ALLOW_EXTERNAL_ENTITY);
                
                currentFeature = XXE_ALLOW_PARAM_ENTITY_FEATURE;
                factory.setFeature(currentFeature, XXE_ALLOW_EXTERNAL_ENTITY);
                
                currentFeature = XXE_DISALLOW_DTD_FEATURE;
                factory.setFeature(currentFeature, !XXE_ALLOW_DTD);

                currentFeature = XXE_LOAD_DTD_FEATURE;
                factory.setFeature(currentFeature, !XXE_IGNORE_DTD);

                currentFeature = "http://javax.xml.XMLConstants/feature/secure-processing";
                factory.setExpandEntityReferences(XXE_ALLOW_ENTITY_EXPANSION);
                factory.setFeature(currentFeature, !XXE_ALLOW_ENTITY_EXPANSION);
                
            } catch (ParserConfigurationException e) {
                // The failure is only printed, never thrown, so callers get a factory with only
                // the features set before the failing one.
                System.err.println("parser does not support this feature:" 
                        + currentFeature + " " + e.getMessage());
            }
        return factory;
    }
    
    /**
     * Picks up the locale from the root's YFC_Locale_Code attribute. A missing attribute comes
     * back as an empty string, which leaves locale null, and so does a document without a root.
     */
    YFCDocument(Document aDoc)
    {
        super(null, aDoc);
        // The superclass gets null as owner, so the owner document is set to this wrapper
        // afterwards.
        this.document = this;
        this.target = aDoc;
        
        if (target.getDocumentElement() != null) {
            Element root = target.getDocumentElement();
            String localeCode = root.getAttribute(YFC_LOCALE_ATTRIBUTE);
            if(localeCode != null && !"".equals(localeCode)) {
                locale = YFCLocale.getYFCLocale(localeCode);
            }
        }
    }

    /**
     * Here the locale is not read from the document; the given one is written into the root
     * attribute when a root exists.
     */
    YFCDocument(Document aDoc, YFCLocale aLocale)
    {
        super(null, aDoc);
        this.document = this;
        this.target = aDoc;
    	this.setLocale(aLocale);
    }
    
    /**
     * Filled lazily by getYFCObject and eagerly by the create methods. Entries leave only through
     * cleanDOMObject.
     */
    Map<Node, YFCNode> domMap = Collections.synchronizedMap(new HashMap<Node, YFCNode>());
    
    private void add(YFCNode yfc, Node dom)
    {
        // The size is checked before each put, so once the map holds more than one million
        // entries, every further add prints the alert again.
        if (domMap.size() > 1000000) {
            if (!suppressHugeDocAlerts) {
                System.err.println("Found a document with more than one million nodes.");
                System.err.println("The offending document is \n" + this.getString());
            }
            else {
                System.err.println("Please disable/set yantra.document.suppress.huge.doc.alerts" +
                        " to N/False to print the offending document" +
                          " with more than one million nodes.");
            }
        }
        domMap.put(dom, yfc);
    }

    
    
    /**
     * Returns the recorded wrapper, or creates and records one. Element nodes get a YFCElement so
     * callers can cast the result; a null node gives null.
     */
    public YFCNode getYFCObject(Node node)
    {
        if (node == null)
            return null;
        YFCNode retVal = domMap.get(node);
        if (retVal == null)
        {
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                retVal = new YFCElement(this, (Element) node);
            }
            else
            {
                retVal = new YFCNode(this, node);
            }
                
            add(retVal, node);
        }
        
        return retVal;
    }

    /**
     * Asks the wrapper for its DOM node and never consults the map.
     */
    public Node getDOMObject(YFCNode node)
    {
        if (node == null)
                return null;
        return node.getDOMNode();
    }
      
    /**
     * Removes the node and, recursively, all of its descendants from the map. A later getYFCObject
     * on any of them builds a fresh wrapper.
     */
    void cleanDOMObject(Node node)
    {
        if (node == null)
            return;
        
        domMap.remove(node);
        
        NodeList list = node.getChildNodes();
        
        for (int i = 0; i < list.getLength(); i++)
        {
            cleanDOMObject(list.item(i));
        }
    }

    public Document getDocument()
    {
    	// Writes the current locale onto the root first, so the returned DOM carries the latest
    	// locale code.
    	this.setLocaleCodeInDoc();
        return this.target;
    }
    
    Document target;
    
    /**
     * Registers the new wrapper at once, so getYFCObject later returns this same instance. The
     * element is not attached until it is appended.
     */
    public YFCElement createElement(String tagName)
    {
        Element el = target.createElement(tagName);
        YFCElement retVal = new YFCElement(this, el);
        add(retVal, el);
        return retVal;
    }
    
    
    public YFCNode createTextNode(String text)
    {
        Node el = target.createTextNode(text);
        YFCNode retVal = new YFCNode(this, el);
        add(retVal, el);
        return retVal;
    }
    
    public YFCNode createProcessingInstruction(String target, String data)
    {
        // The parameter named target shadows the field, hence this.target.
        Node el = this.target.createProcessingInstruction(target, data);
        YFCNode retVal = new YFCNode(this, el);
        add(retVal, el);
        return retVal;
    }

    public YFCNode createDocumentFragment()
    {
        Node fragment = target.createDocumentFragment();
        YFCNode retVal = new YFCNode(this, fragment);
        add(retVal, fragment);
        return retVal;
    }

    public YFCElement getDocumentElement()
    {
        Element element = target.getDocumentElement();
        return (YFCElement) getYFCObject(element);
    }

    public YFCElement getElementById(String id)
    {
        Element element = target.getElementById(id);
        return (YFCElement) getYFCObject(element);
    }

    /**
     * Wraps the DOM NodeList that getElementsByTagName returns, typed as elements.
     */
    public YFCNodeList<YFCElement> getElementsByTagName(String tagName)
    {
        return new YFCNodeList<YFCElement>(this, 
                target.getElementsByTagName(tagName));
    }

    /**
     * The copy belongs to this document and is registered in this document's map; the source node
     * is left in place in its own document.
     */
    public YFCNode importNode(YFCNode node, boolean deep)
    {
        YFCDocument owner = node.getOwnerDocument();
        Node domNode = owner.getDOMObject1(node);
        Node tmpNode = target.importNode(domNode, deep);
        return getYFCObject(tmpNode);
    }
    
    
    public YFCElement importNode(YFCElement node, boolean deep)
    {
    	YFCDocument owner = node.getOwnerDocument();
        Node domNode = owner.getDOMObject1(node);
        // Importing an element yields an element, so the cast to YFCElement holds.
        Node tmpNode = target.importNode(domNode, deep);
        return (YFCElement)getYFCObject(tmpNode);
    }
   
    
    
    /**
     * Writes without indentation.
     */
    public void serialize(Writer writer) throws IOException
    {
    	this.serialize(writer, false);
    }
    
    public void serialize(Writer writer, boolean indent) throws IOException
    {
        OutputFormat format = new OutputFormat();
        format.setIndenting(indent);
        XMLSerializer serializer = new XMLSerializer(writer, format);
        serializer.serialize(this.target);
    }

    /**
     * The stream variant always indents.
     */
    public void serialize(OutputStream out) throws IOException {
        OutputFormat format = new OutputFormat();
        format.setIndenting(true);
        XMLSerializer serializer = new XMLSerializer(out, format);
        serializer.serialize(this.target);
    }

    
     /**
      * Indented output, gathered into memory.
      */
     public String serializeToString() throws IOException
     {
         StringWriter swr = new StringWriter();
         this.serialize(swr,true);
         swr.close();
         return swr.toString();
     }
    
    public static YFCDocument createDocument()
    {
        try {
            // With caching on, a builder creation failure comes from the thread-local as a
            // RuntimeException rather than from this catch.
            return new YFCDocument(getDocumentBuilder(false).newDocument() );
        } catch (ParserConfigurationException e) {
           
        	throw new YFCException(e);
        }
    }

    public static YFCDocument createDocument(YFCLocale aLocale)
    {
    	// There is no root yet, so setLocale only stores the locale; the attribute is written once
    	// a root exists and getDocument or setLocale is called.
    	YFCDocument doc = createDocument();
    	doc.setLocale(aLocale);
    	return doc;
    }
    
    public static YFCDocument createDocument(String rootElementName)
    {
        YFCDocument retVal = createDocument();
        YFCElement root = retVal.createElement(rootElementName);
        // Unlike createDocument(YFCLocale), a root now exists, so a later setLocale writes the
        // attribute at once.
        retVal.appendChild(root);
        return retVal;
    }

    public static YFCDocument createDocument(String rootElementName, YFCLocale aLocale)
    {
        YFCDocument retVal = createDocument(rootElementName);
        retVal.setLocale(aLocale);
        return retVal;
    }

    
    
    /**
     * Each call builds a new wrapper with an empty map, so two calls on the same Document give
     * independent wrappers.
     */
    public static YFCDocument getDocumentFor(Document doc)
    {
        return new YFCDocument(doc);
    }
    
    public static YFCDocument getDocumentFor(Document doc, YFCLocale aLocale)
    {
    	YFCDocument aDoc = getDocumentFor(doc);
    	aDoc.setLocale(aLocale);
    	return aDoc;
    }

    /**
     * Builds a fresh document wrapper on every call, and the node wrapper is not put in that
     * wrapper's map, so getYFCObject on the same node creates a different instance.
     */
    public static YFCNode getNodeFor(Node node)
    {
        Document doc = node.getOwnerDocument();
        YFCDocument yfcDoc = new YFCDocument(doc);
        YFCNode retVal;
        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
            retVal = new YFCElement(yfcDoc, (Element) node);
        }
        else
        {
            retVal = new YFCNode(yfcDoc, node);
        }
        return retVal;
    }
   
 
    public static YFCDocument parse(InputSource inSource) throws Exception
    {
        // Namespace awareness is read from configuration on every parse.
        DocumentBuilder builder = getDocumentBuilder(isNamespaceAware());
        return getDocumentFor(builder.parse(inSource));
    }
    
    @Deprecated
    public static YFCDocument parse(Reader reader) throws SAXException, IOException
    {
        
        Document outDoc = null;
        try
        {
            // The reader is not closed here; the caller keeps ownership.
            DocumentBuilder builder = getDocumentBuilder(isNamespaceAware());
            InputSource source = new InputSource(reader);
            outDoc = builder.parse(source);
        }
        catch (ParserConfigurationException e)
        {
            throw new YFCException(e);
        }
        return YFCDocument.getDocumentFor(outDoc);
    }

    @Deprecated
    public static YFCDocument parse(Reader reader, YFCLocale aLocale) throws SAXException, IOException
    {
        YFCDocument aDoc = YFCDocument.parse(reader);
        aDoc.setLocale(aLocale);
        return aDoc;
    }
    
    
    public static YFCDocument parse(InputStream in) throws SAXException,
            IOException
    {
        BufferedInputStream bis = null;
        try
        {
            DocumentBuilder builder = getDocumentBuilder(isNamespaceAware());
            // Closing the buffered stream in finally also closes the caller's stream. If close
            // fails, its YFCException replaces any exception thrown by the parse.
            bis = new BufferedInputStream(in);
            Document outDoc = builder.parse(bis);
            return YFCDocument.getDocumentFor(outDoc);
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
            throw new YFCException(e);
        }
        finally
        {
            try
            {
                if (bis != null)
                {
                    bis.close();
                }
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                throw new YFCException(e1);
            }
        }
    }

    public static YFCDocument parse(InputStream in, YFCLocale aLocale) throws SAXException, IOException
    {
        YFCDocument aDoc = YFCDocument.parse(in);
        aDoc.setLocale(aLocale);
        return aDoc;
    }
    
    public static YFCDocument parse(String xml)
        throws SAXException,
            IOException
    {
    	// Ampersands are left as they are.
    	return parse(xml, false);
    }
    
    /**
     * Every ampersand is replaced, so "a &amp; b" becomes "a &amp;amp; b". This only suits text
     * containing raw ampersands.
     */
    public static YFCDocument parse(String xml, boolean handleSpecialCharacters)
    throws SAXException, IOException {
        Document outDoc = null;
        try
        {
            DocumentBuilder builder = getDocumentBuilder(isNamespaceAware());
            if(handleSpecialCharacters) {
            	xml = xml.replaceAll("&","&amp;");
            }
            InputSource source = new InputSource(new StringReader(xml));
            outDoc = builder.parse(source);
        }
        catch (ParserConfigurationException e)
        {
            throw new YFCException(e);
        }
    	return YFCDocument.getDocumentFor(outDoc);
    }
    
    public static YFCDocument parse(String xml, YFCLocale aLocale)
    throws SAXException,
        IOException
    {
    	
    	YFCDocument aDoc = parse(xml, false);
    	aDoc.setLocale(aLocale);
    	return aDoc;
	}
    
    public static YFCDocument getDocumentFor(String xml) throws YFCException
    {
    	// A null or blank string gives an empty document with no root. Any parse error is wrapped
    	// in YFCException.
    	if ((xml == null) || (xml.trim().length() == 0))
            return YFCDocument.createDocument();
        try
        {
            return YFCDocument.parse(xml);
        }
        catch (Exception ex)
        {
            throw new YFCException(ex);
        }
    }
    
    public static YFCDocument getDocumentFor(String xml, YFCLocale aLocale) throws YFCException {
    	YFCDocument aDoc = getDocumentFor(xml);
    	aDoc.setLocale(aLocale);
    	return aDoc;
    }

    
    public static YFCDocument getDocumentForXMLFile(String fileName) throws YFCException
    {
        YFCDocument doc = null;
        try
        {
            FileInputStream in = new FileInputStream(fileName);
            // parse closes the stream in its finally block, including when parsing fails.
            doc = YFCDocument.parse(in);
            in.close();
            return doc;
        }
        catch (Exception ex)
        {
            // The file name is attached to the exception as its FileName attribute.
            YFCException yex = new YFCException(ex);
            yex.setAttribute("FileName", fileName);
            throw yex;
        }
    }
    
    public static final YFCDocument getDocumentFor(File file) throws YFCException
    {
    	// Resolved to an absolute path and then read like any file name.
    	return getDocumentForXMLFile(file.getAbsolutePath());
    }
    
    public static YFCDocument getDocumentForXMLFile(String fileName, YFCLocale aLocale)
    {
    	YFCDocument doc = getDocumentForXMLFile(fileName);
    	doc.setLocale(aLocale);
    	return doc;
    }

    public String getString() throws YFCException
    {
        try
        {
            return this.serializeToString();
        } catch (Exception ex)
        {
            ex.printStackTrace();
            // Only the exception's class name reaches the message; the stack trace goes to
            // standard error.
            throw new YFCException("Error during serializing xml document to text: "+ex.getClass().getName());
        }
    }

	@Override
	public String toString() {

		// Serializes the whole indented document, so a failure surfaces as YFCException.
		return getString();
	}
	
	/**
	 * Used both to read the locale in the constructor and to write it in setLocaleCodeInDoc.
	 */
	public static final String YFC_LOCALE_ATTRIBUTE = "YFC_Locale_Code";
	
	private YFCLocale locale;
	
	public YFCLocale getLocale() {
        return this.locale;
    }
    
    public void setLocale(YFCLocale locale) {
        this.locale = locale;
        this.setLocaleCodeInDoc();
    }
    
    /**
     * Does nothing without a root or a locale. An existing attribute is overwritten, and setting a
     * null locale leaves it in place.
     */
    private void setLocaleCodeInDoc() {
    	if(this.target != null) {
        	Element root = this.target.getDocumentElement();
        	if(root != null && this.locale != null) {
                root.setAttribute(YFC_LOCALE_ATTRIBUTE, this.locale.getLocaleCode());
        	}
        }
    }

    /**
     * Static, so the flag is shared by every document in the JVM.
     */
    private static boolean doubleQuantities = false;
    
	public static boolean isDoubleQuantity() { 
		return doubleQuantities; 
	}
	
	public static void setDoubleQuantity(boolean doubleQuantity) {
		
		doubleQuantities = doubleQuantity;
	}
	
	
	public static boolean isValidDocument(String xml)
	{
		try
		{
		    // Empty input is rejected before parsing is attempted.
		    if(YFCCommon.isVoid(xml))
		        return false;
			YFCDocument.getDocumentFor(xml);
			return true;
		}catch(Exception ex)
		{
			return false;
		}
	}
	
	 /**
	  * Reads the property on each call, so a configuration change applies to the next parse.
	  */
	 private static boolean isNamespaceAware()  {
         
         if(Utils.isTrue(YFCConfigurator.getInstance().getProperty("yantra.document.isnamespaceaware")))
             return true;
         else
             return false;
	}
	
	 /**
	  * Deep-imports every top-level child into a new document, so the copy shares no DOM nodes
	  * with this one. The locale field is not copied, but the root's locale attribute comes along
	  * with the root.
	  */
	 public YFCDocument getCopy()
	 {
	     YFCDocument ret = YFCDocument.createDocument();
	     for(YFCNode child = this.getFirstChild(); child != null; child = child.getNextSibling())
	     {
	         ret.appendChild(ret.importNode(child, true));
	     }
	     return ret;
	 }

	/**
	 * Returns null when the node has no namespace or the path is void. The context node's prefix
	 * is set to the existing one or to tempPrefix, the path is rewritten with it, and the original
	 * prefix is restored in finally even if evaluation fails.
	 */
	public static NodeIterator selectNodeIteratorForDefaultNamespace(
			Node contextNode, String xpath) {
		if (YFCCommon.isVoid(contextNode.getNamespaceURI())
				|| YFCCommon.isVoid(xpath))
			return null;

		String existingPrefix = contextNode.getPrefix();
		String tempPrefix = YFCCommon.isVoid(existingPrefix) ? "tempPrefix"
				: existingPrefix;
		contextNode.setPrefix(tempPrefix);
		xpath = getMassagedXpath(tempPrefix, xpath);
			
		try {
			return XPathAPI.selectNodeIterator(contextNode, xpath);
		} catch (TransformerException e) {
			throw new YFCException(e);
		} finally {
			contextNode.setPrefix(existingPrefix);
		}
	}

	/**
	 * Same prefix swap as the iterator variant, but it returns the first match, or null when
	 * nothing matches.
	 */
	public static Node selectSingleNodeForDefaultNamespace(Node contextNode,
			String xpath) {
		if (YFCCommon.isVoid(contextNode.getNamespaceURI())
				|| YFCCommon.isVoid(xpath))
			return null;

		String existingPrefix = contextNode.getPrefix();
		String tempPrefix = YFCCommon.isVoid(existingPrefix) ? "tempPrefix"
				: existingPrefix;
		contextNode.setPrefix(tempPrefix);
		xpath = getMassagedXpath(tempPrefix, xpath);
						
		try {
			return XPathAPI.selectSingleNode(contextNode, xpath);			
		} catch (TransformerException e) {			
			throw new YFCException(e);
		} finally {
			contextNode.setPrefix(existingPrefix);
		}
	}

	// Prefixes every unqualified step of the xpath so it matches nodes in the default namespace.
	private static String getMassagedXpath(String prefix, String xpath) {
		if (YFCCommon.isVoid(prefix)) {
			return xpath;
		}

		// Trimming lets the leading-slash test see a path such as " a/b".
		xpath = xpath.trim();
		if (!xpath.startsWith("/")) {
			// Example with prefix p: "a/b/@c" becomes "p:a/b/@c", then "p:a/p:b/p:@c" after every
			// slash is prefixed, and finally "p:a/p:b/@c" once attributes are unprefixed.
			xpath = prefix + ":" + xpath;
		}

		xpath = xpath.replaceAll("/", "/" + prefix + ":");
		xpath = xpath.replaceAll(prefix + ":@", "@");
		// "./x" becomes "p:./p:x" after the steps above; this restores "./p:x".
		xpath = xpath.replaceAll(prefix + ":\\.", ".");
		// Undoes the double prefix on "//": "//x" becomes "/p:/p:x" and then "//p:x".
		xpath = xpath.replaceAll(prefix + ":/", "/");
		return xpath;
}
}
