/*
 * Builds a ServerList XML document describing every configured server and the services assigned to
 * each. Servers are read first from the server table, one query in all. Then, per server, the
 * subflow rows are queried by server key. Each subflow row's flow key gets one primary-key lookup
 * to find the flow name. The result is one Server element per server, with ServiceDetails children
 * sorted by ServiceName. A main method runs this against a system context and logs the output.
 */
package com.pelmevel.interop.util;

import com.pelmevel.shared.dbclasses.YFS_FlowDBHome;
import com.pelmevel.shared.dbclasses.YFS_ServerDBHome;
import com.pelmevel.shared.dbclasses.YFS_SubFlowDBHome;
import com.pelmevel.shared.dbi.YFS_Flow;
import com.pelmevel.shared.dbi.YFS_Server;
import com.pelmevel.shared.dbi.YFS_SubFlow;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Exposes all the servers and services present in a system.
 * The basic approach is as follows. 
 * - Get All Servers from YFS_Server table.
 * - For each server, get the subflows (services) assigned to the server from 
 * YFS_SubFlow Table
 *
 */
public class GetServerDetails {
	private static YFCLogCategory cat = YFCLogCategory.instance(GetServerDetails.class);
	/**
	 * Row cap applied to each list query, so at most 5000 servers and at most 5000 subflows per
	 * server are returned.
	 */
	private static int MAX_ROWS = 5000;
	
	public static YFCDocument getServerDetails(YFSEnvironment env) {
		YFSContext ctx = null;
		if (env instanceof YFSContext) {
			ctx = (YFSContext) env;
			YFCDocument outDoc = YFCDocument.createDocument("ServerList");
			YFCElement outElem = outDoc.getDocumentElement();
			
			HashSet hs = new HashSet();
			hs.add("ServerKey");
			hs.add("ServerName");
			hs.add("ServerType");
			
			// An empty where clause selects all servers, limited to the three columns in hs.
			List serverList = YFS_ServerDBHome.getInstance().listWithWhere(ctx, "", MAX_ROWS, hs);
			
			// Reused on every loop pass; each pass overwrites all three before use.
			String serverKey = "";
			String serverName = "";
			String serverType = "";
			
			// First fetch all the servers
			Iterator it = serverList.iterator();
			while(it.hasNext()) {
				YFS_Server server = (YFS_Server) it.next();
				serverName = server.getServerName ();
				serverKey = server.getServerKey ();
				serverType = server.getServerType ();
				
				YFCElement sElem = outElem.createChild("Server");
				sElem.setAttribute("ServerName", serverName);
				// Type code "00" is reported as IntegrationServer; every other code becomes
				// AgentServer.
				if (serverType.equals ("00"))
					sElem.setAttribute("ServerType", "IntegrationServer");
				else
					sElem.setAttribute("ServerType", "AgentServer");
				
				
				// Now for each server fetch the flows assigned to that server
				hs.clear();
				hs.add("SubFlowName");
				hs.add("FlowKey");
				
				PLTQueryBuilder pltQryBuilder = null;
				pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder ();
				pltQryBuilder.appendString ("Server_Key", "=", serverKey);
				// Only logs the where clause, with the key escaped by fixDBString; the query
				// itself uses the builder above.
				PLTQueryBuilderHelper.log("Where Server_Key = '" + 
					YFCEntityDBHome.fixDBString (serverKey) + "'");
				
				List subFlowList = YFS_SubFlowDBHome.getInstance().listWithWhere(ctx, pltQryBuilder, MAX_ROWS, hs);
				
				// With no subflow list the Server element stays in the output with no
				// ServiceDetails children.
				if (subFlowList == null)
					continue;
				Iterator subFlowIt = subFlowList.iterator();
				while (subFlowIt.hasNext ()) {
					YFCElement serviceElem = sElem.createChild("ServiceDetails");
					YFS_SubFlow subFlow = (YFS_SubFlow) subFlowIt.next();
					String flowKey = subFlow.getFlowKey ();
					// One extra database read per subflow, only to turn the flow key into a flow
					// name.
					YFS_Flow flow = YFS_FlowDBHome.getInstance().selectWithPK (ctx, flowKey);
					serviceElem.setAttribute ("ServiceName", flow.getFlowName ());
					serviceElem.setAttribute ("RunTimeId", subFlow.getSubFlowName ());
				}
				
				// Sorting runs after all children are added, so each server's services come out in
				// ServiceName order.
				sElem.sortChildren(new String []{"ServiceName"});
				
			}
			return outDoc;
		}
		else
			throw new YFCException("YFSEnvironment passed should be an instance of YFSContext");

	}
	
	/**
	 * Opens a context as "system", prints the document through the logger, and always closes the
	 * context in finally, even after a failure.
	 */
	public static void main(String []args) {
		YFSContext ctx = null;
		try {
			ctx = new YCPContext ("system", "system");
			YFCDocument outDoc = getServerDetails(ctx);
			cat.info("ServerDetails: " + outDoc.getString());
		}
		catch(Exception e) {
			cat.fatal(e);
		}
		finally {
			if (ctx != null)
				ctx.close();
		}
	}
}
