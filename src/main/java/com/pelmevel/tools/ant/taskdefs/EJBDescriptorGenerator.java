/*
 * Rewrites an EJB deployment descriptor in place so that each JNDI name is prefixed with the
 * namespace read from a properties file. execute loads the properties and, only when
 * YFS_CONTEXT_NAMESPACE is set, parses the input file without resolving external entities and
 * picks a rewrite method by the appserver value. Each rewrite method changes the parsed tree and
 * then calls writeToOutputFile, which serializes the tree with indenting back over the same input
 * file. Because the file is overwritten, running the task again on it adds a second prefix.
 */
package com.pelmevel.tools.ant.taskdefs;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EJBDescriptorGenerator extends Task {
	String _appserver = null;
	String _inputFile = null;
	String _propertyFile = null;
	Properties propFile = null;

	String namespace = null;

	/**
	 * 
	 * Main to run the task as a standalone Java application
	 */

	public static void main(String[] args) {
		// Runs the task outside Ant with the weblogic server type and fixed input and property
		// paths.
		EJBDescriptorGenerator desc = new EJBDescriptorGenerator();
		desc.setAppserver("weblogic");
		desc
				.setInputFile("/home/builduser/sandbox/install/repository/eardata/platform/descriptors/weblogic/EJB/META-INF/weblogic-ejb-jar.xml");
		desc
				.setPropertyFile("/home/builduser/sandbox/install/properties/sandbox.cfg");
		desc.execute();
		System.out.println("Done");
	}

	public void setAppserver(String value) {
		_appserver = value;
	}

	public void setInputFile(String value) {
		_inputFile = value;
	}

	public void setPropertyFile(String value) {
		_propertyFile = value;
	}

	public void execute() {
		FileInputStream propInStream = null;
		FileInputStream in = null;

		try {
			// Checks run in a fixed order: propertyfile first, then inputfile after the properties
			// load, and appserver only after parsing and only when a namespace is set; with no
			// namespace the task does nothing.
			if (_propertyFile == null || "".equals(_propertyFile.trim())) {
				throw new BuildException(
						"The parameter 'propertyfile' is required.");
			}
			propFile = new Properties();

			propInStream = new FileInputStream(new File(_propertyFile));
			propFile.load(propInStream);
			namespace = (String) propFile.getProperty("YFS_CONTEXT_NAMESPACE");
			if (_inputFile == null || "".equals(_inputFile.trim())) {
				throw new BuildException(
						"The parameter 'inputfile' is required.");
			}
			if (!YFCCommon.isVoid(namespace)) {
				in = new FileInputStream(_inputFile);
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();

				DocumentBuilder builder = dbf.newDocumentBuilder();
				builder.setEntityResolver(new EmptyResolver());
				Document outDoc = builder.parse(in);

				YFCDocument ydoc = YFCDocument.getDocumentFor(outDoc);
				if (_appserver == null || "".equals(_appserver.trim())) {
					throw new BuildException(
							"The parameter 'appserver' is required.");
				}
				// Server names are matched exactly and case-sensitively; any other value parses
				// the file but writes nothing.
				if (_appserver.equals("weblogic")) {
					generateWeblogicFile(ydoc);
				}
				if (_appserver.equals("websphere")) {
					generatewebsphereFile(ydoc);
				}
				if (_appserver.equals("jboss")) {
					generatejbossFile(ydoc);
				}
			}
		} catch (Exception e) {
			// Every failure, including the BuildExceptions thrown above, is rewrapped as a new
			// BuildException.
			throw new BuildException(e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ioEx1) {
			}
			try {
				if (propInStream != null) {
					propInStream.close();
				}
			} catch (IOException iEex2) {
			}

		}
	}

	private void generateWeblogicFile(YFCDocument ydoc) {
		// Appending namespace to Weblogic Descriptor files

		YFCNodeList<YFCElement> entityList = ydoc
				.getElementsByTagName("jndi-name");

		for (int j = 0; j < entityList.getLength(); j++) {
			YFCElement element = (YFCElement) entityList.item(j);
			// The name is the element's first child node value: with namespace ns, a jndi-name of
			// Foo becomes ns/Foo.
			YFCNode jndiNode = element.getFirstChild();
			String nodeValue = jndiNode.getNodeValue();
			String newNode = namespace + "/" + nodeValue;

			jndiNode.setNodeValue(newNode);

		}
		writeToOutputFile(ydoc, _inputFile);

	}

	private void generatewebsphereFile(YFCDocument ydoc) {
		// Appending namespace to websphere Descriptor files

		YFCNodeList<YFCElement> entityList = ydoc
				.getElementsByTagName("ejbBindings");

		for (int j = 0; j < entityList.getLength(); j++) {
			YFCElement element = (YFCElement) entityList.item(j);
			// Here the name is the jndiName attribute of each ejbBindings element, not a text
			// node: jndiName Foo with namespace ns becomes ns/Foo.
			String jndiAttribute = namespace + "/"
					+ element.getAttribute("jndiName");
			element.removeAttribute("jndiName");
			element.setAttribute("jndiName", jndiAttribute);

		}
		writeToOutputFile(ydoc, _inputFile);

	}

	private void generatejbossFile(YFCDocument ydoc) {
		// Appending namespace to JBoss Descriptor files

		YFCNodeList<YFCElement> entityList = ydoc
				.getElementsByTagName("jndi-name");

		for (int j = 0; j < entityList.getLength(); j++) {
			YFCElement element = (YFCElement) entityList.item(j);
			YFCNode jndiNode = element.getFirstChild();
			String nodeValue = jndiNode.getNodeValue();
			String newNode = namespace + "/" + nodeValue;
			jndiNode.setNodeValue(newNode);
		}
		writeToOutputFile(ydoc, _inputFile);

	}

	private void writeToOutputFile(YFCDocument ydoc, String outFile) {
		PrintWriter appxmlFile = null;
		// The whole document is serialized to memory first, so the output file is only opened once
		// serialization has succeeded.
		Writer sOut = new StringWriter();
		FileOutputStream fileOutputSt = null;
		try {
			OutputFormat oFmt = new OutputFormat(ydoc.getDocument());

			oFmt.setIndenting(true);
			XMLSerializer xmlOP = new XMLSerializer(oFmt);
			xmlOP.setOutputCharStream(sOut);
			xmlOP.serialize(ydoc.getDocument());

			String applicationXmlString = sOut.toString();

			fileOutputSt = new FileOutputStream(new File(outFile));
			appxmlFile = new PrintWriter(fileOutputSt);

			appxmlFile.write(applicationXmlString);
		} catch (Exception e) {
			throw new BuildException(e);
		} finally {
			// Closing the PrintWriter also closes the file stream it wraps; close errors on the
			// other streams are ignored.
			if (appxmlFile != null) {
				appxmlFile.close();

			}
			try {
				if (sOut != null) {
					sOut.close();
				}
			} catch (IOException ioEx1) {
			}
			try {
				if (fileOutputSt != null) {
					fileOutputSt.close();
				}
			} catch (IOException ioEx1) {
			}

		}
	}

	public class EmptyResolver implements EntityResolver {
		public InputSource resolveEntity(String publicId, String systemId)
				throws SAXException, IOException {

			// Every external entity, such as a DTD reference in the descriptor, resolves to an
			// empty XML declaration, so parsing never reads or fetches it.
			StringReader reader = new StringReader(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			InputSource source = new InputSource(reader);
			source.setPublicId(publicId);
			source.setSystemId(systemId);
			return source;
		}
	}

}
