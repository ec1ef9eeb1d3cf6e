package com.pelmevel.integration.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.integration.configurator.ConfigurationHelper;
import com.pelmevel.interop.services.Service;
import com.pelmevel.interop.services.ServiceContextMediatorBase;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.custom.CustomContextMediator;
import com.pelmevel.shared.dbclasses.YFS_FlowDBHome;
import com.pelmevel.shared.dbclasses.YFS_ServerDBHome;
import com.pelmevel.shared.dbclasses.YFS_SubFlowDBHome;
import com.pelmevel.shared.dbi.YFS_Flow;
import com.pelmevel.shared.dbi.YFS_Server;
import com.pelmevel.shared.dbi.YFS_SubFlow;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPSystem;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCI18NUtils;
import com.pelmevel.yfs.core.YFSSystem;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The integration server reads its server, flow and sub flow from the database and runs a message
 * from a JMS queue through an XSL to another JMS queue, on embedded Derby and an embedded ActiveMQ
 * broker found over JNDI.
 */
public class IntegrationAdapterTest {

	static final String BROKER = "vm://localhost?broker.persistent=false&broker.useJmx=false";

	@TempDir
	Path dir;

	static String jms(String queue) {
		return " ProviderURL='" + BROKER.replace("&", "&amp;") + "'"
				+ " ICF='org.apache.activemq.jndi.ActiveMQInitialContextFactory' QCF='ConnectionFactory'"
				+ " QName='dynamicQueues/" + queue + "'";
	}

	/** An XSL in the folder that turns an Order into a Shipment of its OrderNo and the attributes given. */
	static String toShipmentXsl(Path dir, String attributes) throws Exception {
		Path xsl = dir.resolve("toShipment.xsl");
		Files.write(xsl, ("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:template match='/Order'><Shipment OrderNo='{@OrderNo}'" + attributes + "/></xsl:template>"
				+ "</xsl:stylesheet>").getBytes(StandardCharsets.UTF_8));
		return xsl.toAbsolutePath().toString();
	}

	/** A server of one flow, of the transport given, whose sub flow <flow>_In is the config given. */
	static void insertServer(String server, String flowName, String transport, String config) throws Exception {
		YCPContext ctx = new YCPContext("h25test", "IntegrationAdapterTest");
		try {
			YFS_Server s = YFS_Server.newInstance(ctx);
			s.setServerName(server);
			s.setServerType("00");
			s.setTerminate("N");
			s.setTransportTypeKey(transport);
			YFS_ServerDBHome.getInstance().insert(ctx, s);
			YFS_Flow f = YFS_Flow.newInstance(ctx);
			f.setFlowName(flowName);
			f.setFlowType("00");
			f.setTransportTypeKey(transport);
			YFS_FlowDBHome.getInstance().insert(ctx, f);
			YFS_SubFlow sf = YFS_SubFlow.newInstance(ctx);
			sf.setServerKey(s.getServerKey());
			sf.setFlowKey(f.getFlowKey());
			sf.setSubFlowName(flowName + "_In");
			sf.setSeqNo(1);
			sf.setConfigXML(config);
			YFS_SubFlowDBHome.getInstance().insert(ctx, sf);
			ctx.commit();
		} finally {
			ctx.close();
		}
	}

	/** A server of one flow whose sub flow is JMS in, XSL, JMS out. */
	private static void insertJmsServer(String server, String flowName, String xslFile, String in, String out)
			throws Exception {
		insertServer(server, flowName, "JMS", "<SubFlowConfig>"
				+ "<Node Id='0' NodeGroup='Transport' Type='JMS' NodeText='In'/>"
				+ "<Node Id='1' NodeGroup='Component' Type='XSL' NodeText='Transform'/>"
				+ "<Node Id='2' NodeGroup='Transport' Type='JMS' NodeText='Out'/>"
				+ "<Node Id='3' NodeGroup='End' Type='End' NodeText='End'/>"
				// the link leaving the start transport configures it and the component it leads to
				+ "<Link FromNodeId='0' ToNodeId='1' IsReceiver='Y'><Properties RunTimeId='" + flowName
				+ "_In' Threads='1'" + jms(in) + " XSLName='" + xslFile + "'/><Exception/></Link>"
				+ "<Link FromNodeId='1' ToNodeId='2' IsReceiver='N'><Properties RunTimeId='" + flowName
				+ "_Out'" + jms(out) + "/><Exception/></Link>"
				+ "<Link FromNodeId='2' ToNodeId='3'/>"
				+ "</SubFlowConfig>");
	}

	/** What IntegrationAdapter.main does for a server name, short of exiting the JVM on failure. */
	static IntegrationAdapter startAsMain(String serverName) throws Exception {
		System.setProperty("vendorExt", "Agent");
		Class.forName("com.pelmevel.yfs.core.YFSSystem");
		YCPSystem.initializeCacheManagement();
		YFSSystem.initializeEntities();
		YFCI18NUtils.initBundles();
		IntegrationAdapter adapter = new IntegrationAdapter(new ConfigurationHelper(serverName, 1), serverName);
		adapter.start();
		return adapter;
	}

	@Test
	public void messageRunsFromQueueThroughXslToQueue() throws Exception {
		DerbySchema.ensure();
		insertJmsServer("TestServer", "TestFlow", toShipmentXsl(dir, " Lines='{count(Line)}'"), "ADAPTER.IN", "ADAPTER.OUT");

		// held open for the whole test, so the embedded broker lives as long as the server
		Connection con = new ActiveMQConnectionFactory(BROKER).createConnection();
		con.start();
		IntegrationAdapter adapter = null;
		try {
			Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			adapter = startAsMain("TestServer");
			session.createProducer(session.createQueue("ADAPTER.IN"))
					.send(session.createTextMessage("<Order OrderNo='A25'><Line/><Line/></Order>"));

			MessageConsumer consumer = session.createConsumer(session.createQueue("ADAPTER.OUT"));
			TextMessage got = (TextMessage) consumer.receive(30000);
			assertNotNull(got, "nothing arrived on the output queue");
			YFCElement root = YFCDocument.getDocumentFor(got.getText()).getDocumentElement();
			assertEquals("Shipment", root.getTagName());
			assertEquals("A25", root.getAttribute("OrderNo"));
			assertEquals("2", root.getAttribute("Lines"));
		} finally {
			if (adapter != null) {
				adapter.scheduler.annihilate();
			}
			con.close();
		}
	}

	@Test
	public void unknownServerDoesNotStart() throws Exception {
		DerbySchema.ensure();
		AdapterException e = assertThrows(AdapterException.class, () -> startAsMain("AdapterNoSuchServer"));
		assertEquals("YCP0223", e.getLastErrorCode());
		assertTrue(e.getXMLErrorBuf().contains("Could not find server AdapterNoSuchServer"), e.getXMLErrorBuf());
	}

	/** A worker of the sub flow Flow_In; stopping it makes another worker deregister, as a failing one does. */
	static class Worker implements Service {
		ServiceContextMediatorBase mediator;
		Service failing;

		public void initialize() {}
		public void startService() {}
		public void stopService() {
			if (failing != null) {
				Thread t = new Thread(() -> mediator.deregisterService(failing));
				t.start();
				try {
					t.join();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		public ServiceDescriptor getServiceDescriptor() { return null; }
		public String getServiceId() { return "Flow_In"; }
		public boolean isWaiting() { return true; }
		public long timeSpentWaiting() { return 0; }
	}

	@Test
	public void workerDeregistersWhileItsSubFlowIsSuspended() throws Exception {
		ServiceContextMediatorBase mediator = new CustomContextMediator(null);
		Worker first = new Worker(), second = new Worker(), third = new Worker();
		first.mediator = mediator;
		first.failing = third;
		mediator.registerService(first);
		mediator.registerService(second);
		mediator.registerService(third);
		mediator.startServices();
		mediator.suspendService("Flow_In");
		assertEquals(2, mediator.getThreadCount("Flow_In"));
	}
}
