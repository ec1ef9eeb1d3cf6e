/*
 * Flattens each XML file into strings of the form path/attribute='value' and
 * path/ElementValue=text. Both lists are sorted, then Comparer with a StringComparerCallback finds
 * the strings present in only one file. Inserted and deleted entries are printed, and the result
 * tells whether the files matched.
 */
package com.pelmevel.tools.xmldiff;

import java.io.FileReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLComparer {
	
	/**
	 * Expects two file paths as arguments. The PrintWriter flushes on each println, so the report
	 * appears on standard output as it is written.
	 */
	public static void main(String[] args) throws Exception {
		String fileName1 = args[0];
		String fileName2 = args[1];

		compare(fileName1, (Reader)new FileReader(fileName1), fileName2, (Reader)new FileReader(fileName2), new PrintWriter(System.out, true)); 
	}
	
	/**
	 * Returns true when the flattened lists match. Nothing is printed in that case.
	 */
	public static boolean compare(String xmlName1, Reader reader1, String xmlName2, Reader reader2, PrintWriter out) throws Exception { 
		List list1 = getListFromInputStream(reader1);
		List list2 = getListFromInputStream(reader2);
		boolean noChanges = true;
		// Sort both input stream lists
		Collections.sort(list1);
		// Comparer's single forward walk assumes both lists are ascending in the same
		// String.compareTo order its callback uses.
		Collections.sort(list2);

		// Create a new comparer and a string comparer
		Comparer comparer = new Comparer();
		StringComparerCallback callback = new StringComparerCallback();

		// Compare the lists
		if (comparer.compare(list1, list2, callback) == false) {
			List insertedRows = callback.getInserted();
			List deletedRows = callback.getDeleted();
			out.println("Inserted Rows into " + xmlName2 + "-------------------->");
			for (Iterator insertedIt = insertedRows.iterator(); insertedIt.hasNext();) {
				out.println(insertedIt.next());
			}
			out.println("DeletedRows  from " + xmlName2+ "---------------------->");
			for (Iterator deletedIt = deletedRows.iterator(); deletedIt.hasNext();) {
				out.println(deletedIt.next());
			}
			out.println("----------------------------------->"); 
			noChanges = false;
		} 
		return noChanges;
	}

	/**
	 * Reads the XML and adds all attributes and element values to a list,
	 * which is then sorted and compared.
	 * 
	 */
	
	static List getListFromInputStream(Reader in) throws Exception{
		
		Document doc = YXMLApi.getDocumentFor(in);
		
		Element root =  doc.getDocumentElement();
		List retVal = new ArrayList();
		
		// first add attributes
		NamedNodeMap nm = root.getAttributes();
		int len = nm.getLength();
		for (int j = 0; j < len; j++) {
			String name = nm.item(j).getNodeName();
			String value = nm.item(j).getNodeValue();
			value = checkNumber(value);

			// For root <Order No="5">, this adds "Order/No='5.0'" once checkNumber has normalised
			// the value.
			retVal.add(root.getNodeName() + "/" + name + "='" + value +"'");
		}

		// second add node value
		retVal.add(root.getNodeName() + "/ElementValue=" + YXMLApi.getNodeValue(root)); 
		fillListWith("", root, retVal); 
		
		return retVal;
	}

	/**
	 * Recursively adds the attributes and values of all child elements.
	 */
	static void fillListWith(String prefix, Element el, List list) throws Exception {
		
		NodeList nl = el.getChildNodes();
		for (int i = 0; i< nl.getLength(); i++) {
			Node node = nl.item(i);
			
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element child =  (Element) node;
				String elementName = child.getNodeName();
				// For child Line under Lines under the root, childPrefix is "/Lines/Line", and its
				// entries look like "/Lines/Line/Qty='2.0'".
				String childPrefix = prefix + "/" + elementName;
				
				//attributes
				NamedNodeMap nm = child.getAttributes();
				int len = nm.getLength();
				for (int j = 0; j < len; j++) {
					String name = nm.item(j).getNodeName();
					String value = nm.item(j).getNodeValue();
					value = checkNumber(value);
					
					list.add(childPrefix + "/" + name + "='" + value +"'");					
				}

				//CDATA value
				list.add(childPrefix + "/ElementValue=" + YXMLApi.getNodeValue(child));

				// recursion
				fillListWith(childPrefix, child, list);
			}
		}
	}
	
	/**
	 * Text that parses as a Double is rewritten in Double's own form, so "5", "5.00" and "5.0" all
	 * become "5.0", and "1e3" becomes "1000.0". Text that fails to parse is returned unchanged.
	 */
	static String checkNumber(String value) {
		try {
			Double d = new Double(value);
			return d.toString();
		}
		catch (Exception ex) {}
		return value;		
	}
	
}
