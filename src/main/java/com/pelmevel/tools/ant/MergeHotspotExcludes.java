/*
 * Loads every exclude document from a directory through HotspotExcludesLoader and merges their
 * top-level entries into a new ExcludeList document, keyed by the Name attribute. It then writes
 * the serialized result to hotspotExcludesFile. Documents are merged in the order the loader
 * returns them. A later entry whose Name is already present replaces the earlier one in its
 * position, while an entry with a new Name is added. Any failure, including an unreadable
 * directory or output path, is rethrown as a BuildException.
 */
package com.pelmevel.tools.ant;

import com.pelmevel.tools.entityguru.generator.HotspotExcludesLoader;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.File;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This task is responsible for merging the hotspot exclude files found under a source folder
 * into a single XML file.
 * 
 * This task takes 2 arguments.
 *   1. hotspotExcludesSourceLocation
 *   2. hotspotExcludesFile
 * 
 * hotspotExcludesSourceLocation:: Folder where the hotspot exclude files are located.
 *   The loaded files are merged together into a single XML file; entries with the
 *   same "Name" are overridden by the later file.
 * 
 * hotspotExcludesFile:: File where the merged hotspot excludes XML is to be put.
 */
public class MergeHotspotExcludes extends Task {
  private String hotspotExcludeSourceLocation = null;
  private String hotspotExcludesFile = null;

  /**
   * A null location makes new File throw, and the catch below turns that into a BuildException
   * like any other failure.
   */
  public void execute() throws BuildException {
    try {
      YFCElement doc = getHotspotExcludesDocumentElement(hotspotExcludeSourceLocation);

      PrintWriter pw = new PrintWriter(new File(hotspotExcludesFile));
      pw.print(doc.getString());
      pw.close();
    } catch (Exception e) {
      throw new BuildException(e);
    }

  }

  private YFCElement getHotspotExcludesDocumentElement(String location) throws Exception {
    List<YFCDocument> hsDocList;

    hsDocList = (new HotspotExcludesLoader()).loadFromDirectory(new File(location));
    return mergeHotspotExcludeDocuments(hsDocList).getDocumentElement();
  }

  /**
   * Starts from an empty ExcludeList root and folds each document into it in turn, so the result
   * depends on list order.
   */
  private YFCDocument mergeHotspotExcludeDocuments(List<YFCDocument> docs) {
    YFCDocument retDoc = YFCDocument.createDocument("ExcludeList");
    for (YFCDocument exDoc : docs) {
      mergeWithOverrideHotspotExcludeDocuments(retDoc, exDoc);
    }
    return retDoc;
  }

  private YFCDocument mergeWithOverrideHotspotExcludeDocuments(YFCDocument standardXML, YFCDocument extendedXML) {
    // A null document in the list is skipped.
    if (null != extendedXML) {
      YFCElement standardRoot = standardXML.getDocumentElement();
      Iterator i = extendedXML.getDocumentElement().getChildren();
      while (i.hasNext()) {
        YFCElement extendedChild = (YFCElement) i.next();
        YFCElement sameStandardChild = findExistingElement(standardRoot, extendedChild, "Name");
        if (null != sameStandardChild) {
          // Position is kept: merging B' into [A, B, C] gives [A, B', C].
          overrideHotspotExclude(standardRoot, sameStandardChild, extendedChild);
        } else {
          standardRoot.importNode(extendedChild);
        }
      }
      
    }
    return standardXML;
  }

  private void overrideHotspotExclude(YFCElement standardRoot, YFCElement standardElem, YFCElement extendedElem) {
    // The extended element belongs to another document, so a deep copy is imported into the merged
    // document before it can be inserted.
    YFCElement importedExtnElem = standardRoot.getOwnerDocument().importNode(extendedElem, true);
    standardRoot.insertBefore(importedExtnElem, standardElem);
    standardRoot.removeChild(standardElem);
  }

  /**
   * Linear scan that returns the first child whose key attribute equals that of toFindElem, or
   * null when none matches.
   */
  private YFCElement findExistingElement(YFCElement listRoot, YFCElement toFindElem, String keyAttribute) {
    Iterator i = listRoot.getChildren();
    while (i.hasNext()) {
      YFCElement listChild = (YFCElement) i.next();
      if (YFCObject.equals(listChild.getAttribute(keyAttribute), toFindElem.getAttribute(keyAttribute))) {
        return listChild;
      }
    }
    return null;
  }

  public void setHotspotExcludesSourceLocation(String hotspotLocation) {
    this.hotspotExcludeSourceLocation = hotspotLocation;
  }

  public String getHotspotExcludesSourceLocation() {
    return hotspotExcludeSourceLocation;
  }

  public void setHotspotExcludesFile(String hotspotFile) {
    this.hotspotExcludesFile = hotspotFile;
  }

  public String getHotspotExcludesFile() {
    return hotspotExcludesFile;
  }
}
