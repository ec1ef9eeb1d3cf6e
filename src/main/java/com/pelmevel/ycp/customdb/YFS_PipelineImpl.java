package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_PipelineDBHome;
import com.pelmevel.shared.dbi.YFS_Pipeline;
import com.pelmevel.shared.dbi.YFS_Pipeline_Condition;
import com.pelmevel.shared.dbi.YFS_Pipeline_Definition;
import com.pelmevel.shared.dbi.YFS_Pipeline_Drop_Status_Condition;
import com.pelmevel.shared.dbi.YFS_Pipeline_Pickup_Tran;
import com.pelmevel.ycp.solver.YCPGraph;
import com.pelmevel.ycp.wf.util.YCPWorkFlowEdge;
import com.pelmevel.ycp.wf.util.YCPWorkFlowGraph;
import com.pelmevel.ycp.wf.util.YCPWorkFlowNode;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is a custom Implementation class for the core DB Class YFS_Pipeline.
 * It overrides the insert, deleteRecursive and buildGraph() methods.
 */
public class YFS_PipelineImpl extends YFS_Pipeline {
	
	private static YFCLogCategory cat = YFCLogCategory
			.instance(YFS_PipelineImpl.class);

	public void insert() {
		// When the system property yfs.new.version.pipelines is exactly "Y", the pipeline key is
		// forced to equal the pipeline id before the row is written. Otherwise the key is left to
		// the superclass insert.
		if(YFCCommon.equals(System.getProperty("yfs.new.version.pipelines"), "Y")) {
			this.setPipeline_Key(this.getPipeline_Id());
		}
		super.insert();
	}
	
	public void deleteRecursive() {

		// Under the same "Y" property, each pipeline condition is deleted one at a time before the
		// pipeline itself. Without the property, the whole delete is left to the superclass.
		if (YFCCommon.equals(System.getProperty("yfs.new.version.pipelines"),
				"Y")) {
			for (Iterator i = this.getPipeline_ConditionList().iterator(); i
					.hasNext();) {
				YFS_Pipeline_Condition cobj = (YFS_Pipeline_Condition) i.next();
				// Each child condition inherits this pipeline's cascade-validation flag.
				cobj.setValidateDeleteCascade(this.isValidateDeleteCascade());

				try {
					cobj.deleteRecursive();
				} catch (YFCException ex) {
					// Error YFC0010 is tolerated; any other error is rethrown
					if (!"YFC0010".equals(ex.getLastErrorCode())) {
						throw ex;
					}
				}
			}
			// Deletes the entity recursively
			YFS_PipelineDBHome.getInstance().deleteRecursive(getDBContext(),
					this);
		} else {
			super.deleteRecursive();
		}
	}

	// This method will build a graph (YCPWorkFlowGraph) object from the current
	// pipeline.
	public Object buildGraph() {
		// Order matters here. Definition nodes must exist before pickup nodes are added, so that a
		// transaction used both ways shares one node and keeps its definition list. Edges are
		// created last, once every node exists.
		YCPWorkFlowGraph graph = new YCPWorkFlowGraph();

		addNodesForDropStatus(graph);
		addNodesForPickupTran(graph);

		createEdges(graph);

		return graph;
	}

	// This method will create edges from every Drop Status node to Pickup Trans
	// nodes.
	// The Edges are also tagged with the corresponding status.
	private void createEdges(YCPWorkFlowGraph graph) {

		Collection oNodeList = graph.getNodes();

		for (Iterator i = oNodeList.iterator(); i.hasNext();) {

			YCPWorkFlowNode oNode = (YCPWorkFlowNode) i.next();
			List defList = oNode.getPipelineDefList();

			// Nodes made only for pickups carry a null definition list and get no outgoing edges.
			if (defList == null) {
				continue;
			}

			for (Iterator defItr = defList.iterator(); defItr.hasNext();) {

				YFS_Pipeline_Definition obj = (YFS_Pipeline_Definition) defItr
						.next();

				List dropStatusList = obj.getPipeline_Drop_Status_ConditionList();

				// When a definition has drop status conditions, only their extended drop statuses
				// produce edges, and the definition's own drop status is ignored.
				if (dropStatusList.size() > 0) {
					for (Iterator dropItr = dropStatusList.iterator(); dropItr
							.hasNext();) {
						YFS_Pipeline_Drop_Status_Condition oDrop = (YFS_Pipeline_Drop_Status_Condition) dropItr
								.next();

						// find pickup tranctions for the status
						List pickupList = getPickupTranList(obj,
								oDrop.getExtended_Drop_Status());

						if (pickupList.size() > 0) {
							// The identifier seed is the hash of the condition key. It is raised
							// by one per pickup, so seed 100 with three pickups gives 101, 102 and
							// 103. Near Integer.MAX_VALUE the int wraps to negative.
							createEdgeForPickupTranList(graph, oNode, pickupList, oDrop
									.getExtended_Drop_Status(), oDrop.getPipeline_Drop_Sts_Cond_Key().hashCode());
						}
					}
				} else {
					// find pickup tranctions for the status
					List pickupList = getPickupTranList(obj, obj
							.getDrop_Status());

					if (pickupList.size() > 0) {
						createEdgeForPickupTranList(graph, oNode, pickupList, obj
								.getDrop_Status(), obj.getPipeline_Definition_Key().hashCode());
					}
				}
			}
		}
	}

	/**
	 * Returns every pickup transaction of this pipeline whose status matches. An empty list means
	 * no edges for that status.
	 */
	private List getPickupTranList(YFS_Pipeline_Definition obj, String status) {

		List pickupTranList = new ArrayList();

		List pipelinePickupTranList = getPipeline_Pickup_TranList();

		for (Iterator itr = pipelinePickupTranList.iterator(); itr.hasNext();) {
			YFS_Pipeline_Pickup_Tran oPickup = (YFS_Pipeline_Pickup_Tran) itr
					.next();
			if (YFCCommon.equals(oPickup.getStatus(), status)) {
				pickupTranList.add(oPickup);
			}
		}
		return pickupTranList;
	}

	private void createEdgeForPickupTranList(YCPGraph graph,
			YCPWorkFlowNode oNode, List pickupList, String status, int i) {

		for (Iterator itr = pickupList.iterator(); itr.hasNext();) {
			YFS_Pipeline_Pickup_Tran oPickupTran = (YFS_Pipeline_Pickup_Tran) itr.next();
			i++;
			createEdge(graph, oNode, oPickupTran, status, i);
		}
	}

	private void createEdge(YCPGraph graph, YCPWorkFlowNode oNode,
			YFS_Pipeline_Pickup_Tran oPickup, String status, int identifier) {
		// oNode is the current node.
		// pickup node corresponding to the current pickup
		YCPWorkFlowNode pickupNode = (YCPWorkFlowNode) getPickupNode(graph,
				oPickup);

		// Edge name is formed by using the following format 
		// sourceNodeName|targetNodeName|status|identifier
		// That way given a status the incoming edge list for a node can be
		// tagged with the status
		String name = getEdgeName(oNode, pickupNode, status, identifier);

		YCPWorkFlowEdge edge = null;
		// An edge whose name already exists in the graph is not created again.
		if (graph.getEdge(name) == null) {
			edge = (YCPWorkFlowEdge) graph.createEdge(oNode, pickupNode, 0.0d,
					false, name);
			edge.setEdgeType(11);
			edge.setStatus(status);
		}
	}

	private YCPWorkFlowNode getPickupNode(YCPGraph graph,
			YFS_Pipeline_Pickup_Tran oPickup) {

		// Uses the same "tranKey|instanceKey" form as definition nodes. Because of this, an
		// existing definition node is reused rather than duplicated.
		String key = getNodeName(oPickup.getTransaction_Key(), oPickup
				.getTransaction_Instance_Key());

		YCPWorkFlowNode pickupNode = (YCPWorkFlowNode) graph.getNode(key);

		if (pickupNode == null) {
			pickupNode = new YCPWorkFlowNode();
			pickupNode.setName(key);
			pickupNode.setTransactionKey(oPickup.getTransaction_Key());
			pickupNode.setInstanceId(oPickup.getTransaction_Instance_Key());
			pickupNode.setPipelineDefList(null);
			graph.addNode(pickupNode);
		}
		return pickupNode;
	}

	private String getEdgeName(YCPWorkFlowNode oNode,
			YCPWorkFlowNode pickupNode, String status, int identifier) {

		// Gives the form "source|target|status|identifier". A null part is written as the text
		// "null".
		StringBuffer buff = new StringBuffer();

		buff.append(oNode.getName());
		buff.append("|");
		buff.append(pickupNode.getName());
		buff.append("|");
		buff.append(status);
		buff.append("|");
		buff.append(identifier);

		String name = buff.toString();

		cat.debug("Edge Name:" + name);

		return name;
	}

	/**
	 * Gives the form "tranKey|instanceKey". A null instance key becomes the text "null", so such
	 * keys still group together.
	 */
	private String getNodeName(String tranKey, String instanceKey) {
		StringBuffer buff = new StringBuffer();

		buff.append(tranKey);
		buff.append("|");
		buff.append(instanceKey);

		return buff.toString();
	}

	// Find the distinct transaction names and create nodes for them
	private void addNodesForDropStatus(YCPWorkFlowGraph graph) {

		List pipelineDefList = getPipeline_DefinitionList();

		Map tranMap = new HashMap();
		for (Iterator itr = pipelineDefList.iterator(); itr.hasNext();) {
			YFS_Pipeline_Definition obj = (YFS_Pipeline_Definition) itr.next();

			String key = getNodeName(obj.getTransaction_Key(), obj
					.getTransaction_Instance_Key());

			List defList = (List) tranMap.get(key);
			if (defList == null) {
				defList = new ArrayList();
				tranMap.put(key, defList);
			}

			defList.add(obj);
		}

		// HashMap order is unspecified, so nodes are not added in definition order.
		for (Iterator itr = tranMap.keySet().iterator(); itr.hasNext();) {
			String key = (String) itr.next();

			// Every definition in this list has the same name key, so the first one supplies the
			// transaction key and instance.
			YFS_Pipeline_Definition firstObj = (YFS_Pipeline_Definition) ((List) tranMap
					.get(key)).get(0);

			YCPWorkFlowNode oNode = (YCPWorkFlowNode) graph.newGraphNode();
			oNode.setName(key);
			oNode.setTransactionKey(firstObj.getTransaction_Key());
			oNode.setInstanceId(firstObj.getTransaction_Instance_Key());
			oNode.setPipelineDefList((List) tranMap.get(key));
			graph.addNode(oNode);
		}
	}

	// Find the distinct transaction names for all the pickups and create nodes
	// for them
	private void addNodesForPickupTran(YCPWorkFlowGraph graph) {

		List pickupTranList = getPipeline_Pickup_TranList();
		
		for (Iterator itr = pickupTranList.iterator(); itr.hasNext();) {
			YFS_Pipeline_Pickup_Tran oPickup = (YFS_Pipeline_Pickup_Tran) itr
					.next();

			//Does this so that a node is created if none already exists for this pipeline pickup tran.
			getPickupNode(graph, oPickup);
		}
	}

	// Given a status, find the out going edges and return a list of child nodes
	// for them.
	// These will be the pickup nodes
	public Collection getPickupNodesForStatus(YCPWorkFlowGraph graph,
			String status) {
		// A Set, so a pickup node reached by several edges with this status is returned once.
		Set nodeList = new HashSet();

		// With no graph passed in, a new graph is built from this pipeline on every call.
		if (graph == null) {
			graph = (YCPWorkFlowGraph) buildGraph();
		}

		Collection edges = graph.getEdges();

		for (Iterator itr = edges.iterator(); itr.hasNext();) {
			YCPWorkFlowEdge edge = (YCPWorkFlowEdge) itr.next();
			if (YFCCommon.equals(edge.getStatus(), status)) {
				YCPWorkFlowNode node = (YCPWorkFlowNode) edge.getChildNode();
				if(node != null) {
					nodeList.add(node);
					cat.debug("Edge name:" + edge.getName());
				}
			}
		}

		// Checked first so the node loop is skipped when debug logging is off.
		if (cat.isDebugEnabled()) {
			printNodes(nodeList);
		}

		return nodeList;
	}

	private void printNodes(Set nodeList) {
		for (Iterator itr = nodeList.iterator(); itr.hasNext();) {
			YCPWorkFlowNode node = (YCPWorkFlowNode) itr.next();
			cat.debug("Node:" + node.getName());
		}
	}

}
