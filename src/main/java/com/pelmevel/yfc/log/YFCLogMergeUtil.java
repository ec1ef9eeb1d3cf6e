package com.pelmevel.yfc.log;

import com.obbenor.woodstock.util.frame.Manager;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.LogManager;
import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Configures log4j from an XML configuration merged with the fragments that the logService
 * properties name (log4j.configuration.fragment.NAME = class path resource of an XML fragment).
 * A fragment's appenders and categories are added to the main configuration; one of the same name
 * replaces the main one.
 */
public class YFCLogMergeUtil {

	private static final String FRAGMENT_PREFIX = "log4j.configuration.fragment.";

	private YFCLogMergeUtil() {
	}

	public static void mergeURL(URL url) throws Exception {
		DocumentBuilder builder = newBuilder();
		Document doc;
		try (InputStream in = url.openStream()) {
			doc = builder.parse(in, url.toExternalForm());
		}
		Properties props = Manager.getProperties("logService");
		List<String> names = new ArrayList<String>(props.stringPropertyNames());
		java.util.Collections.sort(names);
		for (String name : names) {
			if (!name.startsWith(FRAGMENT_PREFIX)) {
				continue;
			}
			String path = props.getProperty(name).trim();
			URL fragment = YFCLogMergeUtil.class.getResource(path.startsWith("/") ? path : "/" + path);
			if (fragment == null) {
				continue;
			}
			try (InputStream in = fragment.openStream()) {
				merge(doc, builder.parse(in, fragment.toExternalForm()));
			}
		}
		new DOMConfigurator().doConfigure(doc.getDocumentElement(), LogManager.getLoggerRepository());
	}

	private static DocumentBuilder newBuilder() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return f.newDocumentBuilder();
	}

	/**
	 * Appenders go after the last appender of the main configuration, categories and loggers after
	 * its last category or logger, keeping the element order log4j expects.
	 */
	private static void merge(Document main, Document fragment) {
		Element root = main.getDocumentElement();
		for (Node n = fragment.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			String tag = ((Element) n).getTagName();
			boolean appender = tag.endsWith("appender");
			if (!appender && !tag.endsWith("category") && !tag.endsWith("logger")) {
				continue;
			}
			String name = ((Element) n).getAttribute("name");
			Node anchor = null;
			for (Node m = root.getFirstChild(); m != null; m = m.getNextSibling()) {
				if (!(m instanceof Element)) {
					continue;
				}
				String mtag = ((Element) m).getTagName();
				boolean same = appender ? mtag.endsWith("appender") : (mtag.endsWith("category") || mtag.endsWith("logger"));
				if (same) {
					if (name.equals(((Element) m).getAttribute("name"))) {
						anchor = m;
						break;
					}
					anchor = m;
				}
			}
			Node copy = main.importNode(n, true);
			if (anchor != null && name.equals(((Element) anchor).getAttribute("name"))) {
				root.replaceChild(copy, anchor);
			} else if (anchor != null) {
				root.insertBefore(copy, anchor.getNextSibling());
			} else {
				root.insertBefore(copy, root.getFirstChild());
			}
		}
	}
}
