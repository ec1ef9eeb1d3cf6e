/*
 * Ant task that builds a web-application descriptor in memory and writes it to outputFilePath. The
 * descriptor has a DOCTYPE, a JSP parameter keepgenerated set to true, a UTF-8 input charset for
 * every resource path, and the configured context root. Nothing is written when a file already
 * exists at extensionFilePath. Any failure, from the XML builder or from writing the file, is
 * wrapped in a BuildException.
 */
package com.pelmevel.tools.ant.taskdefs;

import com.pelmevel.yfc.dom.YFCDocument;

import java.io.File;
import java.io.FileWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

public class WebLogicXmlGenerator extends Task {

	private String contextRoot = null;
	private String outputFilePath = null;
	private String extensionFilePath = null;

	public void execute() throws BuildException {

		try {
			DocumentBuilderFactory docBldrFactory = DocumentBuilderFactory
					.newInstance();
			
			DocumentBuilder docBuilder = docBldrFactory.newDocumentBuilder();
			DOMImplementation domi = docBuilder.getDOMImplementation();
			
			DocumentType docType = null;
			docType = domi.createDocumentType("weblogic-web-app", "-//BEA Systems, Inc.//DTD Web Application 8.1//EN",
					"http://www.bea.com/servers/wls810/dtd/weblogic810-web-jar.dtd");
			
			
			// No namespace URI is passed, so the root element has no namespace; the DOCTYPE
			// created above is attached to this document.
			Document outputDoc = domi.createDocument(null,
					"weblogic-web-app", docType);
			Element docElement = outputDoc.getDocumentElement();
			Element jspDescElement = outputDoc.createElement("jsp-descriptor");
			
			docElement.appendChild(jspDescElement);
			
			Element jspParamElement = outputDoc.createElement("jsp-param");
			jspDescElement.appendChild(jspParamElement);
			
			Element paramNameElement = outputDoc.createElement("param-name");
			paramNameElement.setTextContent("keepgenerated");
			Element paramValueElement = outputDoc.createElement("param-value");
			paramValueElement.setTextContent("true");
			
			jspParamElement.appendChild(paramNameElement);
			jspParamElement.appendChild(paramValueElement);
			
			
			Element charsetParamsElement = outputDoc.createElement("charset-params"); 
			docElement.appendChild(charsetParamsElement);
			
			Element inputCharSet = outputDoc.createElement("input-charset"); 
			charsetParamsElement.appendChild(inputCharSet);
			
			Element resourcePathElement = outputDoc.createElement("resource-path");
			inputCharSet.appendChild(resourcePathElement);
			resourcePathElement.setTextContent("/*");
			
			Element javaCharSetNameElement = outputDoc.createElement("java-charset-name");
			inputCharSet.appendChild(javaCharSetNameElement);
			javaCharSetNameElement.setTextContent("UTF-8");
			
			Element contextRootElement = outputDoc
					.createElement("context-root");
			docElement.appendChild(contextRootElement);
			// Under DOM rules, a null contextRoot leaves the element empty.
			contextRootElement.setTextContent(contextRoot);

			// An existing file at extensionFilePath stops the generated one from being written.
			File file = new File(extensionFilePath);
			if (!file.exists()) {

				FileWriter writer = new FileWriter(outputFilePath);
				// Serialised as text through YFCDocument's toString.
				writer.write(YFCDocument.getDocumentFor(outputDoc).toString());
				writer.flush();
				writer.close();

			}

		} catch (Exception e) {
			throw new BuildException(e);
		}

	}

	public String getContextRoot() {
		return contextRoot;
	}

	public void setContextRoot(String contextRoot) {
		this.contextRoot = contextRoot;
	}

	public String getOutputFilePath() {
		return outputFilePath;
	}

	public void setOutputFilePath(String outputFilePath) {
		this.outputFilePath = outputFilePath;
	}

	public String getExtensionFilePath() {
		return extensionFilePath;
	}

	public void setExtensionFilePath(String extensionFilePath) {
		this.extensionFilePath = extensionFilePath;
	}

	/**
	 * Sets only the context root and the output path before running execute.
	 */
	public static void main(String args[]) {

		WebLogicXmlGenerator wxg = new WebLogicXmlGenerator();
		wxg.setContextRoot("mycontextroot");
		wxg.setOutputFilePath("/u01/home/sampleuser/tmp/myfile.xml");
		wxg.execute();

	}

}
