/*
 * Builds the data type definition and data type map XML documents from classpath resources,
 * layering extension documents over the standard ones. Each file is looked up under
 * /template/resource/ and, when absent there, under /template/api/; a missing file yields null,
 * which the merges then skip. Overriding merges match root children by their Name attribute. A
 * match that passes validateDataTypeForMerge is merged into the standard element in place, and an
 * unmatched child is appended. The global extension is merged before the plain extension, and the
 * merges change the standard document itself and return it.
 */
package com.pelmevel.yfc.util;

import com.obbenor.baseutil.SCXmlUtil;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class YFCDataTypeManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YFCDataTypeManager.class);

	private static final String BASE_DATA_TYPE_URL = "/template/resource/";
	private static final String EXTENDED_DATA_TYPE_MAP_URL = "/global/template/resource/";
	private static final String OLD_BASE_DATA_TYPE_URL = "/template/api/";

	private static final String DATA_TYPE_FILE_NAME =  "YFSDataTypes";
	private static final String EXTENDED_DATA_TYPE_FILE_NAME = "YFSDataTypesGlobal";
	private static final String DATA_TYPE_MAP_FILE_NAME = "yfsdatatypemap";
	private static final String EXTENDED_DATA_TYPE_MAP_FILE_NAME = "yfsdatatypemapglobal";

	private static final String DATA_TYPE_NAME = "Name";
    private static final String DATA_TYPE_TYPE = "Type";

    /**
     * Passed to SCXmlUtil.mergeElement on each override; it pairs the child element names Enum and
     * DBType with the attribute names Value and Name.
     */
    private static Map<String,String> dbMap = new HashMap<String,String>();

    static
    {
    	dbMap.put("Enum", "Value");
    	dbMap.put("DBType", "Name");
    }

	/**
	 * Both merge calls change standardXML, so the second call returns the document with the global
	 * and plain extensions applied, in that order.
	 */
	public YFCDocument getDataTypeXML() {
		YFCDocument extendedXML=getDocumentFromFile(BASE_DATA_TYPE_URL + "extn/" + DATA_TYPE_FILE_NAME + ".xml");
	    if(extendedXML == null) {
	    	extendedXML=getDocumentFromFile(OLD_BASE_DATA_TYPE_URL + "extn/" + DATA_TYPE_FILE_NAME + ".xml");
	    }
	    YFCDocument extendedXMLGlobal=getDocumentFromFile(BASE_DATA_TYPE_URL + "extn/" + EXTENDED_DATA_TYPE_FILE_NAME + ".xml");
	    if(extendedXMLGlobal == null) {
	    	extendedXMLGlobal=getDocumentFromFile(OLD_BASE_DATA_TYPE_URL + "extn/" + EXTENDED_DATA_TYPE_FILE_NAME + ".xml");
	    }
		YFCDocument standardXML=getDocumentFromFile(BASE_DATA_TYPE_URL + DATA_TYPE_FILE_NAME + ".xml");
		if(standardXML == null) {
			standardXML=getDocumentFromFile(OLD_BASE_DATA_TYPE_URL + DATA_TYPE_FILE_NAME + ".xml");
		}
		mergeWithOverrideDataTypeDocuments(standardXML, extendedXMLGlobal);
		return mergeWithOverrideDataTypeDocuments(standardXML, extendedXML);
	}

	/**
	 * Starts from an empty DataTypes root and merges each document in list order. A later
	 * document's definition of a Name is therefore merged over an earlier one, subject to the same
	 * validation.
	 */
	public YFCDocument mergeDataTypeDocuments(List<YFCDocument> docs) {
		YFCDocument retDoc = YFCDocument.createDocument("DataTypes");
		for(YFCDocument exDoc : docs) {
			mergeWithOverrideDataTypeDocuments(retDoc, exDoc);
		}
		return retDoc;

	}

	/**
	 * Reads the standard file from the file system and its extension from an extn folder beside
	 * it: "/a/b/YFSDataTypes.xml" gives "/a/b/extn/YFSDataTypes.xml". The global extension still
	 * comes from the classpath, under /template/api/ only.
	 */
	public YFCDocument getDataTypeXML(String sStandardXMLFileName) throws Exception {
		//start with a parse to a document.
		String sExtendedXMLFileName = null;
		YFCDocument standardXML = parseFile(new File(sStandardXMLFileName));
		YFCDocument extendedXMLGlobal=getDocumentFromFile(OLD_BASE_DATA_TYPE_URL + "extn/" + EXTENDED_DATA_TYPE_FILE_NAME + ".xml");

		int nIndex = sStandardXMLFileName.lastIndexOf("/");
		File oExtendedDataTypeFile = null;
		YFCDocument extendedXML = null;
		// When the path has no '/', the last backslash is used instead, so "C:\d\f.xml" gives
		// "C:\d/extn\f.xml". A path with neither separator gets no extension file.
		if (nIndex >= 0) {
			sExtendedXMLFileName = sStandardXMLFileName.substring(0,nIndex) + "/extn" + sStandardXMLFileName.substring(nIndex);
			oExtendedDataTypeFile = new File(sExtendedXMLFileName);
			if (oExtendedDataTypeFile.exists()) {
				extendedXML = parseFile(oExtendedDataTypeFile);
			}
		} else {
			nIndex = sStandardXMLFileName.lastIndexOf("\\");
			if (nIndex >= 0) {
				sExtendedXMLFileName = sStandardXMLFileName.substring(0,nIndex) + "/extn" + sStandardXMLFileName.substring(nIndex);
				oExtendedDataTypeFile = new File(sExtendedXMLFileName);
				if (oExtendedDataTypeFile.exists()) {
					extendedXML = parseFile(oExtendedDataTypeFile);
				}
			}
		}
		mergeWithOverrideDataTypeDocuments(standardXML,extendedXMLGlobal);
		return mergeWithOverrideDataTypeDocuments(standardXML,extendedXML);
	}

	private static YFCDocument parseFile(File file) throws Exception {
		FileInputStream in = new FileInputStream(file);
		try {
			return YFCDocument.parse(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Trims the suffix at its last '_' until a localized extension is found. For "_fr_CA" it tries
	 * YFSDataTypes_fr_CA.xml, then YFSDataTypes_fr.xml, then YFSDataTypes.xml, each under extn/.
	 * With an empty suffix no '_' remains and the loop returns; if no file was found it merges
	 * with null, which leaves datatypeDoc unchanged.
	 */
	public YFCDocument getDataTypeXML(YFCDocument datatypeDoc, String sLocaleSuffix) {

		while (true) {
			String sDataTypeFile = DATA_TYPE_FILE_NAME + sLocaleSuffix;
			YFCDocument localizeXML = getDocumentFromFile(BASE_DATA_TYPE_URL +  "extn/"+ sDataTypeFile + ".xml");
			if(localizeXML == null) {
				localizeXML = getDocumentFromFile(OLD_BASE_DATA_TYPE_URL +  "extn/"+ sDataTypeFile + ".xml");
			}
			if (localizeXML == null) {
				int index = sLocaleSuffix.lastIndexOf("_");
				if (index != -1) {
					sLocaleSuffix = sLocaleSuffix.substring(0,index);
				}
				if (index != -1) {
					continue;
				}
			}
			return mergeWithOverrideDataTypeDocuments(datatypeDoc, localizeXML);
		}
	}

	/**
	 * The global map is looked for first under /global/template/resource/ with the plain map file
	 * name, then under the extn folders with the global name. The global map is merged by Name.
	 * The plain extension map is then appended without matching, so its entries sit beside any
	 * standard entries with the same Name.
	 */
	public YFCDocument getDataTypeMapXML() {
	    YFCDocument extendedXML=getDocumentFromFile(BASE_DATA_TYPE_URL + "extn/" + DATA_TYPE_MAP_FILE_NAME + ".xml");
	    if(extendedXML == null) {
	    	extendedXML=getDocumentFromFile(OLD_BASE_DATA_TYPE_URL + "extn/" + DATA_TYPE_MAP_FILE_NAME + ".xml");
	    }

	    YFCDocument standardXML=getDocumentFromFile(BASE_DATA_TYPE_URL+DATA_TYPE_MAP_FILE_NAME+".xml");
	    if(standardXML == null) {
	    	standardXML=getDocumentFromFile(OLD_BASE_DATA_TYPE_URL+DATA_TYPE_MAP_FILE_NAME+".xml");
	    }

	    YFCDocument extendedXMLGlobal=getDocumentFromFile(EXTENDED_DATA_TYPE_MAP_URL+DATA_TYPE_MAP_FILE_NAME+".xml");
	    if(extendedXMLGlobal == null) {
	    	extendedXMLGlobal=getDocumentFromFile(BASE_DATA_TYPE_URL + "extn/" + EXTENDED_DATA_TYPE_MAP_FILE_NAME + ".xml");
	    }
	    if(extendedXMLGlobal == null) {
	    	extendedXMLGlobal=getDocumentFromFile(OLD_BASE_DATA_TYPE_URL + "extn/" + EXTENDED_DATA_TYPE_MAP_FILE_NAME + ".xml");
	    }

	    mergeWithOverrideDataTypeDocuments(standardXML, extendedXMLGlobal);

	    return mergeDataTypeDocuments(standardXML, extendedXML);
	}

	/**
	 * standardXML must be non-null whenever extendedXML is present. A matched child that fails
	 * validation is skipped and the standard definition is kept; validation can also throw
	 * YFCException.
	 */
	private YFCDocument mergeWithOverrideDataTypeDocuments(YFCDocument standardXML, YFCDocument extendedXML) {
		if ( null != extendedXML) {
			YFCElement standardRoot =  standardXML.getDocumentElement();
			for(Iterator i = extendedXML.getDocumentElement().getChildren(); i.hasNext();) {
				YFCElement extendedChild  = (YFCElement)i.next();
				YFCElement sameStandardChild  =findExistingElement(standardRoot, extendedChild, DATA_TYPE_NAME);
				if(null != sameStandardChild) {
					if (validateDataTypeForMerge(extendedChild, sameStandardChild)) {
					    overrideDataType(standardRoot, sameStandardChild, extendedChild);
					}

				}
				else {
					standardRoot.importNode(extendedChild);
				}

			}
		}
		return standardXML;

	}
	  /**
	   * Returns the first child whose keyAttribute value matches that of toFindElem, or null if
	   * none matches.
	   */
	  private YFCElement findExistingElement(YFCElement listRoot, YFCElement toFindElem, String keyAttribute){
		    for(Iterator i = listRoot.getChildren(); i.hasNext();){
		      YFCElement listChild = (YFCElement)i.next();
		      if(YFCObject.equals(listChild.getAttribute(keyAttribute),toFindElem.getAttribute(keyAttribute))) {
		    	  return listChild;
		      }
		    }
		    return null;
	  }

	  /**
	   * Both elements are serialized and reparsed as W3C elements so that SCXmlUtil.mergeElement
	   * can merge the extension into the standard copy. The result is reparsed and imported into
	   * the standard document. It is inserted before the old element, which is then removed, so
	   * the definition keeps its place among its siblings.
	   */
	  private void overrideDataType(YFCElement standardRoot
			  , YFCElement standardElem , YFCElement extendedElem ) {
		    YFCElement importedExtnElem = standardRoot.getOwnerDocument().importNode(extendedElem, true);
		    Element toElement = YFCDocument.getDocumentFor(standardElem.toString()).getDocument()
		    		.getDocumentElement();
		    Element fromElement = YFCDocument.getDocumentFor(importedExtnElem.toString()).getDocument()
		    		.getDocumentElement();
		    SCXmlUtil.mergeElement(fromElement,toElement,false, dbMap);

		    YFCElement mergedElement = YFCDocument.getDocumentFor(SCXmlUtil.getString(toElement)).getDocumentElement();
		    YFCElement finalElement =  standardRoot.getOwnerDocument().importNode(mergedElement, true);
		    standardRoot.insertBefore(finalElement,standardElem);
            standardRoot.removeChild(standardElem);



	  }


	/**
	 * Appends every extension child without Name matching or validation.
	 */
	private YFCDocument mergeDataTypeDocuments(YFCDocument standardXML, YFCDocument extendedXML) {
		if ( null != extendedXML) {
			YFCElement standardRoot =  standardXML.getDocumentElement();

			for(Iterator i = extendedXML.getDocumentElement().getChildren(); i.hasNext();) {
				YFCElement extendedChild  = (YFCElement)i.next();
				standardRoot.importNode(extendedChild);
			}
		}
		return standardXML;

	}

	/**
	 * The leading '/' makes the name absolute on the classpath. Returns null when the resource
	 * does not exist and wraps any read or parse failure in YFCException.
	 */
	protected static YFCDocument getDocumentFromFile(String fileName) {
		YFCDocument fileDocument = null;
		InputStream inStream = null;

		try {
			inStream = YFCDataTypeManager.class.getResourceAsStream(fileName);
			if (inStream != null) {
				fileDocument = YFCDocument.parse(inStream);
				inStream.close();
			}
			return fileDocument;
		}
		catch(Exception ex) {
			throw new YFCException(ex);
		}
	}

	/**
	 * True only when a localized extension exists for this exact suffix; unlike
	 * getDataTypeXML(YFCDocument, String), it does not fall back to shorter suffixes.
	 */
	public boolean isDataTypeLoadReposRequired(YFCDocument datatypeDoc, String sLocaleSuffix) {
		YFCDocument localizeXML = null;
		String sDataTypeFile = DATA_TYPE_FILE_NAME + sLocaleSuffix;
		localizeXML = getDocumentFromFile(BASE_DATA_TYPE_URL + "extn/" + sDataTypeFile + ".xml");
		if(localizeXML == null) {
			localizeXML = getDocumentFromFile(OLD_BASE_DATA_TYPE_URL + "extn/" + sDataTypeFile + ".xml");
		}
		if(localizeXML != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returning false skips the override after a warning on standard output, and an incompatible
	 * Type change throws YFCException PLT0520.
	 */
	private boolean validateDataTypeForMerge(YFCElement extType,  YFCElement stndType) {
		String dtypeName = extType.getAttribute("Name");
		String dtypeSize = extType.getAttribute("Size");
		String dtypeType = extType.getAttribute("Type");
		String dtypeDecDig = extType.getAttribute("DecimalDigits");
		String dtypeNegAllow = extType.getAttribute("NegativeAllowed");
		
		@SuppressWarnings("unused")
		String stndName = stndType.getAttribute("Name");
		String nextSize = stndType.getAttribute("Size");
		String nextType = stndType.getAttribute("Type");
		String nextDecDig = stndType.getAttribute("DecimalDigits");
		String nextNegAllow = stndType.getAttribute("NegativeAllowed");

		//Checking Sizes only if the new datatype not trying to override CHAR datatypes
		if ((
			dtypeSize != null && 
			nextSize  != null &&
			!dtypeSize.equals(nextSize)) &&
			(nextType != null && !(nextType.toUpperCase().contains("CHAR"))) ) {
			// Reached when both Sizes are given and differ while the standard Type contains no
			// CHAR. A NUMBER size change is refused here, while a VARCHAR2 one goes on to the Type
			// checks.
			System.out.println("WARNING:  Supressing attempt to override datatype '" + dtypeName
    				+ "' Size attribute from " + nextSize + " to " + dtypeSize + "!");

    		return false;

		}
		
		// A new Type of NUMBER, SCI_INT or SCI_LONG is accepted only over another of these three.
		// Otherwise any change to or from BLOB or CLOB, or to DATE, TIME or DATETIME, throws, and
		// other changes, such as CHAR over VARCHAR, pass. DecimalDigits and NegativeAllowed are
		// checked only when the Type is equal or missing on either side.
		if ((
			dtypeType != null && 
			nextType != null &&
			!dtypeType.equals(nextType))) {
			boolean invalidConversion = false;
			if(dtypeType.equals("NUMBER")) {
				if( !(nextType.equals("SCI_LONG") || nextType.equals("SCI_INT")) ) {
					invalidConversion = true;
				}
			}
			else if(dtypeType.equals("SCI_INT")) {
				if( !(nextType.equals("SCI_LONG") || nextType.equals("NUMBER")) ) {
					invalidConversion = true;
				}							
			}
			else if(dtypeType.equals("SCI_LONG")) {
				if( !(nextType.equals("SCI_INT") || nextType.equals("NUMBER")) ) {
					invalidConversion = true;
				}							
			}
			else if(dtypeType.equals("BLOB") || nextType.equals("BLOB") ) {
				invalidConversion = true;
			}
			else if(dtypeType.equals("CLOB") || nextType.equals("CLOB") ) {
				invalidConversion = true;
			}			
			else if(dtypeType.equals("DATE") || dtypeType.equals("TIME") || dtypeType.equals("DATETIME")){
				invalidConversion = true;
			}
			
			if(invalidConversion) {
	    		YFCException ex = new YFCException("PLT0520","Invalid Conversion of DataType");
	    		ex.setAttribute("DataType Name" , stndType.getAttribute("Name"));
	    		ex.setAttribute("newDataType", dtypeType);
	    		ex.setAttribute("oldDataType", nextType);
	    		throw(ex);				
			}
		}
		else {
			// With the same Type, a changed DecimalDigits or NegativeAllowed is refused with a
			// warning.
			if ((dtypeDecDig != null && 
					nextDecDig != null &&
					!dtypeDecDig.equals(nextDecDig))) {
				System.out.println("WARNING:  Supressing attempt to override datatype '" + dtypeName
	    				+ "' DecimalDigits attribute from " + nextDecDig + " to " + dtypeDecDig + "!");

	    		return false;				
			}
			if ((dtypeNegAllow != null && 
					nextNegAllow != null &&
					!dtypeNegAllow.equals(nextNegAllow))) {
				System.out.println("WARNING:  Supressing attempt to override datatype '" + dtypeName
	    				+ "' NegativeAllowed attribute from " + nextNegAllow + " to " + dtypeNegAllow + "!");
	
	    		return false;				
			}
		}
		return true;
	}
}
