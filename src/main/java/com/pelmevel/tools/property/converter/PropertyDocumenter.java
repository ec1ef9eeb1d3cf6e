/*
 * Builds HTML documentation for the property metadata. main parses three required options, runs
 * PropertyConverter with the same arguments, and then calls document. document reads
 * PropertyDocumentationList.xml from the input directory and reshapes it in memory: empty groups
 * get a default, permissible values become comma lists, and each property is copied under its
 * property file element. It then passes different views of that document through XSL stylesheets
 * from the XSL directory, producing one page per file, a file index, an overview, a category index
 * and one page per category, all under the output directory.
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
	 * Static and false until main sets it; isInvokedForDoc only reads it.
	 */
	static boolean _invokedForDocumentation = false;

	final static String PROPERTY_DOC_LIST_XML       = "PropertyDocumentationList";
	static boolean _debug = false;
	
	// Shared factory used for all transformations.
	private static TransformerFactory _transformFactory = TransformerFactory.newInstance();
	private YFCDocument _propertyDocMetaDataXml;
	
	private static String _docOutDir;
	
	static {
		// Boolean.valueOf gives true only for "true" in any letter case, so an unset or other
		// DEBUG value leaves debug output off.
		_debug = Boolean.valueOf(System.getProperty("DEBUG"));
	}
	
	static boolean isInvokedForDoc () {
		return _invokedForDocumentation;
	}
	
	public static void main(String[] args) throws Exception {
		_invokedForDocumentation = true;
		PropertyDocumenter pd = new PropertyDocumenter();
		pd.parseArgs(args);
		// The converter runs to completion before document, which then reads its list file from
		// the input directory.
		pd.executePropertyConverter(args);

		pd.document();
	}
	
	private void parseArgs(String [] argv) throws Exception {
		
		ArgumentParser parser = new ArgumentParser(argv);
		Map<String, String> _options = parser.getOptions();

		_inputDir = _options.get("inputDir");
		_xslDir   = _options.get("xslDir");
		_docOutDir= _options.get("outputDir");
		
		// All three options are required. The first missing one ends the run with an exception
		// before anything is converted or written.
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
	
	void executePropertyConverter(String []  args) throws Exception {
		PropertyConverter pc = new PropertyConverter();
		pc.handleArguments(args);
		pc.readPropertiesFiles();
		pc.processExtnConverterFiles();
		pc.dumpPropertyListXML();
	}
	
	/**
	 * Changes _propertyDocMetaDataXml in place. document relies on this running first, since it
	 * reads the defaults and file copies added here.
	 */
	private void massagePropertyConverterDocument() {

		// read the documentation metadata
		String pcFile =  _inputDir + File.separator + PROPERTY_DOC_LIST_XML  + ".xml";
		_propertyDocMetaDataXml = YFCDocument.getDocumentFor(new File(pcFile));
		
		YFCElement top = _propertyDocMetaDataXml.getDocumentElement();
		
		YFCIterable<YFCElement> propMetaDataIterable = top.getChildren("PropertyMetadata");
		for (YFCElement propertyElement : propMetaDataIterable) {
			String group = propertyElement.getAttribute("Group");
			if(group == null || group.equals("")) {
				propertyElement.setAttribute("Group", "unassigned");
			}
			// First loop the property metadata.
			// for each property loop the permissible values and add a comma separated list of them
			// into the permissible values of the property element
			
			String permissibleValues = propertyElement.getAttribute("PermissibleValues");
			// PermissibleValues holds an XML fragment. The Name attributes of its Value children
			// are joined with commas, so Value elements named A and B become "A,B". If the
			// fragment has no root element, the attribute is left unchanged.
			YFCDocument permissibleValuesDoc = YFCDocument.getDocumentFor(permissibleValues);
			YFCElement valuesTop = permissibleValuesDoc.getDocumentElement();
			if (valuesTop != null) {
				YFCIterable<YFCElement> valuesElements = permissibleValuesDoc.getDocumentElement().getChildren("Value");
				int count = 0;
				StringBuffer valueBuf = new StringBuffer();
				for (YFCElement value : valuesElements) {					
					String nextStringValue = value.getAttribute("Name");
					if (count > 0) valueBuf.append(",");
					valueBuf.append(nextStringValue);
					count++;
				}
				propertyElement.setAttribute("PermissibleValues",valueBuf.toString());			
			}
		}
		
		// Loop the property files and for each file figure out if it has any modifiable property
		// and take the category of the file from the first property included in the file.
		YFCElement propFilesElement = top.getChildElement("PropertyFiles");
		if (propFilesElement != null) {
			YFCIterable<YFCElement> propFileMetaDataIterable = propFilesElement.getChildren("PropertyFileMetaData");
			for (YFCElement propertyFileElement : propFileMetaDataIterable) {
				boolean hasModifiableProperty = false;
				String fileCategory = null;
				String fileName = propertyFileElement.getAttribute("Name");
				
				// A fresh iterable is taken for each file, so every property is scanned once per
				// file. Each match is cloned under the file element, and the file's category comes
				// from the first match. HasModifiableProperty becomes true once any match has a
				// true Modifiable attribute, and later matches cannot turn it back to false.
				propMetaDataIterable = top.getChildren("PropertyMetadata");
				for (YFCElement propertyElement : propMetaDataIterable) {
					String propertyFileReference = propertyElement.getAttribute("PropertyFileReference");
					if (fileName.equals(propertyFileReference)) {
						YFCNode clonePropElement = propertyElement.cloneNode(true);
						propertyFileElement.importNode(clonePropElement);
						
						if (fileCategory == null) {
							fileCategory = propertyElement.getAttribute("Category");
						}
						if (!hasModifiableProperty) {
							hasModifiableProperty = propertyElement.getBooleanAttribute("Modifiable",false);
						}
					}
				}
				
				propertyFileElement.setAttribute("Category",fileCategory);
				propertyFileElement.setAttribute("HasModifiableProperty",hasModifiableProperty);
			}
		}
	}
	
	private void document() throws Exception {

		massagePropertyConverterDocument();
		
		// Now trigger the file generations.
		YFCElement top = _propertyDocMetaDataXml.getDocumentElement();

		// First the output doc for all the property files.
		YFCDocument propertyFilesDoc = YFCDocument.createDocument("PropertyFiles");
		
		// Each file page is rendered from the file element, which by now holds its property
		// copies. A clone of each element also goes into propertyFilesDoc for the index frame.
		YFCIterable<YFCElement> propFileMetaDataIterable = top.getChildElement("PropertyFiles").getChildren("PropertyFileMetaData");
		
		String sFilesDirectory = _docOutDir + File.separator + "files";
		File filesDir = new File(sFilesDirectory);
		if(!filesDir.exists()) {
			// mkdir creates only this last directory, so the output directory must already exist.
			// Its result is not checked.
			filesDir.mkdir();
		}
		
		for (YFCElement propertyFileElement : propFileMetaDataIterable) {
			String htmlFileName = sFilesDirectory + File.separator + propertyFileElement.getAttribute("LinkName");
			YFCNode newNode = propertyFileElement.cloneNode(true);
			propertyFilesDoc.getDocumentElement().importNode(newNode);
			applyTransform(propertyFileElement.getString(), htmlFileName, "propertydetails-transform.xsl");
		}
		
		// Generate the allfiles-frame.html file
		String htmlFileName = _docOutDir + File.separator + "allfiles-frame.html";
		applyTransform(propertyFilesDoc.getString(), htmlFileName, "allfiles-transform.xsl");
		
		// Generate the allproperties-overview.html file.
		htmlFileName = _docOutDir + File.separator + "allproperties-overview.html";
		// The overview is rendered from the whole metadata document, including the property copies
		// placed under each file element.
		applyTransform(_propertyDocMetaDataXml.getString(), htmlFileName, "propertyoverview-transform.xsl");
		
		// Regroup the property metadata by category
		YFCDocument categoryDocument = YFCDocument.createDocument("Categories");
		YFCIterable<YFCElement> propMetaDataIterable = _propertyDocMetaDataXml.getDocumentElement().getChildren("PropertyMetadata");
		// Each property is added by a linear search over the Category elements made so far: it
		// joins the first one whose Name equals its category, or else a new Category is appended.
		// Categories A, B, A give two Category elements in first-seen order, with A holding two
		// properties.
		for(YFCElement propElem : propMetaDataIterable) {
			String category = propElem.getAttribute("Category");
			YFCNodeList<YFCElement> categoryList = categoryDocument.getElementsByTagName("Category");
			boolean found = false;
			if(categoryList != null && categoryList.getLength() > 0) {
				for (YFCElement categoryElement : categoryList) {
					String categoryName = categoryElement.getAttribute("Name");
					if(categoryName == null) continue;
					if(categoryName.equals(category)) {
						YFCNode cloneNode = propElem.cloneNode(true);
						categoryElement.importNode(cloneNode);
						found = true;
						break;
					}
				} // for categoryele
			} // If category liste > 0
			if(!found) {
				YFCElement groupElement = categoryDocument.getDocumentElement().createChild("Category");
				groupElement.setAttribute("Name", category);
				YFCNode cloneNode = propElem.cloneNode(true);
				groupElement.importNode(cloneNode);
			} // Not found
		}
		// Generate the allcategory-frame.html file.
		htmlFileName = _docOutDir + File.separator + "allcategory-frame.html";
		applyTransform(categoryDocument.getString(), htmlFileName, "allcategory-transform.xsl");
		
		// Now generate details page for each category.
		YFCNodeList<YFCElement> categoryElementList = categoryDocument.getElementsByTagName("Category");
		String sCategoriesDirectory = _docOutDir + File.separator + "categories";
		File categoriesDir = new File(sCategoriesDirectory);
		if(!categoriesDir.exists()) {
			categoriesDir.mkdir();
		}
				
		for(YFCElement categoryElement : categoryElementList) {
			String categoryName = categoryElement.getAttribute("Name");
			htmlFileName = sCategoriesDirectory + File.separator + categoryName + ".html";
			applyTransform(categoryElement.getString(), htmlFileName, "categorydetails-transform.xsl");
		}
		
	}

	private void applyTransform(String inputString, String outputFileName, String xslFileName ) throws Exception  {
		if (_debug) {
			// With debug on, the XML input is written next to the output, with every ".html" in
			// the path replaced by ".xml", before the transform runs as usual.
			String xmlFileName = outputFileName.replace(".html", ".xml");
			PrintWriter pw = new PrintWriter(xmlFileName);			
			System.out.println("Transforming '" + xmlFileName + "' \n\tusing '" + xslFileName + "' \n\tto create '" + outputFileName + "'");
			pw.write(inputString);
			pw.close();
		}
		
		StreamSource ss = new StreamSource(new StringReader(inputString));
		String pathToXsl = _xslDir + File.separator + xslFileName;
		Source xslSource = new StreamSource(pathToXsl);
		// A new Transformer is compiled from the stylesheet file on each call. The output stream
		// is closed even if the transform throws.
		Transformer transformer = _transformFactory.newTransformer(xslSource);
		FileOutputStream fos = new FileOutputStream(outputFileName);
		try {
			StreamResult sr = new StreamResult(fos);
			transformer.transform(ss, sr);
		} finally {
			fos.close();
		}
	}

}
