/*
 * Covers three paths of the system admin code. The first runs the main with no server registered
 * under its names and a narrow RMI port range. It expects a YFCException and then waits until no
 * live non-daemon RMI Reaper thread remains. The second stores a server, a flow and a subflow, and
 * exports an in-process node under that server's registry name; it then checks that
 * getTraceableComponentList returns the flow. The third stores one trace twice at different
 * levels, checks that one row holds the later level, and deletes it by its key.
 */
package com.pelmevel.ycp.sys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbclasses.YFS_Trace_ComponentDBHome;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.sys.admin.YantraServer;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.rmi.YFCRemoteManager;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.jupiter.api.Test;

class YSYSAdminManagerTest {

    /**
     * Judges by thread name only: a live non-daemon thread whose name starts with RMI Reaper
     * counts as RMI keeping the JVM up.
     */
    private static boolean rmiKeepsJvmUp() {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.isAlive() && !t.isDaemon() && t.getName().startsWith("RMI Reaper"));
    }

    /** No server of the main's names runs: it fails, and leaves no exported object to keep the JVM up. */
    @Test
    void mainFailsWithoutKeepingTheJvmUp() throws Exception {
        DerbySchema.ensure();
        // This range is not restored here, so a later test in the same JVM can see it; the second
        // test saves and restores whatever value it finds.
        System.setProperty("sci.rmi.portrange", "21420-21429");
        assertThrows(YFCException.class, () -> YSYSAdminManager.main(new String[0]));
        // Polls up to 50 times, 100 ms apart, about five seconds in all, because the reaper thread
        // can end some time after the main has thrown.
        for (int i = 0; i < 50 && rmiKeepsJvmUp(); i++) {
            Thread.sleep(100);
        }
        assertFalse(rmiKeepsJvmUp());
    }

    /** A client, which holds no server, gets the flows of the server node that answers, by flow name. */
    @Test
    void clientGetsTheTraceableFlowsOfTheServerThatAnswers() throws Exception {
        DerbySchema.ensure();
        YIFApi api = YIFClientFactory.getInstance().getLocalApi();
        YFSEnvironment env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='YSYSAdminManagerTest'/>").getDocument());
        YCPContext ctx = new YCPContext("admin", "YSYSAdminManagerTest");
        try {
            // Pairs of an entity API name and its input XML; the subflow row names both the server
            // key B22SRV and the flow key B22FLOW.
            String[] rows = { "createServer", "<Server ServerKey='B22SRV' ServerName='B22SRV' ServerType='00'/>",
                    "createFlow", "<Flow FlowKey='B22FLOW' FlowName='B22FLOW' FlowType='00'/>",
                    "createSubFlow", "<SubFlow SubFlowKey='B22FLOW_In' ServerKey='B22SRV' FlowKey='B22FLOW' SubFlowName='B22FLOW_In'/>" };
            for (int i = 0; i < rows.length; i += 2)
                YCPEntityApi.getInstance().invoke(ctx, rows[i], YFCDocument.parse(rows[i + 1]));
            // Commits before closing, so the rows exist for the API call made on a separate
            // environment below.
            ctx.commit();
        } finally {
            ctx.close();
        }
        // Removes any registered Server, so this JVM acts as a client that holds no server and has
        // to reach the node through RMI.
        YFCRemoteManager.getCurrentInstance().unregister("Server");
        // A bare server named B22SRV; the node below hands every remote call to it.
        YantraServer server = new YantraServer() {};
        server.setServerName("B22SRV");
        YFCRemoteManager.Node node = new YFCRemoteManager.Node() {
            // Ignores type, method and parameter types, and passes only the first argument, cast
            // to String, to getTraceableComponents.
            public Object invoke(String type, String method, Class[] paramTypes, Object[] args) {
                return server.getTraceableComponents((String) args[0]);
            }
        };
        int port;
        // Opens and closes a socket on port 0 only to learn a free port number; the registry then
        // binds that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Registry registry = LocateRegistry.createRegistry(port);
        String range = System.getProperty("sci.rmi.portrange");
        // Narrows the port range to the registry's single port, saving the old value first for the
        // finally block.
        System.setProperty("sci.rmi.portrange", port + "-" + port);
        try {
            // Binds the node as YFCRemoteManager/ followed by the server name; exporting on port 0
            // gives the node itself any free port.
            registry.rebind("YFCRemoteManager/B22SRV", UnicastRemoteObject.exportObject(node, 0));
            YFCElement list = YFCDocument.getDocumentFor(api.invoke(env, "getTraceableComponentList",
                    YFCDocument.parse("<TraceComponents Type='FLOWS'/>").getDocument())).getDocumentElement();
            assertEquals("B22FLOW", list.getChildElement("TraceComponent").getAttribute("Name"), list.toString());
        } finally {
            // Restores the saved range, or DEFAULT_PORT_RANGE when none was set. Both objects are
            // then unexported with force true, so no RMI thread outlives the test.
            System.setProperty("sci.rmi.portrange", range == null ? YFCRemoteManager.DEFAULT_PORT_RANGE : range);
            UnicastRemoteObject.unexportObject(node, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    /** A stored trace is listed once with its key: another modifyTraces changes its row, DELETE removes it. */
    @Test
    void storedTraceIsChangedAndRemovedByItsKey() throws Exception {
        DerbySchema.ensure();
        YIFApi api = YIFClientFactory.getInstance().getLocalApi();
        YFSEnvironment env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='YSYSAdminManagerTest'/>").getDocument());
        // Stores DEBUG first, then VERBOSE, for the same type and name; the count of one row below
        // shows that the second call changed the existing row.
        for (String level : new String[] { "DEBUG", "VERBOSE" })
            api.invoke(env, "modifyTraces", YFCDocument.parse("<Traces><Trace Type='AGENTS' Name='H27AGENT' Level='" + level + "'/></Traces>").getDocument());
        assertEquals(1, traceRows());
        YFCElement trace = null;
        // Keeps the last Trace named H27AGENT. If none is listed, trace stays null and the next
        // assertion throws NullPointerException.
        for (YFCElement t : YFCDocument.getDocumentFor(api.invoke(env, "getTraceList",
                YFCDocument.parse("<Traces Type='AGENTS'/>").getDocument())).getDocumentElement().getChildren("Trace"))
            if ("H27AGENT".equals(t.getAttribute("Name")))
                trace = t;
        assertEquals("VERBOSE", trace.getAttribute("Level"));
        assertFalse(trace.getAttribute("TraceKey").isEmpty(), trace.toString());
        api.invoke(env, "modifyTraces", YFCDocument.parse("<Traces><Trace Type='AGENTS' Name='H27AGENT' Action='DELETE'/></Traces>").getDocument());
        assertEquals(0, traceRows());
    }

    /**
     * Counts the trace component rows whose COMPONENT_NAME is H27AGENT by reading the table
     * directly rather than through the API. The limit of Integer.MAX_VALUE keeps any row from
     * being cut off.
     */
    private static int traceRows() throws Exception {
        YCPContext ctx = new YCPContext("admin", "YSYSAdminManagerTest");
        try {
            PLTQueryBuilder where = new PLTQueryBuilder(true);
            where.appendString("COMPONENT_NAME", "=", "H27AGENT");
            return YFS_Trace_ComponentDBHome.getInstance().listWithWhere(ctx, where, Integer.MAX_VALUE).size();
        } finally {
            ctx.close();
        }
    }
}
