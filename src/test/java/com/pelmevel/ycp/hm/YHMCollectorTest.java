package com.pelmevel.ycp.hm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.interop.util.YFSContextManager;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.jms.Connection;
import javax.jms.Session;

import org.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.Test;

/**
 * The health monitor collector records the depth of a queue of an embedded ActiveMQ 3 broker,
 * browsed through the old client's JNDI, as a JMS snapshot of the collector's name.
 */
public class YHMCollectorTest {

	@Test
	public void collectionRecordsTheQueueDepth() throws Exception {
		DerbySchema.ensure();
		YFSContextManager.getInstance().initialize();
		// the embedded broker keeps its messages in memory, not in a Derby store of its own
		System.setProperty("activemq.persistenceAdapterFactory", "org.activemq.store.vm.VMPersistenceAdapterFactory");
		Connection con = new ActiveMQConnectionFactory("vm://hmtest").createConnection();
		try {
			Session s = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			s.createProducer(s.createQueue("HM.ORDERS")).send(s.createTextMessage("<Order/>"));
			s.createProducer(s.createQueue("HM.ORDERS")).send(s.createTextMessage("<Order/>"));
			new YHMCollector(YFCDocument.parse("<Collectables><Collectable Name='OrdersQueue'"
					+ " Class='com.pelmevel.ycp.hm.jms.YHMJMSCollectable' JMSType='AMQ' ProviderURL='vm://hmtest'"
					+ " QName='dynamicQueues/HM.ORDERS'/></Collectables>")).run();
		} finally {
			con.close();
		}
		YCPContext ctx = new YCPContext("hmtest", "YHMCollectorTest");
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(
				"SELECT STATISTICS_NAME, STATISTICS_VALUE FROM YFS_SNAPSHOT WHERE SERVICE_NAME = ?")) {
			ps.setString(1, "OrdersQueue");
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next(), "no snapshot was recorded");
				assertEquals("JMS", rs.getString(1));
				assertEquals(2, rs.getInt(2));
			}
		} finally {
			ctx.close();
		}
	}
}
