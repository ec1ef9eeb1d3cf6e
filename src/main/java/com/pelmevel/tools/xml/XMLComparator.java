/*
 * Loads two XML files and walks both trees in parallel from their roots. Child elements are paired
 * by name plus the values of key attributes read from a configuration XML. Missing elements,
 * missing attributes and differing attribute values are gathered into static maps keyed by
 * slash-separated paths. writeToLog then turns these maps into one consolidated log and three
 * per-file logs. All state lives in static fields, so main must load the documents, set
 * hierarchyLevel to "/" and open logWriter before compareElements runs.
 */
package com.pelmevel.tools.xml;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Produces a report of the differences between two XML files.
 * 
 * Child elements are matched by name and by the key attributes listed for
 * that element in a configuration XML file. The elements / attributes
 * missing and the attributes with different values are written to log files.
 */

public class XMLComparator {
    /**
     * The parsed inputs are kept in static fields so the recursive compare can reach configXMLDoc
     * without passing it down.
     */
    static YFCDocument file2Doc = null;
    static YFCDocument file1Doc = null;
    static YFCDocument configXMLDoc = null;
    /**
     * The consolidated log is opened in main, filled by writeToLog and closed in main after the
     * report is written.
     */
    static java.io.FileWriter logWriter = null;
    /**
     * The path of the element being compared always ends with "/". compareElements appends the
     * element name on entry and restores the saved parent path on exit, so siblings see the same
     * prefix.
     */
    static String hierarchyLevel = null;
    /**
     * Maps an element path to "File1" or "File2", meaning the file that lacks that element.
     * Because the path is the key, repeated misses at the same path collapse into one entry.
     */
    static Map colMissingElements = new HashMap();
    /**
     * Maps an attribute path, such as "/Root/Item/Code", to the name of the file that lacks the
     * attribute.
     */
    static Map colMissingAttributes = new HashMap();
    /**
     * Each differing attribute yields two entries, " File1 <path>" and " File2 <path>", each
     * holding that file's value.
     */
    static Map colDifferentAttributes = new HashMap();
    /**
     * This timestamp is shared by the three per-file log names. The consolidated log name uses its
     * own currentTimeMillis call, so its suffix can differ by a few milliseconds.
     */
    static String comparisonTime = null;

    public static void main(java.lang.String[] argvs) throws Exception {
        XMLComparator oComparator = new XMLComparator();
        // Exactly four arguments are required. Any other count prints the usage and exits with
        // status 0.
        if (argvs.length != 4) {
            System.out
                    .println(" Usage : XMLComparator <File1 with full path> <File2 with full path> <Configuration File With Path> <log file path> ");
            System.out
                    .println(" e.g. :  XMLComparator 'D:/temp/YFS_RESOURCE_PERMISSION1.xml' 'D:/temp/YFS_RESOURCE_PERMISSION2.xml' 'D:/temp/xmlnodemap.xml' 'D:/temp/' ");
            if (argvs.length > 4) {
                System.out.println(argvs[0] + ":" + argvs[1] + ":" + argvs[2] + ":"
                        + argvs[3] + ":" + argvs.length);
            }
            System.out.println(" arguments length " + argvs.length);
            System.exit(0);
        }
        file1Doc = YFCDocument.getDocumentForXMLFile(argvs[0]);
        file2Doc = YFCDocument.getDocumentForXMLFile(argvs[1]);
        // A failure to read either input file ends the run. Only the configuration file has a
        // fallback.
        try {
            configXMLDoc = YFCDocument.getDocumentForXMLFile(argvs[2]);
        } catch (Exception e) {
            // The fallback document has only a Dummy root, so it lists no key attributes and every
            // child is matched by element name alone.
            configXMLDoc = YFCDocument.createDocument("Dummy");
        }
        comparisonTime = String.valueOf(System.currentTimeMillis());
        // The log directory argument is joined to the file name as is, so it must end with a
        // separator, as in 'D:/temp/'.
        logWriter = new FileWriter(argvs[3] + "Consolidated_XML_differences_"
                + String.valueOf(System.currentTimeMillis()) + ".log");

        // The root path starts as "/". For a root named Root, compareElements turns it into
        // "/Root/". The two root names are never compared with each other.
        hierarchyLevel = "/";
        compareElements(file1Doc.getDocumentElement(), file2Doc
                .getDocumentElement(), oComparator);

        writeToLog(oComparator, argvs);
        logWriter.close();
        System.exit(0);
    }

    /**
     * Opens three more logs that share comparisonTime, for entries missing in File1, entries
     * missing in File2 and value differences. The missing-element and missing-attribute sections
     * are sorted by path before being written.
     */
    private static void writeToLog(XMLComparator oComparator, String[] argvs)
            throws Exception {
        FileWriter logWriter1 = new FileWriter(argvs[3] + "File1_differences_"
                + comparisonTime + ".log");
        FileWriter logWriter2 = new FileWriter(argvs[3] + "File2_differences_"
                + comparisonTime + ".log");
        FileWriter logWriter12 = new FileWriter(argvs[3]
                + "File1_2_differences_" + comparisonTime + ".log");
        logWriter
                .write(" ---------------------------------------------------------------------------------- \n");
        logWriter
                .write(" Missing Elements Between Files printed in the format  [Missing Element Name : File] \n");
        logWriter1
                .write(" ---------------------------------------------------------------------------------- \n");
        logWriter2
                .write(" ---------------------------------------------------------------------------------- \n");

        logWriter1.write("***** ELEMENTS MISSING IN THIS FILE*****\n");
        logWriter2.write("***** ELEMENTS MISSING IN THIS FILE*****\n");
        String arrayMissingElements[] = new String[colMissingElements.keySet()
                .size()];
        colMissingElements.keySet().toArray(arrayMissingElements);
        // Sorting the paths alphabetically puts each element directly after its parent path in the
        // log.
        Arrays.sort(arrayMissingElements);
        for (int i = 0; i < arrayMissingElements.length; i++) {
            String elementName = arrayMissingElements[i];
            String fileName = (String) colMissingElements.get(elementName);
            logWriter.write(elementName + " : " + fileName + "\n");
            // A value of "File1" means the element is absent from file 1, so it goes into the
            // File1 log.
            if (fileName.equalsIgnoreCase("File1")) {
                logWriter1.write(elementName + "\n");
            } else {
                logWriter2.write(elementName + "\n");
            }
        }

        logWriter
                .write(" ---------------------------------------------------------------------------------- \n");
        logWriter.write(" \n");
        logWriter
                .write(" Missing Attributes Between Files printed in the format  [Missing Attribute Name : File] \n");
        logWriter1
                .write(" ---------------------------------------------------------------------------------- \n");
        logWriter2
                .write(" ---------------------------------------------------------------------------------- \n");

        logWriter1.write("***** ATTRIBUTES MISSING IN THIS FILE*****\n");
        logWriter2.write("***** ATTRIBUTES MISSING IN THIS FILE*****\n");
        String arrayMissingAttributes[] = new String[colMissingAttributes
                .keySet().size()];
        colMissingAttributes.keySet().toArray(arrayMissingAttributes);
        Arrays.sort(arrayMissingAttributes);
        for (int i = 0; i < arrayMissingAttributes.length; i++) {
            String attributeName = arrayMissingAttributes[i];
            String fileName = (String) colMissingAttributes.get(attributeName);
            logWriter.write(attributeName + " : " + fileName + "\n");
            StringTokenizer oToken = new StringTokenizer(attributeName, "/");
            String lastToken = "", parentNode = "";
            while (oToken.hasMoreTokens()) {
                parentNode += lastToken;
                lastToken = oToken.nextToken();
            }
            if (fileName.equalsIgnoreCase("File1")) {
                logWriter1.write(attributeName + "\n");
            } else {
                logWriter2.write(attributeName + "\n");
            }
        }

        logWriter
                .write(" ---------------------------------------------------------------------------------- \n");
        logWriter.write(" \n");
        logWriter
                .write(" Attribute Value Differences Between Files in the format ");
        logWriter
                .write(" [File + Differing Attribute Name: Attribute Value]\n");
        // Value differences are written in HashMap order, so the File1 and File2 lines for one
        // attribute may not be next to each other.
        for (Iterator it3 = colDifferentAttributes.keySet().iterator(); it3
                .hasNext();) {
            String attributeName = (String) it3.next();
            String attributeValue = (String) colDifferentAttributes
                    .get(attributeName);

            logWriter.write(attributeName + " : " + attributeValue + "\n");
            logWriter12.write(attributeName + " : " + attributeValue + "\n");
        }

        logWriter12.close();
        logWriter1.close();
        logWriter2.close();

    }

    /**
     * Compares one pair of matched elements. Attributes are checked in both directions, children
     * are paired through fillChildElementMapFromCurrentElement, matched pairs are compared
     * recursively, and unmatched children are recorded as missing. Results go into the shared
     * static maps, and hierarchyLevel is restored before returning.
     */
    public static void compareElements(YFCElement element1,
            YFCElement element2, XMLComparator oComparator) throws Exception {
        Map element1Map = element1.getAttributes();
        Map element2Map = element2.getAttributes();
        String parentLevel = hierarchyLevel;
        hierarchyLevel += element1.getNodeName() + "/";
        for (Iterator it = element1Map.keySet().iterator(); it.hasNext();) {
            String attribute = (String) it.next();
            String attributeValue = (String) element1Map.get(attribute);
            if (element2Map.containsKey(attribute)) {
                String attribute2Value = (String) element2Map.get(attribute);
                // Values are compared as exact, case-sensitive strings. When they differ, both
                // sides are recorded.
                if (!attribute2Value.equals(attributeValue)) {
                    colDifferentAttributes.put(" File1 " + hierarchyLevel
                            + attribute, " [File1 Value = " + attributeValue
                            + " ] ");
                    colDifferentAttributes.put(" File2 " + hierarchyLevel
                            + attribute, " [File2 Value = " + attribute2Value
                            + " ] ");
                }
            } else {
                // The attribute exists only in element1, so it is recorded as missing from File2.
                colMissingAttributes.put(hierarchyLevel + attribute, "File2");
            }
        }
        for (Iterator it1 = element2Map.keySet().iterator(); it1.hasNext();) {
            String attribute = (String) it1.next();
            String attributeValue = (String) element1Map.get(attribute);
            // This pass records attributes found only in element2. Attributes present in both were
            // already handled in the first loop.
            if (!element1Map.containsKey(attribute)) {
                colMissingAttributes.put(hierarchyLevel + attribute, "File1");
            }
        }

        HashMap element1childMap = fillChildElementMapFromCurrentElement(
                element1, configXMLDoc);
        HashMap element2childMap = fillChildElementMapFromCurrentElement(
                element2, configXMLDoc);
        for (Iterator it2 = element1childMap.keySet().iterator(); it2.hasNext();) {
            HashMap element1childKey = (HashMap) it2.next();
            YFCElement element1child = (YFCElement) element1childMap
                    .get(element1childKey);

            // Keys are HashMaps, and HashMap equality compares contents. A child matches only when
            // the other side has the same name and the same set of key values.
            if (element2childMap.containsKey(element1childKey)) {
                YFCElement element2child = (YFCElement) element2childMap
                        .get(element1childKey);
                compareElements(element1child, element2child, oComparator);
                // Removing each matched child leaves element2childMap holding only the children
                // absent from file 1 once this loop ends.
                element2childMap.remove(element1childKey);
            } else {
                // The path uses only the child's name, not its key values. Several unmatched
                // siblings with the same name therefore produce a single entry.
                colMissingElements.put(hierarchyLevel
                        + element1child.getNodeName(), "File2");
            }
        }

        for (Iterator it3 = element2childMap.keySet().iterator(); it3.hasNext();) {
            HashMap element2childKey = (HashMap) it3.next();
            YFCElement element2child = (YFCElement) element2childMap
                    .get(element2childKey);
            colMissingElements.put(hierarchyLevel + element2child.getNodeName(),
                    "File1");
        }

        // restore the path of the parent element for its remaining siblings
        hierarchyLevel = parentLevel;
    }

    /**
     * Builds a map from a key to each child element. The key is a HashMap whose keys are the
     * child's name and the values of the attributes listed on the configuration root's child of
     * the same name; all map values are "". For example, config <Cfg><Item ItemID=""/></Cfg> and
     * child <Item ItemID="A1"/> give the key {Item, A1}. Because it is a map, equal values
     * collapse into one entry.
     */
    public static HashMap fillChildElementMapFromCurrentElement(
            YFCElement element, YFCDocument configXMLDoc) {
        HashMap inMap = new HashMap();
        List myCurrentChildElementList = new ArrayList();
        for (Iterator it = element.getChildren(); it.hasNext();) {
            YFCElement elem = (YFCElement) it.next();
            // key of a child: its name plus the values of its key attributes
            HashMap elemPKMap = new HashMap();
            elemPKMap.put(elem.getNodeName(), "");
            YFCElement entityElement = configXMLDoc.getDocumentElement()
                    .getChildElement(elem.getNodeName());
            if (entityElement != null) {
                for (Iterator iter = entityElement.getAttributes().keySet()
                        .iterator(); iter.hasNext();) {
                    String attributeName = (String) iter.next();
                    if (elem.hasAttribute(attributeName)) {
                        String attributeValue = (String) (elem
                                .getAttribute(attributeName));
                        elemPKMap.put(attributeValue, "");
                    }
                }

            }
            // Children with identical keys overwrite each other, so only the last such child is
            // kept and compared.
            inMap.put(elemPKMap, elem);
        }
        return inMap;
    }
}
