/*
 * Updates a components XML file in place with the API, user exit and event names it does not
 * already list. main reads the options, collects module ids from ModuleManager, and fills the
 * three static name lists from the existing file through getNode. analyze then walks one analysis
 * directory per module plus an OTHERS directory, and dir_analyze adds File entries stamped with
 * the given version under the matching element. generateEvents does the same for events, once for
 * the events file and once for the base events file when each exists. The updated document is
 * written back over the components file; because the static lists and flags are shared, these
 * steps must run in this order.
 */
package com.pelmevel.tools.devtools;

import com.pelmevel.tools.util.ArgumentParser;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.mdm.Module;
import com.pelmevel.yfc.mdm.ModuleManager;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DocGenerator {

	/**
	 * Set false when the EventsFile option is absent or names a file that does not exist, which
	 * skips generateEvents for it.
	 */
	private static boolean eventsFileExist = true;
	/**
	 * Names already present in the components file, filled by getNode before anything is added and
	 * checked so existing names are not added again.
	 */
	private static ArrayList<String> apiAttributeNames = new ArrayList<String>();
	private static ArrayList<String> ueAttributeNames = new ArrayList<String>();
	private static ArrayList<String> eventAttributeNames = new ArrayList<String>();
	/**
	 * YCS user exit files of this name are dropped in dir_analyze. A UE file whose stripped name
	 * equals exceptionAPI goes into neither the user exit list nor the API list.
	 */
	private static String exceptionXMLS = "YCS_ShipCartonUserExit";
	private static String exceptionAPI = "invoke";
	private static boolean baseEventsFileExist = true;

	public static void main(String args[]) throws YFCException {
		ArgumentParser parser = new ArgumentParser(args);

		Map options = parser.getOptions();
		// The three options wrapped in new String(...) must be present.
		String componentsFile = new String(
				(String) options.get("ComponentsFile"));
		String analysisPath = new String((String) options.get("analysis_path"));
		String version = new String((String) options.get("version"));
		String transactionFile = (String) options.get("TransactionFile");
		String deletedTransactionFile = (String) options
				.get("DeletedTransactionFile");
		String eventsFile = (String) options.get("EventsFile");
		String baseEventsFile = (String) options.get("BaseEventsFile");
		String baseTransactionFile = (String) options
				.get("BaseTransactionFile");
		String baseDeletedTransactionFile = (String) options
				.get("BaseDeletedTransactionFile");

		List moduleNameList = new ArrayList();

		/** Creates a list of module names */
		Iterator moduleIter = ModuleManager.getInstance().moduleIterator();

		while (moduleIter.hasNext()) {
			Module module = (Module) moduleIter.next();

			moduleNameList.add(module.getId());
		}

		/** check if the components.xml file exists */
		File check = new File(componentsFile);
		if (!check.exists()) {
			System.out.println("Components XML not found");
			throw new YFCException();
		}

		/** Collect the API, UE and event names already listed in the components file */
		YFCDocument componentDoc = YFCDocument
				.getDocumentForXMLFile(componentsFile);

		YFCNodeList ls = componentDoc.getChildNodes();

		getNode(ls);
		File eventCheck = null;
		// Only the missing case matters here, so the then-branch of the check is empty.
		if (eventsFile != null) {
			eventCheck = new File(eventsFile);
		}
		if (eventCheck != null && eventCheck.exists()) {
		} else {
			System.out.println("EventsFile XML not found");
			eventsFileExist = false;
		}

		File baseEventCheck = null;
		if (baseEventsFile != null) {
			baseEventCheck = new File(baseEventsFile);
		}
		if (baseEventCheck != null && baseEventCheck.exists()) {
		} else {
			System.out.println("BaseEventsFile XML not found");
			baseEventsFileExist = false;
		}
		// The components file is parsed a second time, and new File entries go into this copy,
		// while getNode read the earlier one.
		YFCDocument doc = YFCDocument.getDocumentForXMLFile(componentsFile);
		YFCElement elem = doc.getDocumentElement();

		PrintStream ps = null;

		try {
			analyze(elem, analysisPath, moduleNameList, version);
			if (eventsFileExist) {
				generateEvents(elem, version, eventsFile, transactionFile,
						deletedTransactionFile, false);
			}
			if (baseEventsFileExist) {
				generateEvents(elem, version, baseEventsFile,
						baseTransactionFile, baseDeletedTransactionFile, true);
			}
			// Overwrites the components file with the updated document; an IOException here is
			// rethrown as YFCException carrying its message.
			FileOutputStream opStream = new FileOutputStream(componentsFile);
			ps = new PrintStream(opStream);
			ps.print(doc.getString());
		} catch (IOException ioe) {
			throw new YFCException(ioe.getMessage());
		} finally {
			if (ps != null)
				ps.close();
		}
	}

	/**
	 * Recursively visits every node and records its Name attribute by the parent's tag, compared
	 * without case: under API into apiAttributeNames, under UE into ueAttributeNames, and under
	 * Event or BaseEvent into eventAttributeNames. For example, <API><File Name="getX"/></API>
	 * adds getX to the API names.
	 */
	public static void getNode(YFCNodeList ls) {

		for (int i = 0; i < ls.getLength(); i++) {
			YFCNode node = ls.item(i);
			Map mp = node.getAttributes();
			Set keys = mp.keySet();
			Iterator it = keys.iterator();

			while (it.hasNext()) {
				String key = (String) it.next();
				if ("Name".equals(key) && (node.getParentNode() != null)) {
					if ("API".equalsIgnoreCase(node.getParentNode()
							.getNodeName())) {
						apiAttributeNames.add(((String) mp.get(key)));
					} else if ("UE".equalsIgnoreCase(node.getParentNode()
							.getNodeName())) {
						ueAttributeNames.add(((String) mp.get(key)));
					} else if ("Event".equalsIgnoreCase(node.getParentNode()
							.getNodeName())
							|| "BaseEvent".equalsIgnoreCase(node
									.getParentNode().getNodeName())) {
						eventAttributeNames.add(((String) mp.get(key)));
					}
				}
			}
			YFCNodeList lis = node.getChildNodes();
			if (ls.getLength() > 0) {
				getNode(lis);
			}
		}
	}

	/**
	 * For each module id, lists the directory analysisPath/<ID in upper case> and hands its file
	 * names to dir_analyze together with the child element of the same upper-case name. A
	 * directory that does not exist or cannot be listed is skipped.
	 */
	public static void analyze(YFCElement elem, String analysisPath,
			List moduleNameList, String version) throws YFCException {
		int i = 0;
		String analysisDirPath = new String();

		for (i = 0; i < moduleNameList.size(); i++) {
			analysisDirPath = analysisPath.concat(File.separator
					+ ((String) moduleNameList.get(i)).toUpperCase());
			File analysisDir = new File(analysisDirPath);
			String[] fileList = analysisDir.list();
			if (fileList != null) {
				// The three arrays are as long as the file list and share its indexes; a slot
				// whose file is not of that kind stays null.
				String[] ueList = new String[fileList.length];
				String[] apiList = new String[fileList.length];
				String[] eventList = new String[fileList.length];

				YFCElement child = elem
						.getChildElement(((String) moduleNameList.get(i))
								.toUpperCase());

				dir_analyze(child, fileList, ueList, apiList, eventList,
						version);
			}
		}
		// Entries from the OTHERS directory go under the SCP element, not an element named after
		// the directory.
		analysisDirPath = analysisPath.concat(File.separator + "OTHERS");
		File analysisDir = new File(analysisDirPath);
		String[] fileList = analysisDir.list();

		if (fileList != null) {
			String[] ueList = new String[fileList.length];
			String[] apiList = new String[fileList.length];
			String[] eventList = new String[fileList.length];

			YFCElement child = elem.getChildElement("SCP");
			dir_analyze(child, fileList, ueList, apiList, eventList, version);
		}
	}

	/**
	 * Classifies file names in two passes. The first takes user exits: names ending in
	 * UserExit_input.xml or UserExit_output.xml under a YCS element, or names ending in
	 * UE_input.xml or UE_output.xml under any element. The second takes every remaining name
	 * ending in input.xml or output.xml as an API. Each name loses its suffix, every occurrence of
	 * the element's tag plus an underscore, and YFS_. For example, under tag ABC,
	 * ABC_beforeChangeUE_input.xml becomes beforeChange and ABC_getThing_output.xml becomes
	 * getThing.
	 */
	public static void dir_analyze(YFCElement child, String[] fileList,
			String[] ueList, String[] apiList, String[] eventList,
			String version) {

		int i = 0;

		for (i = 0; i < fileList.length; i++) {
			if ("YCS".equalsIgnoreCase(child.getTagName())
					&& ((fileList[i]).endsWith("UserExit_input.xml") || (fileList[i])
							.endsWith("UserExit_output.xml"))) {
				if ((fileList[i].indexOf(exceptionXMLS + "_input.xml")) < 0
						&& (fileList[i].indexOf(exceptionXMLS + "_output.xml")) < 0) {
					fileList[i] = (fileList[i]).replaceAll("_input.xml", "");
					fileList[i] = (fileList[i]).replaceAll("_output.xml", "");
					fileList[i] = (fileList[i]).replaceAll(child.getTagName()
							+ "_", "");
					fileList[i] = (fileList[i]).replaceAll("YFS_", "");
					ueList[i] = fileList[i];
				}
				// Every YCS user exit file is blanked, including the exceptionXMLS ones that were
				// not recorded, so none of them reach the API pass.
				fileList[i] = "";
			}
			if ((fileList[i]).endsWith("UE_input.xml")
					|| (fileList[i]).endsWith("UE_output.xml")) {
				fileList[i] = (fileList[i]).replaceAll("UE_input.xml", "");
				fileList[i] = (fileList[i]).replaceAll("UE_output.xml", "");
				fileList[i] = (fileList[i]).replaceAll(child.getTagName() + "_",
						"");
				fileList[i] = (fileList[i]).replaceAll("YFS_", "");
				// A name equal to exceptionAPI is left unblanked, but it has already lost its
				// suffix, so the API pass does not take it either.
				if (!fileList[i].equals(exceptionAPI)) {
					ueList[i] = fileList[i];
					fileList[i] = "";
				}
			}
		}
		for (i = 0; i < fileList.length; i++) {

			if ((fileList[i]).endsWith("input.xml")
					|| (fileList[i]).endsWith("output.xml")) {
				fileList[i] = (fileList[i]).replaceAll("_input.xml", "");
				fileList[i] = (fileList[i]).replaceAll("_output.xml", "");
				fileList[i] = (fileList[i]).replaceAll(child.getTagName() + "_",
						"");
				fileList[i] = (fileList[i]).replaceAll("YFS_", "");
				apiList[i] = fileList[i];
				fileList[i] = "";
			}
		}

		// Passing through a HashSet merges the input and output files of the same name and leaves
		// at most one null, which the null check below skips; order is not fixed afterwards.
		Set mySet = new HashSet(Arrays.asList(ueList));
		ueList = (String[]) mySet.toArray(new String[mySet.size()]);

		for (i = 0; i < ueList.length; i++) {

			YFCElement ue = child.getChildElement("UE", true);
			if (ueList[i] != null && !ueAttributeNames.contains(ueList[i].startsWith("YCD_")
					? ueList[i].replaceAll("YCD_", "") : ueList[i])) {
				// A name with a YCD_ prefix is checked against the existing names without the
				// prefix and stored that way under the YCD element's UE list, for example
				// YCD_getFoo becomes getFoo.
				if (ueList[i].startsWith("YCD_")) {
					ue = child.getParentElement().getChildElement("YCD")
							.getChildElement("UE", true);
					ueList[i] = ueList[i].replaceAll("YCD_", "");
				}
				YFCElement file = ue.createChild("File");
				file.setAttribute("Name", ueList[i]);
				file.setAttribute("Version", version);
			}
		}
		mySet = new HashSet(Arrays.asList(apiList));
		apiList = (String[]) mySet.toArray(new String[mySet.size()]);

		for (i = 0; i < apiList.length; i++) {

			// API names follow the same rule as user exits: a YCD_ name is checked without the
			// prefix and goes under the YCD element's API list.
			YFCElement api = child.getChildElement("API", true);
			if (apiList[i] != null && !apiAttributeNames.contains(apiList[i].startsWith("YCD_")
					? apiList[i].replaceAll("YCD_", "") : apiList[i])) {
				if (apiList[i].startsWith("YCD_")) {
					api = child.getParentElement().getChildElement("YCD")
							.getChildElement("API", true);
					apiList[i] = apiList[i].replaceAll("YCD_", "");
				}
				YFCElement file = api.createChild("File");
				file.setAttribute("Name", apiList[i]);
				file.setAttribute("Version", version);
			}
		}
	}

	/**
	 * Adds a File entry named <transaction id>.<Eventid> under the Event element, or BaseEvent
	 * when isBase, for each event in eventsFile not already listed. Transaction ids come from the
	 * optional transaction file and deleted transaction file. The map uses TransactionKey to
	 * Tranid, or BaseTransactionKey to BaseTranid when isBase.
	 */
	private static void generateEvents(YFCElement elem, String version,
			String eventsFile, String transactionFile,
			String deletedTransactionFile, boolean isBase) {
		YFCDocument eventDoc = YFCDocument.getDocumentForXMLFile(eventsFile);
		YFCElement eventsList = eventDoc.getDocumentElement();

		// Prepare map for input transaction
		YFCDocument transactionDoc = YFCObject.isVoid(transactionFile) ? null : YFCDocument
				.getDocumentForXMLFile(transactionFile);
		YFCElement transactionsList = transactionDoc == null ? null : transactionDoc.getDocumentElement();

		Iterator transactionIterator = transactionsList == null ? new ArrayList().iterator()
				: transactionsList.getChildren();
		Map transactionmap = new HashMap();
		while (transactionIterator.hasNext()) {
			YFCElement transaction = (YFCElement) transactionIterator.next();
			if (isBase) {
				transactionmap.put(transaction
						.getAttribute("BaseTransactionKey"),
						transaction
								.getAttribute("BaseTranid"));
			} else {
				transactionmap.put(transaction
						.getAttribute("TransactionKey"), transaction
						.getAttribute("Tranid"));
			}
		}

		// add transactions from the deleted transactions file to above transactionmap
		if (!YFCObject.isVoid(deletedTransactionFile)
				&& new File(deletedTransactionFile).exists()) {
			YFCDocument deletedTransactionDoc = YFCDocument
					.getDocumentForXMLFile(deletedTransactionFile);

			Iterator itrDeletedTransactions = deletedTransactionDoc
					.getDocumentElement().getChildren();
			while (itrDeletedTransactions.hasNext()) {
				YFCElement transaction = (YFCElement) itrDeletedTransactions
						.next();
				// A key in both files ends up with the deleted file's id, since the later put
				// replaces the earlier one.
				if (isBase) {
					transactionmap.put(transaction
							.getAttribute("BaseTransactionKey"),
							transaction
									.getAttribute("BaseTranid"));
				} else {
					transactionmap.put(transaction
							.getAttribute("TransactionKey"),
							transaction
									.getAttribute("Tranid"));
				}
			}
		}

		// Finished preparing map for input transaction
		YFCElement events = isBase ? elem
				.getChildElement("BaseEvent") : elem
				.getChildElement("Event");
		Iterator eventIterator = eventsList.getChildren();
		while (eventIterator.hasNext()) {
			YFCElement event = (YFCElement) eventIterator.next();
			String transactionKey = isBase ? event
					.getAttribute("BaseTransactionKey") : event
					.getAttribute("TransactionKey");
			String eventID = event.getAttribute("Eventid");
			String tranID = (String) transactionmap.get(transactionKey);
			// With no mapped id, the transaction key itself stands in as the id.
			if (YFCObject.isVoid(tranID)) {
				tranID = transactionKey;
			}
			// Keeps only the part before the first dot, unless the dot is the first character. For
			// example, an unmapped key ABC.X1 gives ABC, and event E1 then gives the name ABC.E1.
			if (tranID.indexOf(".") > 0) {
				tranID = tranID.substring(0, tranID.indexOf("."));
			}

			// The check covers only names read from the components file at the start, so an event
			// repeated in eventsFile gets one File entry per repeat.
			if (!eventAttributeNames.contains(tranID + "." + eventID)) {
				YFCElement file = events.createChild("File");
				file.setAttribute("Name", tranID + "." + eventID);
				file.setAttribute("Version", version);
			}

		}

	}
}
