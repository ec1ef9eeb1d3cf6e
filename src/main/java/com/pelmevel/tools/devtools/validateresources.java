/*
 * Checks a folder of *_application.xml files for form and action resource IDs that appear more
 * than once. main collects the form definitions from each file into one FormDefs document, then
 * findDuplicates walks each form and its actions and hands every ID to checkDuplicates.
 * checkDuplicates records IDs in one map shared by the whole walk, so a form Name equal to an
 * action ID also counts as a duplicate. Errors are printed as they are found, and the process
 * exits with status -1 if there were any.
 */
package com.pelmevel.tools.devtools;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*This class is used to validate checking if duplicate form definition or Action definition in studio resources .*/

public class validateresources{


 static String errorBeginString = "ERROR: Duplicate Configurator Resources Found" ;
 /**
  * Shared across all checkDuplicates calls so the error header is printed once per run, before the
  * first reported problem.
  */
 static boolean foundFirstTime = true  ;
        static final Set<String> ignoreResourceId ;
        	static{
           // IDs in this set are never recorded or reported as duplicates; repeated entries in the
           // list collapse into one in the HashSet.
           Set<String> tempset = new HashSet<String>( Arrays.asList(
           		"YCPPM312A04" ,
		 	"YCPPM312A03" ,
			"YCPPM312A02" ,
			"YCPPM312A01" ,
			"YCPPM035A01",
			"YCPSM021A08",
			"YCPSM021A05" ,
			"YCPSM021A04" ,
			"YCPSM021A03" ,
			"YCPSM021A02" ,
			"YCPSM021A01",
			"YCPIF007A01" ,
			"YCPSM023A01",
			"btnUnSelect",
			"btnSelect",
			"btnUnSelect",
			"btnSelect",
			"btnUnSelect",
			"btnSelect",
			"btnDelete",
			"btnEditNode",
			"btnNewAttribute",
			"btnNewElement",
			"btnPasteDom",
			"btnLoad",
			"btnImport",
			"YCPDSM73"  ));
           	Collections.unmodifiableSet(tempset );
           	ignoreResourceId = tempset;
        	}

	public static void main(String[] args) throws Exception	{
		  // Exactly one argument, the directory to scan, is required.
		  if (args.length != 1){
			System.out.println ("Configapi directory path is missing")      ;
                        System.exit(0);
		   }
		String runTimeFolder = args[0]       ;
		File oFile = new File(runTimeFolder) ;
                 // A path that is not a directory ends the run with a message and a nonzero status.
                 if (!oFile.isDirectory())
                 {
					System.out.println ("Configapi directory path is not a directory: " + runTimeFolder);
					System.exit(-1);
                 }
                // Only the *_application.xml files are validated
                FileFilter fileFilter = new FileFilter(){
                public boolean accept(File pathname) {
		 String x = pathname.getName();
		 if (x.endsWith("_application.xml"))
			return true;
                        return false;
                }
                };
		// The merge and the duplicate report follow the order listFiles returns, so which copy of
		// a duplicate counts as first depends on it.
		File fllist[] = oFile.listFiles(fileFilter);
		// Fresh container document whose root collects the forms from every file.
		YFCDocument applicationDoc = YFCDocument.createDocument("FormDefs");
		mergeDocument(fllist,applicationDoc);  ;
		if (findDuplicates(applicationDoc))
		{
			System.exit(-1);
		}
		else
		{
		System.out.print("Resource Validation Passed");
		}

		}



		private static void mergeDocument(File[] fllist, YFCDocument outDoc) {
			for (int i=0;i< fllist.length; i++
)		{
			File aFile = fllist[i];
			String fileName = aFile.getAbsolutePath();
			YFCDocument inDoc = YFCDocument.getDocumentForXMLFile(fileName)	;

			YFCElement inElem = inDoc.getDocumentElement();
			// When a file's root is not FormDefs, the first FormDefs element below it is used
			// instead.
			if (!YFCCommon.equals(inElem.getNodeName(), "FormDefs"))
			{
				YFCNodeList listElem = inElem.getElementsByTagName("FormDefs");
				if (listElem != null)
				{
					inElem = (YFCElement)listElem.item(0);
				}

				else
				{
					inElem = null;
				}
			}

			if (inElem != null)
			{

				for (Iterator j = inElem.getChildren(); j.hasNext(); )
				{
					YFCElement aElm  = (YFCElement)j.next();
					// Each child is imported into outDoc before being appended, since nodes from
					// another document can't be appended directly.
					YFCNode dElm = outDoc.importNode(aElm,true);
					outDoc.getDocumentElement().appendChild(dElm);
				}

			}
		}
		}

		private static boolean findDuplicates (YFCDocument doc)
		{
			String resourceId ="";
			boolean error = false;
			Map resourceIdMap = new HashMap();
			YFCElement elem = doc.getDocumentElement();
			Iterator i = elem.getChildren();
			while (i.hasNext())
			{
				YFCElement childElem = (YFCElement) i.next();
				resourceId = childElem.getAttribute("Name"); //Form Definition;
				// The compound assignment always calls checkDuplicates, so every problem is
				// printed and not only the first.
				error |= checkDuplicates(resourceIdMap,resourceId,childElem,childElem, "Form");
				YFCElement actionsElem = childElem.getChildElement("Actions");
					if (actionsElem != null)
					{
						for (Iterator j = actionsElem.getChildren();j.hasNext();)
						{
							YFCElement actionElem = (YFCElement) j.next();
							resourceId = actionElem.getAttribute("ID"); //Action
							error |= checkDuplicates(resourceIdMap,resourceId,actionElem,childElem,"Action");
						}
					}
			}
			return error;
		}

		/**
		 * Returns true for a missing ID or a repeated one. For example, a second form named Orders
		 * prints a duplicate line for Orders and returns true.
		 */
		private static boolean checkDuplicates(Map resourceIdMap, String resourceId, YFCElement resourceElement,YFCElement parentResourceElement, String resourceType)
		{
			boolean error = false;

			// A missing ID is reported here but still goes on to the map check below.
			if (YFCCommon.isVoid(resourceId))
			{
				error = true;
				if (foundFirstTime)
				{
					System.out.println(errorBeginString);
					foundFirstTime = false;
				}
				if (YFCCommon.equals(resourceType,"Form"))
				{
					System.out.println("Form Definition does not have the name attribute specified" +
						"(Other Form Attributes:" + resourceElement.getAttribute("BehaviorClassName") +"," +resourceElement.getAttribute("ClassName") +")"       );
				}
				else
				{
				System.out.println("Action Definition does not have the ID attribute specified" +
					"(Form:" + parentResourceElement.getAttribute("Name") +"," +"Other Action Attributes:" +resourceElement.getAttribute("Description") + "," +resourceElement.getAttribute("Name") +")");
				}
			}
			if (!isResourceIdIgnored(resourceId))
			{
				if (resourceIdMap.containsKey(resourceId))
				{
					error = true;
					if(foundFirstTime)
					{
						System.out.println(errorBeginString);
						foundFirstTime=false;
					}
					System.out.println("Duplicate Resources Exist for the following resourceid:" + resourceId);
				}

				else
				{
					// Only the first occurrence is stored; later ones with the same ID take the
					// duplicate branch above.
					resourceIdMap.put(resourceId,resourceId);
				}
			}
			return error;
		}

		private static boolean isResourceIdIgnored(String resourceId)
		{
			return(ignoreResourceId.contains(resourceId));
		}

}
