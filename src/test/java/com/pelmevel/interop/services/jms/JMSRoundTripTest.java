/*
 * Runs JMS transports end to end on an in-VM ActiveMQ broker, reached over JNDI, with persistence
 * and JMX turned off. props builds one transport from a Props element and a UI link. start puts
 * the transports in one JMSContext whose client access pushes each received message into a
 * blocking queue and can overwrite its XML as the reply. Each test sends through the context's
 * callback, polls that queue with a timeout and shuts the services down in finally.
 */
package com.pelmevel.interop.services.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.pelmevel.interop.services.ClientException;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceContextAccess;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.ui.backend.YIFUILink;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * A flow's JMS producer sends a document that the JMS consumer of another flow receives and hands
 * to the client, through JMSContext on an embedded ActiveMQ broker found over JNDI.
 */
public class JMSRoundTripTest {

	/**
	 * Shorthand for a transport with no extra attributes and without request/response.
	 */
	private static JMSTransportProperties props(String runTimeId, boolean receiver, String queue) {
		return props(runTimeId, receiver, queue, "", false);
	}

	/**
	 * extra is pasted into the Props element as raw attribute text, such as IsCompressable='Y', so
	 * it must be well-formed XML. The queue is named under dynamicQueues/, so the JNDI lookup
	 * yields a queue of that name without declaring it first. The & of ProviderURL is written
	 * &amp; because it sits inside an attribute.
	 */
	private static JMSTransportProperties props(String runTimeId, boolean receiver, String queue,
			String extra, boolean reqResp) {
		YFCDocument d = YFCDocument.getDocumentFor("<Props RunTimeId='" + runTimeId + "'"
				+ " ProviderURL='vm://localhost?broker.persistent=false&amp;broker.useJmx=false'"
				+ " ICF='org.apache.activemq.jndi.ActiveMQInitialContextFactory' QCF='ConnectionFactory'"
				+ " QName='dynamicQueues/" + queue + "' Threads='1'"
				// a transacted send needs the caller's YFSContext; this one sends without a context
				+ " IsTransacted='" + (receiver ? "Y" : "N") + "' " + extra + "/>");
		// The same receiver flag sets the link's receiver marker and IsTransacted, so receivers
		// are transacted and senders are not.
		YIFUILink link = new YIFUILink();
		link.setIsReceiver(receiver ? "Y" : "N");
		link.setPropElem(d.getDocumentElement());
		link.setExceptionElem(YFCDocument.getDocumentFor("<Exception/>").getDocumentElement());
		JMSTransportProperties p = new JMSTransportProperties();
		p.setIsReqResp(reqResp);
		p.setFlowName("JmsTestFlow");
		p.init(link);
		return p;
	}

	/** Starts a context over the given transports; each received message goes to the queue. */
	private static JMSContext start(final BlockingQueue<Object[]> received, final String replyXML,
			JMSTransportProperties... all) throws Exception {
		// All transports go into one descriptor, so a producer and the consumer of its queue share
		// one context.
		JMSConfigurationDescriptor cfg = new JMSConfigurationDescriptor("JmsTest");
		for (JMSTransportProperties p : all) {
			cfg.addTransportProperties(p);
		}
		JMSContext context = new JMSContext(cfg);
		context.configure();
		// The access is registered before the services are initialised and started, so it is in
		// place when the consumer begins to receive.
		context.registerAccess(new ServiceContextAccess() {
			public void onMessage(String serviceId, ServiceCallback sc, ServiceMessage sm) throws ClientException {
				// Array layout the tests index: 0 service id, 1 XML, 2 flow name, 3 sub-flow name.
				received.add(new Object[] { serviceId, sm.getXMLData(), sm.getFlowName(), sm.getSubFlowName() });
				// With a reply text, the consumed message's XML is replaced, and the
				// request/response test reads it back as the reply. A failure is wrapped in
				// ClientException because that is the only checked exception the method may throw.
				if (replyXML != null) {
					try {
						sm.setXMLData(replyXML);
					} catch (Exception e) {
						throw new ClientException(e);
					}
				}
			}
			// The other access callbacks are not exercised here and do nothing.
			public void onDocument(ServiceCallback sc, Document d) {}
			public void onInit() {}
			public void onTerminate() {}
		});
		context.initServices();
		context.startServices();
		return context;
	}

	@Test
	public void compressedFlowIsUnzippedByTheConsumer() throws Exception {
		JMSTransportProperties out = props("JmsZipOut", false, "RT.ZIP", "IsCompressable='Y'", false);
		JMSTransportProperties in = props("JmsZipIn", true, "RT.ZIP", "IsCompressable='Y'", false);
		BlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();
		JMSContext context = start(received, null, out, in);
		try {
			// Two hundred 25-character lines give a body of about 5000 characters. The consumer
			// side checks the count of 200.
			String big = "<Order OrderNo='Z1'>" + "<Line Item='ABCDEFGHIJ'/>".repeat(200) + "</Order>";
			// The null context is why sender transports are built with IsTransacted='N'.
			context.createCallback().sendMessage(out, YFCDocument.getDocumentFor(big).getDocument(), null);
			// poll returns null after 30 seconds without a message, and the assertion turns that
			// into a named failure.
			Object[] got = received.poll(30, TimeUnit.SECONDS);
			assertNotNull(got, "the consumer received nothing");
			YFCDocument back = YFCDocument.getDocumentFor((String) got[1]);
			assertEquals("Z1", back.getDocumentElement().getAttribute("OrderNo"));
			assertEquals(200, back.getDocumentElement().getChildren("Line").getTotalCount());
		} finally {
			context.shutdownServices();
		}
	}

	@Test
	public void requestResponseWaitsForTheReply() throws Exception {
		// The producer waits for a reply, and the consumer has ProcessReplyToQ='Y'. The reply text
		// passed to start is what comes back as the reply.
		JMSTransportProperties out = props("JmsReqOut", false, "RT.REQ", "", true);
		JMSTransportProperties in = props("JmsReqIn", true, "RT.REQ", "ProcessReplyToQ='Y'", false);
		BlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();
		JMSContext context = start(received, "<OrderStatus OrderNo='R1' Status='Accepted'/>", out, in);
		try {
			ServiceCallback cb = context.createCallback();
			ServiceMessage m = cb.createMessage();
			// The service id is the producer transport's toString value.
			m.setServiceId(out.toString());
			m.setFlowName(out.getFlowName());
			m.setSubFlowName(out.getSubFlowName());
			m.setXMLData("<Order OrderNo='R1'/>");
			// The reply is the return value, available once the consumer has set its XML.
			ServiceMessage reply = cb.sendMessage(m, null);

			Object[] got = received.poll(30, TimeUnit.SECONDS);
			assertNotNull(got, "the consumer received nothing");
			assertEquals("R1", YFCDocument.getDocumentFor((String) got[1]).getDocumentElement().getAttribute("OrderNo"));
			YFCDocument back = YFCDocument.getDocumentFor(reply.getXMLData());
			assertEquals("OrderStatus", back.getDocumentElement().getTagName());
			assertEquals("Accepted", back.getDocumentElement().getAttribute("Status"));
		} finally {
			context.shutdownServices();
		}
	}

	@Test
	public void producerToConsumerThroughContext() throws Exception {
		JMSTransportProperties out = props("JmsOut", false, "RT.ROUNDTRIP");
		JMSTransportProperties in = props("JmsIn", true, "RT.ROUNDTRIP");
		BlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();
		JMSContext context = start(received, null, out, in);
		try {
			Document doc = YFCDocument.getDocumentFor("<Order OrderNo='A1'><Line No='1'/></Order>").getDocument();
			context.createCallback().sendMessage(out, doc, null);

			Object[] got = received.poll(30, TimeUnit.SECONDS);
			assertNotNull(got, "the consumer received nothing");
			// The service id is the consumer's RunTimeId, while the sub-flow name is the
			// producer's JmsOut, so the sender's identity travels with the message.
			assertEquals("JmsIn", got[0]);
			YFCDocument back = YFCDocument.getDocumentFor((String) got[1]);
			assertEquals("A1", back.getDocumentElement().getAttribute("OrderNo"));
			assertEquals("1", back.getDocumentElement().getChildElement("Line").getAttribute("No"));
			assertEquals("JmsTestFlow", got[2]);
			assertEquals("JmsOut", got[3]);
		} finally {
			context.shutdownServices();
		}
	}

	@Test
	public void bulkSendRetriesTheMessageThatFailed() throws Exception {
		// RetryInterval='0' lets the retry of the failed message follow without a pause.
		JMSTransportProperties out = props("JmsBulkOut", false, "RT.BULK", "RetryInterval='0'", false);
		// read with a plain consumer of its own: the failed send drops the producer's connection
		Connection con = new ActiveMQConnectionFactory("vm://localhost?broker.persistent=false&broker.useJmx=false")
				.createConnection();
		con.start();
		JMSContext context = start(new LinkedBlockingQueue<Object[]>(), null, out);
		// Bulk sending is switched on through a global property, which finally resets to null so
		// later tests see it unset.
		YFCConfigurator.getInstance().setProperty("agent.bulk.sender.enabled", "true");
		try {
			Queue<ServiceMessage> list = new LinkedList<ServiceMessage>();
			for (final String no : new String[] { "B1", "B2", "B3" }) {
				// An anonymous subclass per message lets B2 fail only once. Its first
				// getJMSReplyTo returns a bare Destination, and every later call defers to super.
				JMSServiceMessage m = new JMSServiceMessage() {
					boolean failed;

					// the first send of B2 fails, as one to a broker that drops the connection would
					public Destination getJMSReplyTo() {
						if (no.equals("B2") && !failed) {
							failed = true;
							return new Destination() {};
						}
						return super.getJMSReplyTo();
					}
				};
				m.setFlowName(out.getFlowName());
				m.setSubFlowName(out.getSubFlowName());
				m.setXMLData("<Order OrderNo='" + no + "'/>");
				list.add(m);
			}
			ServiceMessage bulk = context.createCallback().createMessage();
			bulk.setServiceId(out.toString());
			bulk.setBulkMessage(true);
			// The list order B1, B2, B3 is the order the assertion expects on the queue.
			bulk.setMessageList(list);
			context.createCallback().sendMessage(bulk, null);

			Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = session.createConsumer(session.createQueue("RT.BULK"));
			StringBuilder got = new StringBuilder();
			TextMessage one;
			// Each receive waits up to two seconds and returns null when nothing comes, which ends
			// the loop.
			while ((one = (TextMessage) consumer.receive(2000)) != null) {
				got.append(YFCDocument.getDocumentFor(one.getText()).getDocumentElement().getAttribute("OrderNo"));
			}
			// B2 appears once and in order, so the failed message was resent once and not
			// duplicated, and B3 was still sent after it.
			assertEquals("B1B2B3", got.toString());
		} finally {
			YFCConfigurator.getInstance().setProperty("agent.bulk.sender.enabled", null);
			context.shutdownServices();
			con.close();
		}
	}
}
