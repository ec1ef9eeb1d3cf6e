/*
 * Loads a small document-type hierarchy into YCPWFGraph and checks what the graph makes of it. The
 * checks cover how nodes and links are read and filtered by type, and how a saved graph reloads
 * with its indices, bend points and multi-line labels. They also cover links that name an unknown
 * node or port, and how a YCPDocumentTypesView picks each node's actions from the ModifyFlag.
 * Every test builds its graph from the HIERARCHY fixture through parse, and uses all to turn the
 * graph's iterators into lists it can index.
 */
package com.pelmevel.ycp.wf.ui.screens.graphutils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.pelmevel.ycp.wf.ui.screens.graphutils.links.YCPWFLink;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPIconNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.nodes.YCPWFNode;
import com.pelmevel.ycp.wf.ui.screens.graphutils.views.YCPDocumentTypesView;
import com.pelmevel.ycp.wf.ui.screens.util.YCPWFUImanager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/** The workflow graph model without a display: loading a document type hierarchy, iterating, saving and reloading. */
class YCPWFGraphTest {

	/** A base document type over one document type over one process type, laid out as the hierarchy screen does. */
	private static final String HIERARCHY = "<YCPDocumentTypes ModifyFlag='Y'><Graph MaxUIndex='3'>"
			+ "<Node Key='B1' UIndex='1' UIKey='1' Type='130' Xpos='100' Ypos='50'><BaseDocumentParams BaseDocumentTypeKey='B1' DocumentType='B'/></Node>"
			+ "<Node Key='P1' UIndex='3' UIKey='3' Type='140' Xpos='100' Ypos='350'><ProcessType ProcessTypeKey='P1' ProcessType='FULFIL'/></Node>"
			+ "<Node Key='D1' UIndex='2' UIKey='2' Type='130' Xpos='100' Ypos='200'><DocumentParams DocumentParamsKey='D1' Description='Sales'/></Node>"
			+ "<Link UIKey='NULL' UIndex='4' From='2' FromPort='OUT' To='3' ToPort='IN2' Type='1050' IsSelectable='N'><Points Total='0'/></Link>"
			+ "<Link UIKey='NULL' UIndex='5' From='1' FromPort='OUT' To='2' ToPort='IN2' Type='1050' IsSelectable='N'><Points Total='0'/></Link>"
			+ "</Graph></YCPDocumentTypes>";

	/**
	 * Wraps any exception from YFCDocument.parse in an unchecked IllegalArgumentException, so the
	 * fixture can be parsed inside expressions and test methods need no throws clause.
	 */
	private static YFCElement parse(String xml) {
		try {
			return YFCDocument.parse(xml).getDocumentElement();
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	/**
	 * Drains the iterator into a list in the order it yields, which leaves the iterator used up.
	 * It takes a raw Iterator so the graph's iterators can be passed as they are.
	 */
	private static List<Object> all(Iterator i) {
		List<Object> l = new ArrayList<Object>();
		while (i.hasNext()) {
			l.add(i.next());
		}
		return l;
	}

	@Test
	void hierarchyLoadsIntoNodesAndLinksThatTheIteratorsSeparateByKind() {
		YCPWFGraph graph = new YCPWFGraph("GENERAL", "DEFAULT");
		graph.setUIXML(parse(HIERARCHY));

		// Nodes come back in XML order (B1, P1, D1), not in UIndex order. So index 0 is B1 with
		// UIndex 1, and index 2 is D1, labelled from its Description.
		List<Object> nodes = all(graph.getNodeIterator());
		assertEquals(3, nodes.size());
		assertEquals(1L, ((YCPWFNode) nodes.get(0)).getUniqueIndex());
		// The type filter keeps only nodes whose Type matches: B1 and D1 have 130, and only P1 has
		// 140.
		assertEquals(2, all(new YCPGraphIterator(graph, 130)).size());
		List<Object> procs = all(new YCPGraphIterator(graph, 140));
		assertEquals(1, procs.size());
		assertEquals("P1", ((YCPWFNode) procs.get(0)).getKey());
		assertEquals("Sales", ((YCPWFNode) nodes.get(2)).getLabel().getText());

		// Links also keep XML order, so the first one is From='2' To='3'. It resolves to D1, whose
		// UIndex and UIKey are both 2, and to P1, whose are both 3.
		List<Object> links = all(graph.getLinkIterator());
		assertEquals(2, links.size());
		YCPWFLink first = (YCPWFLink) links.get(0);
		assertEquals("D1", first.getFromNode().getKey());
		// The link holds the same node object the iterators return, not a separate copy.
		assertSame(procs.get(0), first.getToNode());
		assertFalse(first.isSelectable());
		// The fixture holds only nodes and links, so the transaction iterator finds nothing.
		assertEquals(0, all(graph.getTransactionIterator()).size());

		// The assertions fix the paper colour to the protected one both after turning modification
		// off and after turning it back on.
		graph.setModifiable(false);
		assertEquals(YCPWFUImanager.getProtectedPaperColor(), graph.getPaperColor());
		graph.setModifiable(true);
		assertEquals(YCPWFUImanager.getProtectedPaperColor(), graph.getPaperColor());
	}

	@Test
	void savedGraphReloadsWithItsIndicesRouteAndLabelsAndNumbersOnAboveThem() {
		YCPWFGraph graph = new YCPWFGraph("GENERAL", "DEFAULT");
		graph.setUIXML(parse(HIERARCHY));
		// The added comment node goes after the three loaded nodes, and its label holds a line
		// break that the save has to encode.
		graph.addCommentNode(300, 20).getLabel().setText("Base\nType");
		// This is the D1-to-P1 link, the first in XML order. The two bend points below give it a
		// route the save must keep.
		YCPWFLink link = (YCPWFLink) graph.getLinkIterator().next();
		link.addPoint(100, 260);
		link.addPoint(140, 300);

		// appendUIXML writes a Graph child under the given element. The reload further down reads
		// that same element.
		YFCElement saved = YFCDocument.createDocument("Graphs").getDocumentElement();
		graph.appendUIXML(saved, "DOC", "B1");
		YFCElement graphEle = saved.getChildElement(YCPWFGraph.XML_GRAPH);
		assertEquals("5", graphEle.getAttribute(YCPWFGraph.XML_MAX_UINDEX));
		// The fourth Node element is the comment node, and its newline is written into the Text
		// attribute as <br>.
		assertEquals("Base<br>Type", ((YFCElement) graphEle.getElementsByTagName("Node").item(3)).getAttribute("Text"));

		// The constructor that takes an element loads it as setUIXML does. It turns <br> back into
		// a newline, as the label check below shows.
		YCPWFGraph reloaded = new YCPWFGraph(saved, "GENERAL", "DEFAULT");
		List<Object> nodes = all(reloaded.getNodeIterator());
		assertEquals(4, nodes.size());
		// The save keeps XML order, so the second node is still P1, with UIndex 3.
		assertEquals(3L, ((YCPWFNode) nodes.get(1)).getUniqueIndex());
		assertEquals("Base\nType", ((YCPWFNode) nodes.get(3)).getLabel().getText());
		// The first link still runs from D1, the node with UIndex 2, and keeps both bend points.
		// Index 1 is the second point added, at (140, 300).
		YCPWFLink again = (YCPWFLink) reloaded.getLinkIterator().next();
		assertEquals(2, again.getNumPoints());
		assertEquals(140, again.getPointX(1));
		assertEquals(300, again.getPointY(1));
		assertEquals(2L, again.getFromNode().getUniqueIndex());

		// New nodes are numbered above every loaded index, and each new node takes the next index.
		// So the status-monitor node added right after the comment node gets the comment's index
		// plus one.
		YCPWFNode comment = reloaded.addCommentNode(10, 10);
		assertTrue(comment.getUniqueIndex() > ((YCPWFNode) nodes.get(3)).getUniqueIndex());
		assertEquals(comment.getUniqueIndex(), reloaded.addStatusMonitorNode(20, 20).getUniqueIndex() - 1);
	}

	@Test
	void linkWhoseNodeOrPortIsMissingIsLeftOut() {
		// The first link now points From='9', a UIndex no node has, and the second names the port
		// NOPORT. Both links are left out while all three nodes still load.
		String xml = HIERARCHY.replace("From='2' FromPort='OUT'", "From='9' FromPort='OUT'").replace("From='1' FromPort='OUT'",
				"From='1' FromPort='NOPORT'");
		YCPWFGraph graph = new YCPWFGraph(parse(xml), "GENERAL", "DEFAULT");
		assertEquals(3, all(graph.getNodeIterator()).size());
		assertFalse(graph.getLinkIterator().hasNext());
	}

	@Test
	void readOnlyHierarchyOffersOnlyTheActionsThatChangeNothing() {
		YCPWFGraph graph = new YCPWFGraph("GENERAL", "DEFAULT");
		// The view is built over the modifiable fixture, then reloaded from the read-only copy
		// where ModifyFlag is N, and the checks read the graph that reload leaves.
		YCPDocumentTypesView view = new YCPDocumentTypesView(graph, parse(HIERARCHY), "B");
		view.loadGraph(parse(HIERARCHY.replace("ModifyFlag='Y'", "ModifyFlag='N'")));
		List<Object> nodes = all(graph.getNodeIterator());
		// In XML order these are B1, P1 and D1. When read-only, B1 offers no actions, P1 offers
		// process modelling and modify, and D1 offers only modify.
		assertNull(((YCPIconNode) nodes.get(0)).getActionsForNode());
		assertArrayEquals(new String[] { "btnModelProcess", "btnModify" }, ((YCPIconNode) nodes.get(1)).getActionsForNode());
		assertArrayEquals(new String[] { "btnModify" }, ((YCPIconNode) nodes.get(2)).getActionsForNode());

		// Loading the modifiable fixture again replaces the nodes rather than adding to them, so
		// the count stays 3, not 6. D1 then also offers save-as and delete.
		view.loadGraph(parse(HIERARCHY));
		nodes = all(graph.getNodeIterator());
		assertEquals(3, nodes.size());
		assertArrayEquals(new String[] { "btnModify", "btnSaveAs", "btnDelete" }, ((YCPIconNode) nodes.get(2)).getActionsForNode());
	}
}
