/*
 * Shows each base document type as a non-modifiable graph on its own tab, and opens dialogs that
 * edit the document types and process types in that graph. init reads the calling organization and
 * the permission, fetches the hierarchy through a backend post, creates one tab per repository
 * entry, and turns each BaseDocumentParams element into generated graph XML with three swimlanes,
 * loaded into a view on the Swing thread. The source hierarchy element of each base document type
 * stays in a map. The dialog callbacks and the delete button edit that element in place, then
 * regenerate and reload the graph from it. The selected base document type and selected element
 * are shared state that the buttons, zoom handlers and callbacks all act on; the tab listener and
 * setSelectedElement keep that state current.
 */
package com.pelmevel.ycp.wf.ui.screens;

import com.pelmevel.ycp.ui.screens.util.YCPConfigurationObj;
import com.pelmevel.ycp.ui.screens.util.YCPScreenUtils;
import com.pelmevel.ycp.ui.screens.util.YCPUIChangeEvent;
import com.pelmevel.ycp.ui.screens.util.YCPUIChangeListener;
import com.pelmevel.ycp.ui.screens.util.YCPUISystem;
import com.pelmevel.ycp.wf.ui.screens.forms.YCPWFDocumentTypeGraphs;
import com.pelmevel.ycp.wf.ui.screens.graphutils.YCPWFGraph;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPIconNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.views.YCPDocumentTypesView;
import com.pelmevel.ycp.wf.ui.screens.graphutils.views.YCPWFView;
import com.pelmevel.ycp.wf.ui.screens.util.YCPWFDocumentTypeRepository;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.ui.YFCBehavior;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialogs opened by this behavior get the behavior itself as their UIChangeListener client
 * property, so their edits come back through handleChange, handleCreate and handleDelete.
 */
public class YCPWFDocumentTypeGraphsBehavior extends YCPWFBehavior implements YCPUIChangeListener {
	/**
	 * Layout constants for generated nodes: each process type takes WIDTH_OF_NODE plus
	 * PROCESS_TYPE_NODE_GAP, so neighbouring process types sit 100 apart on x, and the three Y
	 * constants put base document types, document types and process types on separate rows.
	 */
	static private int PROCESS_TYPE_NODE_GAP = 25;
	static private int WIDTH_OF_NODE = 75;
	static private int BASE_DOC_TYPE_Y_POS = 50;
	static private int DOC_TYPE_Y_POS = 200;
	static private int PROCESS_TYPE_Y_POS = 350;
	static private int SCREEN_WIDTH = 1000;

	/**
	 * Heights of the three swimlanes written into every generated graph, in the same order as the
	 * three node rows.
	 */
	static private int SWIMLANE1_HEIGHT = 120;
	static private int SWIMLANE2_HEIGHT = 160;
	static private int SWIMLANE3_HEIGHT = 520;

	/**
	 * X of the first process type node; formGraphXML recomputes it before it places any process
	 * type, and createProcessTypeNode reads it, so one graph must be fully generated before the
	 * next one starts.
	 */
	private long leftOffset = PROCESS_TYPE_NODE_GAP;

	private YCPWFDocumentTypeGraphs myForm;
	private YFCElement documentTypesElem;

	/**
	 * Keyed by the document type of each repository tab; the value is the panel that receives that
	 * tab's graph view.
	 */
	private Map baseDocTypeToJPanelMap = new HashMap();
	/**
	 * Same keys as the graph panel map; the value is the component the tabbed pane reports as
	 * selected, which the tab listener compares by identity.
	 */
	private Map baseDocTypeToJPanelContainerMap = new HashMap();
	/**
	 * Base process type to the form resource ID used when modifying a process type.
	 */
	private Map baseProcessTypeToResourceId = new HashMap();
	/**
	 * Keyed by the DocumentType attribute of each BaseDocumentParams element; holds that base
	 * document type's view, graph, generated XML, source element and last selection.
	 */
	private Map baseDocTypeToGraphObjMap = new HashMap();

	/**
	 * Starts as the first tab's document type and is changed by the tab listener; zoom, callbacks
	 * and delete all look up their graph with it.
	 */
	private String selectedBaseDocType = null;
	/**
	 * Target of Modify, Save As, Delete and Model Process; setSelectedElement and the tab listener
	 * replace it.
	 */
	private YFCElement selectedElementOfActiveTab = null;
	private String callingOrgCode = null;
	/**
	 * "N" when the frame reports read-only permission for the configuration object's permission
	 * ID, otherwise "Y"; it is also stamped on every generated graph and passed to the process
	 * model.
	 */
	private String modifyFlag = null;

	public YCPWFDocumentTypeGraphsBehavior() {
	}

	public void init(Object bindingData) {

		// The calling organization is taken only from a YFCElement binding; otherwise it stays
		// null and the title gets no suffix.
		if(bindingData instanceof YFCElement){
			YFCElement elem = ((YFCElement)bindingData);
			callingOrgCode = elem.getAttribute("CallingOrganizationCode");
		}
		super.init(bindingData);
		myForm = (YCPWFDocumentTypeGraphs) getForm();
		YCPConfigurationObj configObj = (YCPConfigurationObj)myForm.getClientProperty("ConfigurationObject");
		if((getForm().getFrame().hasReadOnlyPermission(configObj.getPermissionID()))){
			modifyFlag="N";
		}else{
			modifyFlag="Y";
		}		
		// When the post returns null, no tabs, maps or views are built. initJPanelMap must run
		// before initBaseDocTypeMap, because a view is attached only when its panel is already in
		// baseDocTypeToJPanelMap.
		YFCDocument documentTypesDoc = getDocumentTypeHierarchy();
		if (documentTypesDoc != null) {
			trace("Document Type Hierarchy is: " + documentTypesDoc.getString());
			documentTypesElem = documentTypesDoc.getDocumentElement();
			initJPanelMap();
			initBaseProcessTypeMap();
			initBaseDocTypeMap(documentTypesElem);
			try {
				// invokeAndWait runs setData on the event dispatch thread and blocks until it
				// finishes. Swing rejects invokeAndWait called from that thread, so init must be
				// called from another thread. Exceptions from it are rethrown as YFCException.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						setData();
					}
				});
			}catch(Exception ex){
				throw new YFCException(ex);
			}
		

		}
	}

	public boolean isClosable() { 
		// With modify permission the superclass decides, using no element; a read-only screen can
		// always close.
		if(modifyFlag.equals("Y"))
			return super.isClosable(null);
		else
			return true;
	}

	/**
	 * Confirmation is needed only on a modifiable screen with a changed model. When an element is
	 * given, isOwner must also hold for it; with null, a changed model alone is enough.
	 */
	protected boolean isConfirmationRequired(YFCElement elem){
		boolean isConfirmReq = false;
		if(getModifyFlag().equals("Y")){			
			if(elem != null){		
				if(isModelChanged() && isOwner(elem)){
					isConfirmReq = true;
				}
			}else if(isModelChanged()){
				isConfirmReq = true;
			}
		}
		return isConfirmReq;
	}

	private void setData() {
		getFrame().blockScreen();
		
		// Example: calling organization "ORG1" with a known name gives the title
		// "<Process_Modeling> (name)"; with a void name it gives "<Process_Modeling> (ORG1)".
		String title = getString("Process_Modeling");
		if (callingOrgCode != null) {
			if (!YFCCommon.isStringVoid(YCPScreenUtils.getOrgNamefromMap(callingOrgCode))){
				title += " ("+ YCPScreenUtils.getOrgNamefromMap(callingOrgCode) +")";			
			}else {
				title += " ("+ callingOrgCode +")";			
			}
		}
		getForm().setTitle(title);

		// Loads every view from the graph XML built in initBaseDocTypeMap and marks each graph as
		// not modifiable.
		Set baseDocTypeSet = baseDocTypeToGraphObjMap.keySet();
		Iterator i = baseDocTypeSet.iterator();
		while (i.hasNext()) {
			String baseDocTypeValue = (String) i.next();
			YCPWFBaseDocumentTypeObjects baseDocTypeObjects = (YCPWFBaseDocumentTypeObjects) baseDocTypeToGraphObjMap.get(baseDocTypeValue);
			loadDocumentTypeView(baseDocTypeObjects.getView(), baseDocTypeObjects.getGraphXML());
			(baseDocTypeObjects.getGraph()).setModifiable(false);
		}

		disableAllActions();

		// From here on, each tab switch updates the selected base document type and the enabled
		// actions.
		YCPTabbedPaneListner listener = new YCPTabbedPaneListner();
		myForm.tbpBaseDocumentTypes.addChangeListener(listener);
		getFrame().releaseScreen();
	}

	/**
	 * This method creates a tab for every document type and fills the maps of graph panels and container panels,
	 * keyed on the Base Document Type.
	 */
	private void initJPanelMap() {
		// Get the list of available tabs for document types ..
		List tabList = YCPWFDocumentTypeRepository.getInstance().getDocumentTypeTabs();
		// .. and create UI components according to it.
		Iterator i = tabList.iterator();
		while (i.hasNext()) {
			YCPWFDocumentTypeRepository.DocumentTypeTab tab = (YCPWFDocumentTypeRepository.DocumentTypeTab) i.next();
			initDocType(tab.documentType, tab.literalKey, tab.iconName);
		}
	}

	/**
	 * Adds one tab and registers its panels under docType. All three zoom buttons call shared
	 * handlers, which act on the selected base document type rather than on the docType passed
	 * here.
	 */
	private void initDocType(String docType, String tagNameKey, String iconName) {
		YCPWFDocumentTypeGraphs.DocumentTypeTab tab = myForm.addTab(tagNameKey, iconName);

		// Both maps use the same key, so a container found by the tab listener leads to the
		// matching graph entry.
		baseDocTypeToJPanelMap.put(docType, tab.graphPanel);
		baseDocTypeToJPanelContainerMap.put(docType, tab.containerPanel);

		// Bind it's specific zoom buttons appropriately
		tab.zoomIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnZoomInActionPerformed(evt);
			}
		});
		tab.zoomOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnZoomOutActionPerformed(evt);
			}
		});
		tab.zoomToFit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnZoomToFitActionPerformed(evt);
			}
		});

		// Initialize the selected base document type.
		if (getSelectedBaseDocType() == null) {
			// Only the first tab in repository order sets the initial selection; later tabs leave
			// it unchanged.
			setSelectedBaseDocType(docType);
		}

	}

	private void initBaseProcessTypeMap() {
		// Copied once in init; getFormIdForProcessType reads this copy.
		baseProcessTypeToResourceId.putAll(YCPWFDocumentTypeRepository.getInstance().getBaseProcessTypeToResourceId());
	}

	/**
	 * Builds one view per BaseDocumentParams child; other child elements are ignored. A later
	 * element with the same DocumentType replaces the earlier map entry.
	 */
	private void initBaseDocTypeMap(YFCElement docTypesElem) {
		Iterator i = docTypesElem.getChildren();
		while (i.hasNext()) {
			YFCElement singleBaseDocType = (YFCElement) (i.next());
			if (YFCObject.equals(singleBaseDocType.getNodeName(), "BaseDocumentParams")) {
				String baseDocType = singleBaseDocType.getAttribute("DocumentType");
				YFCElement tmpGraphXML = formGraphXML(singleBaseDocType);
				YCPWFGraph tmpGraphObj = new YCPWFGraph("GENERAL", "DEFAULT");
				// Organization code and modify flag are stamped on the generated root before the
				// view receives it.
				tmpGraphXML.setAttribute("CallingOrganizationCode", callingOrgCode);
				tmpGraphXML.setAttribute("ModifyFlag", modifyFlag);
				YCPDocumentTypesView tmpViewObj = new YCPDocumentTypesView(tmpGraphObj, tmpGraphXML, baseDocType);
				tmpViewObj.setOwnerPanel(myForm);
				tmpViewObj.setBehavior(this);
				tmpViewObj.setStaticView(true);
				tmpViewObj.setMultiSelectDisabled(true);	
				// The source element is stored as it is, not rebuilt, so later edits to it change
				// the hierarchy document, and refreshGraph regenerates the graph from it.
				baseDocTypeToGraphObjMap.put(baseDocType, new YCPWFBaseDocumentTypeObjects(tmpViewObj, tmpGraphObj, tmpGraphXML, singleBaseDocType));

				// add the view to the actual screen
				if (baseDocTypeToJPanelMap.containsKey(baseDocType)) {
					addViewToPanel(tmpViewObj, (JPanel) baseDocTypeToJPanelMap.get(baseDocType));
				}
			}
		}
	}

	private void loadDocumentTypeView(YCPDocumentTypesView viewObj, YFCElement inGraphXML) {
		viewObj.loadGraph(inGraphXML);
	}

	/**
	 * Generates graph XML with a SwimLanes element and a Graph element of nodes and links. UI
	 * indices run in creation order: the base document type gets 1, and each document type
	 * reserves the next index before its process types. Each process type takes an index, its link
	 * takes the index after it, and the document type's link comes after all of its process types.
	 */
	private YFCElement formGraphXML(YFCElement singleBaseDocType) {

		YFCDocument completeGraphDoc = YFCDocument.createDocument("YCPDocumentTypes");
		YFCElement completeGraphElem = completeGraphDoc.getDocumentElement();

		// First, make the swimlanes
		YFCElement swimlanesElem = completeGraphElem.createChild("SwimLanes");
		// Three lanes in fixed order (base document type, document types, process types), matching
		// the three Y rows.
		YFCElement baseDocTypeSwimLane = swimlanesElem.createChild("SwimLane");
		baseDocTypeSwimLane.setAttribute("Height", SWIMLANE1_HEIGHT);
		baseDocTypeSwimLane.setAttribute("Filled", "N");
		baseDocTypeSwimLane.setAttribute("Label", getString("Base_Document_Type"));
		YFCElement docTypeSwimLane = swimlanesElem.createChild("SwimLane");
		docTypeSwimLane.setAttribute("Height", SWIMLANE2_HEIGHT);
		docTypeSwimLane.setAttribute("Filled", "N");
		docTypeSwimLane.setAttribute("Label", getString("Document_Types"));
		YFCElement processTypeSwimLane = swimlanesElem.createChild("SwimLane");
		processTypeSwimLane.setAttribute("Height", SWIMLANE3_HEIGHT);
		processTypeSwimLane.setAttribute("Filled", "N");
		processTypeSwimLane.setAttribute("Label", getString("Process_Types"));

		YFCElement graphElem = completeGraphElem.createChild("Graph");

		int uiIndex = 0;
		int docTypeCounter = 0;
		int processTypeCounter = 0;
		long xLocationVeryFirstProcType = 0;
		long xLocationVeryLastProcType = 0;
		int procTypeIndexForThisBaseDocType = 0;
		// Create a base doc type node right off the bat.
		uiIndex++;
		// Always 1, because it is taken right after the first increment.
		int currentBaseDocTypeUIIndex = uiIndex;
		// Find how many process types connect with this base doc type.
		YFCNodeList allProcTypes = singleBaseDocType.getElementsByTagName("ProcessType");
		// Counts every ProcessType element below this base document type, across all its document
		// types, because the process types are laid out in one row.
		int totalNumProcTypes = allProcTypes.getLength();
		// Example: 4 process types give 4*75 + 3*25 = 375.
		long widthOfProcTypes = (totalNumProcTypes * WIDTH_OF_NODE) + ((totalNumProcTypes - 1) * PROCESS_TYPE_NODE_GAP); // Add the width of every box, and the gap between every box.
		if (widthOfProcTypes < SCREEN_WIDTH) {
			// Continuing the example: 375 < 1000, so leftOffset = (1000 - 375) / 2 = 312, which
			// centres the row. With no process types the width is -25, giving 512. A row of 1000
			// or wider starts at 25.
			leftOffset = (long) ((SCREEN_WIDTH - widthOfProcTypes) / 2);
		} else {
			leftOffset = PROCESS_TYPE_NODE_GAP;
		}

		YFCElement docTypeList = singleBaseDocType.getChildElement("DocumentParamsList");
		if (null != docTypeList) {
			Iterator j = docTypeList.getChildren();
			while (j.hasNext()) {
				YFCElement singleDocType = (YFCElement) (j.next());
				if (YFCObject.equals(singleDocType.getNodeName(), "DocumentParams")) {
					long xLocationOfFirstProcType = 0;
					long xLocationOfLastProcType = 0;
					// The index is reserved now, but the node is created after its process types,
					// because its x position depends on theirs.
					uiIndex++;
					int currentDocTypeUIIndex = uiIndex;
					YFCElement processTypeList = singleDocType.getChildElement("ProcessTypeList");
					if (null != processTypeList) {
						int procTypeIndexForThisDocType = 0;
						Iterator k = processTypeList.getChildren();
						while (k.hasNext()) {
							YFCElement singleProcessType = (YFCElement) (k.next());
							if (YFCObject.equals(singleProcessType.getNodeName(), "ProcessType")) {
								procTypeIndexForThisDocType++;
								procTypeIndexForThisBaseDocType++;
								uiIndex++;
								// processTypeCounter runs across all document types, so the row
								// continues from one document type to the next. Example with
								// leftOffset 312: counters 0, 1, 2 give x 312, 412, 512.
								long tmpXLocation = createProcessTypeNode(graphElem, singleProcessType, uiIndex, processTypeCounter++);
								if (procTypeIndexForThisDocType == 1) {
									xLocationOfFirstProcType = tmpXLocation;
								}
								// The last x is recorded only when this process type is the final
								// child of its list. The overall last x also needs the document
								// type to be the final child of its list.
								if (!(k.hasNext())) {
									xLocationOfLastProcType = tmpXLocation;
									if (!(j.hasNext())) {
										xLocationVeryLastProcType = tmpXLocation;
									}
								}
								// The overall first x comes from the very first process type of
								// the whole base document type, not from each document type.
								if (procTypeIndexForThisBaseDocType == 1) {
									xLocationVeryFirstProcType = tmpXLocation;
								}
								// Example: document type at index 2 with process types 3 and 5;
								// the links take 4 (2 to 3) and 6 (2 to 5), and uiIndex then moves
								// past each link.
								createSimpleLink(graphElem, (uiIndex + 1), (currentDocTypeUIIndex), uiIndex);
								uiIndex++;
							}
						}
					}

					// A document type with no process types keeps first and last x at 0, so its
					// node is placed at x 0.
					createDocTypeNode(graphElem, singleDocType, currentDocTypeUIIndex, xLocationOfFirstProcType, xLocationOfLastProcType, docTypeCounter++);
					// Example: continuing the numbering above, the link from base 1 to document
					// type 2 takes index 7, and the next document type gets 8.
					createSimpleLink(graphElem, (uiIndex + 1), (currentBaseDocTypeUIIndex), currentDocTypeUIIndex);
					uiIndex++;
				}
			}
		}
		createBaseDocTypeNode(graphElem, singleBaseDocType, currentBaseDocTypeUIIndex, xLocationVeryFirstProcType, xLocationVeryLastProcType);

		return completeGraphElem;
	}

	/**
	 * Centres the node over the span of process types it received. Example: start 312 and end 612
	 * give (312 + 612 + 25) / 2 = 474 by integer division; equal ends use that x directly.
	 */
	private void createBaseDocTypeNode(YFCElement graphElem, YFCElement baseDocTypeElem, int uiIndex, long xStartLocation, long xEndLocation) {
		YFCElement newNodeElem = graphElem.createChild("Node");
		newNodeElem.setAttribute("Key", baseDocTypeElem.getAttribute("BaseDocumentTypeKey"));
		newNodeElem.setAttribute("UIndex", uiIndex);
		newNodeElem.setAttribute("UIKey", uiIndex);
		newNodeElem.setAttribute("Type", 130L);
		long xlocation = 0;
		if (xStartLocation == xEndLocation) {
			xlocation = xStartLocation;
		} else {
			xlocation = (xStartLocation + xEndLocation + PROCESS_TYPE_NODE_GAP) / 2;
		}
		newNodeElem.setAttribute("Xpos", String.valueOf(xlocation));
		newNodeElem.setAttribute("Ypos", BASE_DOC_TYPE_Y_POS);

		// The source BaseDocumentParams element goes beneath the generated node.
		newNodeElem.importNode(baseDocTypeElem);
	}

	/**
	 * Same centring rule as the base node. Example: process types at 312 and 412 give (312 + 412 +
	 * 25) / 2 = 374.
	 */
	private void createDocTypeNode(YFCElement graphElem, YFCElement docTypeElem, int uiIndex, long xStartLocation, long xEndLocation, int docTypeCounter) {
		YFCElement newNodeElem = graphElem.createChild("Node");
		newNodeElem.setAttribute("Key", docTypeElem.getAttribute("DocumentParamsKey"));
		newNodeElem.setAttribute("UIndex", uiIndex);
		newNodeElem.setAttribute("UIKey", uiIndex);
		newNodeElem.setAttribute("Type", 130L);
		long xlocation = 0;
		if (xStartLocation == xEndLocation) {
			xlocation = xStartLocation;
		} else {
			xlocation = (xStartLocation + xEndLocation + PROCESS_TYPE_NODE_GAP) / 2;
		}
		newNodeElem.setAttribute("Xpos", String.valueOf(xlocation));
		newNodeElem.setAttribute("Ypos", DOC_TYPE_Y_POS);

		newNodeElem.importNode(docTypeElem);
	}

	/**
	 * Returns the x it assigned so formGraphXML can centre parents. Example: leftOffset 312 and
	 * counter 3 give 312 + 3*100 = 612.
	 */
	private long createProcessTypeNode(YFCElement graphElem, YFCElement processTypeElem, int uiIndex, int procTypeCounter) {
		YFCElement newNodeElem = graphElem.createChild("Node");
		newNodeElem.setAttribute("Key", processTypeElem.getAttribute("ProcessTypeKey"));
		newNodeElem.setAttribute("UIndex", uiIndex);
		newNodeElem.setAttribute("UIKey", uiIndex);
		newNodeElem.setAttribute("Type", 140L);
		long xlocation = leftOffset + (procTypeCounter * (WIDTH_OF_NODE + PROCESS_TYPE_NODE_GAP));
		newNodeElem.setAttribute("Xpos", String.valueOf(xlocation));
		newNodeElem.setAttribute("Ypos", PROCESS_TYPE_Y_POS);
		newNodeElem.importNode(processTypeElem);
		return xlocation;
	}

	/**
	 * Links use OUT to IN2 ports, the "NULL" UIKey, are not selectable and carry an empty Points
	 * element with Total 0.
	 */
	private void createSimpleLink(YFCElement graphElem, int uiIndex, int fromIndex, int toIndex) {
		YFCElement newLinkElem = graphElem.createChild("Link");
		newLinkElem.setAttribute("UIKey", "NULL");
		newLinkElem.setAttribute("UIndex", uiIndex);
		newLinkElem.setAttribute("From", fromIndex);
		newLinkElem.setAttribute("FromPort", "OUT");
		newLinkElem.setAttribute("To", toIndex);
		newLinkElem.setAttribute("ToPort", "IN2");
		newLinkElem.setAttribute("Type", 1050L);
		newLinkElem.setAttribute("IsSelectable", "N");
		YFCElement newPointsElem = newLinkElem.createChild("Points");
		newPointsElem.setAttribute("Total", "0");
	}

	/**
	 * Fill BOTH with weights of 1.0 at cell 0,0 lets the view take the whole panel.
	 */
	private void addViewToPanel(YCPWFView view, JPanel targetPanel) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		view.setTitle(getString("Document_Types"));
		targetPanel.add(view, gbc);
	}

	/**
	 * Stores the selection on the base document type's entry so the tab listener can restore it
	 * later. The active-tab selection is updated even when the base document type has no entry.
	 */
	public void setSelectedElement(String baseDocumentType, YFCElement selElement, YCPIconNode selNode) {
		YCPWFBaseDocumentTypeObjects baseDocTypeObjects = (YCPWFBaseDocumentTypeObjects) baseDocTypeToGraphObjMap.get(baseDocumentType);
		if (null != baseDocTypeObjects) {
			baseDocTypeObjects.setSelectedElement(selElement);
			baseDocTypeObjects.setSelectedNode(selNode);
		}
		setSelectedElementOfActiveTab(selElement);
	}

	/*-----------------------------------------------------------------------------------------------------------------*/
	// Action stuff
	/*-----------------------------------------------------------------------------------------------------------------*/

	private void doModelProcess() {
		doModelProcess(getSelectedElementOfActiveTab());
	}

	/*
	 * Opens the process model of the given element if it is a process type.
	 */

	private void doModelProcess(YFCElement currentElem) {
		// Acts only when the element has a non-void ProcessTypeKey; document type elements do
		// nothing here.
		if ((null != currentElem) &&
				(!YFCObject.isVoid(currentElem.getAttribute("ProcessTypeKey")))){
			showRepos(currentElem.getAttribute("ProcessTypeKey"),callingOrgCode,getModifyFlag());
		}
	}

	/**
	 * Writes onto the element passed in, so the same element later handed to the dialog carries
	 * the organization code.
	 */
	private void setCallingOrgCode(YFCElement elem){
		elem.setAttribute("CallingOrganizationCode",callingOrgCode);
	}
	
	private void doModify() {
		doModify(getSelectedElementOfActiveTab());
	}

	/**
	 * currentElem must not be null. Any node name other than DocumentParams is treated as a
	 * process type.
	 */
	private void doModify(YFCElement currentElem) {
		setCallingOrgCode(currentElem);
		if (YFCObject.equals(currentElem.getNodeName(), "DocumentParams")) {
			doModifyForDocumentType(currentElem);
		} else {
			doModifyForProcessType(currentElem);
		}
	}

	/**
	 * Document type form will be shown in dialog for currentElement
	 * @param currentElem
	 */
	private void doModifyForDocumentType(YFCElement currentElem) {
		// UIInputElem is read back in handleChange to find which element of the hierarchy this
		// dialog edited.
		YFCPanel modifyForm = newForm("YCPWF025", currentElem);
		modifyForm.putClientProperty("UIChangeListener", this);
		modifyForm.putClientProperty("UIInputElem", currentElem);
		YCPScreenUtils.showDialog(myForm, modifyForm);
	}

	/**
	 * Process type form will be shown in dialog after fetching base process type from currentElement
	 * @param currentElem
	 */
	private void doModifyForProcessType(YFCElement currentElem) {
		String formId = "";
		formId = getFormIdForProcessType(currentElem);
		YFCPanel modifyForm = newForm(formId, currentElem);
		modifyForm.putClientProperty("UIChangeListener", this);
		modifyForm.putClientProperty("UIInputElem", currentElem);
		YCPScreenUtils.showDialog(myForm, modifyForm);
	}

	/**
	 * An unmapped base process type, including a missing attribute, falls back to the default
	 * form.
	 */
	protected String getFormIdForProcessType(YFCElement currentElem) {
		String baseProcType = currentElem.getAttribute("BaseProcessType");
		String formId;
		if (baseProcessTypeToResourceId.containsKey(baseProcType)) {
			formId = (String) baseProcessTypeToResourceId.get(baseProcType);
		} else {
			formId = "YCPWF070"; // default form
			trace("No resource ID configured for base process type: " + baseProcType + " (using the default)");
		}
		return formId;
	}

	private void doSaveAs() {
		// Wired like the modify dialogs, so its result also comes back through the change
		// callbacks.
		YFCPanel saveAsForm = newForm("YCPWF073",getSelectedElementOfActiveTab());
		saveAsForm.putClientProperty("UIChangeListener", this);
		saveAsForm.putClientProperty("UIInputElem", getSelectedElementOfActiveTab());
		YCPScreenUtils.showDialog(myForm, saveAsForm);
	}

	public void doDelete() {
		Object[] options = { getString("OK"), getString("Cancel")};
		// showOptionDialog returns the index of the chosen option, and YES_OPTION is 0, so only
		// "OK" proceeds. Cancel returns 1 and closing the dialog returns CLOSED_OPTION.
		int answer = JOptionPane.showOptionDialog(YCPUISystem.getFrame(), getString("Are_you_sure_you_want_to_delete_this_document_type"), getString("Confirmation"),
				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
		if (answer == JOptionPane.YES_OPTION) {
			YFCElement deleteElem = getSelectedElementOfActiveTab();
			YFCDocument deleteInDoc = YFCDocument.createDocument();
			// The element is deep-imported into a new document because post takes a document.
			deleteInDoc.appendChild(deleteInDoc.importNode(deleteElem, true)); // must wrap elem in doc.
			YFCDocument outDoc = getForm().getFrame().post("com.pelmevel.ycp.wf.ui.backend.YCPDocumentTypesAPI", "deleteDocumentType", deleteInDoc);
			// The response's root element is matched by key in handleDeleteInGraph, so it must
			// carry the deleted element's key.
			handleDeleteInGraph(outDoc.getDocumentElement());
		}
	}

	/*-----------------------------------------------------------------------------------------------------------------*/
	// Action Listener stuff
	/*-----------------------------------------------------------------------------------------------------------------*/

	public void dblClickDocTypeActionPerformed(YFCElement docTypeElem) {
		// Double-clicking a document type goes to doModify, which branches on the node name.
		doModify(docTypeElem);
	}

	public void dblClickProcessTypeActionPerformed(YFCElement processTypeElem) {
		doModelProcess(processTypeElem);
	}

	/*-----------------------------------------------------------------------------------------------------------------*/
	// API stuff
	/*-----------------------------------------------------------------------------------------------------------------*/

	private YFCDocument getDocumentTypeHierarchy() throws YFCException {
		// The request has a root BaseDocumentParams carrying only the calling organization code;
		// init treats a null result as nothing to show.
		YFCDocument inDoc = YFCDocument.createDocument("BaseDocumentParams");
		YFCElement inElem = inDoc.getDocumentElement();
		
		inElem.setAttribute("CallingOrganizationCode", callingOrgCode);
		
		return getForm().getFrame().post("com.pelmevel.ycp.wf.ui.backend.YCPDocumentTypesAPI", "getDocumentTypesHierarchy", inDoc);
	}

	/*-----------------------------------------------------------------------------------------------------------------*/
	// YCPUIChangeListener stuff
	/*-----------------------------------------------------------------------------------------------------------------*/

	public void handleChange(YCPUIChangeEvent event) {
		// Looks in the base document type of the currently selected tab. The changed element
		// replaces the original in that hierarchy, matched by key.
		YFCPanel sendingForm = event.getForm();
		YFCElement changedElem = event.getElement();
		YFCElement originalElem = (YFCElement) sendingForm.getClientProperty("UIInputElem");
		YCPWFBaseDocumentTypeObjects baseDocTypeObjs = (YCPWFBaseDocumentTypeObjects) baseDocTypeToGraphObjMap.get(getSelectedBaseDocType());
		YFCElement baseDocXML = baseDocTypeObjs.getBaseDocumentTypeElement();
		YFCElement elementToReplace = findModifiedElement(baseDocXML, originalElem);
		if (null != elementToReplace) {
			// The changed element is imported into the hierarchy's document, then inserted before
			// the old one, which is then removed. This keeps its position among siblings, and that
			// position decides its place in the regenerated layout.
			YFCNode importedNewRecord = baseDocXML.getOwnerDocument().importNode(changedElem, true);
			elementToReplace.getParentElement().insertBefore(importedNewRecord, elementToReplace);
			elementToReplace.getParentElement().removeChild(elementToReplace);
			// Later saves from the same dialog must find the new node, since the old one is no
			// longer in the hierarchy.
			sendingForm.putClientProperty("UIInputElem", importedNewRecord); // reset it to the new input
			// The selection is kept, because the edited element is still present.
			refreshGraph(baseDocTypeObjs, false);
		}
	}

	public void handleDelete(YCPUIChangeEvent event) {
		handleDeleteInGraph(event.getElement());
	}

	private void handleDeleteInGraph(YFCElement deletedElem) {
		// A deleted element that no longer matches any key leaves the graph unchanged.
		YCPWFBaseDocumentTypeObjects baseDocTypeObjs = (YCPWFBaseDocumentTypeObjects) baseDocTypeToGraphObjMap.get(getSelectedBaseDocType());
		YFCElement baseDocXML = baseDocTypeObjs.getBaseDocumentTypeElement();
		YFCElement elementToDelete = findModifiedElement(baseDocXML, deletedElem);
		if (null != elementToDelete) {
			elementToDelete.getParentElement().removeChild(elementToDelete);
			// Selection is cleared because the removed node may have been the selected one.
			refreshGraph(baseDocTypeObjs, true);
		}
	}

	public void handleCreate(YCPUIChangeEvent event) {
		// New records are appended only under DocumentParamsList; when that list is missing,
		// nothing is added or redrawn.
		YFCElement newRecord = event.getElement();
		YCPWFBaseDocumentTypeObjects baseDocTypeObjs = (YCPWFBaseDocumentTypeObjects) baseDocTypeToGraphObjMap.get(getSelectedBaseDocType());
		YFCElement baseDocXML = baseDocTypeObjs.getBaseDocumentTypeElement();
		YFCElement docParamsList = (YFCElement) baseDocXML.getChildElement("DocumentParamsList");
		if (null != docParamsList) {
			docParamsList.importNode(newRecord);
			refreshGraph(baseDocTypeObjs, true);
		}
	}

	private YFCElement findModifiedElement(YFCElement searchInElem, YFCElement toFindElem) {
		// Matches by key, not by identity: DocumentParams by DocumentParamsKey, anything else by
		// ProcessTypeKey. Returns the first match in document order, or null.
		if (YFCObject.equals(toFindElem.getNodeName(), "DocumentParams")) {
			YFCNodeList docParamsList = searchInElem.getElementsByTagName("DocumentParams");
			for (int i = 0; i < docParamsList.getLength(); i++) {
				YFCElement singleDocParam = (YFCElement) (docParamsList.item(i));
				if (YFCObject.equals(singleDocParam.getAttribute("DocumentParamsKey"), toFindElem.getAttribute("DocumentParamsKey"))) {
					return singleDocParam;
				}
			}
		} else {
			YFCNodeList procTypeList = searchInElem.getElementsByTagName("ProcessType");
			for (int i = 0; i < procTypeList.getLength(); i++) {
				YFCElement singleProcType = (YFCElement) (procTypeList.item(i));
				if (YFCObject.equals(singleProcType.getAttribute("ProcessTypeKey"), toFindElem.getAttribute("ProcessTypeKey"))) {
					return singleProcType;
				}
			}
		}
		return null;
	}

	private void refreshGraph(YCPWFBaseDocumentTypeObjects baseDocTypeObjs, boolean removeSelection) {
		// Regenerates from the source element, which recomputes leftOffset and all UI indices, so
		// node indices can change after any edit.
		YFCElement tmpGraphXML = formGraphXML(baseDocTypeObjs.getBaseDocumentTypeElement());
		baseDocTypeObjs.setGraphXML(tmpGraphXML);
		if(removeSelection){
			baseDocTypeObjs.getView().getSelection().clearSelection(); // The selection is now invalid
			disableAllActions();	
		}
		loadDocumentTypeView(baseDocTypeObjs.getView(), baseDocTypeObjs.getGraphXML());
	}

	private void disableAllActions() {
		// Calls enableActions with an empty array, the same call the tab listener makes when a tab
		// has no selected node.
		String emptyActions[] = new String[0];
		enableActions(emptyActions);
	}

	/*-----------------------------------------------------------------------------------------------------------------*/
	// Boilerplate UI stuff
	/*-----------------------------------------------------------------------------------------------------------------*/
	public YFCBehavior.EventHandler[] getEventHandlers() {
		// Handler methods are named by string, so renaming any btn...ActionPerformed method needs
		// its string changed as well.
		YFCBehavior.EventHandler[] handlerArray = new YFCBehavior.EventHandler[] {
			new YFCBehavior.EventHandler("btnModelProcess", "btnModelProcessActionPerformed", "action", "actionPerformed"), 
			new YFCBehavior.EventHandler("btnModify", "btnModifyActionPerformed", "action", "actionPerformed"),
			new YFCBehavior.EventHandler("btnSaveAs", "btnSaveAsActionPerformed", "action", "actionPerformed"),
			new YFCBehavior.EventHandler("btnDelete", "btnDeleteActionPerformed", "action", "actionPerformed"), 

		};
		return handlerArray;
	}

	public void btnModelProcessActionPerformed(ActionEvent ev) {
		doModelProcess();
	}

	public void btnSaveAsActionPerformed(ActionEvent ev) {
		doSaveAs();
	}

	public void btnModifyActionPerformed(ActionEvent ev) {
		doModify();
	}

	public void btnDeleteActionPerformed(ActionEvent ev) {
		doDelete();
	}

	public void btnZoomInActionPerformed(ActionEvent event) {
		// Zooms the graph of the selected base document type, not the tab that owns the button.
		YCPWFBaseDocumentTypeObjects baseDocTypeObjs = (YCPWFBaseDocumentTypeObjects) baseDocTypeToGraphObjMap.get(getSelectedBaseDocType());
		YCPDocumentTypesView activeView = baseDocTypeObjs.getView();
		activeView.fireZoomIn();
	}

	public void btnZoomOutActionPerformed(ActionEvent event) {
		YCPWFBaseDocumentTypeObjects baseDocTypeObjs = (YCPWFBaseDocumentTypeObjects) baseDocTypeToGraphObjMap.get(getSelectedBaseDocType());
		YCPDocumentTypesView activeView = baseDocTypeObjs.getView();
		activeView.fireZoomOut();
	}

	public void btnZoomToFitActionPerformed(ActionEvent event) {
		YCPWFBaseDocumentTypeObjects baseDocTypeObjs = (YCPWFBaseDocumentTypeObjects) baseDocTypeToGraphObjMap.get(getSelectedBaseDocType());
		YCPDocumentTypesView activeView = baseDocTypeObjs.getView();
		activeView.fireZoomToFit();
	}

	/*-----------------------------------------------------------------------------------------------------------------*/
	// Getter/Setter stuff
	/*-----------------------------------------------------------------------------------------------------------------*/

	private void setSelectedBaseDocType(String baseDocType) {
		this.selectedBaseDocType = baseDocType;
	}

	private void setSelectedElementOfActiveTab(YFCElement tabElement) {
		this.selectedElementOfActiveTab = tabElement;
	}

	private String getSelectedBaseDocType() {
		return this.selectedBaseDocType;
	}

	private YFCElement getSelectedElementOfActiveTab() {
		return this.selectedElementOfActiveTab;
	}

	private String getModifyFlag() {
		return modifyFlag;
	}

	/*-----------------------------------------------------------------------------------------------------------------*/
	// Inner classes
	/*-----------------------------------------------------------------------------------------------------------------*/

	private class YCPWFBaseDocumentTypeObjects {
		/**
		 * Bundles everything one base document type tab needs: its view, graph, current generated
		 * XML, source hierarchy element and last selection.
		 */
		private YCPDocumentTypesView docTypeView;
		private YCPWFGraph docTypeGraph;
		private YFCElement graphXML;
		private YFCElement baseDocumentTypeElement;
		/**
		 * Kept per tab so switching back restores the selected element and the enabled actions.
		 */
		private YFCElement selectedElement = null;
		private YCPIconNode selectedNode = null;

		public YCPWFBaseDocumentTypeObjects(YCPDocumentTypesView viewObj, YCPWFGraph graphObj, YFCElement graphXMLObj, YFCElement baseDocTypeElem) {
			docTypeView = viewObj;
			docTypeGraph = graphObj;
			graphXML = graphXMLObj;
			baseDocumentTypeElement = baseDocTypeElem;
		}

		public YCPDocumentTypesView getView() {
			return docTypeView;
		}

		public YCPWFGraph getGraph() {
			return docTypeGraph;
		}

		public YFCElement getGraphXML() {
			return graphXML;
		}

		public YFCElement getBaseDocumentTypeElement() {
			return baseDocumentTypeElement;
		}

		public void setBaseDocumentTypeElement(YFCElement element) {
			baseDocumentTypeElement = element;
		}

		public YFCElement getSelectedElement() {
			return selectedElement;
		}

		public void setSelectedElement(YFCElement element) {
			selectedElement = element;
		}

		public YCPIconNode getSelectedNode() {
			return selectedNode;
		}

		public void setSelectedNode(YCPIconNode node) {
			selectedNode = node;
		}

		public void setGraphXML(YFCElement graphElem) {
			graphXML = graphElem;
		}
	}

	// Tabbed pane listener class
	private class YCPTabbedPaneListner implements ChangeListener {
		public YCPTabbedPaneListner() {
		}

		public void stateChanged(ChangeEvent e) {
			// Finds the base document type whose container panel is the selected tab, compared by
			// identity. If none matches, the selection stays as it was.
			JComponent selectedPanel = (JComponent) ((JTabbedPane) e.getSource()).getSelectedComponent();
			if (selectedPanel != null) {
				//Find the selected base document type.
				Set baseDocTypeSet = baseDocTypeToJPanelContainerMap.keySet();
				Iterator i = baseDocTypeSet.iterator();
				while (i.hasNext()) {
					String baseDocTypeValue = (String) i.next();
					if (baseDocTypeToJPanelContainerMap.get(baseDocTypeValue) == selectedPanel) {
						if (YCPUISystem.isTraceOn()) {
							YCPUISystem.trace("Selected base document type: " + baseDocTypeValue);
							YCPUISystem.trace(baseDocTypeToGraphObjMap);
						}
						setSelectedBaseDocType(baseDocTypeValue);
						//Find the currently selected element within the now selected base document type
						YCPWFBaseDocumentTypeObjects baseDocTypeObjects = (YCPWFBaseDocumentTypeObjects) baseDocTypeToGraphObjMap.get(baseDocTypeValue);
						// Restores the tab's remembered element, which may be null if nothing was
						// selected on it.
						setSelectedElementOfActiveTab(baseDocTypeObjects.getSelectedElement());
						YCPIconNode currentNode = baseDocTypeObjects.getSelectedNode();
						boolean actionsHaveBeenSet = false;
						if (null != currentNode) {
							// A node whose action list is null leaves actionsHaveBeenSet false, so
							// all actions are cleared below.
							String[] enabledActions = currentNode.getActionsForNode();
							if (!YFCObject.isNull(enabledActions)) {
								enableActions(enabledActions);
								actionsHaveBeenSet = true;
							}
						}
						if (!actionsHaveBeenSet) {
							String emptyActions[] = new String[0];
							enableActions(emptyActions);
						}
					}
				}
			}
		}
	}

	/**
	 * Reports success without saving anything itself.
	 */
	protected boolean saveData() {
		return true;
	}
}
