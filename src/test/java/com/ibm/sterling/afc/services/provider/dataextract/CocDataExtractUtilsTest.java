/*
 * Sets yfs.coc.dataextract properties through YFCConfigurator, runs
 * CocDataExtractUtils.testCustomProperties, and checks both the values the getters then return and
 * the failures returned as key::value strings. After each test every key in KEYS is reset to null.
 * The last test writes two extract configs and two jobs to Derby and asks the agent for its
 * pending count.
 */
package com.ibm.sterling.afc.services.provider.dataextract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.shared.dbclasses.YFS_Data_Extract_ConfigDBHome;
import com.pelmevel.shared.dbclasses.YFS_Data_Extract_JobDBHome;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Config;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Job;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCConfigurator;

/**
 * The yfs.coc.dataextract.* properties the extract runs with: accepted values are applied,
 * floors are enforced and bad values are reported. Also the agent's pending job count, on embedded Derby.
 */
public class CocDataExtractUtilsTest {

	private static final String P = "yfs.coc.dataextract.";
	/**
	 * Every key a test sets must be listed here, or its value survives into later tests.
	 */
	private static final String[] KEYS = { "csv.delimiter", "csv.escapedoublequote", "fetch.maxrows",
			"fetch.maxhoursold", "fetch.maxminsold", "fetch.extractQueryRetryMax" };

	private static void set(String key, String value) {
		YFCConfigurator.getInstance().setProperty(P + key, value);
	}

	@AfterEach
	void clear() {
		for (String k : KEYS)
			set(k, null);
	}

	@Test
	void tabDelimiterAndAnEscapeHoldingTheDelimiterIsRefused() {
		set("csv.delimiter", "tab");
		set("csv.escapedoublequote", "a\tb");
		Set<String> fails = CocDataExtractUtils.testCustomProperties();
		// The word tab becomes a tab character, and the escape holding it is refused, leaving the
		// quote escape as two double quotes.
		assertEquals("\t", CocDataExtractUtils.getCsvdel());
		assertEquals("\"\"", CocDataExtractUtils.getCsvEscapeDoublequote());
		assertTrue(fails.contains(P + "csv.escapedoublequote::a\tb"), fails.toString());
		// Two failures are counted, though only the escape entry is checked by content.
		assertEquals(2, fails.size());
	}

	@Test
	void rowAndAgeLimitsAreFlooredOrReported() {
		set("fetch.maxrows", "100");
		set("fetch.maxminsold", "2");
		set("fetch.maxhoursold", "0");
		Set<String> fails = CocDataExtractUtils.testCustomProperties();
		// 100 was set, yet 2000 is read back.
		assertEquals(2000, CocDataExtractUtils.getMaxRows());
		// minutes are read after hours, so they win and are raised to 5
		assertEquals(5, CocDataExtractUtils.getMaxOldDataMinutes());
		// Zero hours is reported as a failure in key::value form.
		assertTrue(fails.contains(P + "fetch.maxhoursold::0"), fails.toString());
		assertEquals(2, fails.size());
	}

	@Test
	void pendingJobsOfARunningConfigAreNotCountedDoneByAnotherConfigsJobs() throws Exception {
		DerbySchema.ensure();
		YCPContext ctx = new YCPContext("cdetest", "CocDataExtractUtilsTest");
		try {
			// Both configs share this next-run time and the same running status.
			YTimestamp run = YTimestamp.newTimestamp("20260101T10:00:00");
			// Only the first config's key gets jobs.
			String done = insertConfig(ctx, "YFS_USER", run);
			insertConfig(ctx, "YFS_TEAM", run);
			for (int i = 1; i <= 2; i++) {
				YFS_Data_Extract_Job job = YFS_Data_Extract_Job.newInstance(ctx);
				job.setData_Extract_Config_Key(done);
				job.setJob_Sl_No(i);
				// Jobs 1 and 2 of 2, both SUCCESS, make up the whole run of the first config.
				job.setTotal_Jobs(2);
				job.setRun_At(run);
				job.setStatus("SUCCESS");
				YFS_Data_Extract_JobDBHome.getInstance().insert(ctx, job);
			}
			// Committed before the agent reads them.
			ctx.commit();
			// The two jobs of the first config are done; both of the second's are still to run.
			assertEquals(2, new CocDataExtractAgent().getPendingJobCount(ctx, YFCDocument.getDocumentFor("<Criteria/>").getDocumentElement()));
		} finally {
			ctx.close();
		}
	}

	private static String insertConfig(YCPContext ctx, String table, YTimestamp nextRun) {
		YFS_Data_Extract_Config cfg = YFS_Data_Extract_Config.newInstance(ctx);
		cfg.setTable_Name(table);
		cfg.setTask_Id("T1");
		cfg.setNext_Run(nextRun);
		cfg.setRunning_Status("2");
		YFS_Data_Extract_ConfigDBHome.getInstance().insert(ctx, cfg);
		return cfg.getData_Extract_Config_Key();
	}
}
