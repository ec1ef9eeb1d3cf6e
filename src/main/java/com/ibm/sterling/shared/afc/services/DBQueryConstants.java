package com.ibm.sterling.shared.afc.services;

import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;

/**
 * Timeouts are in seconds and retry delays in milliseconds, so check units before comparing or
 * combining them.
 */
public interface DBQueryConstants extends PLTErrorCodes, PLTConstants, PLTLiterals {

	public final static int DEFAULT_QUERY_TIMEOUT_SECS = 120;
	public final static int MAX_QUERY_TIMEOUT_SECS = 600;
	public final static int UNSUPPORTED_HADR_SQLCODE = -1773;
	public final static int TIMEOUT_SQLCODE = -952;
	public static final int DEFAULT_PRIMARY_DB_QUERY_TIMEOUT_SECS = 60;
	/**
	 * 10 * 60 = 600 seconds, the same cap as MAX_QUERY_TIMEOUT_SECS.
	 */
	public static final int MAX_PRIMARY_DB_QUERY_TIMEOUT_SECS = 10*60;
	public static final int _MAX_ROW_LIMIT = 10000;  //Maximum number of records to fetch per query execution. Remains constant.
	public static final int _MAX_LAST_RUN_QUERY_COUNT = 100; //Max query count for last run state to be maintained.
	/**
	 * 10000 milliseconds is 10 seconds.
	 */
	public static final int _QUERY_RETRY_DELAY = 10000; //In milliseconds
	public static final int _MAX_RETRY_COUNT = 3; //Max number of retries for query failure
	public static final int CLOB_FETCH_SIZE = 100;
}
