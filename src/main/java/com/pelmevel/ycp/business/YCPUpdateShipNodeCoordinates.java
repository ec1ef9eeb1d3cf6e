/*
 * Writes coordinates onto the address record of one or more ship nodes. Each ShipNode element is
 * resolved to its node, then to the person-info record that the node names as its address, and
 * that record is updated. Nodes are handled in document order. A failure stops processing, and the
 * update calls for nodes before it have already been made.
 */
package com.pelmevel.ycp.business;

import com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome;
import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;

/**
 * Sets Latitude and Longitude on the address of ship nodes: the input ShipNode element, or each
 * ShipNode of a ShipNodeList, names the node by ShipNode. Returns null.
 */
public class YCPUpdateShipNodeCoordinates {

	public YFCDocument updateShipNodeCoordinates(YFSContext ctx, YFCDocument inDoc) {
		YFCElement root = inDoc.getDocumentElement();
		// Any root other than ShipNodeList is treated as a single ShipNode; an empty list updates
		// nothing.
		if ("ShipNodeList".equals(root.getTagName())) {
			for (Iterator i = root.getChildren("ShipNode").iterator(); i.hasNext();)
				update(ctx, (YFCElement) i.next());
		} else {
			update(ctx, root);
		}
		return null;
	}

	private void update(YFSContext ctx, YFCElement in) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("SHIP_NODE", "=", in.getAttribute("ShipNode"));
		YFS_Ship_Node node = YFS_Ship_NodeDBHome.getInstance().selectWithWhere(ctx, qb);
		// A node without an address key is reported the same way as a missing node.
		if (node == null || YFCCommon.isVoid(node.getShip_Node_Address_Key())) {
			YFCException ex = new YFCException("YFS10036");
			ex.setAttribute("ShipNode", in.getAttribute("ShipNode"));
			throw ex;
		}
		PLTQueryBuilder aqb = new PLTQueryBuilder();
		aqb.appendString("PERSON_INFO_KEY", "=", node.getShip_Node_Address_Key());
		YFS_Person_Info addr = YFS_Person_InfoDBHome.getInstance().selectWithWhere(ctx, aqb);
		if (addr == null) {
			YFCException ex = new YFCException("YFS10036");
			ex.setAttribute("ShipNode", in.getAttribute("ShipNode"));
			throw ex;
		}
		// An absent attribute clears the stored value to null rather than leaving it as it was.
		addr.setLatitude(in.hasAttribute("Latitude") ? in.getDoubleAttribute("Latitude") : null);
		addr.setLongitude(in.hasAttribute("Longitude") ? in.getDoubleAttribute("Longitude") : null);
		YFS_Person_InfoDBHome.getInstance().update(ctx, addr);
	}
}
