package com.pelmevel.integration.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.integration.configurator.ConfigurationHelper;
import com.pelmevel.shared.dbclasses.YFS_FlowDBHome;
import com.pelmevel.shared.dbclasses.YFS_ServerDBHome;
import com.pelmevel.shared.dbclasses.YFS_SubFlowDBHome;
import com.pelmevel.shared.dbi.YFS_Flow;
import com.pelmevel.shared.dbi.YFS_Server;
import com.pelmevel.shared.dbi.YFS_SubFlow;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPSystem;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.util.YFCI18NUtils;
import com.pelmevel.yfs.core.YFSSystem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The integration server picks XML files up from a folder through a file receiver and runs each
 * document through an XSL to a file sender; a malformed file stays in the working folder with its
 * errors in the error folder.
 */
public class FileFlowTest {

	@TempDir
	Path dir;

	private void insertServer(String server, String flow, String xsl) throws Exception {
		String in = "RunTimeId='" + flow + "_In' Threads='1' FileFormat='XML' RootElementName='Order'"
				+ " IncomingDirectory='" + dir.resolve("in") + "' WorkingDirectory='" + dir.resolve("work") + "'"
				+ " CompletionDirectory='" + dir.resolve("done") + "' ErrorDirectory='" + dir.resolve("error") + "'";
		String out = "RunTimeId='" + flow + "_Out' FilePrefix='ship' FileSuffix='.xml' MaxTransactionsPerFile='2'"
				+ " FileHeader='&lt;Shipments&gt;' FileTrailer='&lt;/Shipments&gt;'"
				+ " WorkingDirectory='" + dir.resolve("outwork") + "' CompletionDirectory='" + dir.resolve("out") + "'";
		String config = "<SubFlowConfig>"
				+ "<Node Id='0' NodeGroup='Transport' Type='FILE' NodeText='In'/>"
				+ "<Node Id='1' NodeGroup='Component' Type='XSL' NodeText='Transform'/>"
				+ "<Node Id='2' NodeGroup='Transport' Type='FILE' NodeText='Out'/>"
				+ "<Node Id='3' NodeGroup='End' Type='End' NodeText='End'/>"
				+ "<Link FromNodeId='0' ToNodeId='1' IsReceiver='Y'><Properties " + in + " XSLName='" + xsl
				+ "'/><Exception/></Link>"
				+ "<Link FromNodeId='1' ToNodeId='2' IsReceiver='N'><Properties " + out + "/><Exception/></Link>"
				+ "<Link FromNodeId='2' ToNodeId='3'/>"
				+ "</SubFlowConfig>";
		YCPContext ctx = new YCPContext("fftest", "FileFlowTest");
		try {
			YFS_Server s = YFS_Server.newInstance(ctx);
			s.setServerName(server);
			s.setServerType("00");
			s.setTerminate("N");
			s.setTransportTypeKey("FILE");
			YFS_ServerDBHome.getInstance().insert(ctx, s);
			YFS_Flow f = YFS_Flow.newInstance(ctx);
			f.setFlowName(flow);
			f.setFlowType("00");
			f.setTransportTypeKey("FILE");
			YFS_FlowDBHome.getInstance().insert(ctx, f);
			YFS_SubFlow sf = YFS_SubFlow.newInstance(ctx);
			sf.setServerKey(s.getServerKey());
			sf.setFlowKey(f.getFlowKey());
			sf.setSubFlowName(flow + "_In");
			sf.setSeqNo(1);
			sf.setConfigXML(config);
			YFS_SubFlowDBHome.getInstance().insert(ctx, sf);
			ctx.commit();
		} finally {
			ctx.close();
		}
	}

	private static String[] list(Path p) {
		String[] names = p.toFile().list();
		return names == null ? new String[0] : names;
	}

	@Test
	public void filesRunThroughFlowAndMalformedOneGoesToErrors() throws Exception {
		DerbySchema.ensure();
		Path xsl = dir.resolve("toShipment.xsl");
		Files.write(xsl, ("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:template match='/Order'><Shipment OrderNo='{@OrderNo}'/></xsl:template>"
				+ "</xsl:stylesheet>").getBytes(StandardCharsets.UTF_8));
		insertServer("FileServer", "FileFlow", xsl.toString());
		for (String d : new String[] { "in", "outwork", "out" })
			Files.createDirectories(dir.resolve(d));
		Files.write(dir.resolve("in/a.xml"), "<Orders><Order OrderNo='A1'/><Order OrderNo='A2'/></Orders>"
				.getBytes(StandardCharsets.UTF_8));
		Files.write(dir.resolve("in/b.xml"), "<Orders><Order OrderNo='B1'><Line></Order></Orders>"
				.getBytes(StandardCharsets.UTF_8));

		System.setProperty("vendorExt", "Agent");
		Class.forName("com.pelmevel.yfs.core.YFSSystem");
		YCPSystem.initializeCacheManagement();
		YFSSystem.initializeEntities();
		YFCI18NUtils.initBundles();
		IntegrationAdapter adapter = new IntegrationAdapter(new ConfigurationHelper("FileServer", 1), "FileServer");
		adapter.start();
		try {
			long end = System.currentTimeMillis() + 30000;
			while (System.currentTimeMillis() < end
					&& (list(dir.resolve("out")).length + list(dir.resolve("done")).length + list(dir.resolve("error")).length < 3))
				Thread.sleep(200);
		} finally {
			adapter.scheduler.annihilate();
		}
		assertEquals("a.xml", String.join(",", list(dir.resolve("done"))));
		String[] out = list(dir.resolve("out"));
		assertEquals(1, out.length);
		String shipments = new String(Files.readAllBytes(dir.resolve("out").resolve(out[0])), StandardCharsets.UTF_8);
		assertTrue(shipments.startsWith("<Shipments>") && shipments.contains("OrderNo=\"A1\"")
				&& shipments.contains("OrderNo=\"A2\""), shipments);
		assertTrue(new File(dir.resolve("work").toFile(), "b.xml").exists());
		String err = new String(Files.readAllBytes(dir.resolve("error/b.xml.err")), StandardCharsets.UTF_8);
		assertTrue(err.startsWith("[Line:1 Column:") && err.contains("ErrorCode=YIF_XML_PARSE_ERROR"), err);
	}
}
