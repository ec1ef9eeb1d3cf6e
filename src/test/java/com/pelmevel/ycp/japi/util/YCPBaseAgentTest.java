/*
 * Runs RecordingAgent through YCPBaseAgent.run with a GetAndExecute trigger, then checks which
 * jobs were executed and which were handed to handlePostRollback. getJobs serves two jobs on the
 * first call and none once the criteria carry a LastMessage, so the base class's paging ends after
 * one full page. executeJob records each id, or throws for the id in failOn. Each test uses its
 * own flow name and a fresh context over the Derby schema.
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

import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

/** An agent through its base class, run with the message its trigger posts (Action GetAndExecute). */
public class YCPBaseAgentTest {

	/** Hands out the jobs A and B on the first page, none once a LastMessage is passed back. */
	static class RecordingAgent extends YCPBaseAgent {
		final List<String> executed = new ArrayList<String>();
		final List<String> rolledBack = new ArrayList<String>();
		/**
		 * Id of the job whose executeJob throws; null means no job fails.
		 */
		String failOn;

		@Override
		public List getJobs(YFSEnvironment env, Document criteria) {
			List jobs = new ArrayList();
			// Without this check every call would return A and B again, and the run would never
			// see an empty page.
			if (YFCDocument.getDocumentFor(criteria).getDocumentElement().getChildElement("LastMessage") == null) {
				jobs.add(YFCDocument.getDocumentFor("<Job Id=\"A\"/>").getDocument());
				jobs.add(YFCDocument.getDocumentFor("<Job Id=\"B\"/>").getDocument());
			}
			return jobs;
		}

		@Override
		public void executeJob(YFSEnvironment env, Document job) {
			String id = YFCDocument.getDocumentFor(job).getDocumentElement().getAttribute("Id");
			// id.equals(null) is false, so with failOn unset every job is recorded.
			if (id.equals(failOn))
				throw new YFCException("YFC0001");
			executed.add(id);
		}

		@Override
		public void handlePostRollback(YFSEnvironment env, Document job) {
			rolledBack.add(YFCDocument.getDocumentFor(job).getDocumentElement().getAttribute("Id"));
		}
	}

	private YCPContext ctx;

	@BeforeEach
	void setUp() throws Exception {
		DerbySchema.ensure();
		ctx = new YCPContext("agenttest", "YCPBaseAgentTest");
	}

	@AfterEach
	void tearDown() {
		ctx.close();
	}

	private static Document trigger(String flow) {
		return YFCDocument.getDocumentFor("<Message FlowName=\"" + flow + "\" TransactionKey=\"T1\">"
				+ "<AgentDetails><MessageXml Action=\"GetAndExecute\" TransactionKey=\"T1\"/></AgentDetails>"
				+ "</Message>").getDocument();
	}

	@Test
	void getAndExecuteRunsEveryJobUntilGetJobsReturnsNone() {
		RecordingAgent agent = new RecordingAgent();
		agent.run(ctx, trigger("BaseAgentTest1"));
		assertEquals(List.of("A", "B"), agent.executed);
		// No job failed, so nothing reached handlePostRollback.
		assertEquals(List.of(), agent.rolledBack);
	}

	@Test
	void failedJobIsRolledBackAndHandedToPostRollback() {
		RecordingAgent agent = new RecordingAgent();
		// A is the first job, so the failure comes before B is ever reached.
		agent.failOn = "A";
		assertThrows(YFCException.class, () -> agent.run(ctx, trigger("BaseAgentTest2")));
		assertEquals(List.of("A"), agent.rolledBack);
		// A threw before being recorded, and B never ran, so executed stays empty.
		assertEquals(List.of(), agent.executed);
	}
}
