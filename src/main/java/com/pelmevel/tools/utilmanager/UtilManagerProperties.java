/*
 * Holds the property keys for this tool and registers five of them with default values through the
 * AppProperties constructor. The keys are the display strings themselves, so changing one of those
 * texts changes the key under which its value is stored and looked up.
 */
package com.pelmevel.tools.utilmanager;

import com.pelmevel.tools.util.AppProperties;

/**
 * 
 * Stores the properties used by Util Manager.
 * 
 */
public class UtilManagerProperties extends AppProperties {

	public static final String JDBC_DRIVER = "JDBC_DRIVER";
	public static final String JDBC_URL = "JDBC_URL";
	
	public static final String DEFAULT_DIR = "Carrier Rate Loader Default Directory";
	public static final String USER_SCHEMA = "User Schema for Database verification";
	
	public static final String OUTPUT_DIR ="Log directory";
	public static final String JDBC_USER = "Database USER";
	public static final String JDBC_PASSWORD = "Database PASSWORD";
        public static final String INPUT_DIR = "Input Directory for Schema Upgrade";
        public static final String VSS_DB_FILE = "XML File Name to collect all XML files from VSS";
        public static final String CURRENT_DB_FILE = "XML File Name to convert the Schema of current DB";
        public static final String CONNECT_STRING = "Oracle SID";
        public static final String TABLE_SCRIPT= "Table Script file";
       
	
	
	/**
	 * List of properties used by this Tool.
	 */
	public UtilManagerProperties() {
		// The two arrays are matched by position: the i-th name gets the i-th default. JDBC_DRIVER
		// defaults to the Oracle thin driver class, JDBC_URL to a URL template, and the other
		// three to empty text. Adding a key means adding its default at the same index.
		super(new String[] { JDBC_DRIVER ,  JDBC_URL , DEFAULT_DIR, USER_SCHEMA , OUTPUT_DIR	}, new String[] {
				"oracle.jdbc.OracleDriver" ,   "jdbc:oracle:thin:@<host>:<port>:<SID>"  ,  "" , ""  , ""}, "Tool Manager",
				"Yantra Tools Manager");
	}

	
}
