/*
 * Runs table data extracts. Each extract is cut into jobs by modification timestamp, written as
 * quoted CSV text, handed to CocDataExtractUtils.zipAndFTP and, for agent runs, recorded as job
 * rows. The ad hoc path checks the backup database, SFTP and custom properties. It resolves the
 * config row and a time window, rejects a window whose done file already exists, and builds job
 * messages with loadJobs. It then runs each message through processJobMessage and finally uploads
 * an empty done file. The instance fields pass the calendar and window from runDataExtractAdhoc to
 * validateAndPopulateTs, so the calendar must be set before the window is evaluated.
 */
package com.ibm.sterling.afc.services.provider.dataextract;

import com.ibm.sterling.Utils;
import com.ibm.sterling.shared.afc.services.CocDataExtracConstants;
import com.pelmevel.shared.dbclasses.YFS_Data_Extract_ConfigDBHome;
import com.pelmevel.shared.dbclasses.YFS_Data_Extract_JobDBHome;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Column;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Config;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Job;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.util.YCPMultiSchemaHelper;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.statistics.YFCStatisticsContext;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;

/**
 * Implements the constants interface so that values such as CDE_DEFAULT_WORKABLE_MEMORY_LOW,
 * CDE_MAX_ROWS_PK and CDE_KB are used unqualified.
 */
public class CocDataExtractManager implements CocDataExtracConstants {

	private static YFCLogCategory cat = YFCLogCategory.instance(CocDataExtractManager.class.getName());
	/**
	 * Per-call state: runDataExtractAdhoc creates the calendar, and validateAndPopulateTs resets
	 * and fills startts and endts for the caller to read. Every call to runDataExtractAdhoc
	 * overwrites all three.
	 */
	private Calendar calendar = null;
	private YTimestamp startts = null;
	private YTimestamp endts = null;

	/**
	 * Extracts one config's window on demand and returns the input document, enriched with the
	 * window, the extraction column order, the uploaded files with their row counts and the total
	 * row count. Any failed check, job or upload ends the call with a YFCException instead of a
	 * partial result.
	 */
	public Document runDataExtractAdhoc(YFSEnvironment env, Document doc) throws Exception {
		try {
			cat.beginTimer("runDataExtractAdhoc");

			YCPContext oEnv = (YCPContext) env;
			calendar = Calendar.getInstance();
			// The map is created only when the context lacks it, so a context reused across calls
			// keeps its existing map.
			if (oEnv.get("BackupPoolByThreadMap") == null) {
				oEnv.put("BackupPoolByThreadMap", new ConcurrentHashMap<>());
			}

			// TESTS
			long currMillis = System.currentTimeMillis();
			// The same current millisecond is passed as both bounds. A false result stops the run
			// before the input document is read.
			if (!CocDataExtractUtils.testBackupDB(oEnv, currMillis, currMillis)) {
				YFCException ex = new YFCException("CDE100014");
				throw ex;
			}
			if (!CocDataExtractUtils.testSFTP()) {
				YFCException ex = new YFCException("CDE100005");
				ex.setAttribute("Server", CocDataExtractUtils.getServer());
				ex.setAttribute("Port", String.valueOf(CocDataExtractUtils.getPort()));
				ex.setAttribute("Username", CocDataExtractUtils.getUsername());
				ex.setAttribute("Remotedir", CocDataExtractUtils.getRemoteDir());
				throw ex;
			}
			// A non-empty set means at least one custom property failed its check. All failures go
			// into one exception.
			Set<String> failSet = CocDataExtractUtils.testCustomProperties();
			if (failSet != null && failSet.size() > 0) {
				YFCException ex = new YFCException("CDE100016");
				for (String fail : failSet) {
					// Each entry is split at its first "::". For example, "Name::Reason" sets
					// attribute Name to Reason, so an entry without "::" would fail on substring.
					ex.setAttribute(fail.substring(0, fail.indexOf("::")), fail.substring(fail.indexOf("::") + 2));
				}
				throw ex;
			}

			// VALIDATIONS AND VARIABLE INITIALIZATION
			YFCElement elem = YFCDocument.getDocumentFor(doc).getDocumentElement();
			cat.debug("Input doc: " + elem);

			// Returns the config row and rewrites TableName, TaskId and DataExtractConfigKey on
			// the input from that row. It throws if the row or Extractts is missing.
			YFS_Data_Extract_Config dec = validateInput(oEnv, elem);
			YTimestamp extractts = elem.getYTimestampAttribute("Extractts"); // Entry
																				// in
																				// YFS_Data_Extract_Job
																				// corresponding
																				// to
																				// this
																				// time
																				// will
																				// be
																				// looked
																				// for
			validateAndPopulateTs(oEnv, dec, extractts);

			// Fill output message
			elem.setAttribute("ExtractStartts", startts);
			elem.setAttribute("ExtractEndts", endts);
			cat.debug("Startts: " + startts + ", Endts: " + endts);

			// Validate done file
			String filename = CocDataExtractUtils.getFilename(dec.getTask_Id(), dec.getTable_Name(), startts.toString(),
					endts.toString());
			// The done file shares the extract's base filename. Its existence marks a window that
			// was already delivered, so a second run for the same window is refused below.
			String donefile = filename + ".DONE";
			cat.debug("Donefile: " + donefile);
			boolean donefileexists = CocDataExtractUtils.checkDoneFileExists(donefile);
			if (donefileexists) {
				YFCException ex = new YFCException("CDE100006");
				ex.setAttribute("Donefile", donefile);
				throw ex;
			}

			// Other variables
			YFCElement columnsElem = elem.createChild("Columns");
			YFCElement filesElem = elem.createChild("TransferredFiles");
			// A fixed memory budget with one thread sizes the jobs for ad hoc runs.
			int memory = CDE_DEFAULT_WORKABLE_MEMORY_LOW;
			cat.debug("Memory used: " + memory);
			EntityRepository er = CocDataExtractUtils.getEntityRepository();
			List<YFS_Data_Extract_Config> configDBList = new ArrayList<YFS_Data_Extract_Config>();
			configDBList.add(dec);
			// Loads the modifyts index information for just this config. loadJobs reads that
			// information when it chooses between timestamp and primary key jobs.
			CocDataExtractUtils.loadModifytsIndexList(oEnv, configDBList);
			List<YFS_Data_Extract_Column> columns = CocDataExtractUtils.getColumnsObjList(oEnv,
					dec.getData_Extract_Config_Key());
			String columnStr = CocDataExtractUtils.getColumnsList(columns);
			columnsElem.setAttribute("ColumnsInOrderOfExtraction", columnStr);

			// LOAD JOBS
			List<Document> joblist = loadJobs(oEnv, er, dec, columns, null, startts, endts, memory, 1);
			cat.debug("Total jobs: " + joblist);

			// EXECUTE JOBS
			YFCElement jElem = null;
			YFCElement efilesElem = null;
			// ExtractFiles is created only when there are jobs. With an empty list the loop below
			// never touches efilesElem.
			if (joblist.size() > 0) {
				efilesElem = filesElem.createChild("ExtractFiles");
			}
			int totalRowsExtracted = 0;
			for (Document jdoc : joblist) {
				// isAgent is false, so the ad hoc run does not insert job rows. A job with no rows
				// also returns false here.
				boolean success = processJobMessage(oEnv, er, jdoc, false);
				jElem = YFCDocument.getDocumentFor(jdoc).getDocumentElement();
				String zipfilename = CocDataExtractUtils.getFilename(jElem) + ".zip";
				if (success) {
					YFCElement fileElem = efilesElem.createChild("ExtractFile");
					fileElem.setAttribute("FileName", zipfilename);
					int rowsExtracted = jElem.getIntAttribute("RowsExtracted");
					fileElem.setAttribute("RowsExtracted", rowsExtracted);
					totalRowsExtracted += rowsExtracted;
					cat.debug("File Success: " + fileElem);
				} else {
					// The first unsuccessful job aborts the whole run, and the done file is not
					// uploaded.
					YFCException ex = new YFCException("CDE100004");
					ex.setAttribute("FileName", zipfilename);
					throw ex;
				}
			}
			elem.setAttribute("TotalRowsExtracted", totalRowsExtracted);
			cat.debug("Total rows extracted: " + totalRowsExtracted);

			// Create a empty DONE file. Add to list only if FTP is success
			if (joblist.size() > 0) {
				// An empty buffer uploads the done file with no data. It is sent only after every
				// job succeeded and only if at least one job ran.
				if (CocDataExtractUtils.zipAndFTP(new StringBuffer(), donefile, false, null, false)) {
					YFCElement fileElem = filesElem.createChild("DoneFile");
					fileElem.setAttribute("FileName", donefile);
					cat.debug("Done File Success: " + fileElem);
				} else {
					YFCException ex = new YFCException("CDE100004");
					ex.setAttribute("DoneFile", donefile);
					throw ex;
				}
			}

			cat.debug("Output doc: " + elem);
			return doc;
		} finally {
			cat.endTimer("runDataExtractAdhoc");
		}
	}

	/**
	 * Looks up the config with the input element as key, after upper-casing TableName so that
	 * lookups by table name match regardless of case.
	 */
	private YFS_Data_Extract_Config validateInput(YCPContext oEnv, YFCElement elem) {
		// Check table name exists or not
		String table = elem.getAttribute("TableName");
		if (table != null) {
			elem.setAttribute("TableName", table.toUpperCase());
		}
		YFS_Data_Extract_Config dec = YFS_Data_Extract_ConfigDBHome.getInstance().selectWithKey(oEnv, elem);
		if (dec == null) {
			YFCException ex = new YFCException("CDE100001");
			ex.setAttribute("DataExtractConfigKey", elem.getAttribute("DataExtractConfigKey") == null ? ""
					: elem.getAttribute("DataExtractConfigKey"));
			ex.setAttribute("TableName", elem.getAttribute("TableName") == null ? "" : elem.getAttribute("TableName"));
			ex.setAttribute("TaskId", elem.getAttribute("TaskId") == null ? "" : elem.getAttribute("TaskId"));
			throw ex;
		}
		// Copies the stored values back, so the output carries the canonical names and key even
		// when the caller gave only some of them.
		elem.setAttribute("TableName", dec.getTable_Name());
		elem.setAttribute("TaskId", dec.getTask_Id());
		elem.setAttribute("DataExtractConfigKey", dec.getData_Extract_Config_Key());
		// Extractts is checked after the config lookup, so a bad key is reported before a missing
		// timestamp.
		YTimestamp extractts = elem.getYTimestampAttribute("Extractts");
		if (extractts == null) {
			YFCException ex = new YFCException("CDE100002");
			ex.setAttribute("Extractts", elem.getAttribute("Extractts") == null ? "" : elem.getAttribute("Extractts"));
			throw ex;
		}
		return dec;
	}

	/**
	 * Chooses the extract window for extractts. It prefers the exact window of an earlier run that
	 * fully succeeded and otherwise uses extractts plus one frequency period. Either way it
	 * rejects a window that ends too close to now.
	 */
	private void validateAndPopulateTs(YCPContext oEnv, YFS_Data_Extract_Config dec, YTimestamp extractts) {
		startts = null;
		endts = null;

		YFS_Data_Extract_JobDBHome dbhome = YFS_Data_Extract_JobDBHome.getInstance();
		PLTQueryBuilder qry = new PLTQueryBuilder();
		// Finds runs of this config that ran after extractts and whose job range covers it, newest
		// run first.
		qry.appendString(dbhome.getAttribute("DataExtractConfigKey").getColumnName(), "=",
				dec.getData_Extract_Config_Key());
		qry.appendAND();
		qry.appendYTimestamp(dbhome.getAttribute("RunAt").getColumnName(), ">", extractts);
		qry.appendAND();
		qry.appendYTimestamp(dbhome.getAttribute("Startts").getColumnName(), "<=", extractts);
		qry.appendAND();
		qry.appendYTimestamp(dbhome.getAttribute("Endts").getColumnName(), ">", extractts);
		qry.append(" ORDER BY RUN_AT DESC");
		List<YFS_Data_Extract_Job> list = (List<YFS_Data_Extract_Job>) (dbhome.listWithWhere(oEnv, qry,
				java.lang.Integer.MAX_VALUE));
		for (YFS_Data_Extract_Job job : list) {
			YTimestamp runAt = job.getRun_At();
			long totalJobs = job.getTotal_Jobs();
			// For each candidate run, fetches only its SUCCESS jobs in serial order, so the first
			// job holds the run's start and the last job holds its end.
			PLTQueryBuilder qry2 = new PLTQueryBuilder();
			qry2.appendString(dbhome.getAttribute("DataExtractConfigKey").getColumnName(), "=",
					dec.getData_Extract_Config_Key());
			qry2.appendAND();
			qry2.appendYTimestamp(dbhome.getAttribute("RunAt").getColumnName(), "=", runAt);
			qry2.appendAND();
			qry2.appendString(dbhome.getAttribute("Status").getColumnName(), "=", "SUCCESS");
			qry2.append(" ORDER BY JOB_SL_NO ");
			List<YFS_Data_Extract_Job> list2 = (List<YFS_Data_Extract_Job>) (dbhome.listWithWhere(oEnv, qry2,
					java.lang.Integer.MAX_VALUE));

			// A run is used only when its successful job count equals its recorded total. For
			// example, with total 3 and 2 successes the run is skipped and the next older run is
			// tried.
			if (totalJobs > 0 && totalJobs == list2.size()) {
				// Ts found
				startts = list2.get(0).getStartts();
				endts = list2.get(list2.size() - 1).getEndts();
				cat.debug("Job based ts evaluation: Starts- " + startts + " ,endts- " + endts);
				break;
			}
		}

		if (startts == null && endts == null) {
			// Job based ts evaluation failed. Try from provided ts
			startts = extractts;
			// Hours and minutes are combined. For example, 1 hour 30 minutes gives 90, so an
			// extractts of 10:00 yields a window from 10:00 to 11:30.
			int frequencyMins = (int) ((dec.getFrequency_In_Hours() * 60L) + dec.getFrequency_In_Minutes());
			calendar.setTime(startts);
			calendar.add(Calendar.MINUTE, frequencyMins);
			endts = YTimestamp.newTimestamp(calendar.getTime().getTime());
			cat.debug("Job based ts evaluation failed. Evaluating based on provided ts. Starts- " + startts + " ,endts- "
					+ endts);
		}

		// The cutoff is now minus getMaxOldDataMinutes. A window ending after that cutoff is
		// refused, because its data may still be changing.
		calendar.setTime(YTimestamp.newTimestamp());
		calendar.add(Calendar.MINUTE, -(CocDataExtractUtils.getMaxOldDataMinutes()));
		YTimestamp currTimeMinusMaxMinutesOld = YTimestamp.newTimestamp(calendar.getTime().getTime());
		if (endts.after(currTimeMinusMaxMinutesOld)) {
			YFCException ex = new YFCException("CDE100003");
			ex.setAttribute("Extractts", extractts.getString());
			ex.setAttribute("ExtractStartts", startts.getString());
			ex.setAttribute("ExtractEndts", endts.getString());
			ex.setAttribute("CurrentTimeMinusOneHour", currTimeMinusMaxMinutesOld.getString());
			throw ex;
		}
	}

	/**
	 * Splits startts to endts into job messages. It pages through modify timestamps ordered in
	 * time and cuts each page into groups of fetchfirstrowcount rows. Every message carries its
	 * own Startts, Endts and JobSlNo, plus the overall window and job count.
	 */
	public static List<Document> loadJobs(YCPContext oEnv, EntityRepository er, YFS_Data_Extract_Config dec,
			List<YFS_Data_Extract_Column> columns, YTimestamp currentTime, YTimestamp startts, YTimestamp endts,
			int memory, int threads) throws Exception {
		try {
			cat.beginTimer("loadJobs");

			List<Document> joblist = new ArrayList<Document>();
			String taskid = dec.getTask_Id();
			String table = dec.getTable_Name();
			cat.debug("Mapkey- " + taskid + "::" + table);
			YFCEntityDBHome<?, ?> dbhome = CocDataExtractUtils.getEntityDBHomeForTable(er, table);
			boolean indexPresentOnModifyTs = CocDataExtractUtils.getModifytsIndexList().contains(table);
			String columnXMLNames = null;
			String columnNames = null;
			if (!CocDataExtractUtils.removeColumnNamesInMessage()) {
				columnXMLNames = CocDataExtractUtils.getColumnsXMLNames(dbhome, columns);
				if (CocDataExtractUtils.isCsvheader()) {
					columnNames = CocDataExtractUtils.getColumnsNames(dbhome, columns);
				}
			}
			// The average row length comes from the database. A result of zero falls back to the
			// maximum row length, which also keeps the division below from failing.
			int avgRowLength = CocDataExtractUtils.getAverageRowLength(oEnv, table, columns,
					dec.getData_Extract_Config_Key(), startts, endts);
			CocDataExtractUtils.printMemoryUsage();
			if (avgRowLength == 0) {
				// Could not evaluate avg record length from db. Use Max record
				// length as average record length.
				avgRowLength = CocDataExtractUtils.getMaxRowLength(dbhome, columns);
				cat.debug("Average row length from DB is 0. Setting to Max row length- " + avgRowLength);
			}
			// For example, memory 1000000 with 1 thread and an average row of 200 gives 5001 rows
			// per job, before the caps below.
			int fetchfirstrowcount = memory / (threads * avgRowLength) + 1;
			cat.debug("fetchfirstrowcount calculated- " + fetchfirstrowcount);
			int maxRows = CocDataExtractUtils.getMaxRows();
			if (fetchfirstrowcount > maxRows) {
				fetchfirstrowcount = maxRows;
				cat.debug("fetchfirstrowcount reset to MAX_ROWS_TO_EXTRACT- " + maxRows);
			}
			YTimestamp thisStartts = startts;
			int rowsExtracted = 0;
			YFCElement elem = null;
			int jobcount = 0;
			Set<String> columnSet = new TreeSet<String>();
			columnSet.add("Modifyts");
			int fetchGetJobsRowCount = memory / 44 + 1;// rows per modifyts-only fetch
			cat.debug("fetchGetJobsRowCount- " + fetchGetJobsRowCount + ", fetchfirstrowcount- " + fetchfirstrowcount);
			// A job can never hold more rows than one timestamp page. For example, memory 1000000
			// gives a page of 22728 rows.
			if (fetchfirstrowcount > fetchGetJobsRowCount) {
				fetchfirstrowcount = fetchGetJobsRowCount;
			}
			boolean pkMode = false;
			boolean pkModeEvaluated = false;
			// Repeats while a page comes back full. Each new fetch starts at thisStartts, the end
			// of the last job cut, so rows past that point are fetched again.
			do {
				List<YFCEntityDBHome.DEStruct> recordList = new ArrayList<YFCEntityDBHome.DEStruct>(fetchGetJobsRowCount);
				CocDataExtractUtils.getEntityListForModifytsQuery(oEnv, dbhome, recordList, columnSet, thisStartts,
						endts, null, fetchGetJobsRowCount, true, true);
				rowsExtracted = recordList.size();
				// Decided once, from the first page. Without a modifyts index, a first page that
				// is non-empty, shorter than a full page and within CDE_MAX_ROWS_PK switches to
				// primary key lists, and the rows per job are capped at CDE_MAX_ROWS_PK_PER_MSG.
				if (!pkModeEvaluated) {
					if (indexPresentOnModifyTs) {
						pkMode = false;
					} else {
						if (rowsExtracted > 0 && rowsExtracted < fetchGetJobsRowCount && rowsExtracted <= CDE_MAX_ROWS_PK) {
							pkMode = true;
							cat.debug("Pkmode set to " + pkMode);
							if (fetchfirstrowcount > CDE_MAX_ROWS_PK_PER_MSG) {
								fetchfirstrowcount = CDE_MAX_ROWS_PK_PER_MSG;
								cat.debug("fetchfirstrowcount reset to CDE_MAX_ROWS_PK_PER_MSG- " + maxRows);
							}
						}
					}
					pkModeEvaluated = true;
				}
				if (rowsExtracted > 0) {
					int jobStartIndex = 0;
					int jobcountQuery = 0;
					YTimestamp jobStartTs = thisStartts;
					// A short page shrinks the job size to the page size. For a last page of 3
					// rows, this yields one job.
					if (rowsExtracted < fetchfirstrowcount) {
						fetchfirstrowcount = rowsExtracted;
					}
					for (int i = 0; i < rowsExtracted; i++) {
						// Marks job starts at i = 0, f, 2f and so on. When f is 1, (i + 1) % 1 is
						// always 0, so the second test is what starts a job on every row.
						if ((i + 1) % fetchfirstrowcount == 1 || fetchfirstrowcount == 1) {
							// Job start
							int jobEndIndex = i + fetchfirstrowcount - 1;
							// On a last, partial page the final job is clamped to the last row. On
							// a full page an overshooting end is left as it is, so no job is cut
							// and the remaining rows are taken by the next fetch.
							if (jobEndIndex >= rowsExtracted && rowsExtracted < fetchGetJobsRowCount) {
								jobEndIndex = rowsExtracted - 1;
							}
							if (jobEndIndex < rowsExtracted) {
								YTimestamp jobEndTs = recordList.get(jobEndIndex).getModifyts();
								// Walks back from the end row to the nearest row with a different
								// timestamp, so a run of equal timestamps is not split across
								// jobs. For example, with end timestamps T5, T5, T5 at rows 5, 4
								// and 3 and T4 at row 2, the end becomes T4. If every earlier row
								// shares the timestamp, the original end is kept.
								while (jobEndIndex > 0 && (rowsExtracted == fetchGetJobsRowCount
										|| jobEndIndex < rowsExtracted - 1)) {
									// check jobEndIndex is last element of
									// complete query result
									jobEndIndex--;
									YTimestamp preceedingEndts = recordList.get(jobEndIndex).getModifyts();
									if (!jobEndTs.equals(preceedingEndts)) {
										jobEndTs = preceedingEndts;
										cat.debug("jobEndTs not equal to preceeding. Reducing jobEndTs to - "
												+ jobEndTs);
										break;
									}
								}
								jobcount++;
								jobcountQuery++;
								YFCDocument doc = YFCDocument.createDocument("DataExtractJob");
								elem = doc.getDocumentElement();
								elem.setAttribute("ConfigKey", dec.getData_Extract_Config_Key());
								if (currentTime != null) {
									elem.setAttribute("CurrentTime", currentTime);
								}
								elem.setAttribute("TaskId", taskid);
								elem.setAttribute("TableName", table);
								if (!CocDataExtractUtils.removeColumnNamesInMessage()) {
									elem.setAttribute("Columns", columnXMLNames);
									if (CocDataExtractUtils.isCsvheader()) {
										elem.setAttribute("ColumnNames", columnNames);
									}
								}
								// In primary key mode the job lists the keys of rows jobStartIndex
								// to jobEndIndex, comma separated, with their count in Pks.
								if (pkMode) {
									StringBuffer pklist = new StringBuffer();
									for (int j = jobStartIndex; j <= jobEndIndex; j++) {
										if (j != jobStartIndex) {
											pklist.append(",");
										}
										pklist.append(recordList.get(j).getPk());
									}
									elem.setAttribute("Pklist", pklist.toString());
									elem.setAttribute("Pks", jobEndIndex + 1 - jobStartIndex);
								}
								elem.setAttribute("Startts", jobStartTs);
								elem.setAttribute("Endts", jobEndTs);
								elem.setAttribute("JobSlNo", jobcount);
								cat.debug("Job creation: jobcountQuery-" + jobcountQuery + ", jobcount-" + jobcount
										+ ", jobStartTs- " + jobStartTs + ", jobEndTs- " + jobEndTs + ", rows- "
										+ (jobEndIndex + 1 - jobStartIndex));
								joblist.add(doc.getDocument());
								CocDataExtractUtils.printMemoryUsage();
								// The next job and the next page both start at this job's end
								// timestamp.
								jobStartTs = jobEndTs;
								jobStartIndex = jobEndIndex + 1;
								thisStartts = jobEndTs;
							}
						}
					}
				}
			} while (rowsExtracted == fetchGetJobsRowCount);
			cat.debug("Job count:" + jobcount);
			// The last job is stretched to the overall window end, so rows after the last cut
			// timestamp are still covered.
			if (elem != null) {
				elem.setAttribute("Endts", endts);
			}
			// TotalJobs is known only after all pages are read, so it is added to every message at
			// the end.
			for (Document jobdoc : joblist) {
				YFCElement jobElem = YFCDocument.getDocumentFor(jobdoc).getDocumentElement();
				jobElem.setAttribute("TotalJobs", joblist.size());
				jobElem.setAttribute("ExtractStartts", startts);
				jobElem.setAttribute("ExtractEndts", endts);
				cat.debug("++++++ ADDING TO JOB LIST- " + jobElem);
			}
			return joblist;
		} finally {
			cat.endTimer("loadJobs");
		}
	}

	/**
	 * The agent entry point. It always records the job outcome on the database.
	 */
	public static boolean processJobMessage(YCPContext oEnv, EntityRepository er, Document jobdoc) {
		return processJobMessage(oEnv, er, jobdoc, true);
	}

	/**
	 * Runs one job message and returns whether its data was uploaded. A job with no rows returns
	 * false, but success is set to true, so an agent records it as SUCCESS. Any exception returns
	 * false, and an agent records it as FAILURE.
	 */
	public static boolean processJobMessage(YCPContext oEnv, EntityRepository er, Document jobdoc, boolean isAgent) {
		YFCElement elem = null;
		boolean success = false;
		int recCount = 0;
		YFS_Data_Extract_Job dej = null;
		try {
			cat.beginTimer("processJobMessage");

			YFCStatisticsContext oStatCtx = YFCStatisticsContextFactory.getContext();

			elem = YFCDocument.getDocumentFor(jobdoc).getDocumentElement();
			cat.debug("++++++ EXECUTEJOB- " + elem);

			String table = elem.getAttribute("TableName");
			String configKey = elem.getAttribute("ConfigKey");
			YFCEntityDBHome<?, ?> dbhome = CocDataExtractUtils.getEntityDBHomeForTable(er, table);

			String columns = null;
			String columnNames = null;
			// Column lists come from the message when loadJobs put them there, and otherwise are
			// rebuilt from the config key. The two paths must agree on the column order.
			if (!CocDataExtractUtils.removeColumnNamesInMessage()) {
				columns = elem.getAttribute("Columns");
				if (CocDataExtractUtils.isCsvheader()) {
					columnNames = elem.getAttribute("ColumnNames");
				}
			} else {
				// Column names are not in the message; load them from the config.
				List<YFS_Data_Extract_Column> columnObjs = CocDataExtractUtils.getColumnsObjList(oEnv, configKey);
				columns = CocDataExtractUtils.getColumnsXMLNames(dbhome, columnObjs);
				if (CocDataExtractUtils.isCsvheader()) {
					columnNames = CocDataExtractUtils.getColumnsNames(dbhome, columnObjs);
				}
			}
			String columnArr[] = columns.split(",");
			String pklist = elem.getAttribute("Pklist");
			YTimestamp startts = elem.getYTimestampAttribute("Startts");
			YTimestamp endts = elem.getYTimestampAttribute("Endts");
			elem.setAttribute("AverageRowLength", 0L); // Make sure InMemory
														// specific elem
														// attributes are reset
														// to 0. Populate only
														// after entityrecords
														// are present in
														// memory
			Set<String> columnSet = new TreeSet<String>();
			for (int i = 0; i < columnArr.length; i++) {
				columnSet.add(columnArr[i]);
			}

			CocDataExtractUtils.printMemoryUsage();
			List<YFCEntity<?>> recordList = new ArrayList<YFCEntity<?>>();

			// get records
			long t1 = System.currentTimeMillis();
			// A fetch error is retried once on a new context, unless the property turns retries
			// off.
			try {
				CocDataExtractUtils.getEntityListForModifytsQuery(oEnv, dbhome, recordList, columnSet, startts, endts,
						pklist, 0, true);
			} catch (YFCException ex) {
				// Retry the query with a new context
				boolean retryWithNewCtx = true;
				// Retrying is the default. Only a property value that Utils.isTrue rejects
				// disables it.
				String ret = YFSSystem.getProperty("yfs.coc.dataextract.fetch.extractQueryRetryNewContext");
				if (ret != null) {
					retryWithNewCtx = Utils.isTrue(ret);
				}
				if (!retryWithNewCtx) {
					throw ex;
				}
				cat.info("Retrying failed query with new context. configKey: " + configKey + ", table: " + table);
				YCPContext newCtx = null;
				Object pair[] = null;
				String classMethodName = "CocDataExtractUtils.getNewContext";
				try {
					// Get new context and set to trx
					pair = CocDataExtractUtils.getNewContext(oEnv, classMethodName);
					newCtx = (YCPContext) pair[0];
					CocDataExtractUtils.getEntityListForModifytsQuery(newCtx, dbhome, recordList, columnSet, startts, endts,
							pklist, 0, true);
				} catch (Exception e) {
					throw e;
				} finally {
					// The partition is removed before the new context is closed. The nested
					// finally closes the context even if the removal throws.
					try {
						YCPMultiSchemaHelper.ConnectionHelper.removePartitionFromContext(pair, classMethodName);
					} finally {
						if (newCtx != null) {
							newCtx.close();
						}
					}
				}
			}
			long t2 = System.currentTimeMillis() - t1;
			// A job with a primary key list is timed under a separate statistic from a
			// timestamp-range job.
			if (pklist != null) {
				oStatCtx.addToStatistic("CdeQueryTimeForPKModeExtract", t2);
			} else {
				oStatCtx.addToStatistic("CdeQueryTimeForModifytsModeExtract", t2);
			}
			recCount = recordList.size();
			cat.debug("Records extracted- " + recCount);

			// The references are dropped before the CSV buffer is built.
			columnSet = null;
			dbhome = null;
			CocDataExtractUtils.printMemoryUsage();
			String del = CocDataExtractUtils.getCsvdel();
			String edq = CocDataExtractUtils.getCsvEscapeDoublequote();
			boolean newLineLastRecord = CocDataExtractUtils.isCsvnl();
			StringBuffer sbf = new StringBuffer();
			// The header row uses the display column names joined by the configured delimiter and
			// ends with the platform line separator.
			if (CocDataExtractUtils.isCsvheader()) {
				String[] clist = columnNames.split(",");
				for (int i = 0; i < clist.length; i++) {
					sbf.append(clist[i]);
					if (i != clist.length - 1) {
						sbf.append(del);
					}
				}
				cat.debug("Adding first row- " + sbf.toString());
				sbf.append(System.getProperty("line.separator"));
			}
			for (int i = 0; i < recCount; i++) {
				YFCEntity<?> record = recordList.get(i);
				YFCEntity<?> baserecord = (YFCEntity<?>) CocDataExtractUtils.getEntityBaseCopyForTable(er, table, record);
				for (int j = 0; j < columnArr.length; j++) {
					String columnXMLName = columnArr[j];
					String val = "";
					Object obj = baserecord.getAttrForXMLName(columnXMLName);
					if (obj != null) {
						val = String.valueOf(obj);
						// Only String and Character values are escaped. Each double quote is
						// replaced by the configured escape, and embedded line separators are
						// removed so a record stays on one line.
						if ((obj instanceof String) || (obj instanceof Character)) {
							if (val.indexOf("\"") != -1) {
								val = val.replaceAll("\"", edq);
							}
							if (val.indexOf(System.getProperty("line.separator")) != -1) {
								val = val.replaceAll(System.getProperty("line.separator"), "");
							}
						}
					}
					// Every value, empty or null ones included, is wrapped in double quotes. For
					// example, a null value is written as "".
					val = "\"" + val + "\"";
					sbf.append(val);
					if (j != columnArr.length - 1) {
						sbf.append(del);
					}
				}
				// Each entity is released once it is written, so the source list and the buffer
				// are not both held in full.
				recordList.set(i, null);
				// A line separator goes after every record except the last one, which gets one
				// only when isCsvnl is true.
				if (i != recCount - 1 || newLineLastRecord) {
					sbf.append(System.getProperty("line.separator"));
				}
			}
			if (sbf.length() == 0 || recCount == 0) {
				cat.debug("No data added. Nothing to do...");
				success = true;
				return false;
			}

			cat.debug("Total data extracted in KB- " + (sbf.length() / CDE_KB));

			// The average includes the header and separators. For example, 50000 characters over
			// 400 records gives 125.
			int avgRecordLength = sbf.length() / recCount;
			cat.debug("AvgRecordLength calculated to " + avgRecordLength);
			elem.setAttribute("AverageRowLength", avgRecordLength);
			elem.setAttribute("RowsExtracted", recCount);
			String filename = CocDataExtractUtils.getFilename(elem);
			cat.debug("Starting FTP... Filename " + filename);
			CocDataExtractUtils.printMemoryUsage();
			dej = YFS_Data_Extract_Job.newInstance(oEnv);
			// The job row instance is passed to zipAndFTP, and the same instance is later inserted
			// by createJobOnDB.
			success = CocDataExtractUtils.zipAndFTP(sbf, filename, true, dej, isAgent);
			cat.debug("FTP succeeded? " + success);
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
			return success;
		} finally {
			// Runs after both the early returns and the exceptions, so an agent job always leaves
			// a job row with its final status.
			if (isAgent) {
				createJobOnDB(oEnv, dej, elem, success);
			}
			CocDataExtractUtils.printMemoryUsage();
			cat.endTimer("processJobMessage");
		}
		return success;
	}

	/**
	 * Inserts one job row built from the message attributes. It reuses the row passed in or
	 * creates a new one when none was made before the failure. RunAt comes from CurrentTime, which
	 * ties the row to its run for the window lookup in validateAndPopulateTs.
	 */
	private static void createJobOnDB(YCPContext oEnv, YFS_Data_Extract_Job dej, YFCElement elem, boolean success) {
		cat.beginTimer("createJobOnDB");
		try {
			if (dej == null) {
				dej = YFS_Data_Extract_Job.newInstance(oEnv);
			}
			String configKey = elem.getAttribute("ConfigKey");
			YTimestamp startts = elem.getYTimestampAttribute("Startts");
			YTimestamp endts = elem.getYTimestampAttribute("Endts");
			int averageRowLength = elem.getIntAttribute("AverageRowLength");
			int recCount = elem.getIntAttribute("RowsExtracted");
			YTimestamp currentTime = elem.getYTimestampAttribute("CurrentTime");
			int jobSlNo = elem.getIntAttribute("JobSlNo");
			int totalJobs = elem.getIntAttribute("TotalJobs");

			dej.setData_Extract_Config_Key(configKey);
			dej.setStartts(startts);
			dej.setEndts(endts);
			dej.setRows_Extracted(recCount);
			dej.setAverage_Row_Length(averageRowLength);
			dej.setRun_At(currentTime);
			dej.setJob_Sl_No(jobSlNo);
			dej.setTotal_Jobs(totalJobs);

			if (success) {
				dej.setStatus("SUCCESS");
			} else {
				dej.setStatus("FAILURE");
			}
			dej.insert();
		} finally {
			cat.endTimer("createJobOnDB");
		}
	}

	/**
	 * Delegates config maintenance to CocDataExtractConfig and returns its output as a plain DOM
	 * document.
	 */
	public Document manageDataExtractConfig(YFSEnvironment env, Document doc) throws Exception {
		try {
			cat.beginTimer("manageDataExtractConfig");

			YCPContext oEnv = (YCPContext) env;

			CocDataExtractConfig cdec = new CocDataExtractConfig();

			YFCDocument odoc = cdec.manageDataExtractConfig(oEnv, YFCDocument.getDocumentFor(doc));

			return odoc.getDocument();
		} finally {
			cat.endTimer("manageDataExtractConfig");
		}

	}

	/**
	 * Runs one ad hoc extract on a new context with a sample input and prints the enriched
	 * document. It rolls back on error, then always closes the context and exits the JVM.
	 */
	public static void main(String args[]) throws Exception {
		YCPContext oEnv = null;
		try {
			oEnv = new YCPContext("test", "test");

			YFCDocument doc = YFCDocument.getDocumentFor(
					"<DataExtractConfig DataExtractConfigKey=\"2016072708093359325\" Extractts=\"2016-01-30T17:24:30\" />");

			CocDataExtractManager cdem = new CocDataExtractManager();

			cdem.runDataExtractAdhoc(oEnv, doc.getDocument());
			System.out.println(doc);
		} catch (Exception e) {
			e.printStackTrace();
			oEnv.rollback();
		} finally {
			oEnv.close();
			System.exit(0);
		}
	}
}
