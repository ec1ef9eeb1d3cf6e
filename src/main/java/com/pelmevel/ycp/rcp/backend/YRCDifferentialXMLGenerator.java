/*
 * Builds a differential Directory/File XML tree from two timestamp trees. The parent (source)
 * tree's children are deep-copied into a new Directory document, and every file element is located
 * by a generated XPath. A copy is pruned when the child (target) tree holds the same file with an
 * equal time attribute, or when its name or path matches an exclusion pattern. The static
 * initializer fills those patterns from a classpath filter XML before any call, and one shared
 * XPath object serves every query. Removing a file also removes each ancestor left with no element
 * children, so what remains are files absent from, or timed differently in, the child tree.
 */
package com.pelmevel.ycp.rcp.backend;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class should only be used by YRC to diff source based on input XML file
 */
public class YRCDifferentialXMLGenerator {

  /**
   * Created in the static block before any pattern is read, then shared by the initializer and
   * every lookup below.
   */
  private static XPath xpath = null;
  private static YFCLogCategory cat = YFCLogCategory.instance(YRCDifferentialXMLGenerator.class);
  /**
   * These defaults stay when the filter resource is missing or fails to parse. Each pattern is
   * applied with String.matches, so it must match the whole path or name.
   */
  private static String FILTER_DIRS_REGEX = "(.*jre/.*)";
  private static String FILTER_FILES_REGEX = "(.eclipseproduct)";
  private static final String FILTER_XML_PATH = "/com/pelmevel/ycp/rcp/backend/yrc_update_filter.xml";
  private static final String PATTERN = "pattern";
  
  static {
	  XPathFactory factory = XPathFactory.newInstance();
	  xpath = factory.newXPath();
	  // The leading slash makes the resource path resolve from the classpath root.
	  InputStream stream = YRCDifferentialXMLGenerator.class.getResourceAsStream(FILTER_XML_PATH);
	  if (stream != null) {
		  try {
			  YFCDocument filterXML = YFCDocument.parse(stream);
			  // Each pattern is read in its own try, so an XPath error on one keeps that pattern's
			  // default without losing the other.
			  try {
				  FILTER_DIRS_REGEX = getFilterPattern(filterXML, "/Filter/Exclusion/Dirs/Dir");
			  } catch (XPathExpressionException e) {
				  cat.error("error while parsing xpath from file:" + FILTER_XML_PATH, e);
			  }
			  try {
				  FILTER_FILES_REGEX = getFilterPattern(filterXML, "/Filter/Exclusion/Files/File");
			  } catch (XPathExpressionException e) {
				  cat.error("error while parsing xpath from file:" + FILTER_XML_PATH, e);
			  }
		  } catch (Exception e) {
			 cat.error("error while parsing xml :"  + FILTER_XML_PATH, e); 
		  }
	  } else {
		  cat.error("file not found:" + FILTER_XML_PATH);
	  }
  }

  /**
   * Joins the pattern attribute of every selected node into one alternation, each part wrapped in
   * parentheses and followed by a bar: patterns a and b give "(a)|(b)|". A node without the
   * attribute adds "()|". With no matching nodes the result is an empty string, which still
   * replaces the default.
   */
  private static String getFilterPattern(YFCDocument doc, String sourceXPath) throws XPathExpressionException {
    StringBuffer sbf = new StringBuffer();
    NodeList filesList = (NodeList) xpath.evaluate(sourceXPath, doc.getDocument().getDocumentElement(), XPathConstants.NODESET);
    for (int i = 0; i < filesList.getLength(); i++) {
    	sbf.append("(");
    	sbf.append(((Element)filesList.item(i)).getAttribute(PATTERN));
    	sbf.append(")|");
    }
	return sbf.toString();
  }

  /**
   * Prints whether each sample path fully matches the sample pattern, for example
   * "/jre/licence.txt" through its first alternative, then runs main1 with the same arguments.
   */
  public static void main(String[] args) { 
    /**
     *  Test pattern match
     */
    String pattern = "(.*jre/.*)|(.*org.eclipse.*)|";
    String[] matches = {"/jre/licence.txt", "plugins/org.eclipse.ui.jar"};
    for (int i = 0; i < matches.length; i++) {
      System.out.println(matches[i] + ":" + matches[i].matches(pattern));
    }
    
    main1(args);
  } 
  
  public static Element getDifferentialXML(Document parentDoc, Document childDoc, boolean genAbsoluteDiff) {
    Element sourceElement = parentDoc.getDocumentElement();
    Element targetElement = childDoc.getDocumentElement();
    Element differentialElement = YFCDocument.createDocument("Directory").getDocument().getDocumentElement();
    // Copy parent document's name and children
    copyElement(differentialElement, sourceElement);
    if (!targetElement.getNodeName().equals(sourceElement.getNodeName())) {
      return null;
    }
    // Get lists of file paths and file xpaths
    ArrayList sourceFilesPathList = new ArrayList();
    ArrayList sourceFilesXPathList = new ArrayList();
    ArrayList targetFilesPathList = new ArrayList();
    ArrayList targetFilesXPathList = new ArrayList();
    // The two source lists are filled in step, so index i in one names the same file as index i in
    // the other.
    updateFilesXPathListFromElement(sourceElement, sourceFilesXPathList, sourceFilesPathList, new String(), new String());
    updateFilesXPathListFromElement(targetElement, targetFilesXPathList, targetFilesPathList, new String(), new String());
    // Get differential timestamps
    return updateDifferentialXMLFromTargetElement(differentialElement, targetElement, targetFilesXPathList, sourceFilesXPathList, sourceFilesPathList);
  }

  /**
   * Update the difference timestamps by removing unchanged or filtered source files
   * 
   * @param differentialElement
   * @param targetElement
   * @param targetFilesXPathList All files during this install
   * @param sourceFilesXPathList Files available in source
   * @param sourceFilesPathList 
   */
  private static Element updateDifferentialXMLFromTargetElement(Element differentialElement, Element targetElement,
                                                                ArrayList targetFilesXPathList, ArrayList sourceFilesXPathList, ArrayList sourceFilesPathList) {

    // Walks the parent's files in document order. An XPath that matches nothing in the child
    // leaves targetChildElement null, so that file is kept unless its path lies in an excluded
    // directory.
    for (int i = 0; i < sourceFilesXPathList.size(); i++) {
      String sourceXPath = (String)sourceFilesXPathList.get(i);
      Element targetChildElement = null;
      Element sourceChildElement = null;
      try {
        // The XPath is absolute, so it is resolved from the child document's root whatever the
        // context node, and only its first match counts.
        NodeList nodeList = (NodeList)xpath.evaluate(sourceXPath, targetElement, XPathConstants.NODESET);
        if (nodeList.getLength() > 0) {
          targetChildElement = (Element)nodeList.item(0);
        }
        xpath.reset();
      } catch (XPathExpressionException e) {
        cat.error(e);
      }

      try {
        // The same XPath finds the copied element in the differential document, which mirrors the
        // parent tree.
        sourceChildElement = (Element)xpath.evaluate(sourceXPath, differentialElement, XPathConstants.NODE);
        if (targetChildElement != null) {
          String sourceTime = sourceChildElement.getAttribute("time");
          String targetTime = targetChildElement.getAttribute("time");
          String fileName = targetChildElement.getAttribute("name");
          // Equal time strings, including both attributes being absent and so empty, mean the file
          // is unchanged. An excluded file name is dropped whatever its time.
          if (targetTime.equals(sourceTime) || isFilteredFile(fileName)) {
            removeElement(sourceChildElement);
          } else {
            checkForFilteredDir(differentialElement, sourceFilesPathList, i, sourceXPath, sourceChildElement);  
          }
        }
        else {
          checkForFilteredDir(differentialElement, sourceFilesPathList, i, sourceXPath, sourceChildElement);
        }
      } catch (XPathExpressionException e) {
        cat.error(e);
      }
    }
    return differentialElement;
  }

  /**
   * A void name is never excluded. Otherwise the whole name must match, so with the default
   * pattern ".eclipseproduct" matches but "app.eclipseproduct" does not.
   */
  private static boolean isFilteredFile(String fileName) {
    return YFCObject.isVoid(fileName) ? false : fileName.matches(FILTER_FILES_REGEX);
  }

  /**
   * Removes the i-th parent file from the differential tree when its slash-joined path lies in an
   * excluded directory, for example "app/jre/bin/java" under the default "(.*jre/.*)". The element
   * argument is replaced by a fresh lookup of the XPath.
   */
  private static void checkForFilteredDir(Element differentialElement, ArrayList sourceFilesPathList, int i, String sourceXPath, Element sourceChildElement) {
    String filePath = (String)sourceFilesPathList.get(i);
    if (isFileInFilteredDir(filePath)) {
      try {
        sourceChildElement = (Element)xpath.evaluate(sourceXPath, differentialElement, XPathConstants.NODE);
        removeElement(sourceChildElement);
      } catch (XPathExpressionException e) {
        cat.error(e);
      }
    }
  }

  private static boolean isFileInFilteredDir(String dirName) {
    return YFCObject.isVoid(dirName)  ? false : dirName.matches(FILTER_DIRS_REGEX);
  }

  /**
   * Quotes the value as an XPath string literal, using concat when it holds both quote kinds.
   */
  private static String xpathLiteral(String value) {
    // XPath 1.0 literals have no escapes, so the value is wrapped in whichever quote it lacks:
    // O'Neil becomes "O'Neil", and a'b"c becomes concat('a', "'", 'b"c').
    if (value.indexOf('\'') < 0) {
      return "'" + value + "'";
    }
    if (value.indexOf('"') < 0) {
      return "\"" + value + "\"";
    }
    return "concat('" + value.replace("'", "', \"'\", '") + "')";
  }

  /**
   * Remove given element, and its parents, if they don't have any children remaining.
   * @param element
   */
  private static void removeElement(Element element) {
    // Recursion stops at an element whose parent is not an Element, so the document root is never
    // removed even when every file is pruned. An ancestor left with only text children counts as
    // empty, because getChildren returns elements only.
    Element parentElement = null;
    if (element.getParentNode() instanceof Element) {
      parentElement = (Element)element.getParentNode();
    }
    if (parentElement == null) {
      return;
    }
    parentElement.removeChild(element);
    if (!getChildren(parentElement).hasNext()) {
      removeElement(parentElement);
    } 
  }

  /**
   * Copies the name and the child elements of the source element into the target element.
   * @param targetElement
   * @param sourceElement
   */
  private static void copyElement(Element targetElement, Element sourceElement) {
    // A source with no child nodes leaves the target unnamed and empty. Otherwise each child
    // element is deep-imported in order, and text directly under the source is not copied.
    if (sourceElement.hasChildNodes()) {
      targetElement.setAttribute("name", sourceElement.getAttribute("name"));
      Iterator itr = getChildren(sourceElement);
      while (itr.hasNext()) {
        importElement(targetElement, (Element)itr.next());
      }
    }
  }


  /**
   * Get the xpath of file nodes from element, recursively.
   * @param currentElement
   * @param filesXPathList xpath list for fileNodes
   * @param filesPathList path list for files
   * @param fileXPathToParent xpath to the parent directory of the current element
   */
  public static void updateFilesXPathListFromElement(Element currentElement, ArrayList filesXPathList, ArrayList filesPathList,
                                                     String fileXPathToParent, String filePathToParent) {
    // Directory steps are always written as Directory and file steps as File, whatever the
    // element's own tag, and an element without a name attribute gets a bare Directory step. For a
    // root named app holding jre with file a.txt, the XPath list gets
    // /Directory[@name='app']/Directory[@name='jre']/File[@name='a.txt'] and the path list gets
    // app/jre/a.txt.
    String fileXPathToCurrent = null;
    if (currentElement.hasAttribute("name")) {
      fileXPathToCurrent = fileXPathToParent + "/" + "Directory" + "[@" + "name" + "="
                           + xpathLiteral(currentElement.getAttribute("name")) + "]";
    }
    else {
      fileXPathToCurrent = fileXPathToParent + "/" + "Directory";
    }
    
    // Only a non-empty parent path gets a separator, so the root's path is just its name with no
    // leading slash.
    if (!YFCCommon.isVoid(filePathToParent)) {
      filePathToParent += "/";
    }
    String filePathToCurrent = filePathToParent + currentElement.getAttribute("name");
    Element childElement = null;
    Iterator itr = getChildren(currentElement);
    while (itr.hasNext()) { 
      childElement = (Element)itr.next();
      String fileName = childElement.getAttribute("name");
      // Any child with child nodes, even whitespace text alone, is walked as a directory. A child
      // with none is recorded as a file.
      if (childElement.hasChildNodes()) {
        updateFilesXPathListFromElement(childElement, filesXPathList, filesPathList, fileXPathToCurrent, filePathToCurrent);
      }
      else {
        String fileXPathToFile = fileXPathToCurrent + "/" + "File" + "[@" + "name" + "=" + xpathLiteral(fileName) + "]";
        String filePathToFile = filePathToCurrent + "/" + fileName;
        
        // Both lists grow together so their indexes stay paired.
        filesPathList.add(filePathToFile);
        filesXPathList.add(fileXPathToFile);
      }
    }
  }

  
  
  /**
   * Reads the parent and child trees from the files named by the first two arguments, builds the
   * differential tree and serializes its document to a fixed file path. An IOException is printed,
   * not rethrown.
   */
  public static void main1(String[] args) {
    Document parentDocument = null;
    Document childDocument = null;
    if (args.length > 1) {
        parentDocument = YFCDocument.getDocumentForXMLFile(args[0]).getDocument();
        childDocument = YFCDocument.getDocumentForXMLFile(args[1]).getDocument();
    }
    Node timestampsXML = getDifferentialXML(parentDocument, childDocument, false);
    Document diffDoc = timestampsXML.getOwnerDocument();    
    ArrayList filesList = new ArrayList();
    updateFilesXPathListFromElement(diffDoc.getDocumentElement(), new ArrayList(), filesList, new String(), new String());
    
    YFCDocument yDoc = YFCDocument.getDocumentFor(timestampsXML.getOwnerDocument());
    try {
        yDoc.serialize(new FileWriter("c:/test/diff.xml"));
    } catch (IOException ex) {
        System.out.println(ex);
    }
  }
  
  
  /**
   * Get All Child elements of the given element
   * @param ele
   * @return Iterator of all Child elements
   */
  public static Iterator getChildren(Element ele) {
      // Elements are first collected into a new list, so callers can remove children while
      // iterating. A null element, or one without children, gives an empty iterator.
      ArrayList list = new ArrayList();
      if (ele != null && ele.hasChildNodes()) {
          NodeList childList = ele.getChildNodes();
          for (int i=0;i<childList.getLength();i++) {
              if (childList.item(i) instanceof Element) {
                  list.add(((Element)childList.item(i)));
              }
          }
      }
      return list.iterator();
  }
  
  /**
   * Creates a copy of <code>ele2beImported</code> under the specified <code>parentEle</code>
   * @param parentEle The Element under which <code>ele2beImported</code> is to be imported
   * @param ele2beImported The Element to be imported under <code>parentEle</code>
   * @return The imported Element
   */
  public static Element importElement(Element parentEle, Element ele2beImported) {
      Element child = null;
      if (parentEle != null && ele2beImported != null) {
          // importNode with deep set to true copies the whole subtree into the parent's document
          // and leaves the source tree in place. The copy is appended as the last child.
          child = (Element)parentEle.getOwnerDocument().importNode(ele2beImported, true);
          parentEle.appendChild(child);
      }
      
      return child;
  }
}
