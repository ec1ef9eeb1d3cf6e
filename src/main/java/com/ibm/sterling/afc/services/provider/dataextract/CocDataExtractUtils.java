/*
 * Serves the data-extract agent with static helpers that read extract configurations and their
 * column lists from the database, and map each configured table to its entity DB home through the
 * entity repository and reflection. It runs MODIFYTS-windowed or primary-key queries, with
 * retries, against a backup pool chosen per thread. Extracted text is zipped, or sent raw, to an
 * SFTP server whose credentials and connection config come from system properties and are cached
 * in static fields. CSV formatting, fetch limits and retry settings are static fields with
 * constant defaults that testCustomProperties overrides from properties, so it must run before
 * their getters are read. All of this static state is shared by every caller in the JVM.
 */
package com.ibm.sterling.afc.services.provider.dataextract;

import com.ibm.sterling.Utils;
import com.ibm.sterling.shared.afc.services.CocDataExtracConstants;
import com.pelmevel.interop.client.ClientVersionSupport;
import com.pelmevel.interop.services.ftp.FTPFileHandler;
import com.pelmevel.interop.services.ftp.FTPHandler;
import com.pelmevel.interop.services.ftp.SFTPHandlerImpl;
import com.pelmevel.interop.services.ftp.config.FTPConfigurationDescriptor;
import com.pelmevel.shared.dbclasses.YFS_Common_CodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Data_Extract_ColumnDBHome;
import com.pelmevel.shared.dbclasses.YFS_Data_Extract_ConfigDBHome;
import com.pelmevel.shared.dbclasses.YFS_Data_Extract_JobDBHome;
import com.pelmevel.shared.dbclasses.YFS_SubFlowDBHome;
import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Column;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Config;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Job;
import com.pelmevel.shared.dbi.YFS_SubFlow;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.tools.entityguru.generator.Index;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.util.YCPMultiSchemaHelper;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogManager;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataTypeRepository;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Implementing the constants interface lets the CDE_* defaults below be used unqualified
 * throughout the class.
 */
public class CocDataExtractUtils implements CocDataExtracConstants {

	/**
	 * One shared logger; almost every method pairs beginTimer with endTimer in a finally block, so
	 * timings close even when the method throws.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(CocDataExtractUtils.class.getName());
	
	//SFTP Credentials. Would want it to remain 'global' in this class, so that this is not loaded repeatedly
	private static String server = null;	//sftp server name
	/**
	 * Starts at 0 and is replaced by the parsed property on each loadSFTPCredentials call, like
	 * the other credential fields here.
	 */
	private static Integer port = 0;		//sftp port
	private static String username = null;	//sftp server user
	private static String password = null;	//sftp server password
	private static String remoteDir = null;	//sftp completion dir
	
	/**
	 * Built once from the credential fields the first time an SFTP method needs it. Later
	 * credential reloads change the fields but not this object.
	 */
	private static FTPConfigurationDescriptor.FTPBaseConfig baseConfig = null;	//For SFTP
	
	/**
	 * Filled lazily by getEntityRepository; getAverageRowLength reads this field directly instead
	 * of calling the getter.
	 */
	private static EntityRepository er = null; //Entity Repository to find entity corresponding to a table
	
	/**
	 * Stays null until loadModifytsIndexList first runs; after that, tables are only ever added to
	 * it.
	 */
	private static Set<String> mtsIndexList = null;	//List of tables which have index on modifyts
	
	private static String csvdel = ",";			//delimiter in csv file
	private static boolean csvnl = false;		//add a new line in csv file at last
	private static boolean csvheader = false;	//print a row in csv with column names
	private static String csvescapedoublequote = "\"\"";	//inner double quotes in csv to be escaped with this value.
	/**
	 * When set from a property, the value is raised to at least 2000.
	 */
	private static int maxRows = CDE_MAX_ROWS_TO_EXTRACT;			//Maximum rows to fetch at once. Will be used only for large tables.
	/**
	 * Kept in minutes; the maxhoursold property is multiplied by 60, and the maxminsold property,
	 * read after it, overrides it.
	 */
	private static int maxOldDataMinutes = CDE_MAX_MINUTES_OLD_DATA;	//How much old data to be fetched. Default will be the past 60 minutes from current time.
	/**
	 * Bounds both query retry loops; a property value below 1 is raised to 1, so at least one
	 * attempt is made.
	 */
	private static int extractQueryRetryMax = CDE_EXTRACT_QUERY_RETRY_MAX;	//Max number of times to retry to refetch data to backup db if it failed on first attempt.
	private static int extractQueryRetryIntervalSecs = CDE_EXTRACT_QUERY_RETRY_INTERVAL_SECS;	//How many seconds to sleep between retries.
	/**
	 * When true, the sleep before retry n is the interval times n, e.g. 10s, then 20s, then 30s.
	 */
	private static boolean extractQueryRetryIntervalProgressive = true;	//Should the sleep interval be progressive
	private static boolean removecolumnnamesInMessage = true;	//Should the column names be passed in message or not?
	/**
	 * Zero by default; a negative property value is reported in testCustomProperties' result but
	 * still stored.
	 */
	private static int maxDaysExtractAtOnce = 0;	//Should the api split the query in such a way that the query is run only for certain days of data, one after another.
	
	/**
	 * The getters return whatever the last loadSFTPCredentials or testCustomProperties call left
	 * in the static fields; no getter exposes the password.
	 */
	public static String getServer(){ return server; }
	public static Integer getPort(){ return port; }
	public static String getUsername(){ return username; }
	public static String getRemoteDir(){ return remoteDir; }

	public static String getCsvdel(){ return csvdel; }
	public static String getCsvEscapeDoublequote(){ return csvescapedoublequote; }
	public static boolean isCsvnl(){ return csvnl; }
	public static boolean isCsvheader(){ return csvheader; }
	public static boolean removeColumnNamesInMessage(){ return removecolumnnamesInMessage; }
	public static int getMaxRows(){ return maxRows; }
	public static int getMaxDaysExtractAtOnce(){ return maxDaysExtractAtOnce; }
	public static int getMaxOldDataMinutes(){ return maxOldDataMinutes; }

	/**
	 * Loads the repository once and caches it in the static field, so later callers reuse the same
	 * instance.
	 */
	public static EntityRepository getEntityRepository(){
		if (er == null) {
			cat.debug("Loading entity repository in quiet mode...");
			// Saves the global verbose flag and turns it off while the repository loads, then
			// restores the saved value.
			boolean b = YFCLogManager.verboseEnabled;
			YFCLogManager.verboseEnabled = false;
			er = new EntityRepository();
			// The instance built on the line above is replaced by the relative-path repository it
			// returns; only that one is cached.
			er = (EntityRepository)er.getRelativePathEntityRepository();
			YFCLogManager.verboseEnabled = b;
			cat.debug("Entity repository loading finished");
		}
		return er;
	}

	/**
	 * Before the first load this returns a new empty set each time, so callers never see null, but
	 * anything they add to it is not kept.
	 */
	public static Set<String> getModifytsIndexList(){ 
		return mtsIndexList==null ? new HashSet<String>() : mtsIndexList; 
	}
	
	/**
	 * Collects the configured TRANSACTION or MASTER tables that have a single-column MODIFYTS
	 * index into the shared set. A null config list is reloaded from the database. Warnings about
	 * other tables are logged only on the call that first creates the set.
	 */
	public static void loadModifytsIndexList(YCPContext oEnv, List<YFS_Data_Extract_Config> configDBList) {
		try {
			cat.beginTimer("loadModifytsIndexList");
			String noIndexTables = "";
			String nonTransactionTables = "";
			EntityRepository er = CocDataExtractUtils.getEntityRepository();
			// Lets the warning and error below fire only once per JVM, not on every reload.
			boolean firsttime = false;
			if (mtsIndexList==null) {
				mtsIndexList = new HashSet<String>();
				firsttime = true;
			}
			if (configDBList==null) {
				configDBList = loadDataExtractConfigFromDB(oEnv);
			}
			
			for (YFS_Data_Extract_Config dec : configDBList) {
				String table = dec.getTable_Name();
				// An unknown table, or a failed lookup, gives an empty type array here, so such a
				// table is listed as non-transaction and never index-checked.
				List<String> ttypes = Arrays.asList(CocDataExtractUtils.getTableTypes(er,table));
				if (!ttypes.contains("TRANSACTION")) {
					nonTransactionTables += ", " + table;
				}
				if (ttypes.contains("TRANSACTION") || ttypes.contains("MASTER")) {
					// Tables found earlier are skipped, so the index scan runs only for tables not
					// yet in the set.
					if (mtsIndexList.contains(table)) {
						continue;
					}
					else if (CocDataExtractUtils.checkIndexOnModifyts(er,table)) {
						mtsIndexList.add(table);	//OPTIMIZATION (assume once added they cannot be removed)
						cat.debug("Index on MODIFYTS PRESENT: Table-" + table);
					}
					else {
						noIndexTables += ", " + table;
					}
				}
			}

			// Each entry was prefixed with ", ", so a length over 2 means at least one table, and
			// substring(2) drops the first separator: ", A, B" becomes "A, B".
			if (nonTransactionTables.length()>2 && firsttime) {
				nonTransactionTables = nonTransactionTables.substring(2);
				cat.warn("Following non-transaction tables are configured for data extract. This is not recommended. \n" + nonTransactionTables);
			}
			
			if (noIndexTables.length()>2 && firsttime) {
				noIndexTables = noIndexTables.substring(2);
				// The exception is only logged, not thrown, so tables without the index are still
				// extracted.
				YFCException ex =  new YFCException("CDE100020");
				ex.setAttribute("NoIndexTableList", noIndexTables);
				cat.error(ex);
			}
		}
		finally {
			cat.endTimer("loadModifytsIndexList");
		}
	}

	/**
	 * Reads every common code of type CDE_VALID_TABLE and returns the code values upper-cased, in
	 * the order the query returns them; duplicates are kept.
	 */
	public static List<String> getListOfValidTablesForDataExtract(YCPContext oEnv) {
		try {
			cat.beginTimer("getListOfValidTablesForDataExtract");
			List<String> list = new ArrayList<String>();

			PLTQueryBuilder qry = new PLTQueryBuilder();
			qry.appendString("CODE_TYPE", "=", "CDE_VALID_TABLE");
			List<YFS_Common_Code> validTableCodeList = YFS_Common_CodeDBHome.getInstance().listWithWhere(oEnv, qry, Integer.MAX_VALUE);
			for (YFS_Common_Code code : validTableCodeList) {
				String codeVal = code.getCode_Value().toUpperCase();
				list.add(codeVal);
			}
			
			cat.debug("List of valid tables- " + list);
			return list;
		}
		finally {
			cat.endTimer("getListOfValidTablesForDataExtract");
		}
	}

	/**
	 * Keys each config as "taskId::tableName"; when two configs share a key, the one listed later
	 * replaces the earlier one in the map.
	 */
	public static Map<String,YFS_Data_Extract_Config> loadDataExtractConfigMapFromDB(YCPContext oEnv) {

		List<YFS_Data_Extract_Config> list = loadDataExtractConfigFromDB(oEnv);
		Map<String,YFS_Data_Extract_Config> map = new HashMap<String,YFS_Data_Extract_Config>();	//maintain list of active configs
		for (YFS_Data_Extract_Config dec : list) {
			String mapkey = dec.getTask_Id() + "::" + dec.getTable_Name(); 
			map.put(mapkey, dec);
		}
		return map;
	}
	
	/**
	 * Returns every config row that passes the IS_INACTIVE filter chosen from the noinactive
	 * property, with no de-duplication.
	 */
	public static List<YFS_Data_Extract_Config> loadDataExtractConfigFromDB(YCPContext oEnv) {

		try {
			cat.beginTimer("loadDataExtractConfigFromDB");
			List<YFS_Data_Extract_Config> configDBList = new ArrayList<YFS_Data_Extract_Config>();	//maintain list of configs currently in db, so that config list can be updated accordingly
			PLTQueryBuilder qry=new PLTQueryBuilder();

			//Fetch only active configs, unless explicitly disabled by property.
			String noinactiveStr = YFSSystem.getProperty("yfs.coc.dataextract.configs.noinactive");
			// A missing property or a true value limits the list to active rows; any other value
			// keeps the older behavior of selecting all rows.
			if (noinactiveStr==null || Utils.isTrue(noinactiveStr)) {
				// Matches rows where IS_INACTIVE is null or anything other than 'Y'.
				qry.append(" IS_INACTIVE IS NULL ").appendOR();
				qry.appendString("IS_INACTIVE", "<>", "Y");
			}
			else {
				cat.debug("BC behavior. yfs.coc.dataextract.configs.noinactive explicitely disabled. Including all configs irrespective of IS_INACTIVE flag.");
				qry.append(" 1 = 1 ");
			}

			List<YFS_Data_Extract_Config> decList = YFS_Data_Extract_ConfigDBHome.getInstance().listWithWhere(oEnv, qry, Integer.MAX_VALUE);
			for (YFS_Data_Extract_Config dec : decList) {
				// The key is built only for the debug message below; every row is added whatever
				// its key.
				String mapKey = dec.getTask_Id() + "::" + dec.getTable_Name();
				configDBList.add(dec);
				cat.debug("Adding config- " + mapKey);
			}
			
			return configDBList;
		}
		finally {
			cat.endTimer("loadDataExtractConfigFromDB");
		}
	}
	
	/**
	 * Builds "com.pelmevel.shared.dbclasses.<EntityClass>DBHome" and calls its static getInstance
	 * with a null target. Returns null for a table with no entity. Throws if that class or method
	 * is not found.
	 */
	public static YFCEntityDBHome<?, ?> getEntityDBHomeForTable(EntityRepository er, String table)
			throws Exception {
		try {
			cat.beginTimer("getEntityDBHomeForTable");
			Entity entity = er.getEntityFromTableName(table);
			if (entity == null) { return null; }
			cat.debug("entity- " + entity.getName());
			String classname = "com.pelmevel.shared.dbclasses." + entity.getClassName() + "DBHome";
			cat.debug("entity classname- " + classname);
			Class dbhomeclass = Class.forName(classname);
			Method getInstanceMethod = dbhomeclass.getDeclaredMethod("getInstance", new Class[0]);
			return (YFCEntityDBHome<?, ?>)getInstanceMethod.invoke(null, new Object[0]);
		}
		finally {
			cat.endTimer("getEntityDBHomeForTable");
		}
	}
	
	/**
	 * Maps each configured column to its entity attribute name and joins them with commas in list
	 * order, so columns resolving to a, b and c give "a,b,c". The first column with no attribute
	 * stops the loop and returns ":" plus that column name, which callers can tell apart by the
	 * leading colon. An empty list gives "".
	 */
	public static String getColumnsXMLNames(YFCEntityDBHome<?, ?> dbhome, List<YFS_Data_Extract_Column> columns)
			throws Exception {
		try {
			cat.beginTimer("getColumnsXMLNames");

			String columnXMLNames = "";
			for (int i = 0; i < columns.size(); i++) {
				String column = columns.get(i).getColumn_Name();
				com.pelmevel.yfc.dblayer.YFCEntityDBHome.Attribute atr = dbhome.getAttributeForColumnName(column);
				if (atr == null) {
					return ":" + column;
				}
				columnXMLNames += atr.getName();
				if (i != columns.size() - 1){ columnXMLNames += ","; }
			}
			
			return columnXMLNames;
		}
		finally {
			cat.endTimer("getColumnsXMLNames");
		}
	}
	
	/**
	 * Joins the raw database column names with commas in list order, without looking anything up
	 * in dbhome; an empty list gives "".
	 */
	public static String getColumnsNames(YFCEntityDBHome<?, ?> dbhome, List<YFS_Data_Extract_Column> columns)
			throws Exception {
		try {
			cat.beginTimer("getColumnsNames");

			String columnNames = "";
			for (int i = 0; i < columns.size(); i++) {
				columnNames += columns.get(i).getColumn_Name();
				if (i != columns.size() - 1){ columnNames += ","; }
			}
			return columnNames;
		}
		finally {
			cat.endTimer("getColumnsNames");
		}
	}
	
	/**
	 * Same comma join as getColumnsNames, without the timer.
	 */
	public static String getColumnsList(List<YFS_Data_Extract_Column> columns){
		String columnNames = "";
		for (int i = 0; i < columns.size(); i++) {
			String column = columns.get(i).getColumn_Name();
			columnNames += column;
			if (i != columns.size() - 1){ columnNames += ","; }
		}
		return columnNames;
	}
	
	/**
	 * Loads the config's columns from the database and joins their names.
	 */
	public static String getColumnsList(YCPContext oEnv, String configKey){
		return getColumnsList(getColumnsObjList(oEnv, configKey));
	}
	
	/**
	 * Selects every column row of one config, ordered by the column key, so callers get a stable
	 * column order for that config.
	 */
	public static List<YFS_Data_Extract_Column> getColumnsObjList(YCPContext oEnv, String configKey){
		try {
			cat.beginTimer("getColumnsObjList");
			YFS_Data_Extract_ColumnDBHome dbhome2 = YFS_Data_Extract_ColumnDBHome.getInstance();
			PLTQueryBuilder qry2 = new PLTQueryBuilder();
			qry2.appendString(dbhome2.getAttribute("DataExtractConfigKey").getColumnName(), "=", configKey);
			// The ORDER BY is appended to the where text, so it must come after the key condition.
			qry2.append(" ORDER BY " + dbhome2.getAttribute("DataExtractColumnKey").getColumnName() + " ");
			return dbhome2.listWithWhere(oEnv, qry2, Integer.MAX_VALUE);
		}
		finally {
			cat.endTimer("getColumnsObjList");
		}
	}
	
	/**
	 * Returns "INVALID" for an unknown column or one whose type cannot be found, "LOB" for CLOB or
	 * BLOB, and "VALID" otherwise. When the attribute has no type, its data type is mapped through
	 * the data type repository; for example, an untyped attribute whose data type maps to CLOB
	 * gives "LOB".
	 */
	public static String isValidColumn(YFCEntityDBHome<?, ?> dbhome, String column) {
		try {
			cat.beginTimer("isValidColumn");
			com.pelmevel.yfc.dblayer.YFCEntityDBHome.Attribute atr = dbhome.getAttributeForColumnName(column);
			
			if (atr == null) { return "INVALID"; }
			
			String type = atr.getType();
			if (YFCCommon.isVoid(type)) {
				String dt = atr.getDataType();
				YFCDataTypeRepository dtr = YFCDataTypeRepository.getInstance();
				if ((!YFCCommon.isVoid(dtr)) && (!YFCCommon.isVoid(dt)) && (!YFCCommon.isVoid(dtr.getDBDataType(dt)))) {
					type = dtr.getDBDataType(dt).getType();
				}
			}
			
			if (YFCCommon.isVoid(type)){ return "INVALID"; }
			if (type.equals("CLOB") || type.equals("BLOB")){ return "LOB"; }
			return "VALID";
		}
		finally {
			cat.endTimer("isValidColumn");
		}
	}
	
	/**
	 * True only when the MODIFYTS column maps to an attribute named exactly "Modifyts"; any other
	 * attribute name on that column counts as undefined.
	 */
	public static boolean isModifytsDefined(YFCEntityDBHome<?, ?> dbhome) {
		try {
			cat.beginTimer("isModifytsDefined");
			com.pelmevel.yfc.dblayer.YFCEntityDBHome.Attribute atr = dbhome.getAttributeForColumnName("MODIFYTS");
			if ((YFCCommon.isVoid(atr)) || (!"Modifyts".equals(atr.getName()))){ return false; }
			return true;
		}
		finally {
			cat.endTimer("isModifytsDefined");
		}
	}
	
	/**
	 * Looks for an index whose only column is MODIFYTS; a composite index that includes MODIFYTS
	 * is logged but does not count. A null repository falls back to the shared one, and any
	 * exception is logged and gives false.
	 */
	public static boolean checkIndexOnModifyts(EntityRepository er, String table){
		
		try{
			cat.beginTimer("checkIndexOnModifyts");
			if (er==null) {
				er = getEntityRepository();
			}
			Entity en = er.getEntityFromTableName(table);
			if (en!=null) {
				for (Index in : en.getIndices()) {
					// The cast is needed because getColumnNames returns a raw list; names are
					// compared case-insensitively.
					for (String cn : (List<String>)in.getColumnNames()) {
						if ("MODIFYTS".equalsIgnoreCase(cn)){
							if (in.getColumnNames().size()==1) {
								cat.debug("Index on Modifyts found for table " + table + ". Index-" + in.getName());
								return true;
							}
							else {
								cat.debug("Index on Modifyts found for table " + table + ". Index-" + in.getName() + ". But index has more than one column. Not considering.");
							}
						}
					}
				}
			}
			cat.debug("Index on Modifyts not found for table " + table);
			return false;
		}
		catch(Exception e){
			cat.error("Error while evaluating checkIndexOnModifyts. Message- " + e.getMessage() + ". Returning false.");
			return false;
		}
		finally {
			cat.endTimer("checkIndexOnModifyts");
		}
	}
	
	/**
	 * Returns the entity's supported table types, or an empty array for an unknown table or when
	 * the lookup throws; the final return runs after the finally block.
	 */
	public static String[] getTableTypes(EntityRepository er, String table){
		
		try{
			cat.beginTimer("getTableTypes");
			if (er==null) {
				er = getEntityRepository();
			}
			Entity en = er.getEntityFromTableName(table);
			if (en!=null) {
				return en.getSupportedTableTypes();
			}
		}
		catch(Exception e){
			cat.error("Error while evaluating getTableTypes. Table- " + table + ". Message- " + e.getMessage());
		}
		finally {
			cat.endTimer("getTableTypes");
		}
		return new String[0];
	}

	/**
	 * Adds up the declared sizes of the configured columns, counting a size of 0 as 10000, so
	 * sizes 40, 0 and 24 give 10064. Returns -1 as soon as a column has no attribute.
	 */
	public static int getMaxRowLength(YFCEntityDBHome<?, ?> dbhome, List<YFS_Data_Extract_Column> columns)
			throws Exception {
		try {
			cat.beginTimer("getMaxRowLength");
			int maxRowLength = 0;
			for (int i = 0; i < columns.size(); i++) {
				String column = columns.get(i).getColumn_Name();
				com.pelmevel.yfc.dblayer.YFCEntityDBHome.Attribute atr = dbhome.getAttributeForColumnName(column);
				if (atr == null) {
					return -1;
				}
				int size = atr.getSize();
				if (size==0) {
					maxRowLength += 10000;
				}
				else {
					maxRowLength += size;
				}
			}
			return maxRowLength;
		}
		finally {
			cat.endTimer("getMaxRowLength");
		}
	}
	
	/**
	 * Reads the ConfigXML of sequence 1 in the named flow and returns the Threads attribute of the
	 * first Properties element whose value is above 1. If none is above 1, the value from the last
	 * Properties element is returned, and 1 is returned only when no such element exists.
	 */
	public static int getAgentThreads(YCPContext oEnv, String flowname) throws Exception {
		try {
			cat.beginTimer("getAgentThreads");
			int threads=1;
	
			PLTQueryBuilder qry = new PLTQueryBuilder();
			//Escape single quotes so the flow name cannot break out of the SQL literal
			String safeFlowname = flowname == null ? null : flowname.replace("'", "''");
			// The flow key comes from a subselect on the flow name, so one query both finds the
			// flow and filters its first subflow.
			qry.append(" FLOW_KEY = ( SELECT FLOW_KEY FROM YFS_FLOW WHERE FLOW_NAME = '" + safeFlowname + "' ) ");
			qry.appendAND();
			qry.appendInteger("SEQ_NO", "=", 1);
	
			java.util.Set<String> columnSet = new HashSet<String>();
			columnSet.add("ConfigXML");
			// Only the ConfigXML column is fetched, since the thread count is all that is read
			// from the row.
			YFS_SubFlow subflow = (YFS_SubFlow)YFS_SubFlowDBHome.getInstance().selectEntityWithWhereClause(oEnv, qry, false, false, columnSet);
			String configXml = subflow.getConfigXML();
	
			YFCDocument doc = YFCDocument.getDocumentFor(configXml);
			YFCElement elem = doc.getDocumentElement();
			for(YFCElement props : elem.getElementsByTagName("Properties")) {
				threads = props.getIntAttribute("Threads");
				if (threads>1){
					cat.debug("Parallel threads configured per JVM: " + threads);
					break;
				}
			}
			if (threads==1){
				cat.debug("No parallel threads present. Agent running in single thread on this JVM");
			}
			return threads;
		}
		finally {
			cat.endTimer("getAgentThreads");
		}
	}
	
	/**
	 * Convenience overload that fetches entity rows rather than job rows (getJobs false).
	 */
	public static void getEntityListForModifytsQuery(YCPContext oEnv, YFCEntityDBHome<?, ?> dbhome, List<?> recordList, java.util.Set<String> columnSet, YTimestamp startts, YTimestamp endts, String pklist, int fetchfirstrowcount, boolean doOrderBy) 
		throws Exception {
		getEntityListForModifytsQuery(oEnv, dbhome, recordList, columnSet, startts, endts, pklist, fetchfirstrowcount, doOrderBy, false);
	}
	
	//Retries the query when it fails
	public static void getEntityListForModifytsQuery(YCPContext oEnv, YFCEntityDBHome<?, ?> dbhome, List<?> recordList, java.util.Set<String> columnSet, YTimestamp startts, YTimestamp endts, String pklist, int fetchfirstrowcount, boolean doOrderBy, boolean getJobs) 
			throws Exception {
		
		// Makes up to extractQueryRetryMax attempts. With a max of 3, a 10s interval and
		// progressive mode, it fails, sleeps 10s, fails, sleeps 20s, fails, and then throws
		// CDE100019 carrying the last error text.
		int counter = 0;
		while (counter<extractQueryRetryMax) {
			try{
				runEntityListForModifytsQuery(oEnv, dbhome, recordList, columnSet, startts, endts, pklist, fetchfirstrowcount, doOrderBy, getJobs);
				return;
			}
			catch(Exception e){
				counter++;
				if (counter<extractQueryRetryMax) {
					cat.warn("Retrying query to backup db (" + counter + "). Table " + dbhome.getTableName() + ", startts " + startts + ", endts " + endts + ", getJobs " + getJobs);
					// Rows added by a failed attempt are cleared, so the next attempt does not
					// append duplicates to the caller's list.
					recordList.clear();
					int sleep = extractQueryRetryIntervalSecs;
					if (extractQueryRetryIntervalProgressive) sleep *= counter;
					cat.debug("Sleeping for " + sleep + "s before retrying again.");
					// The interval is in seconds; Thread.sleep takes milliseconds.
					Thread.sleep(sleep*1000);
				}
				else {
					YFCException ex = new YFCException("CDE100019");
					ex.setAttribute("OriginalErrorMessage", e.toString());
					if (dbhome!=null) ex.setAttribute("Table", dbhome.getTableName());
					throw ex;
				}
			}
		}
	}
	
	/**
	 * Flags the current thread in the context's BackupPoolByThreadMap so its database calls use
	 * the backup pool, runs one query, and removes the flag in finally. A primary-key list gives
	 * an IN query and ignores the timestamps, ordering and row limit. Otherwise rows with MODIFYTS
	 * in (startts, endts] are selected, the window being applied only when both bounds are given.
	 */
	private static void runEntityListForModifytsQuery(YCPContext oEnv, YFCEntityDBHome<?, ?> dbhome, List<?> recordList, java.util.Set<String> columnSet, YTimestamp startts, YTimestamp endts, String pklist, int fetchfirstrowcount, boolean doOrderBy, boolean getJobs) 
		throws Exception {
		java.util.Map<Long, String> backupPoolByThreadMap = null;
		long threadid = Thread.currentThread().getId();
		try {
			cat.beginTimer("getEntityListForModifytsQuery");
			//Set backup pool map, so that in subsequent db connection calls, backup pool is refreshed.
			backupPoolByThreadMap=(Map<Long, String>)oEnv.get("BackupPoolByThreadMap");
			if (backupPoolByThreadMap!=null) {
				// The map is keyed by thread id, so concurrent agent threads are each switched to
				// the backup pool on their own.
				backupPoolByThreadMap.put(threadid, "dbPoolBackup");
				cat.debug("Adding to backupPoolByThreadMap - Thread" + threadid);
			}
			
			PLTQueryBuilder qry = new PLTQueryBuilder();

			if (pklist!=null) {
				// A list such as "K1,K2" becomes a primary key IN ('K1','K2') condition on the
				// first primary-key column getPrimaryKeyColumn finds.
				String[] pks = pklist.split(",");
				qry.appendStringForIN(getPrimaryKeyColumn(dbhome), pks);
			}
			else {
				if (startts!=null && endts!=null){
					qry.appendYTimestamp("MODIFYTS", ">", startts);
					qry.appendAND();
					qry.appendYTimestamp("MODIFYTS", "<=", endts);
				}
		
				String endst = "";
				// ORDER BY and FETCH FIRST are appended as raw text after the where clause, so
				// they must come last; a row count of 0 or less means no limit.
				if (doOrderBy) endst += " ORDER BY MODIFYTS ";
				if (fetchfirstrowcount>0) endst += " FETCH FIRST " + fetchfirstrowcount + " ROWS ONLY ";
				qry.append(endst);
			}

			// Job mode fills recordList through the data-extract specific MODIFYTS listing;
			// otherwise only the columns in columnSet are fetched.
			if (getJobs){
				dbhome.listModifyTsWithWhereClausePSForDE(oEnv, qry, recordList);
			}
			else {
				dbhome.listEntitiesWithWhereClause(oEnv, qry, recordList, Integer.MAX_VALUE, columnSet);
			}
		}
		finally {
			if (backupPoolByThreadMap!=null) {
				// Removing the flag in finally sends later queries on this thread back to the
				// normal pool, even when the query threw.
				backupPoolByThreadMap.remove(threadid);
				cat.debug("Removing from backupPoolByThreadMap - Thread" + threadid);
			}
			cat.endTimer("getEntityListForModifytsQuery");
		}
	}
	
	/**
	 * Returns the column of the first attribute flagged as primary key, in the order
	 * getAttributeNames yields them, or null when none is flagged; for a composite key only that
	 * one column is used.
	 */
	protected static String getPrimaryKeyColumn(YFCEntityDBHome<?, ?> dbhome) {
		for(String name : (Set<String>)dbhome.getAttributeNames()) {
			YFCEntityDBHome.Attribute a = dbhome.getAttribute(name);
			if (a.isPrimaryKey()) return a.getColumnName();
		}
		return null;
	}
	
	/**
	 * Counts every row in the table.
	 */
	public static int getRecordCount(YCPContext oEnv, YFCEntityDBHome<?, ?> dbhome) 
		throws Exception {
		return getRecordCount(oEnv, dbhome, null, null);
	}
	
	/**
	 * With startts null, the count is unfiltered ("1 = 1") and endts is ignored; with only
	 * startts, it counts rows with MODIFYTS after it; with both, the window is (startts, endts].
	 * Uses the backup pool the same way as the list query.
	 */
	public static int getRecordCount(YCPContext oEnv, YFCEntityDBHome<?, ?> dbhome, YTimestamp startts, YTimestamp endts) 
		throws Exception {
		java.util.Map<Long, String> backupPoolByThreadMap = null;
		long threadid = Thread.currentThread().getId();
		// Seconds are whole, so the elapsed time printed in finally is also whole seconds and a
		// sub-second query shows 0.
		long t1 = (System.currentTimeMillis())/1000;
		PLTQueryBuilder qry = new PLTQueryBuilder();
		try{
			cat.beginTimer("getRecordCount");
			//Set backup pool map, so that in subsequent db connection calls, backup pool is refreshed.
			backupPoolByThreadMap=(Map<Long, String>)oEnv.get("BackupPoolByThreadMap");
			if (backupPoolByThreadMap!=null) {
				backupPoolByThreadMap.put(threadid, "dbPoolBackup");
				cat.debug("Adding to backupPoolByThreadMap - Thread" + threadid);
			}
			if (startts!=null) {
				qry.appendYTimestamp("MODIFYTS", ">", startts);
				if (endts!=null) {
					qry.appendAND();
					qry.appendYTimestamp("MODIFYTS", "<=", endts);
				}
			}
			else {
				qry.appendString("1", "=", "1");
			}
			// The long count is narrowed to int for the caller.
			return (int)dbhome.countWithWhere(oEnv, qry);
		}
		finally {
			System.out.println("Time: " + ((System.currentTimeMillis())/1000 - t1) + "\tQuery: " + qry.getReadableWhereClause());
			if (backupPoolByThreadMap!=null) {
				backupPoolByThreadMap.remove(threadid);
				cat.debug("Removing from backupPoolByThreadMap - Thread" + threadid);
			}
			cat.endTimer("getRecordCount");
		}
	}
	
	/**
	 * Calls getBaseCopy on the record through the entity's "<ClassName>Base" class, found by
	 * reflection, so attribute values can be read by XML name. Returns null for a table with no
	 * entity.
	 */
	public static YFCEntity<?> getEntityBaseCopyForTable(EntityRepository er, String table, YFCEntity<?> record)
			throws Exception {
		Entity entity = er.getEntityFromTableName(table);
		if (entity == null) { return null; }
		String classname = "com.pelmevel.shared.dbclasses." + entity.getClassName() + "Base";
		Class baseclass = Class.forName(classname);
		Method getBaseCopyMethod = baseclass.getDeclaredMethod("getBaseCopy", new Class[0]);
		return (YFCEntity<?>)getBaseCopyMethod.invoke(record, new Object[0]);
	}

	/**
	 * First averages Average_Row_Length over the up to 10 latest SUCCESS jobs, skipping values of
	 * 0 or less. For example, 120, 0 and 180 give (120+180)/2 = 150. Failing that, it samples up
	 * to 10 rows in the window and divides the summed string lengths of non-null values by the row
	 * count. Any exception is logged and returns 0.
	 */
	public static int getAverageRowLength(YCPContext oEnv, String table, List<YFS_Data_Extract_Column> columns, String key, YTimestamp startts, YTimestamp endts) {
		int avgRowLength = 0;
		int count = 0;
		int length = 0;
		try {
			cat.beginTimer("getAverageRowLengthFromDB");
			//First try to get value from last successful runs of this config. If no rows are given by DB or all zero rows, then continue.
			YFS_Data_Extract_JobDBHome dbhome2 = YFS_Data_Extract_JobDBHome.getInstance();
			PLTQueryBuilder qry = new PLTQueryBuilder();
			// Considers only this config's SUCCESS jobs, newest RUN_AT first, at most 10 of them.
			qry.appendString(dbhome2.getAttribute("DataExtractConfigKey").getColumnName(), "=", key);
			qry.appendAND();
			qry.appendString(dbhome2.getAttribute("Status").getColumnName(), "=", "SUCCESS");
			qry.append(" ORDER BY RUN_AT DESC FETCH FIRST 10 ROWS ONLY ");
			
			List<YFS_Data_Extract_Job> list2 = dbhome2.listWithWhere(oEnv, qry, Integer.MAX_VALUE);
			for (YFS_Data_Extract_Job job : list2) {
				long len = job.getAverage_Row_Length();
				if (len>0) {
					length += len;
					count++;
				}
			}
			
			if (count>0) {	//We had some data from earlier runs
				// Integer division, so 100 over 3 jobs gives 33.
				avgRowLength = length/count;
				cat.debug("Average Row Length for table " + table + " calculated as " + avgRowLength + " from a total " + count + " past jobs records.");
			}
			else {
				// Reached when no past job had a positive length; the row length is then sampled
				// from live data.
				YFCEntityDBHome<?, ?> dbhome = getEntityDBHomeForTable(er, table);
				
				// If a column does not resolve, this is ":" plus the column name, and the split
				// below yields that single entry.
				String columnXMLNames = getColumnsXMLNames(dbhome,columns);
				String[] columnArr = columnXMLNames.split(",");

				// The TreeSet removes duplicate attribute names before the set is used as the
				// fetch column list.
				java.util.Set<String> columnSet = new TreeSet<String>();
				for (int i=0; i<columnArr.length; i++) {
					columnSet.add(columnArr[i]);
				}
				
				List<YFCEntity<?>> list = new ArrayList<YFCEntity<?>>();
				//Fetch first 10 records only to determine record length
				getEntityListForModifytsQuery(oEnv, dbhome, list, columnSet, startts, endts, null, 10, false);
				int size = list.size();

				if (size>0) {
					for (YFCEntity<?> record : list) {
						YFCEntity<?> baserecord = getEntityBaseCopyForTable(er, table, record);
						for (String columnXMLName : columnArr) {
							Object obj = baserecord.getAttrForXMLName(columnXMLName);
							if (obj!=null) {
								// Only non-null values count, using the length of their string
								// form: two rows whose values total 30 and 50 characters give 80 /
								// 2 = 40.
								avgRowLength += String.valueOf(obj).length();
							}
						}
					}
					// When the window held no rows, this division is skipped and the result stays
					// 0.
					avgRowLength = avgRowLength/size;
					cat.debug("Average Row Length for table " + table + " calculated from DB to " + avgRowLength + " from a total " + size + " past records.");
				}
			}
			return avgRowLength;
		}catch (Exception e) {
			cat.error(e);
			return 0;
		}
		finally {cat.endTimer("getAverageRowLengthFromDB");}
	}
	
	/**
	 * Returns a working memory budget in bytes. A yfs.coc.dataextract.memory.max property is used
	 * as-is, and a non-numeric value throws NumberFormatException. Otherwise the budget is the
	 * usable factor times the heap still free up to the maximum, cut back so at least the minimum
	 * buffer stays free, with a low default when nothing is left.
	 */
	public static double getMemory() {
		cat.beginTimer("getMemory");
		double memory = CDE_DEFAULT_WORKABLE_MEMORY_LOW;	//Default 10MB memory - in case there's an error
		String memoryProp;
		try{
			if ((memoryProp = YFSSystem.getProperty("yfs.coc.dataextract.memory.max")) != null) {
				memory = Integer.parseInt(memoryProp);
				cat.debug("MEMORY - Memory set from property yfs.coc.dataextract.memory.max to " + (memory/CDE_MB) + " MB");
				return memory;
			}
		
			double maxMemory = Runtime.getRuntime().maxMemory();
			double totalMemory = Runtime.getRuntime().totalMemory();
			double freeMemory = Runtime.getRuntime().freeMemory();
			// Free space counting unallocated heap: 4096 MB max, 2048 MB total and 512 MB free
			// give 2560 MB.
			double totalFreeOnMax = maxMemory - totalMemory + freeMemory;

			double usablefactor = CDE_DEFAULT_USABLE_FACTOR; //2%
			if ((memoryProp = YFSSystem.getProperty("yfs.coc.dataextract.memory.usablefactor")) != null) {
				usablefactor = Double.parseDouble(memoryProp);
				cat.debug("MEMORY - Usablefactor set from property yfs.coc.dataextract.memory.usablefactor to " + usablefactor);
			}
		
			double minimumbuffer = CDE_DEFAULT_MINIMUM_BUFFER;	//1GB memory buffer
			if ((memoryProp = YFSSystem.getProperty("yfs.coc.dataextract.memory.minimumbuffer")) != null) {
				// This property is given in MB and converted to bytes here.
				minimumbuffer = Integer.parseInt(memoryProp) * 1048576.0;
				cat.debug("MEMORY - Minimumbuffer set from property yfs.coc.dataextract.memory.minimumbuffer to " + (minimumbuffer/CDE_MB) + " MB");
			}
		
			double usableFreeMemory = usablefactor * totalFreeOnMax;	//usablefactor share of the total free memory
			double bufferFreeMemory = totalFreeOnMax - usableFreeMemory;
			cat.debug("MEMORY - MAXMEM:" + (int)(maxMemory/CDE_MB) + " MB, TOTALM:" + (int)(totalMemory/CDE_MB) + " MB, FREEMEM:" + (int)(freeMemory/CDE_MB) + " MB, TOTALFREE:" + (int)(totalFreeOnMax/CDE_MB) + " MB, BUFFERMEM:" + (int)(bufferFreeMemory/CDE_MB) + " MB");
			
			// With 2560 MB free, a factor of 0.02 and a 1024 MB buffer, usable is 51.2 MB and the
			// buffer holds. With 1030 MB free, the buffer of 1009.4 MB falls short, so usable
			// becomes 1030 - 1024 = 6 MB.
			if (bufferFreeMemory<minimumbuffer) {	//we want to keep atleast the minimum buffer free
				usableFreeMemory = totalFreeOnMax - minimumbuffer;
			}

			// Free space below the minimum buffer gives a negative value here, so the low default
			// is used, usage is logged and a GC is requested.
			if (usableFreeMemory<0) {
				memory = CDE_DEFAULT_WORKABLE_MEMORY_LOW;	//Default 10MB memory. We should not end up in this situation.
				cat.warn("MEMORY - Memory too low. Setting to default low- " + (memory/CDE_MB) + " MB");
				printMemoryUsage();
				System.gc();
			}
			else {
				memory = usableFreeMemory;
			}
		
			cat.debug("TOTAL MEMORY BEING USED - " + (int)(memory/CDE_MB) + " MB");
			return memory;
		}
		finally {
			cat.endTimer("getMemory");
		}
	}
	
	public static void printMemoryUsage() {
		printMemoryUsage(null);
	}
	
	/**
	 * A null level or "DEBUG" logs at debug, the other named levels go to their matching methods,
	 * and any other string goes to verbose. USABLE is the same free-up-to-maximum figure that
	 * getMemory uses.
	 */
	public static void printMemoryUsage(String level) {
		long maxMemory = Runtime.getRuntime().maxMemory();
		long totalMemory = Runtime.getRuntime().totalMemory();
		long freeMemory = Runtime.getRuntime().freeMemory();

		String message = "-------MAXMEM:" + (maxMemory/CDE_MB) + " MB, TOTALM:" + (totalMemory/CDE_MB) + " MB, FREEMEM:" + (freeMemory/CDE_MB) + " MB, CONSUMED:" + ((totalMemory-freeMemory)/CDE_MB) + " MB, USABLE:" + ((maxMemory-totalMemory+freeMemory)/CDE_MB) + " MB";
		if (level==null || "DEBUG".equals(level)) {
			cat.debug(message);
		}
		else if ("SQLDEBUG".equals(level)) {
			cat.sqldebug(message);
		}
		else if ("TIMER".equals(level)) {
			cat.timer(message);
		}
		else if ("INFO".equals(level)) {
			cat.info(message);
		}
		else if ("WARN".equals(level)) {
			cat.warn(message);
		}
		else if ("ERROR".equals(level)) {
			cat.error(message);
		}
		else {
			cat.verbose(message);
		}
	}
	
	/**
	 * Reads host, user, password, directory and port in that order and returns false at the first
	 * missing value. Fields read before the missing one keep their new values, and the missing one
	 * is left null.
	 */
	private static boolean loadSFTPCredentials(){
		cat.beginTimer("loadSFTPCredentials");
		try {
			if ((server = YFSSystem.getProperty("yfs.coc.dataextract.sftp.hostname")) == null) { return false; }
			cat.debug("loadSFTPCredentials - Server " + server);
			if ((username = YFSSystem.getProperty("yfs.coc.dataextract.sftp.username")) == null) { return false; }
			if ((password = YFSSystem.getProperty("yfs.coc.dataextract.sftp.password")) == null) { return false; }
			if ((remoteDir = YFSSystem.getProperty("yfs.coc.dataextract.sftp.dir")) == null) { return false; }
			// The remote dir is made to end with the remote separator "/", because file names are
			// appended to it directly.
			if (!remoteDir.endsWith("/")) {
				remoteDir = remoteDir + "/";	//append file separator to directory if not already present.
			}
			cat.debug("loadSFTPCredentials - remoteDir " + remoteDir);
	
			try{
				// Integer.valueOf throws on a missing or non-numeric port, and the catch below
				// turns that into false.
				if ((port = Integer.valueOf(YFSSystem.getProperty("yfs.coc.dataextract.sftp.port"))) == null) { return false; }
				cat.debug("loadSFTPCredentials - port " + port);
			}
			catch (Exception e){
				cat.error(e);
				return false;
			}
			return true;
		}
		finally {
			cat.endTimer("loadSFTPCredentials");
		}
	}

	/**
	 * Copies the current credential fields into a new SFTP config: remoteDir is both completion
	 * and staging directory, the remote separator is "/", transfers are binary and compressed, and
	 * the completion suffix is zip.
	 */
	private static FTPConfigurationDescriptor.FTPBaseConfig initFTPBaseConfig() {
		cat.beginTimer("initFTPBaseConfig");
		try {
			FTPConfigurationDescriptor.FTPBaseConfig ftpBase = new FTPConfigurationDescriptor.FTPBaseConfig();
			ftpBase.setLocalCompletionSuffix("");
			ftpBase.setLocalFileSeparator(File.separator);
			cat.debug("initFTPBaseConfig - LocalFileSeparator " + File.separator);
			ftpBase.setServerName(server);
			ftpBase.setUserId(username);
			ftpBase.setPassword(password);
			ftpBase.setPort(port.intValue());
			ftpBase.setRemoteCompletionDir(remoteDir);
			ftpBase.setRemoteCompletionSuffix("zip");
			ftpBase.setPollingFrequency(60L);
			ftpBase.setRemoteStagingDir(remoteDir);
			ftpBase.setRemoteFileSeparator("/");
			cat.debug("initFTPBaseConfig - RemoteFileSeparator /");
			ftpBase.setCompress(true);
			ftpBase.setIsReceiver(false);
			ftpBase.setIsBinaryTransfer(true);
			ftpBase.setUseSFTP(true);
			return ftpBase;
		}finally{
			cat.endTimer("initFTPBaseConfig");
		}
	}

	/**
	 * Reloads the credentials on every call, opens a new handler and reports isConnected. A failed
	 * disconnect returns false from finally, which overrides a true result.
	 */
	public static boolean testSFTP() {
		cat.beginTimer("testSFTP");

		try{
			if (!loadSFTPCredentials()) {
				cat.error("Failed to load SFTP credentials while testing SFTP connection!");
				return false;
			}
			
			// The cached config is built only once, so credentials reloaded later do not reach it.
			if (baseConfig == null) baseConfig = initFTPBaseConfig();
	
			FTPHandler ftp = new SFTPHandlerImpl(baseConfig);
			try {
				ftp.initialize();
				cat.debug("Testing if SFTP is connected...");
				boolean isConnected = ftp.isConnected();
				cat.debug("SFTP is connected: " + isConnected);
				return isConnected;
			} catch (IOException e) {
				cat.error(e);
				return false;
			} finally {
				try {
					ftp.disconnect();
				} catch (IOException e) {
					cat.error(e);
					return false;
				}
			}
		}
		finally {
			cat.endTimer("testSFTP");
		}
	}
	
	/**
	 * Lists remoteDir and returns true only for a regular file whose name ends in ".DONE" and
	 * equals donefile exactly, so donefile must include that suffix. Any error, including a null
	 * donefile, is logged and gives false.
	 */
	public static boolean checkDoneFileExists(String donefile) {
		cat.beginTimer("checkDoneFileExists");

		try{
			if (!loadSFTPCredentials()) {
				cat.error("Failed to load SFTP credentials while testing SFTP connection!");
				return false;
			}
			
			if (baseConfig == null){ baseConfig = initFTPBaseConfig(); }
	
			FTPHandler ftp = new SFTPHandlerImpl(baseConfig);
			try {
				ftp.initialize();
				cat.debug("Check done file- " + donefile);
				
				// The working directory is set first because listFiles() is called without a path.
				ftp.changeWorkingDirectory(remoteDir);

				for (FTPFileHandler file : ftp.listFiles()) {
					if (file.getName().endsWith(".DONE")) {
						cat.debug("Current File- " + file.getName());
						if (file.isFile()) {
							if (donefile.equals(file.getName())) {
								cat.debug("Done file found. Will skip processing...");
								return true;
							}
						}
					}
				}
			} catch (Exception e) {
				cat.error(e);
				return false;
			} finally {
				try {
					ftp.disconnect();
				} catch (IOException e) {
					cat.error(e);
					return false;
				}
			}
			
			return false;
		}
		finally {
			cat.endTimer("checkDoneFileExists");
		}
	}
	
	//Send file to SFTP server
	private static boolean SFTPStream(ByteArrayOutputStream baos, String name) {
		
		// Credentials are loaded only when no server is cached yet, so values loaded by an earlier
		// call are reused.
		if (server==null && !loadSFTPCredentials()) {
			cat.error("Failed to load SFTP credentials when sending file to server! This message should not print as loadSFTPCredentials should be called prior to SFTPStream, and any error handled then!");
			return false;
		}
		
		try {
			if (baseConfig == null) {
				baseConfig = initFTPBaseConfig();
			}
			FTPHandler ftp = new SFTPHandlerImpl(baseConfig);
			ftp.initialize();
		
		    try {
			    if (baos != null) {
					if (ftp.isConnected()) {
						InputStream is = new ByteArrayInputStream(baos.toByteArray());
						// remoteDir was made to end with "/", so the name is appended directly.
						String remoteFile = baseConfig.getRemoteCompletionDir() + name;
							
						if (ftp.storeFile(remoteFile, is)) {
							return true;
						} else {
							cat.error("Unable to save file on remote server " + server);
							return false;
						}
					} else {
						cat.error("Unable to to connect to SFTP server " + server);
						return false;
					}
				}
			    else {
			    	// A null stream is logged and falls through to the final false after
			    	// disconnecting.
			    	cat.error("Failed to send File! File " + name + " is null!");
				}
		    } finally {
		    	// An IOException from disconnect is caught by the outer catch and returns false,
		    	// even after storeFile has succeeded.
		    	ftp.disconnect();
		    }
		} catch (IOException e) {
			cat.error(e);
			return false;
		}
		return false;
	}
	

	//Delete file(s) from SFTP server
	public static boolean SFTPDelete(String namePattern) {
		
		// Same lazy credential load as SFTPStream.
		if (server==null && !loadSFTPCredentials()) {
			cat.error("Failed to load SFTP credentials when sending file to server! This message should not print as loadSFTPCredentials should be called prior to SFTPStream, and any error handled then!");
			return false;
		}
		
		try {
			if (baseConfig == null) {
				baseConfig = initFTPBaseConfig();
			}
			FTPHandler ftp = new SFTPHandlerImpl(baseConfig);
			ftp.initialize();
		
		    try {
				if (ftp.isConnected()) {

					FTPFileHandler[] files = ftp.listFiles(baseConfig.getRemoteCompletionDir());
					for (FTPFileHandler file : files) {
						// Matches namePattern anywhere in the file name, so the pattern "T1__ORD"
						// removes both "T1__ORD_a.zip" and "X_T1__ORD.zip".
						if (file != null && file.isFile() && file.getName()!=null && file.getName().indexOf(namePattern)!=-1) {
							String remoteFile = baseConfig.getRemoteCompletionDir() + file.getName();
							
							try {
								ftp.deleteFile(remoteFile);
								cat.debug("Deleted file " + remoteFile);
							} catch (IOException e) {
								// A failed delete is only logged; the loop goes on and the method
								// still returns true.
								cat.error("Unable to delete " + remoteFile);
							}
						}
					}
					return true;
				}
				else {
					cat.error("Unable to to connect to SFTP server " + server);
					return false;
				}
			}
		    finally {
		    	ftp.disconnect();
		    }
		} catch (IOException e) {
			cat.error(e);
			return false;
		}
	}
	
	/**
	 * Overload that keeps the random pause before upload turned on.
	 */
	public static boolean zipAndFTP(StringBuffer buff, String fileName, boolean zipCsvMode, YFS_Data_Extract_Job dej) {
		return zipAndFTP(buff, fileName, zipCsvMode, dej, true);
	}
	
	/**
	 * Encodes the buffer as bytes and either writes one zip entry "<name>.csv" and uploads
	 * "<name>.zip", or uploads the bytes raw under the bare name. Job transfer time and size are
	 * recorded only in zip mode. Every failure is logged and gives false.
	 */
	public static boolean zipAndFTP(StringBuffer buff, String fileName, boolean zipCsvMode, YFS_Data_Extract_Job dej, boolean sleep) {
		cat.beginTimer("zipAndFTP");
		// Spaces and colons are removed from the name, so "A B:C" becomes "ABC".
		fileName = fileName.replace(" ", "").replace(":", "");
		
		try{
			if (sleep) {
				// Pauses a random 0 to just under 10 seconds before starting the upload.
				java.lang.Thread.sleep((int)(Math.random()*10000));
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			try {
				if (server==null && !loadSFTPCredentials()) {
					cat.debug("Loading SFTP credentials failed during recordset processing!");
					return false;
				}
				int len = buff.length();
				int len2 = 0;
				byte[] bytes = new byte[len];
				// getBytes() with no charset uses the platform default encoding; len above counts
				// characters, not bytes.
				bytes = buff.toString().getBytes();

				if (zipCsvMode) {
					ZipOutputStream zip = new ZipOutputStream(baos);
					ZipEntry ze = new ZipEntry(fileName + ".csv");
					zip.putNextEntry(ze);
					zip.setLevel(Deflater.BEST_COMPRESSION);
					zip.write(bytes);
					zip.closeEntry();
					zip.close();
					zip.flush();
					// The remote name gains ".zip" while the entry inside keeps ".csv".
					fileName += ".zip";
					len2 = baos.size();
					cat.debug("SIZE of data- " + len + ", SIZE of zip- " + len2);
				}
				else {
					baos.write(bytes);
				}
				// Drops this method's references to the text and bytes so they can be collected
				// during the upload; the caller's buffer is untouched.
				bytes = null;
				buff = null;
				
				long start = System.currentTimeMillis();
				boolean result = SFTPStream(baos, fileName);
				if (!result){
					cat.error("Failed to send file " + fileName + " to server " + server);
					return false;
				}
				// len2 stays 0 in raw mode, so only zipped uploads write transfer time and size to
				// the job.
				if (dej!=null && len2>0) {
					long time = System.currentTimeMillis()-start;
					dej.setFile_Transfer_Time(time);
					cat.debug("Time take for transfer- " + time + " millis");
					dej.setFile_Transfer_Size(len2);
				}
			}
			catch(Exception e){
				cat.error(e);
				return false;
			}
			finally {
				baos.flush();
				baos.close();
			}
		}
		catch(Exception e){
			cat.error(e);
			return false;
		}
		finally {
			cat.endTimer("zipAndFTP");
		}
		
		return true;
	}
	
	public static String getFilename(YFCElement elem){
		return getFilename(elem, true);
	}
	
	/**
	 * ExtractStartts and ExtractEndts must be present, because their toString() is taken without a
	 * null check.
	 */
	public static String getFilename(YFCElement elem, boolean includeJobSlNo){
		String taskid = elem.getAttribute("TaskId");
		String table = elem.getAttribute("TableName");

		YTimestamp exStartts = elem.getYTimestampAttribute("ExtractStartts");
		YTimestamp exEndts = elem.getYTimestampAttribute("ExtractEndts");
		int jobSlNo = elem.getIntAttribute("JobSlNo");
		int totalJobs = elem.getIntAttribute("TotalJobs");
		
		String starttsStr = exStartts.toString();
		String endtsStr = exEndts.toString();

		return getFilename(taskid, table, starttsStr, endtsStr, jobSlNo, totalJobs, includeJobSlNo);
	}
	
	public static String getFilename(String taskid, String table, String starttsStr, String endtsStr){
		return getFilename(taskid, table, starttsStr, endtsStr, 0, 0, false);
	}
	
	/**
	 * Builds "taskid__table__start_end", adding "_n_of_m" when asked: T1, ORD, s, e, 2, 5 and true
	 * give "T1__ORD__s_e_2_of_5".
	 */
	public static String getFilename(String taskid, String table, String starttsStr, String endtsStr, int jobSlNo, int totalJobs, boolean includeJobSlNo){
		String name = taskid + "__" + table + "__" + starttsStr + "_" + endtsStr;
		if (includeJobSlNo){
			name += "_" + jobSlNo + "_of_" + totalJobs;
		}
		return name;
	}
	
	/**
	 * Counts data extract jobs on the backup pool as a connectivity probe; exceptions reach the
	 * caller, and the pool flag is always removed.
	 */
	public static void testBackupDBQuery(YCPContext oEnv) {
		cat.beginTimer("testBackupDBQuery");
		java.util.Map<Long, String> backupPoolByThreadMap = null;
		long threadid = Thread.currentThread().getId();

		try {
			//Set backup pool map, so that in subsequent db connection calls, backup pool is refreshed.
			backupPoolByThreadMap=(Map<Long, String>)oEnv.get("BackupPoolByThreadMap");
			if (backupPoolByThreadMap!=null) {
				backupPoolByThreadMap.put(threadid, "dbPoolBackup");
				cat.debug("Adding to backupPoolByThreadMap - Thread" + threadid);
			}
		
			cat.debug("Testing if backup database is connected...");
			PLTQueryBuilder qry=new PLTQueryBuilder(false);
			int i = (int)YFS_Data_Extract_JobDBHome.getInstance().countWithWhere(oEnv, qry);
			cat.debug("Backup database connected successfully. Data extract job count -" + i);
			
		}
		//We want the retry code to run... we should not handle any exception here.
		finally {
			if (backupPoolByThreadMap!=null) {
				backupPoolByThreadMap.remove(threadid);
				cat.debug("Removing from backupPoolByThreadMap - Thread" + threadid);
			}
			cat.endTimer("testBackupDBQuery");
		}
	}
	
	/**
	 * Retries the backup probe up to extractQueryRetryMax times with the same sleep rule as the
	 * query retries, returning true at the first success. After the last failure it logs a message
	 * chosen by elapsed time and CDE100014, then returns false.
	 */
	public static boolean testBackupDB(YCPContext oEnv, long backupDBInitialMillis, long currMillis) {
		
		cat.beginTimer("testBackupDB");

		int counter = 0;
		try {
			while (counter<extractQueryRetryMax) {
				try{
					//Try to get any stored data extract job
					testBackupDBQuery(oEnv);
					return true;
				}
				catch (Exception e) {
					counter++;
					if (counter<extractQueryRetryMax) {
						cat.warn("Retrying query to backup db (" + counter + ") after it failed");
						int sleep = extractQueryRetryIntervalSecs;
						if (extractQueryRetryIntervalProgressive) sleep *= counter;
						cat.debug("Trying to sleep for " + sleep + "s before retrying again.");
						try {
							java.lang.Thread.sleep(sleep*1000);
						} catch (InterruptedException e1) {
							//Interrupted sleep just moves on to the next retry
						}
					}
					else {
						// Equal millisecond values mark the first failure for this trigger; an
						// elapsed time over 21600000 ms, which is 6 hours, gets the restart advice
						// instead.
						if (currMillis-backupDBInitialMillis==0) {
							cat.error("#### Connection to backup db failed for this trigger after multiple retries.\n"
									+ "#### If you see this error the very first time you run data extract agent, possibly the backup database is not configured correctly, in which case contact Example Corp.\n"
									+ "#### If you see this error even after having successfully run data extract agent earlier, it may be because either the backup db is down, or in replay mode, or had a momentary disconnection."
									+ "#### As a result, data extract will be suspended for the current trigger and will be reattempted in the next trigger.\n"
									+ "#### There is no need to worry as no table data will be missed from getting extracted.\n");
						}
						else if (currMillis-backupDBInitialMillis>21600000) {
							cat.error("#### Connection to backup db failed for more than 6 hours now. Try restarting the data extract agent server."
									+ "#### There is no need to worry as no table data will be missed from getting extracted.\n");
						}
						else {
							cat.error("#### Connection to backup db failed for this trigger after multiple retries."
									+ "#### Data extract will be suspended for the current trigger and will be reattempted in the next trigger.\n"
									+ "#### There is no need to worry as no table data will be missed from getting extracted.\n");
						}
						cat.error("Error message - " + e.toString());
						YFCException ex =  new YFCException("CDE100014");
						cat.error(ex);
					}
				}
			}
			
			return false;
		}

		finally {
			cat.endTimer("testBackupDB");
		}
	}
	
	/**
	 * Counts this config's jobs whose RunAt equals currentTime exactly.
	 */
	public static int getJobCountForRun(YCPContext oEnv, String configKey, YTimestamp currentTime) {
		YFS_Data_Extract_JobDBHome dbhome = YFS_Data_Extract_JobDBHome.getInstance();
		PLTQueryBuilder qry = getQueryForJobsForRun(configKey, currentTime, dbhome);
		return (int)dbhome.countWithWhere(oEnv, qry);
	}
	
	/**
	 * Builds the config key plus exact RunAt match, which getJobCountForRun uses for its count.
	 */
	public static PLTQueryBuilder getQueryForJobsForRun(String configKey, YTimestamp currentTime, YFS_Data_Extract_JobDBHome dbhome) {
    	PLTQueryBuilder qry = new PLTQueryBuilder();
    	qry.appendString(dbhome.getAttribute("DataExtractConfigKey").getColumnName(), "=", configKey);
    	qry.appendAND();
    	qry.appendYTimestamp(dbhome.getAttribute("RunAt").getColumnName(), "=", currentTime);
    	return qry;
	}
	
	/**
	 * Applies each CSV and fetch property that passes its check to the static fields. Each
	 * rejected property adds "prop::value" and "prop_Valid_Values::hint" entries to the returned
	 * set, so an empty set means nothing was rejected. A field keeps its previous value when the
	 * property is absent.
	 */
	public static java.util.Set<String> testCustomProperties(){
		cat.beginTimer("testCustomProperties");
		try{
			java.util.Set<String> failSet = new HashSet<String>();
			String prop = "yfs.coc.dataextract.csv.delimiter";
			String delProp = YFSSystem.getProperty(prop);
			if (delProp!=null) {
				// Checked before the TAB mapping; the word "TAB" in any case becomes a tab
				// character.
				if (!delProp.contains("\"") && !delProp.contains("\n")) {
					csvdel=delProp;
					if ("TAB".equalsIgnoreCase(delProp)) {
						csvdel="\t";
					}
					cat.debug("CSV_DELIMITER - set from property yfs.coc.dataextract.csv.delimiter to " + csvdel);
				}
				else {
					cat.error("Property yfs.coc.dataextract.csv.delimiter (" + delProp + ") - cannot contain a double qoute or new line.");
					failSet.add(prop +"::" + delProp);
					failSet.add(prop +"_Valid_Values::Strings not containg double quote or new line. For setting tab character as delimiter, specify \"TAB\".");
				}
			}
	
			prop = "yfs.coc.dataextract.csv.escapedoublequote";
			String edqProp = YFSSystem.getProperty(prop);
			if (edqProp!=null) {
				// The delimiter set above must already be in place, since the escape may not
				// contain it.
				if (!edqProp.contains("\"") && !edqProp.contains("\n") && !edqProp.contains(csvdel)) {
					csvescapedoublequote=edqProp;
					cat.debug("CSV_ESCAPE_DUOBLE_QUOTE - set from property yfs.coc.dataextract.csv.escapedoublequote to " + csvescapedoublequote);
				}
				else {
					cat.error("Property yfs.coc.dataextract.csv.escapedoublequote (" + edqProp + ") - cannot contain a double qoute, new line or csv delimiter- " + csvdel);
					cat.error("No need to set this property as double double-quote as that is the OOB value.");
					failSet.add(prop +"::" + edqProp);
					failSet.add(prop +"_Valid_Values::Strings not containg double quote, new line or csv delimiter- " + csvdel + ". Example- &quot; Default- \"\"");
				}
			}
	
			prop = "yfs.coc.dataextract.csv.newlinelastrecord";
			String newLineLastRecordProp = YFSSystem.getProperty(prop);
			if (newLineLastRecordProp!=null) {
				csvnl=Utils.isTrue(newLineLastRecordProp);
				cat.debug("CSV_NEW_LINE_LAST_RECORD - set from property yfs.coc.dataextract.csv.newlinelastrecord to " + newLineLastRecordProp);
			}

			prop = "yfs.coc.dataextract.csv.firstrowheader";
			String firstRowHeaderProp = YFSSystem.getProperty(prop);
			if (firstRowHeaderProp!=null) {
				csvheader=Utils.isTrue(firstRowHeaderProp);
				cat.debug("CSV_FIRST_ROW_HEADER - set from property yfs.coc.dataextract.csv.firstrowheader to " + firstRowHeaderProp);
			}
		
			prop = "yfs.coc.dataextract.fetch.maxrows";
			String maxRowsProp = YFSSystem.getProperty(prop);
			if (maxRowsProp!=null) {
				try{
					// A non-numeric value leaves the previous maxRows, and the floor below still
					// applies: "500" becomes 2000.
					maxRows = Integer.parseInt(maxRowsProp);
				}
				catch (NumberFormatException nfe){
					cat.error("Property yfs.coc.dataextract.fetch.maxrows (" + maxRowsProp + ") - must be a positive integer.");
					failSet.add(prop +"::" + maxRowsProp);
					failSet.add(prop+"_Valid_Values::Positive integers");
				}
				if (maxRows<2000) {
					maxRows = 2000;
				}
				cat.debug("MAX_ROWS_TO_EXTRACT - set from property yfs.coc.dataextract.fetch.maxrows to " + maxRows);
			}

			prop = "yfs.coc.dataextract.fetch.maxhoursold";
			String maxHoursOldProp = YFSSystem.getProperty(prop);
			if (maxHoursOldProp!=null) {
				cat.debug("MAX_HOURS_OLD_DATA - set from property yfs.coc.dataextract.fetch.maxhoursold to " + maxHoursOldProp);
				try{
					// Hours are turned into minutes, so "2" gives 120.
					maxOldDataMinutes = Integer.parseInt(maxHoursOldProp)*60;
				}
				catch (NumberFormatException nfe){
					cat.error("Property yfs.coc.dataextract.fetch.maxhoursold (" + maxHoursOldProp + ") - must be a positive integer.");
					failSet.add(prop +"::" + maxHoursOldProp);
					failSet.add(prop+"_Valid_Values::Positive integers");
				}
				// Under 60 minutes is reported in the returned set, and the value that was parsed
				// stays in place.
				if (maxOldDataMinutes < 60) {
					cat.error("Property yfs.coc.dataextract.fetch.maxhoursold (" + maxHoursOldProp + ") - must be a positive integer.");
					failSet.add(prop +"::" + maxHoursOldProp);
					failSet.add(prop+"_Valid_Values::Positive integers");
				}
			}
			
			// Read after maxhoursold, so when both properties are set, this one decides
			// maxOldDataMinutes.
			prop = "yfs.coc.dataextract.fetch.maxminsold";
			String maxMinsOldProp = YFSSystem.getProperty(prop);
			if (maxMinsOldProp!=null) {
				cat.debug("MAX_MINS_OLD_DATA - set from property yfs.coc.dataextract.fetch.maxminsold to " + maxMinsOldProp);
				try{
					maxOldDataMinutes = Integer.parseInt(maxMinsOldProp);
				}
				catch (NumberFormatException nfe){
					cat.error("Property yfs.coc.dataextract.fetch.maxminsold (" + maxMinsOldProp + ") - must be a positive integer.");
					failSet.add(prop +"::" + maxMinsOldProp);
					failSet.add(prop+"_Valid_Values::Positive integers greater than equal to " + CDE_MAX_MINUTES_OLD_DATA_LOW);
				}
				if (maxOldDataMinutes < CDE_MAX_MINUTES_OLD_DATA_LOW) {
					maxOldDataMinutes = CDE_MAX_MINUTES_OLD_DATA_LOW;
					cat.debug("MAX_MINUTES_OLD_DATA - reset to minimum of 5");
				}
			}
			
			prop = "yfs.coc.dataextract.fetch.extractQueryRetryMax";
			String extractQueryRetryMaxProp = YFSSystem.getProperty(prop);
			if (extractQueryRetryMaxProp!=null) {
				cat.debug("EXTRACT_QUERY_RETRY_MAX - set from property yfs.coc.dataextract.fetch.extractQueryRetryMax to " + extractQueryRetryMaxProp);
				try{
					extractQueryRetryMax = Integer.parseInt(extractQueryRetryMaxProp);
				}
				catch (NumberFormatException nfe){
					cat.error("Property yfs.coc.dataextract.fetch.extractQueryRetryMax (" + extractQueryRetryMaxProp + ") - must be a positive integer.");
					failSet.add(prop +"::" + extractQueryRetryMaxProp);
					failSet.add(prop+"_Valid_Values::Positive integers greater than equal to 1.");
				}
				// The floor keeps both retry loops making at least one attempt.
				if (extractQueryRetryMax < 1) {
					extractQueryRetryMax = 1;
					cat.debug("EXTRACT_QUERY_RETRY_MAX - reset to minimum of 1");
				}
			}
			
			prop = "yfs.coc.dataextract.fetch.extractQueryRetryIntervalSecs";
			String extractQueryRetryIntervalSecsProp = YFSSystem.getProperty(prop);
			if (extractQueryRetryIntervalSecsProp!=null) {
				cat.debug("EXTRACT_QUERY_RETRY_INTERVAL_SECS - set from property yfs.coc.dataextract.fetch.extractQueryRetryIntervalSecs to " + extractQueryRetryIntervalSecsProp);
				try{
					extractQueryRetryIntervalSecs = Integer.parseInt(extractQueryRetryIntervalSecsProp);
				}
				catch (NumberFormatException nfe){
					cat.error("Property yfs.coc.dataextract.fetch.extractQueryRetryIntervalSecs (" + extractQueryRetryIntervalSecsProp + ") - must be a positive integer.");
					failSet.add(prop +"::" + extractQueryRetryIntervalSecsProp);
					failSet.add(prop+"_Valid_Values::Positive integers greater than equal to 0.");
				}
				// Zero means the retries run back to back, without sleeping.
				if (extractQueryRetryIntervalSecs < 0) {
					extractQueryRetryIntervalSecs = 0;
					cat.debug("EXTRACT_QUERY_RETRY_INTERVAL_SECS - reset to minimum of 0");
				}
			}
			
			prop = "yfs.coc.dataextract.fetch.extractQueryRetryIntervalProgressive";
			String extractQueryRetryIntervalProgressiveProp = YFSSystem.getProperty(prop);
			if (extractQueryRetryIntervalProgressiveProp!=null) {
				cat.debug("EXTRACT_QUERY_RETRY_INTERVAL_PROGRESSIVE - set from property yfs.coc.dataextract.fetch.extractQueryRetryIntervalProgressive to " + extractQueryRetryIntervalProgressiveProp);
				extractQueryRetryIntervalProgressive = Utils.isTrue(extractQueryRetryIntervalProgressiveProp);
			}

			prop = "yfs.coc.dataextract.message.removecolumnnames";
			String removecolumnnamesInMessageProp = YFSSystem.getProperty(prop);
			if (removecolumnnamesInMessageProp!=null) {
				cat.debug("MESSAGE_PASS_COLUMN_NAMES - set from property yfs.coc.dataextract.message.removecolumnnames to " + removecolumnnamesInMessageProp);
				removecolumnnamesInMessage = Utils.isTrue(removecolumnnamesInMessageProp);
			}

			prop = "yfs.coc.dataextract.fetch.maxdaysextractatonce";
			String maxDaysExtractAtOnceProp = YFSSystem.getProperty(prop);
			if (maxDaysExtractAtOnceProp!=null) {
				try{
					// A negative value is reported but still stored.
					maxDaysExtractAtOnce = Integer.parseInt(maxDaysExtractAtOnceProp);
					cat.debug("MAX_DAYS_EXTRACT_AT_ONCE - set from property yfs.coc.dataextract.fetch.maxdaysextractatonce to " + maxDaysExtractAtOnce);
					if (maxDaysExtractAtOnce < 0) {
						cat.error("Property yfs.coc.dataextract.fetch.maxdaysextractatonce (" + maxDaysExtractAtOnceProp + ") - must be a positive integer.");
						failSet.add(prop +"::" + maxDaysExtractAtOnceProp);
						failSet.add(prop+"_Valid_Values::Positive integers");
					}
				}
				catch (NumberFormatException nfe){
					cat.error("Property yfs.coc.dataextract.fetch.maxdaysextractatonce (" + maxDaysExtractAtOnceProp + ") - must be a positive integer.");
					failSet.add(prop +"::" + maxDaysExtractAtOnceProp);
					failSet.add(prop+"_Valid_Values::Positive integers");
				}
			}
			
			return failSet;
		}
		finally {
			cat.endTimer("testCustomProperties");
		}
	}
	
	
	/**
	 * Gets a new context pair from the multi-schema helper and returns the whole pair, with the
	 * context at index 0. The new context is given the caller's DB time and, when both support it,
	 * the caller's client properties. On failure the new context, if created, is rolled back and
	 * the error is wrapped in a YFCException.
	 */
	static Object[] getNewContext(YCPContext oOldEnv, java.lang.String classMethodName)
	throws java.lang.Exception
	{
		cat.beginTimer("getNewContext");
		YCPContext newCtx = null;
		Object pair[] = null;
		try {

			pair = YCPMultiSchemaHelper.ConnectionHelper.getNewContext(oOldEnv, classMethodName);
			newCtx = (YCPContext) pair[0];
			cat.debug("oOldEnv.getDBDate"+oOldEnv.getDBDate());
			cat.debug("oEnv.getDBDate() old "+newCtx.getDBDate());
			// Gives the new context the same database date as the calling context.
			newCtx.setDBTime(oOldEnv.getDBDate());

			//Setting the client version for the new context if the calling Business Logic is using the
			// YCP interfaces.
			cat.debug("Checking for oOldEnv is an instance of ClientVersionSupport : "+oOldEnv.getClass());
			cat.debug("Checking for newCtx is an instance of ClientVersionSupport : "+newCtx.getClass());

			if(oOldEnv instanceof ClientVersionSupport && newCtx instanceof ClientVersionSupport){
				cat.debug("Setting the ClientVersionSupport object"+oOldEnv.getClientProperties());
				((ClientVersionSupport)newCtx).setClientProperties(((ClientVersionSupport)oOldEnv).getClientProperties());
			}
			cat.debug("oEnv.getDBDate() after setting from oOldEnv"+newCtx.getDBDate());
			return pair;

		} catch(Exception e) {
			if(newCtx != null)
				newCtx.rollback();
			throw new YFCException(e);
		} finally {
			cat.endTimer("getNewContext");
		}
	}


	public static void main(String[] args) {
	}
}
