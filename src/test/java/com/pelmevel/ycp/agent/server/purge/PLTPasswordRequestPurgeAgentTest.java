/*
 * Runs PLTPasswordRequestPurgeAgent on embedded Derby in the two steps the purge agent uses:
 * getJobs reads the purge criteria for a purge code and returns job documents, and executeJob
 * deletes the rows named in one job. One test sets up a retention period with one row older and
 * one newer than it, then checks which row is deleted. The other checks that an unknown purge code
 * is refused.
 */
package com.pelmevel.ycp.agent.server.purge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import com.pelmevel.shared.dbclasses.PLT_Pwd_ReqDBHome;
import com.pelmevel.shared.dbclasses.YFS_Base_Purge_CriteriaDBHome;
import com.pelmevel.shared.dbi.PLT_Pwd_Req;
import com.pelmevel.shared.dbi.YFS_Base_Purge_Criteria;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;

/** A purge agent driven through its base class on embedded Derby. */
public class PLTPasswordRequestPurgeAgentTest {

	/**
	 * Each test gets its own context, made in setUp and closed in tearDown. Rows and commits go
	 * through it, and it is also passed to the agent.
	 */
	private YCPContext ctx;

	@BeforeEach
	void setUp() throws Exception {
		DerbySchema.ensure();
		ctx = new YCPContext("purgetest", "PLTPasswordRequestPurgeAgentTest");
	}

	@AfterEach
	void tearDown() {
		ctx.close();
	}

	/**
	 * Inserts a password request and then moves its MODIFYTS back by a direct UPDATE, so the purge
	 * sees a row of a chosen age. For example, daysOld 10 gives request id "purgetest-10", stamped
	 * ten days before now.
	 */
	private String insertRequest(int daysOld) throws Exception {
		PLT_Pwd_Req req = PLT_Pwd_Req.newInstance(ctx);
		req.setRequest_Id("purgetest-" + daysOld);
		PLT_Pwd_ReqDBHome.getInstance().insert(ctx, req);
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("UPDATE PLT_PWD_REQ SET MODIFYTS = ? WHERE PWD_REQ_KEY = ?")) {
			// The 24L makes the product long. For 10 days it is 10 × 24 × 3600 × 1000 =
			// 864,000,000 ms, and a long keeps larger day counts from overflowing int.
			ps.setTimestamp(1, new Timestamp(System.currentTimeMillis() - daysOld * 24L * 3600 * 1000));
			ps.setString(2, req.getPwd_Req_Key());
			ps.executeUpdate();
		}
		return req.getPwd_Req_Key();
	}

	@Test
	void purgesOnlyRecordsOlderThanTheRetention() throws Exception {
		YFS_Base_Purge_Criteria crit = YFS_Base_Purge_Criteria.newInstance(ctx);
		crit.setPurge_Code("PWDREQPURGE");
		// With five retention days, the 10-day-old row is due for purging and the 1-day-old row is
		// not.
		crit.setRetention_Days(5);
		crit.setWrite_To_Log("Y");
		YFS_Base_Purge_CriteriaDBHome.getInstance().insert(ctx, crit);
		String oldKey = insertRequest(10);
		String newKey = insertRequest(1);
		// The criteria and both requests are committed before the agent gathers jobs.
		ctx.commit();

		PLTPasswordRequestPurgeAgent agent = new PLTPasswordRequestPurgeAgent();
		Document criteria = YFCDocument.getDocumentFor("<Criteria PurgeCode=\"PWDREQPURGE\" Live=\"Y\"/>").getDocument();
		List jobs = agent.getJobs(ctx, criteria, null);
		assertNotNull(jobs);
		// Both old rows fit in a single job, so exactly one job comes back.
		assertEquals(1, jobs.size());
		// The job is run by a fresh agent, as another agent server would: it takes the purge code
		// from the message.
		new PLTPasswordRequestPurgeAgent().executeJob(ctx, (Document) jobs.get(0));
		ctx.commit();

		assertNull(PLT_Pwd_ReqDBHome.getInstance().selectWithPK(ctx, oldKey));
		assertNotNull(PLT_Pwd_ReqDBHome.getInstance().selectWithPK(ctx, newKey));
		// Paging continues after the last key handed out: nothing older is left.
		assertNull(agent.getJobs(ctx, criteria, (Document) jobs.get(0)));
	}

	@Test
	void refusesToPurgeWithoutPurgeCriteria() throws Exception {
		Document criteria = YFCDocument.getDocumentFor("<Criteria PurgeCode=\"NOSUCHPURGE\"/>").getDocument();
		// No purge criteria row exists for NOSUCHPURGE, so getJobs must throw YFCException instead
		// of returning jobs.
		assertThrows(YFCException.class, () -> new PLTPasswordRequestPurgeAgent().getJobs(ctx, criteria, null));
	}
}
