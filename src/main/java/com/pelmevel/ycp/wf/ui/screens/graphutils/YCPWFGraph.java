/*
 * Holds a workflow diagram as a JGo document of nodes and links, and converts it to and from a YFC
 * XML "Graph" element. Saving goes through appendUIXML, which writes the Graph element with the
 * node counter, then one Node child per node and one Link child per link, with port ids and bend
 * points. Loading goes through setUIXML, which clears the document, restores the counter, rebuilds
 * nodes from their numeric Type codes and then links; links find their end ports by node unique
 * index, so nodes must be rebuilt first. The field nextNodeIndex is shared by the public add
 * methods, which pre-increment it, and by documentChanged, which assigns it to inserted nodes that
 * still have index 0.
 */
package com.pelmevel.ycp.wf.ui.screens.graphutils;

import com.nwoods.jgo.JGoDocument;
import com.nwoods.jgo.JGoDocumentEvent;
import com.nwoods.jgo.JGoDocumentListener;
import com.nwoods.jgo.JGoObject;
import com.pelmevel.ycp.ui.screens.util.YCPUISystem;
import com.pelmevel.ycp.wf.ui.screens.graphutils.links.YCPConditionStatusLink;
import com.pelmevel.ycp.wf.ui.screens.graphutils.links.YCPConnectorLink;
import com.pelmevel.ycp.wf.ui.screens.graphutils.links.YCPContinueLink;
import com.pelmevel.ycp.wf.ui.screens.graphutils.links.YCPFlowLink;
import com.pelmevel.ycp.wf.ui.screens.graphutils.links.YCPFlowSimpleLink;
import com.pelmevel.ycp.wf.ui.screens.graphutils.links.YCPSimpleLink;
import com.pelmevel.ycp.wf.ui.screens.graphutils.links.YCPStatusAgeLink;
import com.pelmevel.ycp.wf.ui.screens.graphutils.links.YCPStatusLink;
import com.pelmevel.ycp.wf.ui.screens.graphutils.links.YCPTrueFalseLink;
import com.pelmevel.ycp.wf.ui.screens.graphutils.links.YCPWFLink;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPActionNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPApiResourceNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPCommentNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPConditionNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPConnectorNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPDocumentTypeNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPFlowAdapterNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPFlowComponentNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPFlowConditionNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPPipelineNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPProcessTypeNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPSimpleActionNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPStartEndNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPStatusMonitorNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPSystemNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPTransactionNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPTransportNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPWFNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPYantraNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.ports.YCPPort;
import com.pelmevel.ycp.wf.ui.screens.graphutils.views.YCPFlowView;
import com.pelmevel.ycp.wf.ui.screens.graphutils.views.YCPSystemView;
import com.pelmevel.ycp.wf.ui.screens.graphutils.views.YCPWFView;
import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;
import com.pelmevel.ycp.wf.ui.screens.util.YCPWFRepository;
import com.pelmevel.ycp.wf.ui.screens.util.YCPWFUImanager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Iterator;

/**
 * The document registers itself as its own listener in the constructor, so documentChanged sees
 * every insertion made through addObjectAtTail.
 */
public class YCPWFGraph extends JGoDocument
	implements JGoDocumentListener, YCPFlowConsts {

	// various tags used to generate XML for
	// saving the workflow document
	public static final String XML_GRAPH = "Graph";
	public static final String XML_NODE = "Node";
	public static final String XML_LINK = "Link";
	public static final String XML_FROM = "From";
	public static final String XML_FROM_KEY = "FromKey";
	public static final String XML_TO = "To";
	public static final String XML_TO_KEY = "ToKey";
	/**
	 * Inside a Points element, Xpos and Ypos are reused with a numeric suffix, so a link with two
	 * points writes Xpos0, Ypos0, Xpos1 and Ypos1.
	 */
	public static final String XML_POINTS = "Points";
	public static final String XML_POINT = "Point";
	public static final String XML_TYPE = "Type";
	/**
	 * The meaning of Key depends on the Type: a repository key for most nodes, an integer
	 * direction for connector nodes, the label for true/false links, and a number for status age
	 * links.
	 */
	public static final String XML_KEY = "Key";
	/**
	 * On a Node these hold the node's left/top, while on a Link they hold the position of the
	 * link's label.
	 */
	public static final String XML_XPOS = "Xpos";
	public static final String XML_YPOS = "Ypos";
	public static final String XML_INDEX = "Index";
	public static final String XML_FROM_PORT = "FromPort";
	public static final String XML_TO_PORT = "ToPort";
	public static final String XML_TOTAL = "Total";
	public static final String XML_UINDEX = "UIndex";
	/**
	 * Saving the counter lets a reloaded graph keep handing out indices above every saved UIndex,
	 * so new nodes never reuse the index of an existing one.
	 */
	public static final String XML_MAX_UINDEX = "MaxUIndex";
	public static final String XML_LABEL_TEXT = "Text";
	/**
	 * UIKey is the lookup key used for system nodes and connector links, which are resolved
	 * through the system view rather than through Key.
	 */
	public static final String XML_UI_KEY = "UIKey";
	public static final String XML_HEIGHT = "Height";
	public static final String XML_WIDTH = "Width";
	/**
	 * This attribute is only read on load, for type 1050 links; the value "N" builds a
	 * non-selectable simple link.
	 */
	public static final String XML_IS_SELECTABLE = "IsSelectable";
	
	/**
	 * Together with organizationCode, this selects the repository instance returned by getRepos.
	 */
	private String processType;
	/**
	 * Also stamped as CallingOrganizationCode on each data element attached to a rebuilt node.
	 */
	private String organizationCode;
	/**
	 * Last unique index handed out; it starts at 0, and a node whose index is 0 is treated as not
	 * yet numbered by documentChanged.
	 */
	private long nextNodeIndex;

	public YCPWFGraph(String proctype, String orgCode) {
		processType = proctype;
		organizationCode = orgCode;
		nextNodeIndex = 0;
		// getUndoName, getRedoName and getEditName cast the undo manager to YCPWFUndoManager, so
		// this manager must stay installed.
		setUndoManager(new YCPWFUndoManager());
		setPaperColor(YCPWFUImanager.getPaperColor());
		// The listener is registered before any content is added, so nodes loaded by the second
		// constructor already pass through documentChanged.
		addDocumentListener(this);
	}

	/**
	 * Loads the saved graph after the base constructor has set the counter, undo manager and
	 * listener; the counter is then replaced by the saved MaxUIndex.
	 */
	public YCPWFGraph(YFCElement ele, String proctype, String orgCode) {
		this(proctype, orgCode);
		setUIXML(ele);
	}
	
	
	/** Sets whether or not the user can change the graph.
	 *  When the graph is made read-only, the protected paper color is used.
	 *  @param isModifiable true if the user can modify the document
	 */
	public void setModifiable(boolean isModifiable) 
	{
	  // Only the switch to read-only changes the colour; making the graph modifiable again leaves
	  // the current paper colour as it is.
	  if (!isModifiable)
		setPaperColor(YCPWFUImanager.getProtectedPaperColor());
	  super.setModifiable(isModifiable);
	}
	
	/**
	 * Writes a new Graph child under parent; nodes are written before links, the same order
	 * setUIXML needs when it reads them back.
	 */
	public void appendUIXML(YFCElement parent, String type, String key) {
				
		YFCElement ele = parent.createChild(XML_GRAPH);
		ele.setAttribute(XML_TYPE, type);
		ele.setAttribute(XML_KEY, key);
		// The counter is saved rather than recomputed, so on reload new nodes continue numbering
		// after the highest index handed out so far.
		ele.setAttribute(XML_MAX_UINDEX, nextNodeIndex);

		// add nodes XML
		addNodesToXML(ele);

		// add links XML
		addLinksToXML(ele);
	}

	

	/**
	 * Writes one Node element per node, keyed by the node's unique index, which links later use to
	 * refer to their end nodes.
	 */
	private void addNodesToXML(YFCElement pEle) {

		YFCDocument doc = pEle.getOwnerDocument();
		Iterator itr = getNodeIterator();
		while (itr.hasNext()) {
			YCPWFNode node = (YCPWFNode) itr.next();
			YFCElement ele = doc.createElement(XML_NODE);
			ele.setAttribute(XML_UINDEX, node.getUniqueIndex());
			ele.setAttribute(XML_TYPE, node.getType());
			// A node without a label gets a null Text attribute, and a later load then keeps the
			// text set by the node's init.
			ele.setAttribute(XML_LABEL_TEXT, getNodeText(node));
			ele.setAttribute(XML_KEY, node.getKey());
			ele.setAttribute(XML_UI_KEY, node.getUIKey());
			ele.setAttribute(XML_XPOS, node.getLeft());
			ele.setAttribute(XML_YPOS, node.getTop());
			// Size is truncated toward zero, so a height of 45.7 is saved as 45.
			ele.setAttribute(XML_HEIGHT, (new Double(node.getSize().getHeight())).intValue());
			ele.setAttribute(XML_WIDTH, (new Double(node.getSize().getWidth())).intValue());
			pEle.appendChild(ele);
		}
	}

	/**
	 * Turns line breaks into "<br>" so a multi-line label fits in one attribute; for example
	 * "Ship\nOrder" becomes "Ship<br>Order". setNodeText performs the reverse step on load.
	 */
	private String getNodeText(YCPWFNode node) {

		if (node.getLabel() != null) {
			StringBuffer lbl = new StringBuffer(node.getLabel().getText());
			YCPNodeText.replace(lbl, "\n", "<br>");
			return lbl.toString();
		} else
			return null;
	}
	/**
	 * Writes one Link element per link, giving its ends as node unique indices plus port ids
	 * rather than object references, and its route as a Points child.
	 */
	private void addLinksToXML(YFCElement pEle) {

		YFCDocument doc = pEle.getOwnerDocument();
		Iterator itr = getLinkIterator();
		while (itr.hasNext()) {
			YCPWFLink link = (YCPWFLink) itr.next();
			YFCElement ele = doc.createElement(XML_LINK);
			ele.setAttribute(XML_TYPE, link.getType());
			ele.setAttribute(XML_KEY, link.getKey());
			ele.setAttribute(XML_UI_KEY, link.getUIKey());
			// The label is dereferenced here, so every link in the document must have a label
			// object.
			ele.setAttribute(XML_XPOS, link.getLabel().getLeft());
			ele.setAttribute(XML_YPOS, link.getLabel().getTop());
			ele.setAttribute(XML_LABEL_TEXT, link.getLabelText());
			// Both ends are cast to YCPWFNode and both ports to YCPPort, so every link must
			// connect ports of workflow nodes.
			YCPWFNode node = (YCPWFNode) link.getFromNode();
			ele.setAttribute(XML_FROM, node.getUniqueIndex());
			ele.setAttribute(XML_FROM_PORT, ((YCPPort) link.getFromPort()).getId());
			node = (YCPWFNode) link.getToNode();
			ele.setAttribute(XML_TO, node.getUniqueIndex());
			ele.setAttribute(XML_TO_PORT, ((YCPPort) link.getToPort()).getId());
			YFCElement cele = doc.createElement(XML_POINTS);
			// Total lets the loader know how many numbered pairs to read; for three points it
			// writes Total=3 and Xpos0..Xpos2, Ypos0..Ypos2.
			cele.setAttribute(XML_TOTAL, link.getNumPoints());
			for (int i = 0; i < link.getNumPoints(); i++) {
				cele.setAttribute(XML_XPOS + String.valueOf(i), link.getPointX(i));
				cele.setAttribute(XML_YPOS + String.valueOf(i), link.getPointY(i));
			}
			ele.appendChild(cele);
			pEle.appendChild(ele);
		}
	}

	/**
	 * Looked up on every call from the process type and organization fixed at construction.
	 */
	private YCPWFRepository getRepos() 
	{
		return YCPWFRepository.getInstance(processType, organizationCode);
	}
	/**
	 * Loads without a view; any node or link type that reads from a view casts and dereferences
	 * wfView, so XML containing those types must be loaded with the two-argument form.
	 */
	public void setUIXML(YFCElement ele) 
	{
		setUIXML(ele, null);
	}

	/**
	 * Node and Link elements are gathered from anywhere under ele, while MaxUIndex is read from
	 * the first Graph element found.
	 */
	public void setUIXML(YFCElement ele, YCPWFView wfView) {
		
 		// Updates are suspended while the whole graph is rebuilt and are resumed at the end.
 		setSuspendUpdates(true);
		
		YFCNodeList lst = ele.getElementsByTagName(XML_GRAPH);
		// With no Graph element present, the current contents and counter are left unchanged.
		if (lst.getLength() > 0) {
			deleteContents();
			YFCElement graphEle = (YFCElement)lst.item(0);
			// For example, a saved MaxUIndex of 12 makes the next public add give its node index
			// 13.
			nextNodeIndex = graphEle.getLongAttribute(XML_MAX_UINDEX);
			// add nodes
			addNodesToDoc(ele, wfView);
			// add links
			addLinksToDoc(ele, wfView);
		}
		setSuspendUpdates(false);
	}

	/**
	 * Rebuilds each node from its Type code and keeps its saved UIndex so that links can find it.
	 * Codes with no case are skipped without any error. Most repository-backed types look up their
	 * data element by Key, and when that element is gone the node is still built with null data
	 * and the missing key is recorded with setOldKeyInfo.
	 */
	private void addNodesToDoc(YFCElement ele, YCPWFView wfView) {

		YFCNodeList lst = ele.getElementsByTagName(XML_NODE);
		for (int i = 0; i < lst.getLength(); i++) {
			YFCElement nodeEle = (YFCElement) lst.item(i);
			int xpos = nodeEle.getIntAttribute(XML_XPOS);
			int ypos = nodeEle.getIntAttribute(XML_YPOS);
			int width = nodeEle.getIntAttribute(XML_WIDTH);
			int height = nodeEle.getIntAttribute(XML_HEIGHT);
			long indx = nodeEle.getLongAttribute(XML_UINDEX);
			// The case values are the same type codes used by the iterators and by
			// getNodeTypeIntIndexValue, such as 40 for condition, 10 for transaction and 210 for a
			// WLJMS transport.
			switch (nodeEle.getIntAttribute(XML_TYPE)) {
				// condition node
				case 40 :
					YCPWFNode newNode = null;
					YFCElement keyEle = getRepos().getCondition(nodeEle.getAttribute(XML_KEY));
					if (keyEle != null)
					{
						// The organization is stamped on the element the repository returned, so
						// the node receives it together with its data.
						keyEle.setAttribute("CallingOrganizationCode", organizationCode);
					}
					newNode = addConditionNode(keyEle, xpos, ypos, indx, nodeEle.getAttribute(XML_LABEL_TEXT));
					if (keyEle == null)
					{
						// For example, a saved Key of "C7" with no matching condition is recorded
						// as "Key=C7".
						newNode.setOldKeyInfo("Key="+nodeEle.getAttribute(XML_KEY));
					}
					break;
				// pipeline node
				case 50 :
					keyEle = getRepos().getPipeline(nodeEle.getAttribute(XML_KEY));
					if (keyEle != null)
					{
						keyEle.setAttribute("CallingOrganizationCode", organizationCode);
					}
					newNode = addPipelineNode(keyEle, xpos, ypos, indx, nodeEle.getAttribute(XML_LABEL_TEXT));
					if (keyEle == null)
					{
						newNode.setOldKeyInfo("Key="+nodeEle.getAttribute(XML_KEY));
					}
					break;
				// action node
				case 30 :
					keyEle = getRepos().getAction(nodeEle.getAttribute(XML_KEY));
					if (keyEle != null)
					{
						keyEle.setAttribute("CallingOrganizationCode", organizationCode);
					}
					newNode = addActionNode(keyEle, xpos, ypos, indx, nodeEle.getAttribute(XML_LABEL_TEXT));
					if (keyEle == null)
					{
						newNode.setOldKeyInfo("Key="+nodeEle.getAttribute(XML_KEY));
					}
					break;
				// simple action node
				case 70 :					
					 keyEle = getRepos().getAction(nodeEle.getAttribute(XML_KEY));
					 if (keyEle != null)
					 {
						keyEle.setAttribute("CallingOrganizationCode", organizationCode);
					 }
					newNode = addSimpleActionNode(keyEle, xpos, ypos, indx, nodeEle.getAttribute(XML_LABEL_TEXT));
					if (keyEle == null)
					{
						newNode.setOldKeyInfo("Key="+nodeEle.getAttribute(XML_KEY));
					}
					break;
				// status monitor node
				case 60 :
					// Status monitor nodes carry no data, so the saved key and label are not read.
					addStatusMonitorNode(xpos, ypos, indx);
					break;
				// transaction node
				case 10 :
					 keyEle = getRepos().getTransaction(nodeEle.getAttribute(XML_KEY));
					 if (keyEle != null)
					 {
						keyEle.setAttribute("CallingOrganizationCode", organizationCode);
					 }
					newNode = addTransactionNode(keyEle, xpos, ypos, indx, nodeEle.getAttribute(XML_LABEL_TEXT));
					if (keyEle == null)
					{
						newNode.setOldKeyInfo("Key="+nodeEle.getAttribute(XML_KEY));
					}
					break;
				// system node
				case 110 :
					 // System nodes are resolved by UIKey through the system view, and their saved
					 // height and width are passed on so that the size is restored.
					 keyEle = ((YCPSystemView)wfView).getSystemElem(nodeEle.getAttribute(XML_UI_KEY));
					 if (keyEle != null)
					 {
						keyEle.setAttribute("CallingOrganizationCode", organizationCode);
					 }
					addSystemNode(xpos, ypos, height, width, indx, keyEle);
					break;
				// start node
				case 1 :
					// Start and end nodes come from the flow view, so wfView must be a YCPFlowView
					// for these codes.
					keyEle = ((YCPFlowView)wfView).getNodeElem(nodeEle.getAttribute(XML_KEY));
					if (keyEle != null)
					{
						keyEle.setAttribute("CallingOrganizationCode", organizationCode);
					}
					addStartEndNode(keyEle, xpos, ypos, indx, nodeEle.getAttribute(XML_LABEL_TEXT), true);
					((YCPFlowView)wfView).setStartNodeAdded();
					break;
				// end node
				case 2 :
					keyEle = ((YCPFlowView)wfView).getNodeElem(nodeEle.getAttribute(XML_KEY));
					if (keyEle != null)
					{
						keyEle.setAttribute("CallingOrganizationCode", organizationCode);
					}
					addStartEndNode(keyEle, xpos, ypos, indx, nodeEle.getAttribute(XML_LABEL_TEXT), false);
					break;
				// connector node
				case 80 :
					// For connector nodes, Key holds the integer direction rather than a lookup
					// key.
					int direction = nodeEle.getIntAttribute(XML_KEY);
					addConnectorNode(xpos, ypos, indx,direction);
					break;
				// comment node
				case 90 :
					addCommentNode(xpos, ypos, indx, nodeEle.getAttribute(XML_LABEL_TEXT));
					break;
				// yantra node
				case 120 :
					addYantraNode(xpos, ypos, height, width, indx);
					break;
				// document type node
				case 130 :
					// Document type and process type nodes keep their data inside the saved Node
					// element itself, whose first child becomes the node's data.
					nodeEle.setAttribute("CallingOrganizationCode", organizationCode);
					addDocumentTypeNode(nodeEle, xpos, ypos, height, width, indx);
					break;
				// process type node
				case 140 :
					nodeEle.setAttribute("CallingOrganizationCode", organizationCode);
					addProcessTypeNode(nodeEle, xpos, ypos, height, width, indx);
					break;
				// transport nodes
				case 210 :
				case 220 :
				case 230 :
				case 240 :
				case 245 :
				case 260 :
				case 270 :
				case 280 :
				case 285 :
				case 290 :
				case 320 :
				case 300 :
				case 310 :
				case 530 :
				case 520 :
				case 450 :
				case 460 :
				case 600 :
					keyEle = ((YCPFlowView)wfView).getNodeElem(nodeEle.getAttribute(XML_KEY));
					if (keyEle != null)
					{
						keyEle.setAttribute("CallingOrganizationCode", organizationCode);
					}
					// addTransportNode reads NodeType from keyEle, so the flow view must return an
					// element for this key.
					addTransportNode(keyEle, xpos, ypos, indx, nodeEle.getAttribute(XML_LABEL_TEXT));
					break;
				// flow component nodes
				case 250 :
				case 340 :
				case 360 :
				case 330 :
				case 335 :
				case 410 :
				case 420 :
				case 430 :
				case 440 :
				case 480 :
				case 490 :
				case 500 :
				case 510 :
					keyEle = ((YCPFlowView)wfView).getNodeElem(nodeEle.getAttribute(XML_KEY));
					if (keyEle != null)
					{
						keyEle.setAttribute("CallingOrganizationCode", organizationCode);
					}
					addFlowComponentNode(keyEle, xpos, ypos, indx, nodeEle.getAttribute(XML_LABEL_TEXT));
					break;
				// flow condition node
				case 350 :
				
					// The condition-deleted flag is first reset to "N" on every load and only set
					// to "Y" below when the referenced condition no longer resolves, so the flag
					// always reflects the current repository.
					keyEle = ((YCPFlowView)wfView).getNodeElem(nodeEle.getAttribute(XML_KEY));
					if (keyEle != null)
					{
						// The view element must have a Properties child, because it is
						// dereferenced without a check.
						keyEle.getChildElement("Properties").setAttribute("ConditionDeleted", "N");
						String conditionKey = keyEle.getChildElement("Properties").getAttribute("ConditionKey");
						if (conditionKey!=null)
						{
							// For example, with ConditionKey "K1" and no condition "K1" in the
							// repository, Properties gets ConditionDeleted="Y".
							if (YFCCommon.isVoid(getRepos().getCondition(conditionKey)))
							{
								keyEle.getChildElement("Properties").setAttribute("ConditionDeleted", "Y");
							}
						}
						keyEle.setAttribute("CallingOrganizationCode", organizationCode);
					}
					
					addFlowConditionNode(keyEle, xpos, ypos, indx, nodeEle.getAttribute(XML_LABEL_TEXT));
					break;
				// adapter node
				case 400:
				
					// Adapter nodes always use the fixed type 400 in addAdapterComponentNode,
					// whatever NodeType the element holds.
					keyEle = ((YCPFlowView)wfView).getNodeElem(nodeEle.getAttribute(XML_KEY));
					if (keyEle != null)
					{
						keyEle.setAttribute("CallingOrganizationCode", organizationCode);
					}
					
					addAdapterComponentNode(keyEle, xpos, ypos, indx, nodeEle.getAttribute(XML_LABEL_TEXT));
					break;	
			}
		}
	}

	/**
	 * Reverses getNodeText, so "A<br>B" becomes "A\nB". A void label leaves whatever text the
	 * node's init set, and the node must already have its label.
	 */
	private void
	setNodeText(YCPWFNode node, String label) 
	{
		if (!YFCObject.isVoid(label)) 
		{
			StringBuffer lbl = new StringBuffer(label);
			YCPNodeText.replace(lbl, "<br>", "\n");
			node.getLabel().setText(lbl.toString());
		}
	}

	/**
	 * Rebuilds links after all nodes exist, since both ends are found by node unique index. A link
	 * is dropped when either port cannot be found, when its type has no case, or when the status
	 * it refers to no longer exists.
	 */
	private void addLinksToDoc(YFCElement ele, YCPWFView wfView) {

		YFCNodeList lst = ele.getElementsByTagName(XML_LINK);
		for (int i = 0; i < lst.getLength(); i++) {
			YFCElement linkEle = (YFCElement) lst.item(i);
			YCPPort fromPort = getFromPortForLink(linkEle);
			YCPPort toPort = getToPortForLink(linkEle);
			// Checking both ports before building stops a link from being created with a missing
			// end.
			if (fromPort != null && toPort != null) {
				YFCElement keyEle;
				YCPWFLink link = null;
				switch (linkEle.getIntAttribute(XML_TYPE)) {
					// true/false link
					case 1010 :
						// For true/false links, the Key attribute carries the label text.
						String label = linkEle.getAttribute(XML_KEY);
						link = new YCPTrueFalseLink(fromPort, toPort, label);
						break;
					// status link
					case 1020 :
						YCPWFRepository repos = getRepos(); 
						keyEle = repos.getStatus(linkEle.getAttribute(XML_KEY));
						// If the status no longer exists, then skip this link
						if (keyEle != null)
							link = new YCPStatusLink(fromPort, toPort, keyEle);
						break;
					// continue link
					case 1030 :
						link = new YCPContinueLink(fromPort, toPort);
						break;
					// status age link
					case 1040 :
						// The status age is stored in Key as a decimal number.
						double age = linkEle.getDoubleAttribute(XML_KEY);
						link = new YCPStatusAgeLink(fromPort, toPort, age);
						break;
					// simple link
					case 1050:
						// Any value other than exactly "N", including a missing attribute, gives
						// the default selectable link.
						if (YFCObject.equals("N",linkEle.getAttribute(XML_IS_SELECTABLE)))
							link = new YCPSimpleLink(fromPort, toPort, false);
						else
							link = new YCPSimpleLink(fromPort, toPort);
						break;
					// condition status link
					case 1060 :
						keyEle = getRepos().getStatus(linkEle.getAttribute(XML_KEY));
						// Condition status links take their label from Text, while Key stays the
						// status key.
						label = linkEle.getAttribute(XML_LABEL_TEXT);
						// If the status no longer exists, then skip this link
						if (keyEle != null)
							link = new YCPConditionStatusLink(fromPort, toPort, keyEle, label);
						break;
					// connector link
					case 1070 :
						 // Connector links are resolved by UIKey through the system view, so
						 // wfView must be a YCPSystemView.
						 keyEle = ((YCPSystemView)wfView).getConnectorElem(linkEle.getAttribute(XML_UI_KEY));
						link = new YCPConnectorLink(fromPort, toPort, keyEle);
						break;
					// flow link
					case 1080 :
						 keyEle = ((YCPFlowView)wfView).getLinkElem(linkEle.getAttribute(XML_KEY));
						link = new YCPFlowLink(fromPort, toPort, keyEle);
						((YCPFlowLink)link).setOwnerView((YCPFlowView)wfView);
						break;
					// flow simple link
					case 1090 :
						 keyEle = ((YCPFlowView)wfView).getLinkElem(linkEle.getAttribute(XML_KEY));
						link = new YCPFlowSimpleLink(fromPort, toPort, keyEle);
						break;
				}
				if (link != null) {
					// initLink runs first; addPointsToLink then replaces its default route with
					// the saved points, and only after that is the link added to the document.
					link.initLink();
					
					addPointsToLink(linkEle, link);
					
					addObjectAtTail(link);
				}
			}
		}
	}

	/**
	 * Returns null when no node has the saved From index; otherwise it returns whatever the node's
	 * getPort gives for the saved port id.
	 */
	private YCPPort getFromPortForLink(YFCElement ele) {

		YCPWFNode fromNode = getNode(ele.getLongAttribute(XML_FROM));
		YCPPort fromPort = null;
		if (fromNode != null) {
			fromPort = fromNode.getPort(ele.getAttribute(XML_FROM_PORT));
		}
		return fromPort;
	}

	private YCPPort getToPortForLink(YFCElement ele) {

		YCPWFNode toNode = getNode(ele.getLongAttribute(XML_TO));
		YCPPort toPort = null;
		if (toNode != null) {
			toPort = toNode.getPort(ele.getAttribute(XML_TO_PORT));
		}
		return toPort;
	}

	/**
	 * The Points child is dereferenced, so every saved link must have one. A Total of 0 keeps the
	 * route made by initLink; for Total=2 the route is cleared and rebuilt from Xpos0,Ypos0 and
	 * Xpos1,Ypos1. The label is then moved to the link's own Xpos/Ypos.
	 */
	private void addPointsToLink(YFCElement ele, YCPWFLink link) {
		
		YFCElement pele = ele.getChildElement(XML_POINTS);
		int total = pele.getIntAttribute(XML_TOTAL);
		if (total > 0) {
			link.removeAllPoints();
			for (int i = 0; i < total; i++)
				link.addPoint(pele.getIntAttribute(XML_XPOS + i), pele.getIntAttribute(XML_YPOS + i));
		}
		link.getLabel().setLeft(ele.getIntAttribute(XML_XPOS));
		link.getLabel().setTop(ele.getIntAttribute(XML_YPOS));
	}

	/**
	 * Linear scan over the nodes that returns the first one with the given index, or null when
	 * none matches; this costs one full pass per link end on load.
	 */
	private YCPWFNode getNode(long indx) {

		YCPWFNode node = null;
		Iterator itr = new YCPGraphIterator(this, 0);
		while (itr.hasNext()) {
			node = (YCPWFNode) itr.next();
			if (indx == node.getUniqueIndex())
				break;
			else
				node = null;
		}
		return node;
	}

	public YCPConditionNode addConditionNode(YFCElement ele, int x, int y) {

		// Pre-increments the counter, so with nextNodeIndex at 5 the new node gets index 6 and the
		// counter stays at 6.
		nextNodeIndex++;
		return addConditionNode(ele, x, y, nextNodeIndex, null);
	}

	/**
	 * Shared by the public add and by load. Load passes the saved index and label, while the
	 * public path passes the fresh index and no label.
	 */
	private YCPConditionNode
	addConditionNode(YFCElement ele, int x, int y, long indx, String nodeText) 
	{
		YCPConditionNode node = new YCPConditionNode(ele, indx);
		// init must run before setNodeText, because setNodeText dereferences the node's label.
		node.init();
		
		// if the caller sent the label value, set it now
		if (!YFCObject.isVoid(nodeText))
			setNodeText(node, nodeText);

		// Adding the node fires documentChanged, which renumbers it only if indx is 0.
		addObjectAtTail(node);
		node.setLeft(x);
		node.setTop(y);
		node.setVisible(true);

		return node;
	}
	/**
	 * Same numbering rule as addConditionNode, applied to pipeline nodes.
	 */
	public YCPPipelineNode addPipelineNode(YFCElement ele, int x, int y) {

		nextNodeIndex++;
		return addPipelineNode(ele, x, y, nextNodeIndex, null);
	}

	private YCPPipelineNode
	addPipelineNode(YFCElement ele, int x, int y, long indx, String nodeText) 
	{
		YCPPipelineNode node = new YCPPipelineNode(ele, indx);
		node.init();
		
		// if the caller sent the label value, set it now
		if (!YFCObject.isVoid(nodeText))
			setNodeText(node, nodeText);

		addObjectAtTail(node);
		node.setLeft(x);
		node.setTop(y);
		node.setVisible(true);

		return node;
	}
	/**
	 * Same numbering rule as addConditionNode, applied to action nodes.
	 */
	public YCPActionNode addActionNode(YFCElement ele, int x, int y) {

		nextNodeIndex++;
		return addActionNode(ele, x, y, nextNodeIndex, null);
	}

	private YCPActionNode
	addActionNode(YFCElement ele, int x, int y, long indx, String nodeText) 
	{
		YCPActionNode node = new YCPActionNode(ele, indx);
		node.init();
		
		// if the caller sent the label value, set it now
		if (!YFCObject.isVoid(nodeText))
			setNodeText(node, nodeText);

		addObjectAtTail(node);
		node.setLeft(x);
		node.setTop(y);
		node.setVisible(true);

		return node;
	}
	/**
	 * Simple action nodes are loaded from the same repository action lookup as action nodes but
	 * are built as a different node class.
	 */
	public YCPSimpleActionNode addSimpleActionNode(YFCElement ele, int x, int y) {
		nextNodeIndex++;
		return addSimpleActionNode(ele, x, y, nextNodeIndex, null);
	}

	private YCPSimpleActionNode
	addSimpleActionNode(YFCElement ele, int x, int y, long indx, String nodeText) 
	{
		YCPSimpleActionNode node = new YCPSimpleActionNode(ele, indx);
		node.init();
		
		// if the caller sent the label value, set it now
		if (!YFCObject.isVoid(nodeText))
			setNodeText(node, nodeText);

		addObjectAtTail(node);
		node.setLeft(x);
		node.setTop(y);
		node.setVisible(true);
	
		return node;
	}
	/**
	 * Status monitor nodes are created without a data element or label.
	 */
	public YCPStatusMonitorNode addStatusMonitorNode(int x, int y) {
		nextNodeIndex++;
		return addStatusMonitorNode(x, y, nextNodeIndex);
	}

	private YCPStatusMonitorNode addStatusMonitorNode(int x, int y, long indx) {

		YCPStatusMonitorNode node = new YCPStatusMonitorNode(indx);
		node.init();
		addObjectAtTail(node);
		node.setLeft(x);
		node.setTop(y);
		node.setVisible(true);
		return node;
	}
	/**
	 * Pre-increments the counter before the index is used, like the other public adds.
	 */
	public YCPConnectorNode addConnectorNode(int x, int y, int direction) {
		nextNodeIndex++;
		return addConnectorNode(x, y, nextNodeIndex,direction);
	}

	private YCPConnectorNode addConnectorNode(int x, int y, long indx, int direction) {
		YCPConnectorNode node = new YCPConnectorNode(indx, direction);
		node.init();
		addObjectAtTail(node);
		node.setLeft(x);
		node.setTop(y);
		node.setVisible(true);
		return node;
	}
	/**
	 * Only reached from load, for type 120; the saved height and width are passed to the
	 * constructor.
	 */
	private YCPYantraNode addYantraNode(int x, int y, int height, int width, long indx) {

		YCPYantraNode node = new YCPYantraNode(indx, height, width);
		node.init();
		addObjectAtTail(node);
		node.setLeft(x);
		node.setTop(y);
		node.setVisible(true);
		return node;
	}

	/**
	 * Passes zero height and width so the node keeps its default size, and a null element because
	 * new system nodes start without data.
	 */
	public YCPSystemNode addSystemNode(int x, int y) {

		nextNodeIndex++;
		return addSystemNode(x, y, 0, 0, nextNodeIndex, null);
	}
	private YCPSystemNode addSystemNode(
		int x,
		int y,
		int height,
		int width,
		long indx,
		YFCElement sysElem) {

		YCPSystemNode node = new YCPSystemNode(sysElem, indx);
		node.init();
		addObjectAtTail(node);
		node.setLeft(x);
		node.setTop(y);
		// Size is applied only when both values are non-zero; for example width 120 with height 0
		// keeps the default size.
		if (width != 0 && height != 0) {
			node.setWidth(width);
			node.setHeight(height);
		}
		node.setVisible(true);
		return node;
	}

	private YCPDocumentTypeNode addDocumentTypeNode(
		YFCElement nodeElem,
		int x,
		int y,
		int height,
		int width,
		long indx) {

		// The node's data is the first child of the saved Node element rather than a repository
		// lookup.
		YFCElement dataElem = nodeElem.getFirstChildElement();
		YCPDocumentTypeNode node = new YCPDocumentTypeNode(dataElem, indx);
		node.init();
		addObjectAtTail(node);
		node.setLeft(x);
		node.setTop(y);
		node.setVisible(true);
		return node;
	}


	private YCPProcessTypeNode addProcessTypeNode(
		YFCElement nodeElem,
		int x,
		int y,
		int height,
		int width,
		long indx) {

		// Same pattern as addDocumentTypeNode, using the first child of the saved element as the
		// node's data.
		YFCElement dataElem = nodeElem.getFirstChildElement();
		YCPProcessTypeNode node = new YCPProcessTypeNode(dataElem, indx);
		node.init();
		addObjectAtTail(node);
		node.setLeft(x);
		node.setTop(y);
		node.setVisible(true);
		return node;
	}

	private YCPSystemNode addSystemNode(int x, int y, long indx) {
		return addSystemNode(x, y, 0, 0, indx, null);
	}

	/**
	 * Same numbering rule as addConditionNode, applied to transaction nodes.
	 */
	public YCPTransactionNode addTransactionNode(YFCElement ele, int x, int y) {

		nextNodeIndex++;
		return addTransactionNode(ele, x, y, nextNodeIndex, null);
	}

	private YCPTransactionNode
	addTransactionNode(YFCElement ele, int x, int y, long indx, String nodeText) 
	{
		YCPTransactionNode node = new YCPTransactionNode(ele, indx);
		node.init();
		
		// if the caller sent the label value, set it now
		if (!YFCObject.isVoid(nodeText))
			setNodeText(node, nodeText);

		addObjectAtTail(node);
		node.setLeft(x);
		node.setTop(y);
		node.setVisible(true);

		return node;
	}

	/**
	 * Start and end nodes share one class, and isStartNode selects which one is built.
	 */
	public YCPStartEndNode addStartEndNode(YFCElement ele, int x, int y, boolean isStartNode) {

		nextNodeIndex++;
		return addStartEndNode(ele, x, y, nextNodeIndex, null, isStartNode);
	}
	/**
	 * Creates a start or end node with no data element.
	 */
	public YCPStartEndNode addStartEndNode(int x, int y, boolean isStartNode) 
	{
		nextNodeIndex++;
		return addStartEndNode(null, x, y, nextNodeIndex, null, isStartNode);
	}
	private YCPStartEndNode
	addStartEndNode(YFCElement ele, int x, int y, long indx, String nodeText, boolean isStartNode) 
	{
		YCPStartEndNode node = null;
		// A void element selects the constructor without data, which covers the call from the
		// element-less public add and a failed view lookup on load.
		if (!YFCCommon.isVoid(ele))
		{
			node = new YCPStartEndNode(ele, isStartNode, indx);
		}
		else
		{
			node = new YCPStartEndNode(isStartNode, indx);
		}
		node.init();
		
		// if the caller sent the label value, set it now
		if (!YFCObject.isVoid(nodeText))
			setNodeText(node, nodeText);

		addObjectAtTail(node);
		node.setLeft(x);
		node.setTop(y);
		node.setVisible(true);

		return node;
	}

	/**
	 * Unlike the repository-backed adds, the initial label is taken from the element's NodeText
	 * through YFCFrame.getString and applied straight away.
	 */
	public YCPTransportNode addTransportNode(YFCElement ele, int x, int y) {
		nextNodeIndex++;
		YCPUISystem.getFrame();
		// ele is dereferenced here, so callers must pass an element.
		String nodeText = YFCFrame.getString(ele.getAttribute("NodeText"));
		return addTransportNode(ele, x, y, nextNodeIndex, nodeText);
	}
	

	private YCPTransportNode
	addTransportNode(YFCElement ele, int x, int y, long indx, String nodeText) 
	{
		//get integer for JGO
		int flowNodeType = getNodeTypeIntIndexValue(ele.getAttribute("NodeType")); 
		// The type derived from NodeType is passed to the node, so one transport class can
		// represent many transport kinds.
		YCPTransportNode node = new YCPTransportNode(ele, indx,flowNodeType);
		node.init();
		
		// if the caller sent the label value, set it now
		if (!YFCObject.isVoid(nodeText))
			setNodeText(node, nodeText);

		addObjectAtTail(node);
		node.setLeft(x);
		node.setTop(y);
		node.setVisible(true);

		return node;
	}
	
	/**
	 * Same label handling as addTransportNode, applied to flow component nodes.
	 */
	public YCPFlowComponentNode addFlowComponentNode(YFCElement ele, int x, int y) {
		nextNodeIndex++;
		YCPUISystem.getFrame();
		String nodeText = YFCFrame.getString(ele.getAttribute("NodeText"));
		return addFlowComponentNode(ele, x, y, nextNodeIndex, nodeText);
	}

	private YCPFlowComponentNode
	addFlowComponentNode(YFCElement ele, int x, int y, long indx, String nodeText) 
	{
		// An unrecognised NodeType gives type 0 here.
		int flowNodeType = getNodeTypeIntIndexValue(ele.getAttribute("NodeType")); 
		YCPFlowComponentNode node = new YCPFlowComponentNode(ele, indx,flowNodeType);
		node.init();
		
		// if the caller sent the label value, set it now
		if (!YFCObject.isVoid(nodeText))
		    setNodeText(node, nodeText);
         
		addObjectAtTail(node);
		node.setLeft(x);
		node.setTop(y);
		node.setVisible(true);

		return node;
	}
	

	/**
	 * Same label handling as addTransportNode, but the node type is fixed rather than derived.
	 */
	public YCPFlowAdapterNode addAdapterComponentNode(YFCElement ele, int x, int y) {
		nextNodeIndex++;
		YCPUISystem.getFrame();
		String nodeText = YFCFrame.getString(ele.getAttribute("NodeText"));
		return addAdapterComponentNode(ele, x, y, nextNodeIndex, nodeText);
	}
	
	private YCPFlowAdapterNode addAdapterComponentNode(YFCElement ele, int x, int y, long indx, String nodeText) 
	{
		// 400 is also the value getNodeTypeIntIndexValue returns for "Adapter".
		int adapterNodeType = 400;
		YCPFlowAdapterNode node = new YCPFlowAdapterNode(ele, indx,adapterNodeType);
		node.init();
		
		if (!YFCObject.isVoid(nodeText))
			setNodeText(node, nodeText);
         
		addObjectAtTail(node);
		node.setLeft(x);
		node.setTop(y);
		node.setVisible(true);
		
		return node;
	}


	/**
	 * Same label handling as addTransportNode; flow condition nodes take no derived type.
	 */
	public YCPFlowConditionNode addFlowConditionNode(YFCElement ele, int x, int y) {
		nextNodeIndex++;
		YCPUISystem.getFrame();
		String nodeText = YFCFrame.getString(ele.getAttribute("NodeText"));
		return addFlowConditionNode(ele, x, y, nextNodeIndex, nodeText);
	}
	private YCPFlowConditionNode
	addFlowConditionNode(YFCElement ele, int x, int y, long indx, String nodeText) 
	{
		YCPFlowConditionNode node = new YCPFlowConditionNode(ele, indx);
		node.init();
		
		// if the caller sent the label value, set it now
		if (!YFCObject.isVoid(nodeText))
			setNodeText(node, nodeText);

		addObjectAtTail(node);
		node.setLeft(x);
		node.setTop(y);
		node.setVisible(true);

		return node;
	}	
	
	/**
	 * Same pattern as addTransportNode, building an API resource node.
	 */
	public YCPApiResourceNode addApiResourceNode(YFCElement ele, int x, int y) {
		nextNodeIndex++;
		YCPUISystem.getFrame();
		String nodeText = YFCFrame.getString(ele.getAttribute("NodeText"));
		return addApiResourceNode(ele, x, y, nextNodeIndex, nodeText);
	}

	private YCPApiResourceNode
	addApiResourceNode(YFCElement ele, int x, int y, long indx, String nodeText) 
	{
		//get integer for JGO
		int flowNodeType = getNodeTypeIntIndexValue(ele.getAttribute("NodeType")); 
		YCPApiResourceNode node = new YCPApiResourceNode(ele, indx,flowNodeType);
		node.init();
		
		// if the caller sent the label value, set it now
		if (!YFCObject.isVoid(nodeText))
			setNodeText(node, nodeText);

		addObjectAtTail(node);
		node.setLeft(x);
		node.setTop(y);
		node.setVisible(true);

		return node;
	}
	
	// maps a flow node type name to its numeric node type; 0 if unknown
	private int getNodeTypeIntIndexValue(String nodeType){
		// The comparisons are exact and case-sensitive, so "FTP" gives 260 while "ftp" falls
		// through to 0; nodeType must be non-null because equals is called on it. Both "API" and
		// "ApiSecurityAPI" map to 340.
		if(nodeType.equals("WLJMS")){
			return 210;
		}else if(nodeType.equals("GJMS")){
			return 520;
		}else if(nodeType.equals("TOPICJMS")){
			return 600;
		}else if(nodeType.equals("MQJMS")){
			return 220;
		}else if(nodeType.equals("DB")){
			return 240;
		}else if(nodeType.equals("DBINFC")){
			return 245;
		} else if(nodeType.equals("MSMQ")){
			return 230;
		} else if (nodeType.equals("FILE")){
			return 270;
		}else if(nodeType.equals("FTP")){
			return 260;
		}else if(nodeType.equals("HTTP")){
			return 280;
		}else if(nodeType.equals("HTTPREST")){
			return 285;
		}else if(nodeType.equals("COM")){
			return 290;
		}else if(nodeType.equals("EJB")){
			return 320;
		}else if(nodeType.equals("SendMail")){
			return 250;
		}else if(nodeType.equals("SMQJMS")){
			return 310;
		}else if(nodeType.equals("SWLJMS")){
			return 300;
		}else if(nodeType.equals("SGJMS")){
			return 530;
		}else if(nodeType.equals("TextTranslator")){
			return 330;
		}else if(nodeType.equals("XSL")){
			return 335;
		}else if(nodeType.equals("API")){
			return 340;
		}else if(nodeType.equals("DTE")){
			return 360;
		}else if(nodeType.equals("Condition")){
			return 350;
		}else if(nodeType.equals("Router")){
			return 410;
		}else if(nodeType.equals("CompositeFlow")){
			return 420;
		}else if(nodeType.equals("Alert")){
			return 430;
		}else if(nodeType.equals("Adapter")){
			return 400;
		}else if(nodeType.equals("LOCAL")){
			return 460;
		}else if(nodeType.equals("WEBSERVICE")){
				return 450;
		}  else if(nodeType.equals("Action")){
			return 440;
		}  else if(nodeType.equals("PassThrough")){
			return 480;
		}  else if(nodeType.equals("Defaulting")){
			return 490;
		}  else if(nodeType.equals("DataSecurity")){
			return 500;
		}  else if(nodeType.equals("JasperPrint")){
			return 510;
		} 
			else if(nodeType.equals("ApiSecurityStart")){
				return 540;
			} else if(nodeType.equals("ApiSecurityEnd")){
				return 550;
			} else if(nodeType.equals("ApiSecurityAPI")){
				return 340;
			} else if(nodeType.equals("ApiSecurity")){
				return 560;
			} else if(nodeType.equals("ApiSecurityOutput")){
				return 570;
			}
		else if(nodeType.equals("ApiTemplate")){
				return 580 ;
			}
		else if(nodeType.equals("ApiTemplateOutput")){
				return 590 ;
			}
		return 0;
	}

	/**
	 * New comment nodes start with no label text.
	 */
	public YCPCommentNode addCommentNode(int x, int y) {

		nextNodeIndex++;
		return addCommentNode(x, y, nextNodeIndex, null);
	}

	private YCPCommentNode addCommentNode(int x, int y, long indx, String nodeText) {

		// The node is built without the index argument, so it keeps whatever index its constructor
		// assigns, and documentChanged numbers it if that index is 0.
		YCPCommentNode node = new YCPCommentNode();
		node.init();
		// if the caller sent the label value, set it now
		if (!YFCObject.isVoid(nodeText))
			setNodeText(node, nodeText);

		addObjectAtTail(node);
		node.setLeft(x);
		node.setTop(y);
		node.setVisible(true);
		return node;
	}

	/**
	 * The second argument is a type filter; 1000 is used for links and 0 for nodes, and the other
	 * values match the Type codes used in the XML.
	 */
	public Iterator getLinkIterator() {
		return new YCPGraphIterator(this, 1000);
	}

	public Iterator getNodeIterator() {
		return new YCPGraphIterator(this, 0);
	}
	public Iterator getConditionIterator() {
		return new YCPGraphIterator(this, 40);
	}
	public Iterator getPipelineIterator() {
		return new YCPGraphIterator(this, 50);
	}
	public Iterator getTransactionIterator() {
		return new YCPGraphIterator(this, 10);
	}
	public Iterator getSystemIterator() {
		return new YCPGraphIterator(this, 110);
	}
	
	public Iterator getFlowIterator() {
		return new YCPGraphIterator(this, 470);
	}
	
	public Iterator getYantraIterator() {
		return new YCPGraphIterator(this, 120);
	}
	
	public Iterator getActionIterator() {
		return new YCPGraphIterator(this, 30);
	}

	public Iterator getStatusIterator() {
		return new YCPGraphIterator(this, 1020);
	}
	public Iterator getConnectorIterator() {
		return new YCPGraphIterator(this, 1070);
	}

	/**
	 * The undo and redo names come from the YCPWFUndoManager installed in the constructor.
	 */
	public String getUndoName() {
		return ((YCPWFUndoManager) getUndoManager()).getUndoPresentationName();
	}

	public String getRedoName() {
		return ((YCPWFUndoManager) getUndoManager()).getRedoPresentationName();
	}
	/**
	 * The index is passed unchanged to the undo manager's view-edit name lookup.
	 */
	public String getEditName(int indx) {
		return ((YCPWFUndoManager) getUndoManager()).getViewEditPresentationName(indx);
	}
	
	/**
	 * Only workflow nodes are handled; links and other objects pass through untouched.
	 */
	public void documentChanged(JGoDocumentEvent e) 
	{
		JGoObject obj = e.getJGoObject();
		if (obj instanceof YCPWFNode)
		{
			YCPWFNode node = (YCPWFNode)obj;
			// 202: object inserted; give new nodes a unique index
			if (e.getHint() == 202 &&
			    node.getUniqueIndex() == 0)
			{
				// Nodes that already carry an index, such as those loaded from XML or created by
				// the public adds, keep it; for example, with the counter at 7, an inserted node
				// with index 0 is given 8.
				nextNodeIndex++;
			  	node.setUniqueIndex(nextNodeIndex);
			}
		}
	}
}
