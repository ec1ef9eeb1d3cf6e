/*
 * Checks that an agent run with a Get trigger ends in a RuntimeException when every transport call
 * fails, and that handleErrorOnPushAgentMessages is called exactly once, with the same context
 * that was passed to run. Agent supplies one fixed job and records each env its error hook
 * receives. DownCallback is installed through setCallbackProperties before run. Each test builds
 * the Derby schema and a fresh context, and closes that context afterwards.
 */
package com.pelmevel.ycp.japi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.YFSEnvironment;

/** A "Get" trigger whose jobs cannot be pushed hands the agent's context to handleErrorOnPushAgentMessages. */
public class YCPAgentPushErrorTest {

	static class Agent extends YCPBaseAgent {
		/**
		 * Each env passed to the error hook, in call order; the test expects this list to hold
		 * only the run's context.
		 */
		final List<YFSEnvironment> pushErrors = new ArrayList<YFSEnvironment>();

		@Override
		public List getJobs(YFSEnvironment env, Document criteria) {
			List jobs = new ArrayList();
			// A single job gives the Get action something to push, so the push reaches the failing
			// transport.
			jobs.add(YFCDocument.getDocumentFor("<Job Id=\"A\"/>").getDocument());
			return jobs;
		}

		/**
		 * Left empty: this test looks only at the push of the jobs, not at their execution.
		 */
		@Override
		public void executeJob(YFSEnvironment env, Document job) {
		}

		@Override
		public void handleErrorOnPushAgentMessages(YFSEnvironment env) {
			pushErrors.add(env);
		}
	}

	/** A transport that is down: every send fails. */
	static class DownCallback implements ServiceCallback {
		/**
		 * Every method here that creates or sends a message throws, so whichever send path the
		 * agent takes fails.
		 */
		public ServiceMessage createMessage() throws MessagingException { throw new MessagingException("down"); }
		public ServiceMessage sendMessage(ServiceMessage sm, YFSEnvironment env) throws MessagingException { throw new MessagingException("down"); }
		public void sendMessage(TransportProperties tp, Document doc, YFSEnvironment env) throws MessagingException { throw new MessagingException("down"); }
		public void acknowledgeMessage(int ackType) {}
		public void sendError(ServiceMessage sm) {}
		public ServiceDescriptor getServiceDescriptor() { return null; }
	}

	private YCPContext ctx;

	@BeforeEach
	void setUp() throws Exception {
		DerbySchema.ensure();
		ctx = new YCPContext("agenttest", "YCPAgentPushErrorTest");
	}

	@AfterEach
	void tearDown() {
		ctx.close();
	}

	@Test
	void failedPushCallsTheErrorHook() {
		Agent agent = new Agent();
		// Set before run so the push goes through DownCallback; the second argument is left null.
		agent.setCallbackProperties(new DownCallback(), null);
		Document trigger = YFCDocument.getDocumentFor("<Message FlowName=\"PushErrorTest\" TransactionKey=\"T1\">"
				+ "<AgentDetails><MessageXml Action=\"Get\" TransactionKey=\"T1\"/></AgentDetails></Message>").getDocument();
		// The send failure is expected to leave run as a RuntimeException, and the hook to have
		// been called during the run.
		assertThrows(RuntimeException.class, () -> agent.run(ctx, trigger));
		// List equality means one call only, with an env equal to ctx.
		assertEquals(List.of(ctx), agent.pushErrors);
	}
}
