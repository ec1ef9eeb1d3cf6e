/*
 * Manages data extract configuration records through one XML entry point. manageDataExtractConfig
 * stores the context and the input root in instance fields, checks the root tag and dispatches on
 * its Action attribute to add, modify, delete, get, list or migrate handlers. Each handler reads
 * input attributes through the small getters at the end of the file, validates the table against
 * the entity repository, writes YFS_Data_Extract_Config and YFS_Data_Extract_Column rows, and
 * leaves its result in oElem. Column rows are tied to a config only through its config key, so
 * every handler that writes column rows does so after the config row exists.
 */
package com.ibm.sterling.afc.services.provider.dataextract;

import com.ibm.sterling.shared.afc.services.CocDataExtracConstants;
import com.pelmevel.shared.dbclasses.YFS_Data_Extract_ConfigDBHome;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Column;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Config;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.tools.entityguru.generator.ResourceBrowser;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Programmatic Data Extraction Configuration
 *
 */
public class CocDataExtractConfig implements CocDataExtracConstants {

	/*
	 * Programmatic Data Extract Configuration.
	 * 
	 * Data extract configuration is managed in YFS_Data_Extract_Config via the
	 * API manageDataExtractConfig.
	 * 
	 * YFS_Data_Extract_Column holds the columns mapped to a configuration.
	 * Multiple columns can be managed for a data extract config record.
	 */

	private static YFCLogCategory cat = YFCLogCategory
			.instance(CocDataExtractConfig.class.getName());

	/**
	 * Root element of the current call's input document; every attribute getter reads from it, and
	 * each call to manageDataExtractConfig overwrites it.
	 */
	private YFCElement decElem = null;
	/**
	 * Result element left by the handler that ran; the entry point returns its owner document.
	 */
	private YFCElement oElem = null;
	/**
	 * Context of the current call, passed to every database read and write.
	 */
	private YCPContext oEnv = null;

	/**
	 * API to Manage data extract configuration
	 * 
	 * @param env
	 * @param inDoc
	 * @return
	 * @throws Exception
	 */

	/*
	 * Input XML-
	 *  <DataExtractConfig DataExtractConfigKey="120221026723782899"
	 * TaskId="ITEMMASTER" TableName="YFS_MY_ITEM_V" Columns="ITEM_ID, SHORT_DESCRIPTION,
	 * ORGANIZATION_CODE" FrequencyInHours="0" FirstRunExtractInDays="1"
	 * IsInactive="Y" />
	 */

	public YFCDocument manageDataExtractConfig(YCPContext env, YFCDocument inDoc)
			throws Exception {
		// The timer is ended in the finally block, so it is closed even when a handler throws.
		try {
			cat.beginTimer("manageDataExtractConfig");

			oEnv = env;
			decElem = inDoc.getDocumentElement();
			// Must run before any getter is used, because the getters dereference decElem without
			// a null check.
			validateRoot();

			cat.debug("Data Config input- " + decElem);

			String action = getActionElem();
			// errorAction always throws, so a missing Action never reaches the switch, where a
			// null string would fail with a NullPointerException.
			if (action == null)
				errorAction(action);

			// Matching is case-sensitive: Action="add" falls to the default branch and is rejected
			// with CDE100009.
			switch (action) {
			case "ADD":
				addDataExtractConfig();
				break;
			case "MODIFY":
				modifyDataExtractConfig();
				break;
			case "DELETE":
				deleteDataExtractConfig();
				break;
			case "GET":
				getDataExtractConfig();
				break;
			case "LIST":
				listDataExtractConfig();
				break;
			case "MIGRATE":
				migrateConfigToNewversion();
				break;
			default:
				errorAction(action);
			}

			cat.debug("Output doc: " + oElem);
			// For add, modify, delete and get this is the fresh document built by
			// getDataExtractConfigOut; for list and migrate it is the document holding the
			// DataExtractConfigList root.
			return oElem.getOwnerDocument();
		} finally {
			cat.endTimer("manageDataExtractConfig");
		}

	}

	/**
	 * Method to add an entry to Data Config table
	 * 
	 * @throws Exception
	 */
	/*
	 * Input XML- <DataExtractConfig TaskId="ITEMMASTER" TableName="YFS_MY_ITEM_V" Columns="ITEM_ID, SHORT_DESCRIPTION, ORGANIZATION_CODE" FrequencyInHours="0" FirstRunExtractInDays="1" IsInactive="Y" />
	 */
	private void addDataExtractConfig() throws Exception {
		try {
			cat.beginTimer("addDataExtractConfig");

			// Only presence is checked here: TaskId must be non-void and at most 50 characters,
			// TableName non-void, Columns not blank.
			validateTaskId();
			validateTableName();
			validateColumns();

			// The lookup is driven by the whole input element, so any existing record it matches
			// blocks the add with CDE100007 and the existing key, task and table are reported.
			YFS_Data_Extract_Config alreadyExists = YFS_Data_Extract_ConfigDBHome
					.getInstance().selectWithKey(oEnv, decElem);
			if (alreadyExists != null) {
				YFCException ex = new YFCException("CDE100007");
				ex.setAttribute("DataExtractConfigKey",
						alreadyExists.getData_Extract_Config_Key());
				ex.setAttribute("TaskId", alreadyExists.getTask_Id());
				ex.setAttribute("TableName", alreadyExists.getTable_Name());
				throw ex;
			}

			// Validate Table, Columns
			EntityRepository er = CocDataExtractUtils.getEntityRepository();
			// Table names are trimmed and uppercased by getTableName, so "yfs_my_item_v " resolves
			// the same entity as "YFS_MY_ITEM_V".
			YFCEntityDBHome<?, ?> dbhome = CocDataExtractUtils
					.getEntityDBHomeForTable(er, getTableName());
			if (dbhome == null) {
				YFCException ex = new YFCException("CDE100017");
				ex.setAttribute("TableName", getTableName());
				throw ex;
			}

			validateTableForExtract(getTableName(), dbhome);

			// A table without a modify timestamp column is refused with CDE100018.
			if (!CocDataExtractUtils.isModifytsDefined(dbhome)) {
				YFCException ex = new YFCException("CDE100018");
				ex.setAttribute("TableName", getTableName());
				throw ex;
			}

			// frequency
			long frequencyInHrs = getFrequencyInHours();
			// Negative values are treated as zero. Example: FrequencyInHours="-3" and
			// FrequencyInMins="0" both end as 0, so the default below applies.
			if (frequencyInHrs < 0){
				frequencyInHrs = 0;
			}
			
			long frequencyInMins = getFrequencyInMins();
			if (frequencyInMins < 0){
				frequencyInMins = 0;
			}

			// if frequency in hours & mins are zero -> default is 24 hours
			if ((frequencyInHrs == 0) && (frequencyInMins == 0)) {
				frequencyInHrs = CDE_DEFAULT_FREQUENCY_HOURS;
			}

			// First run extract in days
			long firstRunExtractInDays = CDE_DEFAULT_FIRST_RUN_EXTRACT_IN_DAYS;
			// Only a positive value overrides the default; 0 or a negative value keeps
			// CDE_DEFAULT_FIRST_RUN_EXTRACT_IN_DAYS.
			if (getFirstRunExtractInDays() > 0) {
				firstRunExtractInDays = getFirstRunExtractInDays();
			}

			// Create data config db entry
			YFS_Data_Extract_Config dec = YFS_Data_Extract_Config
					.newInstance(oEnv);
			
			// A caller-supplied key is used only when it is non-void.
			if(!YFCCommon.isVoid( getDataExtractConfigKey())){
				dec.setData_Extract_Config_Key(getDataExtractConfigKey());
			}

			dec.setTask_Id(getTaskId());
			dec.setTable_Name(getTableName());
			dec.setFrequency_In_Hours(frequencyInHrs);
			dec.setFrequency_In_Minutes(frequencyInMins);
			dec.setFirst_Run_Extract_In_Days(firstRunExtractInDays);
			// A new config always starts in the not-running state, whatever the input says.
			dec.setRunning_Status(CDE_CONFIG_STATUS_NOT_RUNNING);
			// IsInactive, NextRun and NextStartts are copied only when present and non-void, so
			// blank attributes leave the new record's values as newInstance set them.
			if (decElem.hasAttribute("IsInactive")
					&& !YFCCommon.isStringVoid(getIsInactive())) {
				dec.setIs_Inactive(getIsInactive());
			}

			if (decElem.hasAttribute("NextRun") && (!YFCCommon.isVoid(getNextRun()))) {
				dec.setNext_Run(getNextRun());
			}

			if (decElem.hasAttribute("NextStartts") && (!YFCCommon.isVoid(getNextStartts()))) {
				dec.setNext_Startts(getNextStartts());
			}

			
			// insert
			dec.insert();

			String columns = getColumns();
			// Columns were stripped of spaces and uppercased by getColumns. Example: "item_id,
			// short_description" splits into ITEM_ID and SHORT_DESCRIPTION; split drops trailing
			// empty entries, so "A,B," yields only A and B.
			for (String column : columns.split(",")) {
				String validity = CocDataExtractUtils.isValidColumn(dbhome,
						column);

				// INVALID raises CDE100012 and LOB raises CDE100015, both naming the table and
				// column; any other result lets the column row be inserted.
				switch (validity) {
				case "INVALID":
					YFCException ex = new YFCException("CDE100012");
					ex.setAttribute("TableName", getTableName());
					ex.setAttribute("ColumnName", column);
					throw ex;
				case "LOB":
					YFCException ex1 = new YFCException("CDE100015");
					ex1.setAttribute("TableName", getTableName());
					ex1.setAttribute("ColumnName", column);
					throw ex1;
				}

				YFS_Data_Extract_Column decl = YFS_Data_Extract_Column
						.newInstance(oEnv);
				decl.setData_Extract_Config_Key(dec.getData_Extract_Config_Key());
				decl.setColumn_Name(column);
				decl.insert();
			}

			// The output is built from the record just inserted, with its Columns attribute read
			// from the column rows.
			oElem = getDataExtractConfigOut(dec);

		} finally {
			cat.endTimer("addDataExtractConfig");
		}
	}

	/**
	 * Modify Data config
	 * 
	 */
	/*
	 * Input XML- <DataExtractConfig DataExtractConfigKey="120221026723782899" TaskId="ITEMMASTER" TableName="YFS_MY_ITEM_V" Columns="item_id, short_description, organization_code" FrequencyInHours="0" FirstRunExtractInDays="1" IsInactive="Y" />
	 */
	private void modifyDataExtractConfig() throws Exception {
		try {
			cat.beginTimer("modifyDataExtractConfig");

			// TaskId is optional on modify; when given it must still pass the length check.
			if (decElem.hasAttribute("TaskId")) {
				validateTaskId();
			}

			// Not finding a record is an error (CDE100008), unlike add where finding one is.
			YFS_Data_Extract_Config dec = YFS_Data_Extract_ConfigDBHome
					.getInstance().selectWithKey(oEnv, decElem);
			if (dec == null) {
				YFCException ex = new YFCException("CDE100008");
				ex.setAttribute("DataExtractConfigKey", getDataExtractConfigKey());
				ex.setAttribute("TaskId", getTaskId());
				ex.setAttribute("TableName", getTableName());
				throw ex;
			}

			// Validate Table, Columns
			EntityRepository er = CocDataExtractUtils.getEntityRepository();
			YFCEntityDBHome<?, ?> dbhome = CocDataExtractUtils
					.getEntityDBHomeForTable(er, getTableName());
			if (dbhome == null) {
				YFCException ex = new YFCException("CDE100017");
				ex.setAttribute("TableName", getTableName());
				throw ex;
			}

			// The table named in the input is validated even when it matches the stored table.
			validateTableForExtract(getTableName(), dbhome);

			if (!CocDataExtractUtils.isModifytsDefined(dbhome)) {
				YFCException ex = new YFCException("CDE100018");
				ex.setAttribute("TableName", getTableName());
				throw ex;
			}

			// lock and get - for update
			dec = YFS_Data_Extract_ConfigDBHome.getInstance()
					.selectWithPKForUpd(oEnv,
							dec.getData_Extract_Config_Key());

			if (decElem.hasAttribute("TaskId")) {
				dec.setTask_Id(getTaskId());
			}

			// Only a real change of table demands Columns, so a new column list is supplied for
			// the new table.
			if (decElem.hasAttribute("TableName")
					&& !getTableName().equals(dec.getTable_Name()) ) {
					validateTableName();
					validateColumns();
			    	dec.setTable_Name(getTableName());

			}
			
			// Frequencies are written only when the attribute is present, and are stored as given.
			if (decElem.hasAttribute("FrequencyInHours")) {
				dec.setFrequency_In_Hours(getFrequencyInHours());
			}
			if (decElem.hasAttribute("FrequencyInMins")) {
				dec.setFrequency_In_Minutes(getFrequencyInMins());
			}
			
			// Checked on the merged record, so clearing hours on a record that already has 0
			// minutes reverts it to CDE_DEFAULT_FREQUENCY_HOURS.
			if(dec.getFrequency_In_Hours()==0 &&  dec.getFrequency_In_Minutes()==0){
				dec.setFrequency_In_Hours(CDE_DEFAULT_FREQUENCY_HOURS);
			}
			
			if (decElem.hasAttribute("FirstRunExtractInDays")) {
				dec.setFirst_Run_Extract_In_Days(getFirstRunExtractInDays());
			}
			
			// An explicit FirstRunExtractInDays="0" is replaced by the default after being set
			// above.
			if (decElem.hasAttribute("FirstRunExtractInDays")
					&& getFirstRunExtractInDays() == 0) {
				dec.setFirst_Run_Extract_In_Days(CDE_DEFAULT_FIRST_RUN_EXTRACT_IN_DAYS);
			}
			
			if(decElem.hasAttribute("IsInactive")) {
				dec.setIs_Inactive(getIsInactive());
			}
			
			if(decElem.hasAttribute("NextRun")) {
				dec.setNext_Run(getNextRun());
			}
			
			if(decElem.hasAttribute("NextStartts")) {
				dec.setNext_Startts(getNextStartts());
			}
			

			// update
			dec.update();

			String columns = getColumns();
			// When Columns is absent or empty, the existing column rows are kept as they are.
			if ((columns != null) && (!columns.isEmpty()) ) {
				String[] columnsArr = columns.split(",");
				// A value made only of commas splits into an empty array. Example: Columns=","
				// gives length 0 and raises CDE100012.
				if (columnsArr.length <= 0) {
					YFCException ex = new YFCException("CDE100012");
					ex.setAttribute("TableName", getTableName());
					ex.setAttribute("Columns", columns);
					throw ex;
				}

				// delete existing DataExtractColumns and insert new
				List<YFS_Data_Extract_Column> declList = CocDataExtractUtils
						.getColumnsObjList(oEnv,
								dec.getData_Extract_Config_Key());
				for (YFS_Data_Extract_Column decl : declList) {
					decl.delete();
				}

				// Each new column goes through the same INVALID and LOB checks as on add, against
				// the table entity resolved from the input.
				for (String column : columns.split(",")) {
					String validity = CocDataExtractUtils.isValidColumn(dbhome,
							column);

					switch (validity) {
					case "INVALID":
						YFCException ex = new YFCException("CDE100012");
						ex.setAttribute("TableName", getTableName());
						ex.setAttribute("ColumnName", column);
						throw ex;
					case "LOB":
						YFCException ex1 = new YFCException("CDE100015");
						ex1.setAttribute("TableName", getTableName());
						ex1.setAttribute("ColumnName", column);
						throw ex1;
					}

					YFS_Data_Extract_Column decl = YFS_Data_Extract_Column
							.newInstance(oEnv);
					decl.setData_Extract_Config_Key(dec
							.getData_Extract_Config_Key());
					decl.setColumn_Name(column);
					decl.insert();
				}
			}

			oElem = getDataExtractConfigOut(dec);

		} finally {
			cat.endTimer("modifyDataExtractConfig");
		}

	}

	/**
	 * Delete a data config entry
	 */
	/*
	 * Input XML-
	 * <DataExtractConfig DataExtractConfigKey="" TaskId="ITEMMASTER" TableName="YFS_MY_ITEM_V" Columns="item_id, short_description, organization_code" FrequencyInHours="0" FirstRunExtractInDays="1" IsInactive="Y" />
	 */
	private void deleteDataExtractConfig() {
		try {
			cat.beginTimer("deleteDataExtractConfig");

			// Delete accepts the same lookup input as get and modify; TaskId is checked only when
			// present.
			if (decElem.hasAttribute("TaskId")) {
				validateTaskId();
			}

			YFS_Data_Extract_Config dec = YFS_Data_Extract_ConfigDBHome
					.getInstance().selectWithKey(oEnv, decElem);
			if (dec == null) {
				YFCException ex = new YFCException("CDE100008");
				ex.setAttribute("DataExtractConfigKey", getDataExtractConfigKey());
				ex.setAttribute("TaskId", getTaskId());
				ex.setAttribute("TableName", getTableName());
				throw ex;
			}

			// Fetch columns before deleting the config
			List<YFS_Data_Extract_Column> declList = CocDataExtractUtils
					.getColumnsObjList(oEnv,
							dec.getData_Extract_Config_Key());

			// Delete dec
			dec.delete();

			for (YFS_Data_Extract_Column decl : declList) {
				decl.delete();
			}

			// The response is built from the deleted record's in-memory values.
			oElem = getDataExtractConfigOut(dec);

		} finally {
			cat.endTimer("deleteDataExtractConfig");
		}
	}

	/**
	 * Gets Data Config
	 */
	/*
	 * Input XML- <DataExtractConfig DataExtractConfigKey="0"/>
	 */
	private void getDataExtractConfig() {
		try {
			cat.beginTimer("getDataExtractConfig");

			if (decElem.hasAttribute("TaskId")) {
				validateTaskId();
			}

			// Read only; no lock is taken and nothing is written.
			YFS_Data_Extract_Config dec = YFS_Data_Extract_ConfigDBHome
					.getInstance().selectWithKey(oEnv, decElem);
			if (dec == null) {
				YFCException ex = new YFCException("CDE100008");
				ex.setAttribute("DataExtractConfigKey", getDataExtractConfigKey());
				ex.setAttribute("TaskId", getTaskId());
				ex.setAttribute("TableName", getTableName());
				throw ex;
			}

			oElem = getDataExtractConfigOut(dec);

		} finally {
			cat.endTimer("getDataExtractConfig");
		}
	}

	/**
	 * Get Data Extract Config output
	 * 
	 * @param dec
	 * @return
	 */
	private YFCElement getDataExtractConfigOut(YFS_Data_Extract_Config dec) {
		// Builds a new document whose root is a DataExtractConfig element; the record's element is
		// placed under that root and returned, so callers reach the document through
		// getOwnerDocument.
		YFCDocument outDoc = YFCDocument.createDocument();
		YFCElement root = outDoc.createElement("DataExtractConfig");
		YFCElement oelem = getDataExtractConfigOut(dec, root);
		root.appendChild(oelem);
		outDoc.appendChild(root);
		return oelem;
	}

	/**
	 * Get Data Extract Config output
	 * 
	 * @param dec
	 * @param elem
	 * @return
	 */
	private YFCElement getDataExtractConfigOut(YFS_Data_Extract_Config dec,
			YFCElement elem) {
		// The template limits the record's XML to the attributes listed in getTemplate; the record
		// element is created in the same document as elem so it can be appended there.
		YFCElement oelem = dec.getXML(elem.getOwnerDocument(), getTemplate());

		// Columns is not a field of the config record, so it is filled from the column rows for
		// this key, replacing the template's empty value.
		oelem.setAttribute("Columns", CocDataExtractUtils.getColumnsList(oEnv,
				dec.getData_Extract_Config_Key()));

		return oelem;
	}

	/**
	 * 
	 * List data config
	 * 
	 */

	/*
	 * Input XML- <DataExtractConfig DataExtractConfigKey="0" TaskId="ITEMMASTER"
	 * TableName="YFS_MY_ITEM_V" FrequencyInHours="24" FirstRunExtractInDays="30"/>
	 */

	private void listDataExtractConfig() {
		try {
			cat.beginTimer("listDataExtractConfig");

			// Every filter below is optional; an input with only Action="LIST" returns all
			// records.
			if (decElem.hasAttribute("TaskId")) {
				validateTaskId();
			}

			// where clause
			YFS_Data_Extract_ConfigDBHome dbhome = YFS_Data_Extract_ConfigDBHome
					.getInstance();
			PLTQueryBuilder qry = new PLTQueryBuilder();
			// Starting with an always-true condition lets each optional filter be added with a
			// leading AND. Example: TaskId="ITEMMASTER" FrequencyInHours="0" adds only the task
			// filter, since non-positive numbers add no filter.
			qry.append("1=1");
			if (getTaskId() != null) {
				qry.appendAND().appendString(
						dbhome.getAttribute("TaskId").getColumnName(), "=",
						getTaskId());
			}
			// TableName is compared after trimming and uppercasing, so a stored table name in a
			// different case does not match.
			if (getTableName() != null) {
				qry.appendAND().appendString(
						dbhome.getAttribute("TableName").getColumnName(), "=",
						getTableName());
			}
			if (getDataExtractConfigKey() != null) {
				qry.appendAND()
						.appendString(
								dbhome.getAttribute("DataExtractConfigKey")
										.getColumnName(), "=",
								getDataExtractConfigKey());
			}
			
			if(getFrequencyInHours()>0){
				qry.appendAND().appendLong(
						dbhome.getAttribute("FrequencyInHours").getColumnName(), "=",
						getFrequencyInHours());
			}
			// Filters on the FrequencyInMinutes column but reads the value from the
			// FrequencyInMins input attribute.
			if(getFrequencyInMins()>0){
				qry.appendAND().appendLong(
						dbhome.getAttribute("FrequencyInMinutes").getColumnName(), "=",
						getFrequencyInMins());
			}
			if(getFirstRunExtractInDays()>0){
				qry.appendAND().appendLong(
						dbhome.getAttribute("FirstRunExtractInDays").getColumnName(), "=",
						getFirstRunExtractInDays());
			}
			
			if(!YFCCommon.isStringVoid(getIsInactive())){
				qry.appendAND().appendString(
						dbhome.getAttribute("IsInactive").getColumnName(), "=",
						getIsInactive());
			}

			// Integer.MAX_VALUE as the limit returns every matching row.
			List<YFS_Data_Extract_Config> list = dbhome.listWithWhere(oEnv, qry, Integer.MAX_VALUE);

			YFCDocument outDoc = YFCDocument.createDocument();
			YFCElement root = outDoc.createElement("DataExtractConfigList");

			for (YFS_Data_Extract_Config dec : list) {
				// This local oElem hides the field; each record element is built in the list
				// document and appended to its root.
				YFCElement oElem = getDataExtractConfigOut(dec, root);
				root.appendChild(oElem);
			}

			// TotalNumberOfRecords equals the number of elements appended above.
			root.setAttribute("TotalNumberOfRecords", list.size());
			outDoc.appendChild(root);

			// The field is set to the list root, so the entry point returns the list document.
			oElem = root;
		} finally {
			cat.endTimer("listDataExtractConfig");
		}

	}

	/**
	 * API Template output
	 * @return
	 */
	private YFCElement getTemplate() {
		// A new template is built on each call. Every attribute has an empty value, which selects
		// it for output in getXML. Output uses FrequencyInMinutes, while input is read from
		// FrequencyInMins.
		YFCDocument templateDoc = YFCDocument
				.createDocument("DataExtractConfig");
		templateDoc.getDocumentElement().setAttribute("Action", "");
		templateDoc.getDocumentElement().setAttribute("DataExtractConfigKey", "");
		templateDoc.getDocumentElement().setAttribute("TaskId", "");
		templateDoc.getDocumentElement().setAttribute("TableName", "");
		templateDoc.getDocumentElement().setAttribute("Columns", "");
		templateDoc.getDocumentElement().setAttribute("FrequencyInHours", "");
		templateDoc.getDocumentElement().setAttribute("FrequencyInMinutes", "");
		templateDoc.getDocumentElement().setAttribute("FirstRunExtractInDays", "");
		templateDoc.getDocumentElement().setAttribute("IsInactive", "");
		templateDoc.getDocumentElement().setAttribute("NextRun", "");
		templateDoc.getDocumentElement().setAttribute("NextStartts", "");
		return templateDoc.getDocumentElement();
	}

	/**
	 * Migrates data config from resource XML to DB
	 */
	/* Input XML- <DataExtractConfig Action="MIGRATE"/> */
	@Deprecated
	private void migrateConfigToNewversion() {
		// Reads task and table definitions from a classpath XML resource and inserts or updates
		// matching config rows, replacing their columns.
		try {
			cat.beginTimer("migrateConfigToNewversion");

			// Load DB map
			Map<String, YFS_Data_Extract_Config> configDBMap = CocDataExtractUtils
					.loadDataExtractConfigMapFromDB(oEnv);

			// Load Config
			cat.debug("Loading Data config XML from resource...");

			// The resource is loaded through ResourceBrowser's class; a null stream means it was
			// not found and raises CDE100013.
			InputStream decStream = ResourceBrowser.class
					.getResourceAsStream("/resources/coc/DataExtractConfig.xml");
			if (decStream == null) {
				YFCException ex = new YFCException("CDE100013");
				ex.setAttribute("ResourcePath",
						"/resources/coc/DataExtractConfig.xml");
				throw ex;
			}

			YFCDocument decDoc = YFCDocument.parse(decStream);
			// This local decElem hides the field; the field still holds the API input, which the
			// getters and the final listDataExtractConfig call read.
			YFCElement decElem = decDoc.getDocumentElement();

			cat.debug("Data Config XML- " + decElem);

			// Loop tasks
			YFCElement tasksElem = decElem.getChildElement("Tasks");
			// A resource without a Tasks element migrates nothing and returns without output.
			if (tasksElem == null)
				return;

			Set<String> tasks = new HashSet<String>();
			EntityRepository er = CocDataExtractUtils.getEntityRepository();
			
			for (YFCElement taskElem : tasksElem.getChildren("Task")) {
				String taskId = taskElem.getAttribute("Id");
				validateTaskId(taskId);
				// Task ids must be unique across the resource; a repeat raises CDE100010.
				if (tasks.contains(taskId)) {
					YFCException ex = new YFCException("CDE100010");
					ex.setAttribute("Message", "Taskid- " + taskId
							+ " already defnied.");
					throw ex;
				}
				tasks.add(taskId);

				// Unlike add, only hours are taken from the resource, and a non-positive value
				// becomes the default.
				int frequencyInHrs = taskElem.getIntAttribute("FrequencyInHours");
				if (frequencyInHrs <= 0)
					frequencyInHrs = CDE_DEFAULT_FREQUENCY_HOURS; // default 24 hrs

				int firstRunExtractInDays = taskElem.getIntAttribute("FirstRunExtractInDays");
				if (firstRunExtractInDays <= 0)
					firstRunExtractInDays = CDE_DEFAULT_FIRST_RUN_EXTRACT_IN_DAYS; // default 30 days

				// Loop tables
				YFCElement tablesElem = taskElem.getChildElement("Tables");
				if (tablesElem == null)
					continue;

				// Table names must be unique within one task, compared after uppercasing and
				// trimming; the same table may appear under different tasks.
				Set<String> tables = new HashSet<String>();
				for (YFCElement tableElem : tablesElem.getChildren("Table")) {
					String table = tableElem.getAttribute("Name");
					validateTableName(table);
					
					YFCEntityDBHome<?, ?> dbhome = CocDataExtractUtils
							.getEntityDBHomeForTable(er, table);
					if (dbhome == null) {
						YFCException ex = new YFCException("CDE100017");
						ex.setAttribute("TableName", table);
						throw ex;
					}
					
					validateTableForExtract(table, dbhome);

					if (!CocDataExtractUtils.isModifytsDefined(dbhome)) {
						YFCException ex = new YFCException("CDE100018");
						ex.setAttribute("TableName", table);
						throw ex;
					}
					
					table = table.toUpperCase().trim();
					if (tables.contains(table)) {
						YFCException ex = new YFCException("CDE100011");
						ex.setAttribute("Message", "Table- " + table
								+ " already defnied in this task " + taskId);
						throw ex;
					}
					tables.add(table);

					// Columns
					String columns = tableElem.getAttribute("Columns");
					validateColumns(columns);
					// Normalized the same way as getColumns, so "item_id, short_description"
					// becomes "ITEM_ID,SHORT_DESCRIPTION".
					columns = columns.replaceAll(" ", "").toUpperCase();

					// Map key- task::table
					String mapkey = taskId + "::" + table;

					YFS_Data_Extract_Config dec = null;
					// A pair not yet in the database is inserted with the resource's schedule and
					// the not-running state.
					if (!configDBMap.containsKey(mapkey)) {
						cat.debug("MapKey not found in DB. Adding- "+ mapkey);
						dec = YFS_Data_Extract_Config.newInstance(oEnv);
						dec.setTask_Id(taskId);
						dec.setTable_Name(table);	
						dec.setFrequency_In_Hours(frequencyInHrs);
						dec.setFirst_Run_Extract_In_Days(firstRunExtractInDays);
						dec.setRunning_Status(CDE_CONFIG_STATUS_NOT_RUNNING);
						
						dec.insert();
					} else {
						cat.debug("MapKey found in DB- " + mapkey+ ". Need to update...");

						dec = configDBMap.get(mapkey);

						// An existing row is locked and updated: only frequency, first run days
						// and running status are changed, and task and table stay as stored.
						YFS_Data_Extract_Config newdec = YFS_Data_Extract_ConfigDBHome
								.getInstance().selectWithPKForUpd(oEnv,
										dec.getData_Extract_Config_Key());

						newdec.setFrequency_In_Hours(frequencyInHrs);
						newdec.setFirst_Run_Extract_In_Days(firstRunExtractInDays);
						newdec.setRunning_Status(CDE_CONFIG_STATUS_NOT_RUNNING);

						newdec.update();

					}

					// Uses the config from the map for existing pairs; its key is the same one the
					// locked copy was updated under.
					addDataExtractColumns(dbhome, dec, columns);

				}
			}

			// Return the new config
			listDataExtractConfig();

		} catch (Exception e) {
			// Every failure, including the YFCExceptions thrown above, is rethrown wrapped in a
			// new YFCException.
			throw new YFCException(e);

		} finally {
			cat.endTimer("migrateConfigToNewversion");
		}
	}

	/**
	 * Add data extract columns to the mentioned config
	 * 
	 * @param dbhome
	 * @param dec
	 * @param columns
	 */
	private void addDataExtractColumns(YFCEntityDBHome<?, ?> dbhome, YFS_Data_Extract_Config dec,
			String columns) {
		// delete existing DataExtractColumns and insert new
		List<YFS_Data_Extract_Column> declList = CocDataExtractUtils
				.getColumnsObjList(oEnv, dec.getData_Extract_Config_Key());
		for (YFS_Data_Extract_Column decl : declList) {
			decl.delete();
		}

		// Columns arrive already normalized, without spaces and uppercased.
		for (String column : columns.split(",")) {
			String validity = CocDataExtractUtils.isValidColumn(dbhome,column);

			switch (validity) {
			case "INVALID":
				YFCException ex = new YFCException("CDE100012");
				// Error attributes read the table name from the API input element, not from dbhome
				// or the resource.
				ex.setAttribute("TableName", getTableName());
				ex.setAttribute("ColumnName", column);
				throw ex;
			case "LOB":
				YFCException ex1 = new YFCException("CDE100015");
				ex1.setAttribute("TableName", getTableName());
				ex1.setAttribute("ColumnName", column);
				throw ex1;
			}

			YFS_Data_Extract_Column decl = YFS_Data_Extract_Column
					.newInstance(oEnv);
			decl.setData_Extract_Config_Key(dec.getData_Extract_Config_Key());
			decl.setColumn_Name(column);
			decl.insert();
		}
	}

	/**********************************************************************************************
	 * Validations
	 ***************************************************************************/

	/**
	 * Validate that root element is valid and as per expected
	 */
	private void validateRoot() {
		// Passes only when the root exists and its tag is exactly DataExtractConfig; anything else
		// raises YCP0073 naming the actual and expected tags.
		if ((this.decElem != null)
				&& ("DataExtractConfig".equals(decElem.getTagName()))) {
			return;
		}
		YFCException ex = new YFCException("YCP0073");
		ex.setAttribute("InputRootTag", this.decElem == null ? "null"
				: this.decElem.getTagName());
		ex.setAttribute("InputRootTagExpected", "DataExtractConfig");
		throw ex;
	}

	/**
	 * Throws an error for an unsupported action
	 * 
	 * @param action
	 */
	private void errorAction(String action) {
		YFCException ex = new YFCException("CDE100009");
		// Always throws; a null action is reported as the text "null".
		ex.setAttribute("Action", action == null ? "null" : action);
		throw ex;
	}

	/**
	 * Validate taskid
	 */
	private void validateTaskId() {
		String taskId = getTaskId();
		validateTaskId(taskId);
	}

	/**
	 * Validate taskid
	 * 
	 * @param taskId
	 */
	private void validateTaskId(String taskId) {
		// Void ids raise CDE100010 with TaskId reported as the text "null".
		if (YFCCommon.isVoid(taskId)) {
			YFCException ex = new YFCException("CDE100010");
			ex.setAttribute("TaskId", "null");
			throw ex;
		}

		// Ids longer than 50 characters are refused. Example: a 51-character id raises CDE100010
		// with Length 51 and MaxLength 50.
		if (taskId.length() > 50) {
			YFCException ex = new YFCException("CDE100010");
			ex.setAttribute("TaskId", taskId);
			ex.setAttribute("Length", String.valueOf(taskId.length()));
			ex.setAttribute("MaxLength", "50");
			throw ex;
		}
	}

	/**
	 * Validate tablename
	 */
	private void validateTableName() {
		String table = getTableName();
		validateTableName(table);
	}

	/**
	 * Validate table name
	 * 
	 * @param table
	 */
	private void validateTableName(String table) {
		// Only presence is checked here; whether the table exists and may be extracted is checked
		// by getEntityDBHomeForTable and validateTableForExtract.
		if (YFCCommon.isVoid(table)) {
			YFCException ex = new YFCException("CDE100011");
			ex.setAttribute("TableName", "null");
			throw ex;
		}
	}

	/**
	 * Validate that the table (or its history table) may be extracted, or
	 * belongs to an extension entity
	 * 
	 * @param table
	 * @param dbhome
	 */
	private void validateTableForExtract(String table, YFCEntityDBHome<?, ?> dbhome) {
		// The name is uppercased before the suffix check, so lowercase names also match.
		table = table.toUpperCase().trim();
		List<String> validTableList = CocDataExtractUtils
				.getListOfValidTablesForDataExtract(oEnv);
		String check_table = table;
		// A history table is checked under its base name. Example: YFS_MY_ITEM_V_H is checked as
		// YFS_MY_ITEM_V.
		if(table.endsWith("_H")) {
			check_table = table.substring(0, table.length()-2);
		}
		
		String entityname = dbhome.getEntityName().toUpperCase();
		// Tables outside the allowed list pass only when their entity name, uppercased, starts
		// with EXTN; otherwise CDE100011 reports table and entity.
		if (!validTableList.contains(check_table)) {
				if (!entityname.startsWith("EXTN")) {
					YFCException ex = new YFCException("CDE100011");
					ex.setAttribute("TableName", table);
					ex.setAttribute("EntityName", entityname);
					throw ex;
				}
			
		}
	}

	/**
	 * Validate that columns are provided
	 */
	private void validateColumns() {
		String columns = getColumns();
		validateColumns(columns);
	}

	/**
	 * Validate that columns are provided
	 * 
	 * @param columns
	 */
	private void validateColumns(String columns) {
		// Only null or blank is refused; whether each column exists is checked when the columns
		// are inserted.
		if ((columns == null) || ("".equals(columns.trim()))) {
			YFCException ex = new YFCException("CDE100012");
			ex.setAttribute("Columns", "null");
			throw ex;
		}
	}

	/**********************************************************************************************
	 * Get Attrs from Config Elem
	 ***************************************************************************/

	private String getActionElem() {
		return this.decElem.getAttribute("Action");
	}

	private String getDataExtractConfigKey() {
		return this.decElem.getAttribute("DataExtractConfigKey");
	}

	private String getTaskId() {
		return this.decElem.getAttribute("TaskId");
	}

	/**
	 * Trimmed and uppercased so lookups, comparisons and stored values use one form; null passes
	 * through unchanged.
	 */
	private String getTableName() {
		String table = this.decElem.getAttribute("TableName");
		if (table != null) {
			table = table.trim().toUpperCase();
		}
		return table;
	}

	private String getColumns() {
		String columns = this.decElem.getAttribute("Columns");
		if (columns != null) {
			// replaceAll with a single space removes only space characters, not tabs; the result
			// is uppercased.
			columns = columns.replaceAll(" ", "").toUpperCase();
		}
		return columns;
	}

	private Long getFrequencyInHours() {
		return this.decElem.getLongAttribute("FrequencyInHours");
	}
	
	private Long getFrequencyInMins() {
		return this.decElem.getLongAttribute("FrequencyInMins");
	}

	private Long getFirstRunExtractInDays() {
		return this.decElem.getLongAttribute("FirstRunExtractInDays");
	}
	
	private String getIsInactive() {
		return this.decElem.getAttribute("IsInactive");
	}
	
	private YTimestamp getNextRun() {
		return this.decElem.getYTimestampAttribute("NextRun");
	}
	
	private YTimestamp getNextStartts() {
		return this.decElem.getYTimestampAttribute("NextStartts");
	}
	
	/**
	 * Runs a LIST call with a test context, commits on success and rolls back on failure.
	 */
	public static void main(String args[]) throws Exception {
		YCPContext oEnv = null;
		try {
			oEnv = new YCPContext("test", "test");

			CocDataExtractConfig api = new CocDataExtractConfig();

			YFCDocument doc = null;
			doc = YFCDocument.getDocumentFor("<DataExtractConfig Action='LIST'/>");
			YFCDocument odoc = api.manageDataExtractConfig(oEnv, doc);
			System.out.println(odoc);
				
			oEnv.commit();
		} catch (Exception e) {
			if (oEnv != null)
				oEnv.rollback();
			e.printStackTrace();
		} finally {
			if (oEnv != null)
				oEnv.close();
			// Runs after every path, so the process ends with exit status 0 even when the call
			// failed.
			System.exit(0);
		}
	}

}
