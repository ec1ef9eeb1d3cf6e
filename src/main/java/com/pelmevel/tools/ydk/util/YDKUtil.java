package com.pelmevel.tools.ydk.util;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This is a utility class to be used by the various Entity Generators and helpers in YDK 
 */

public class YDKUtil {
	private static final YFCLogCategory cat = YFCLogCategory.instance(YDKUtil.class);
	private static final List<ResourceBundle> bundles = new CopyOnWriteArrayList<ResourceBundle>();
	
	private YDKUtil() {
	}

	/**
	 * Returns instance of YDKUtil
	 */
	public static YDKUtil getInstance() {
		// Returns a new instance on every call; the class keeps no instance state.
		return new YDKUtil();
	}
	/**
	 * Returns the XMLReader to be used for SAX Parsing
	 * @return XMLReader
	 */
	
	public XMLReader getXMLReader() {
		XMLReader parser;
		try {

			// Uses the configured default SAX reader, falling back to the Xerces class when none
			// is set.
			try {
				parser = XMLReaderFactory.createXMLReader();
			} catch (SAXException e1) {
				parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			}
			return parser;

		} catch (YFCException e) {
			throw e;
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}
	/**
	 * Reuses a YFCException as is and adds the file path, plus line and column for
	 * SAXParseException.
	 */
	public YFCException getException(Exception e, File f) {
		YFCException ret;
		if (e instanceof YFCException)
			ret = (YFCException) e;
		else
			ret = new YFCException(e);
		if (f != null)
			ret.setAttribute("FileName", f.getAbsolutePath());
		if (e instanceof SAXParseException) {
			ret.setAttribute("LineNumber", "" + ((SAXParseException) e).getLineNumber());
			ret.setAttribute("ColumnNumber", "" + ((SAXParseException) e).getColumnNumber());
		}
		return ret;
	}
	/**
	 * This API parses the contents of teh input file using the YDKSAXHandler
	 * @param f
	 * @param callback
	 */
	
	public void parse(File f, YDKSAXHandler.Callback callback) {
		try {
			XMLReader parser = getXMLReader();
			// external entities are not resolved
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			YDKSAXHandler handler = new YDKSAXHandler(callback);
			parser.setContentHandler(handler);

			InputStream in = new BufferedInputStream(new FileInputStream(f));
			try {
				parser.parse(new InputSource(in));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw getException(e, f);
		}
	}
	/**
	 * This API parses the input file in DOM way.
	 * @param file
	 * @param builder
	 * @return YFCDocument
	 */
	public YFCDocument parse(File file, DocumentBuilder builder) {
		try {
			// With a builder from getValidatingDocumentBuilder, validation errors throw through
			// its error handler.
			return YFCDocument.getDocumentFor(builder.parse(file));
		}catch(Exception e) {
			throw getException(e,file);
		}
	}
	
	public interface InputStreamResolver {
		InputStream resolve() throws IOException;
	}

	/**
	 * Validates against a schema without namespace named xmlId, whose content comes from resolver.
	 */
	public DocumentBuilder getValidatingDocumentBuilder(final String xmlId, final InputStreamResolver resolver) {
		try {

			DocumentBuilderFactory bf = DocumentBuilderFactory.newInstance();
			bf.setValidating(true);
			bf.setNamespaceAware(true);
			bf.setAttribute("http://apache.org/xml/features/validation/schema", Boolean.TRUE);
			bf.setAttribute("http://apache.org/xml/features/validation/schema-full-checking", Boolean.TRUE);
			bf.setAttribute(
					"http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation",
					xmlId);
			DocumentBuilder builder = bf.newDocumentBuilder();
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
					// the schema identified by xmlId is read from the resolver
					if ((publicId != null && publicId.endsWith(xmlId)) || (systemId != null && systemId.endsWith(xmlId))) {
						return new InputSource(resolver.resolve());
					}
					cat.debug("Unknown entity " + publicId + "||" + systemId);
					return null;
				}
			});
			builder.setErrorHandler(new ErrorHandler() {
				private String getMessage(SAXParseException e) {
					return e.getLineNumber() + "," + e.getColumnNumber() + ": " + e.getMessage();
				}

				// Errors and fatal errors stop the parse at the first one; warnings are only
				// logged.
				public void error(SAXParseException e) throws SAXException {
					cat.error(getMessage(e));
					throw e;
				}

				public void fatalError(SAXParseException e) throws SAXException {
					cat.fatal(getMessage(e));
					throw e;
				}

				public void warning(SAXParseException e) throws SAXException {
					cat.warn(e);
				}
			});
			return builder;
		} catch (Exception e) {
			throw getException(e, null);
		}
	}
	/**
	 * E.g. ("Orders", 1) gives "Orders - 1 difference"; ("Orders - 3 differences", 0) gives
	 * "Orders - 0 differences".
	 */
	public static String getDifferencesText(String baseText,int numDiffs) {
		String suffix = " - " + numDiffs + " difference" + ((numDiffs == 1)?"":"s");
		int existing = baseText.indexOf(" - ");
		// An existing suffix is replaced only when " - " occurs after index 0.
		if(existing > 0) {
			return baseText.substring(0,existing) + suffix;
		}
		return baseText + suffix;
	}
	
	/** Adds a bundle for getStringFromBundles; a key is looked up in the last added bundle first. */
	public static void addResourceBundle(ResourceBundle bundle) {
		if (bundle != null)
			bundles.add(0, bundle);
	}

	/** The text of the key in the added bundles, or the key itself when no bundle has it. */
	public static String getStringFromBundles(String key) {
		for (ResourceBundle bundle : bundles) {
			try {
				return bundle.getString(key);
			} catch (MissingResourceException e) {
				// try the next bundle
			}
		}
		return key;
	}

}
