/*
 * Gathers settings for a data extract feature: a configuration path, sizing and timing limits, job
 * and config status markers, statistic keys, API tag names, error codes and action verbs. The
 * interface also extends three platform interfaces, so a class implementing it sees all their
 * constants unqualified. A name declared in more than one of them is ambiguous in that class
 * unless qualified by its interface.
 */
package com.ibm.sterling.shared.afc.services;

import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;

public interface CocDataExtracConstants extends PLTErrorCodes, PLTConstants, PLTLiterals {

	public static final String CDE_CODE_TYPE_VALID_EXTRACT_TABLE = "CDE_VALID_TABLE";
	/**
	 * Sizes are built from this binary kilobyte, so CDE_MB below is 1024 * 1024 = 1,048,576 bytes.
	 */
	public static final int CDE_KB = 1024;
	public static final int CDE_MB = (CDE_KB * CDE_KB);
	
	public static final String CDE_DATA_CONFIG_REL_PATH = "/resources/coc/DataExtractConfig.xml";
	public static final String CDE_BCKDB_ATTR="BackupPoolByThreadMap";
	public static final String CDE_BCKDB_PROP="dbPoolBackup";
	/**
	 * Evaluates to 10 * 1,048,576 = 10,485,760 as an int constant, computed at compile time.
	 */
	public static final int CDE_DEFAULT_WORKABLE_MEMORY_LOW = 10 * CDE_MB;
	public static final double CDE_DEFAULT_USABLE_FACTOR = 0.02;
	/**
	 * The product 1024 * 1,048,576 = 1,073,741,824 is computed in int arithmetic, which still fits
	 * below Integer.MAX_VALUE, and is then widened to double; raising either factor could overflow
	 * before the widening happens.
	 */
	public static final double CDE_DEFAULT_MINIMUM_BUFFER = (CDE_KB * CDE_MB);
	public static final int CDE_DEFAULT_CLOB_SIZE = 10000;
	public static final int CDE_MAX_WAIT_MINS_FOR_JOB_COMPLETION = 60;
	public static final int CDE_MAX_ROWS_TO_EXTRACT = 50000;
	public static final int CDE_MAX_ROWS_PK = 1000;
	public static final int CDE_MAX_ROWS_PK_PER_MSG = 1000;
	public static final int CDE_MAX_MINUTES_OLD_DATA = 60;
	public static final int CDE_MAX_MINUTES_OLD_DATA_LOW = 5;
	public static final int CDE_EXTRACT_QUERY_RETRY_MAX = 3;
	public static final int CDE_EXTRACT_QUERY_RETRY_INTERVAL_SECS = 10;
	public static final int CDE_DEFAULT_FIRST_RUN_EXTRACT_IN_DAYS = 30;
	public static final int CDE_DEFAULT_FREQUENCY_HOURS  = 24;
	/**
	 * Running and not-running are the strings "0" and "-1", not numbers, so comparisons must use
	 * String equals, and any stored value other than these two matches neither state.
	 */
	public static final String CDE_CONFIG_STATUS_RUNNING = "0";
	public static final String CDE_CONFIG_STATUS_NOT_RUNNING = "-1";
	public static final String CDE_JOB_STATUS_SUCCESS = "SUCCESS";
	public static final String CDE_JOB_STATUS_FAILURE = "FAILURE";
	public static final String CDE_STAT_TOTAL_EXTRACTION_TIME = "CdeTotalExtractionTimeSecs";
	public static final String CDE_STAT_TOTAL_RECORDS_EXTRACTED = "CdeTotalRecordsExtracted";
	public static final String CDE_STAT_TOTAL_DATA_EXTRACTED = "CdeTotalDataExtractedBytes";
	public static final String CDE_STAT_AVG_FILE_XFR_RATE_KBPS = "CdeAvgFileXfrRateKBps";
	
	// COC Data Extract API attributes
	public static final String CDE_API_ROOT_TAG = "DataExtractConfig";
	public static final String CDE_API_ROOT_LIST_TAG = "DataExtractConfigList";
	
	//Query driven data extract tags
	public static final String CDE_API_QUERY_TS = "Extractts";
	public static final String CDE_API_QUERY_STARTTS = "ExtractStartts";
	public static final String CDE_API_QUERY_ENDTS = "ExtractEndts";
	public static final String CDE_API_QUERY_TOTAL_ROWS_EXTRACTED = "TotalRowsExtracted";
	public static final String CDE_API_QUERY_TRANSFERRED_FILES = "TransferredFiles";
	public static final String CDE_API_QUERY_EXTRACT_FILES = "ExtractFiles";
	public static final String CDE_API_QUERY_EXTRACT_FILE = "ExtractFile";
	public static final String CDE_API_QUERY_DONE_FILE = "DoneFile";
	public static final String CDE_API_QUERY_FILE_NAME = "FileName";
	public static final String CDE_API_QUERY_ROWS_EXTRACTED = "RowsExtracted";
	public static final String CDE_API_QUERY_COLUMNS = "Columns";
	public static final String CDE_API_QUERY_COLUMNS_ORDER = "ColumnsInOrderOfExtraction";
	
	//Configuration driven data extract tags
	public static final String CDE_API_CONFIG_ACTION = "Action";
	/**
	 * Has the same value as CDE_API_QUERY_COLUMNS, so a lookup through either constant finds the
	 * same "Columns" element or key, and the two cannot be told apart by value.
	 */
	public static final String CDE_API_CONFIG_COLUMNS = "Columns";
	public static final String CDE_API_CONFIG_FREQ_MINS = "FrequencyInMins";
	
	// API call flow error codes  - PLT  errors
	public static final String CDE_ERROR_CODE_MANDATORY_PARAMS_NOT_PROVIDED = "CDE100001";	
	public static final String CDE_ERROR_CODE_VALID_STARTTS_ENDTS_NOT_PROVIDED = "CDE100002";	
	public static final String CDE_ERROR_CODE_ENDTS_GREATER_THAN_MAX = "CDE100003";
	public static final String CDE_ERROR_CODE_QUERY_TRANSFER_ERROR = "CDE100004";
	public static final String CDE_ERROR_CODE_FTP_SERVER_NOT_REACHABLE = "CDE100005";
	public static final String CDE_ERROR_CODE_DONE_FILE_EXISTS = "CDE100006";
	public static final String CDE_ERROR_CODE_RECORD_ALREADY_EXISTS = "CDE100007";
	public static final String CDE_ERROR_CODE_RECORD_NOT_FOUND = "CDE100008";
	public static final String CDE_ERROR_CODE_INVALID_ACTION = "CDE100009";
	public static final String CDE_ERROR_CODE_INVALID_TASKID = "CDE100010";
	public static final String CDE_ERROR_CODE_INVALID_TABLENAME = "CDE100011";
	public static final String CDE_ERROR_CODE_INVALID_COLUMNS = "CDE100012";
	public static final String CDE_ERROR_CODE_CONFIG_XML_NOT_FOUND = "CDE100013";
	public static final String CDE_ERROR_CODE_BACKUP_DB_SERVER_NOT_CONNECTED = "CDE100014";
	public static final String CDE_ERROR_CODE_LOB_COLUMNS = "CDE100015";
	public static final String CDE_ERROR_CODE_INVALID_CUSTOM_PROPERTY_SET = "CDE100016";
	public static final String CDE_ERROR_CODE_TABLE_DOESNOT_EXIST = "CDE100017";
	public static final String CDE_ERROR_CODE_MODIFYTS_UNDEFINED = "CDE100018";
	public static final String CDE_ERROR_CODE_BACKUP_DB_SERVER_QUERY_ERROR = "CDE100019";
	public static final String CDE_ERROR_CODE_MODIFYTS_INDEX_NOT_FOUND = "CDE100020";
	
	/**
	 * Action values are upper-case strings and String equals is case-sensitive, so an input of
	 * "add" would not equal CDE_ACTION_ADD.
	 */
	public static final String CDE_ACTION_ADD = "ADD";
	public static final String CDE_ACTION_MODIFY = "MODIFY";
	public static final String CDE_ACTION_DELETE = "DELETE"; 
	public static final String CDE_ACTION_LIST = "LIST";
	public static final String CDE_ACTION_GET = "GET";
	public static final String CDE_ACTION_MIGRATE = "MIGRATE";	
}
