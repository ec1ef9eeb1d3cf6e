/*
 * Searches the workflow graph of a pipeline, fetched through the factory's graph manager, for
 * nodes. It finds either the child nodes of edges carrying a given status, or the nodes whose
 * transaction key matches. Results are sets, so a node reached several ways is returned once. All
 * logging is at debug level.
 */
package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.wf.util.YCPWorkFlowEdge;
import com.pelmevel.ycp.wf.util.YCPWorkFlowGraph;
import com.pelmevel.ycp.wf.util.YCPWorkFlowNode;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class YCPWorkFlowGraphUtils {

	private static YFCLogCategory cat= YFCLogCategory.instance(YCPWorkFlowGraphUtils.class);

	public static Collection getPickupNodesForStatus(YFSContext oEnv, String pipelineKey, String status)
	{
		YCPWorkFlowGraph graph= (YCPWorkFlowGraph)YCPFactory.getInstance().getWorkFlowGraphManager().getGraphForPipeline(oEnv,pipelineKey);
		return getPickupNodesForStatus(graph,status);
	}

	/**
	 * Scans every node of the graph rather than its edges, so nodes with no incoming edge are also
	 * matched by transaction key.
	 */
	public static Collection getNodesForTranKey(YFSContext oEnv, String pipelineKey, String tranKey) {
		YCPWorkFlowGraph graph= (YCPWorkFlowGraph)YCPFactory.getInstance().getWorkFlowGraphManager().getGraphForPipeline(oEnv,pipelineKey);
		Collection nodes=graph.getNodes();
		Set nodeList=new HashSet();
		Iterator itr=nodes.iterator();
		while(itr.hasNext())
		{
			YCPWorkFlowNode node=(YCPWorkFlowNode)itr.next();
			if(YFCCommon.equals(node.getTransactionKey(),tranKey))
			{
				nodeList.add(node);
				cat.debug("node Instance Id:"+node.getInstanceId());
			}
		}
		return nodeList;
	}

	/**
	 * For example, edges A to B and C to B that both carry status S yield the one-element set
	 * containing B. A matching edge with no child node is skipped.
	 */
	public static Collection getPickupNodesForStatus(YCPWorkFlowGraph graph, String status)
	{
		Set nodeList=new HashSet();
		Collection edges=graph.getEdges();
		Iterator itr=edges.iterator();
		while(itr.hasNext())
		{
			YCPWorkFlowEdge edge=(YCPWorkFlowEdge)itr.next();
			if(YFCCommon.equals(edge.getStatus(),status))
			{
				YCPWorkFlowNode node=(YCPWorkFlowNode)edge.getChildNode();
				if(node!=null)
				{
					nodeList.add(node);
					cat.debug("Edge name:"+edge.getName());
				}
			}
		}
		// The listing pass runs only when debug is enabled, so a second iteration is not spent on
		// logging that would be discarded.
		if(cat.isDebugEnabled())
			printNodes(nodeList);
		return nodeList;
	}

	private static void printNodes(Set nodeList) {
		Iterator itr=nodeList.iterator();
		while (itr.hasNext()) {
			YCPWorkFlowNode node = (YCPWorkFlowNode) itr.next();
			cat.debug("Node:" + node.getName());
		}
	}

	/**
	 * Manual entry point that builds a context and runs one lookup by transaction key. Its result
	 * is discarded, and any exception is only printed.
	 */
	public static void main(String args[])
	{
		try
		{
			YFSContext oEnv=new YCPContext("YFS","YFS");
			YCPWorkFlowGraphUtils.getNodesForTranKey(oEnv,"SALES-75","SHIP_ORDER");

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
