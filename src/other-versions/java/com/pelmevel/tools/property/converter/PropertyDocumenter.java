/*
 * Command-line tool that runs the property converter with the given arguments, then reads
 * PropertyList.xml from the input directory and renders it to HTML through XSL stylesheets. main
 * runs the converter before parseArgs, so a missing -inputDir, -xslDir or -outputDir is reported
 * only after the converter finishes. document first reshapes the list in memory: it sets default
 * groups, turns permissible values into comma-separated text and copies properties under their
 * file entries. It then writes one page per property file, a file index, an overview, a group
 * index and one page per group. The directories parsed once are shared by every transform.
 */
package com.pelmevel.tools.property.converter;

import com.pelmevel.tools.util.ArgumentParser;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.dom.YFCNodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class PropertyDocumenter {

	private String _inputDir;

	private String _xslDir;
	/**
	 * Set only by main; other code in the package reads it through isInvokedForDoc.
	 */
	static boolean _invokedForDocumentation = false;
	static boolean _debug = false;
	/**
	 * One factory shared by every transform; a new Transformer is built on each call.
	 */
	private static TransformerFactory _transformFactory = TransformerFactory.newInstance();
	private YFCDocument _propertyDocMetaDataXml;
	/**
	 * Static, unlike the other two directories, so it is shared across instances; set in
	 * parseArgs.
	 */
	private static String _docOutDir;

	static {
		// Read once when the class loads: only a DEBUG system property equal to true, in any
		// letter case, turns on dumping of each transform's input.
		_debug = Boolean.valueOf(System.getProperty("DEBUG")).booleanValue();
	}
	
	static boolean isInvokedForDoc() {
		return _invokedForDocumentation;
	}

	public static void main(String[] args) throws Exception {
		_invokedForDocumentation = true;
		PropertyDocumenter pd = new PropertyDocumenter();
		pd.executePropertyConverter(args);
		pd.parseArgs(args);
		pd.document();
	}

	/**
	 * Options are looked up without the dash, for example inputDir. Each of the three is required,
	 * and the first one missing stops the run with an exception.
	 */
	private void parseArgs(String[] args) throws Exception {
		ArgumentParser parser = new ArgumentParser(args);
		Map<String, String> _options = parser.getOptions();

		_inputDir = _options.get("inputDir");
		_xslDir = _options.get("xslDir");
		_docOutDir = _options.get("outputDir");
		if (_inputDir == null) {
			throw new Exception("-inputDir cannot be null.");
		}
		if (_xslDir == null) {
			throw new Exception("-xslDir cannot be null.");
		}
		if (_docOutDir == null) {
			throw new Exception("-outputDir cannot be null.");
		}
	}

	void executePropertyConverter(String[] args) throws Exception {
		PropertyConverter pc = new PropertyConverter();
		pc.handleArguments(args);
		pc.readPropertiesFiles();
		pc.processExtnConverterFiles();
		pc.dumpPropertyListXML();
		pc.generateFileSystemPropertiesFile();
	}

	/**
	 * Loads PropertyList.xml from the input directory and rewrites it in memory only; nothing is
	 * saved back to disk.
	 */
	private void massagePropertyConverterDocument() {
		String pcFile = _inputDir + File.separator + "PropertyList.xml";
		_propertyDocMetaDataXml = YFCDocument.getDocumentFor(new File(pcFile));
		YFCElement top = _propertyDocMetaDataXml.getDocumentElement();
		YFCIterable<YFCElement> propMetaDataIterable = top
				.getChildren("PropertyMetadata");
		for (YFCElement propertyElement : propMetaDataIterable) {
			// Set the group attribute to unassigned if it is null or empty
			String group = propertyElement.getAttribute("Group");
			// A missing or empty group becomes unassigned, so later grouping finds a name on each
			// property.
			if (group == null || group.equals("")) {
				propertyElement.setAttribute("Group", "unassigned");
			}

			// Modify the permissible values attribute to csv instead of xml
			String permissibleValues = propertyElement
					.getAttribute("PermissibleValues");
			// Permissible values arrive as XML text. The Name of each Value child is joined with
			// commas, for example names a and b become "a,b". If the parsed text has no root
			// element, the attribute keeps its original value.
			YFCDocument permissibleValuesDoc = YFCDocument
					.getDocumentFor(permissibleValues);
			YFCElement valuesTop = permissibleValuesDoc.getDocumentElement();
			if (valuesTop != null) {
				YFCIterable<YFCElement> valuesElements = permissibleValuesDoc
						.getDocumentElement().getChildren("Value");
				int count = 0;
				StringBuffer valueBuf = new StringBuffer();
				for (YFCElement value : valuesElements) {
					String nextStringValue = value.getAttribute("Name");
					// The counter places commas only between items, never before the first.
					if (count > 0) {
						valueBuf.append(",");
					}
					valueBuf.append(nextStringValue);
					count++;
				}
				propertyElement.setAttribute("PermissibleValues",
						valueBuf.toString());
			}

		}

		// Import the PropertyMetadata nodes into the PropertyFileMetaData nodes
		YFCElement propFilesElement = top.getChildElement("PropertyFiles");
		// Without a PropertyFiles element no properties are copied under file entries.
		if (propFilesElement != null) {
			YFCIterable<YFCElement> propFileMetaDataIterable = propFilesElement
					.getChildren("PropertyFileMetaData");
			for (YFCElement propertyFileElement : propFileMetaDataIterable) {
				String fileName = propertyFileElement.getAttribute("Name");
				// A fresh iterable is fetched for each file entry, so every property is compared
				// against every file.
				propMetaDataIterable = top.getChildren("PropertyMetadata");
				for (YFCElement propertyElement : propMetaDataIterable) {
					String propertyFileReference = propertyElement
							.getAttribute("PropertyFileReference");
					// A deep clone goes under each file whose Name equals the property's
					// PropertyFileReference. The original stays under the root, so a matched
					// property appears both there and under its file.
					if (fileName.equals(propertyFileReference)) {
						YFCNode clonePropElement = propertyElement.cloneNode(true);
						propertyFileElement.importNode(clonePropElement);
					}
				}
			}
		}

	}

	private void document() throws Exception {
		massagePropertyConverterDocument();
		YFCElement top = _propertyDocMetaDataXml.getDocumentElement();

		YFCDocument propertyFilesDoc = YFCDocument.createDocument("PropertyFiles");

		// Walks each file entry, writes its detail page and collects a clone into a separate
		// PropertyFiles document for the all-files index.
		YFCIterable<YFCElement> propFileMetaDataIterable = top.getChildElement("PropertyFiles").getChildren("PropertyFileMetaData");

		for (YFCElement propertyFileElement : propFileMetaDataIterable) {
			String propertyFileName = propertyFileElement.getAttribute("Name");
			// The page name is the file name with .properties replaced, for example
			// orders.properties gives orders.html in the output directory.
			String htmlFileName = _docOutDir + File.separator
					+ propertyFileName.replace(".properties", ".html");
			
			YFCNode newNode = propertyFileElement.cloneNode(true);
			propertyFilesDoc.getDocumentElement().importNode(newNode);
			
			// Each file page is rendered from that file's element alone, holding the property
			// clones imported during massaging.
			applyTransform(propertyFileElement.getString(), htmlFileName,
					"propertydetails-transform.xsl");
		}

		String htmlFileName = _docOutDir + File.separator + "allfiles-frame.html";
		applyTransform(propertyFilesDoc.getString(), htmlFileName,
				"allfiles-transform.xsl");
		
		htmlFileName = _docOutDir + File.separator + "allproperties-overview.html";
		// The overview is rendered from the whole reshaped document, which by now also holds the
		// copies under file entries.
		applyTransform(_propertyDocMetaDataXml.getString(), htmlFileName,
				"propertyoverview-transform.xsl");
		
		YFCDocument groupsDocument = YFCDocument.createDocument("Groups");
		// The unassigned group is created first, so it exists and comes first even when no
		// property uses it.
		groupsDocument.getDocumentElement().createChild("Group").setAttribute("Name", "unassigned");
		
		YFCIterable<YFCElement> propMetaDataIterable = _propertyDocMetaDataXml.getDocumentElement().getChildren("PropertyMetadata");
		for(YFCElement propElem : propMetaDataIterable) {
			String group = propElem.getAttribute("Group");
			// Only null is checked here, because empty groups were already set to unassigned
			// during massaging.
			if(group == null) {
				group = "unassigned";
				propElem.setAttribute("Group", group);
			}
			// The Group list is fetched anew for each property, so groups added for earlier
			// properties are found. The first Group with the same Name gets a deep clone;
			// otherwise a new Group is appended. Example: groups A, unassigned, A give unassigned
			// with one property and A with two.
			YFCNodeList<YFCElement> groupsList = groupsDocument.getElementsByTagName("Group");
			boolean found = false;
			if(groupsList != null && groupsList.getLength() > 0) {
				for(Iterator groupIterator = groupsList.iterator(); groupIterator.hasNext();) {
					YFCElement groupElement = (YFCElement) groupIterator.next();
					String groupName = groupElement.getAttribute("Name");
					if(groupName != null && groupName.equals(group)) {
						YFCNode cloneNode = propElem.cloneNode(true);
						groupElement.importNode(cloneNode);
						found = true;
						break;
					}
				}
			}
			if(found == false){
				YFCElement groupElement = groupsDocument.getDocumentElement().createChild("Group");
				groupElement.setAttribute("Name", group);
				YFCNode cloneNode = propElem.cloneNode(true);
				groupElement.importNode(cloneNode);
			}
			
		}
		
		htmlFileName = _docOutDir + File.separator + "allgroups-frame.html";
		applyTransform(groupsDocument.getString(), htmlFileName,
				"allgroups-transform.xsl");
		
		YFCNodeList<YFCElement> groupElementList = groupsDocument.getElementsByTagName("Group");
		for(YFCElement groupElement:groupElementList) {
			String groupName = groupElement.getAttribute("Name");
			// Each group page is named after its group, for example unassigned.html.
			htmlFileName = _docOutDir + File.separator
					+ groupName + ".html";
			applyTransform(groupElement.getString(), htmlFileName,
					"groupdetails-transform.xsl");
		}
		
	}

	private void applyTransform(String inputString, String outputFileName,
			String xslFileName) throws Exception {

		// With debugging on, the input XML is also written beside the output, with .html replaced
		// by .xml, and the step is printed.
		if (_debug) {
			// dump the document string in a local file for examination. It can
			// be used for the transformation
			String xmlFileName = outputFileName.replace(".html", ".xml");
			PrintWriter pw = new PrintWriter(xmlFileName);
			System.out.println("Transforming '" + xmlFileName + "' \n\tusing '"
					+ xslFileName + "' \n\tto create '" + outputFileName + "'");
			pw.write(inputString);
			pw.close();

		}

		StreamSource ss = new StreamSource(new StringReader(inputString));
		String pathToXsl = _xslDir + File.separator + xslFileName;
		Source xslSource = new StreamSource(pathToXsl);
		// The stylesheet is read from the XSL directory and compiled again on every call.
		Transformer transformer = _transformFactory.newTransformer(xslSource);
		// The output stream is closed in finally, even when the transform fails.
		FileOutputStream fos = new FileOutputStream(outputFileName);
		try {
			StreamResult sr = new StreamResult(fos);
			transformer.transform(ss, sr);
		} finally {
			fos.close();
		}
	}
}
