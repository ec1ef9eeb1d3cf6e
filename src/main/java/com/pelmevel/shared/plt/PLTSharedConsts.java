package com.pelmevel.shared.plt;

/**
 * This is where all needed shared constants are defined.
 * Shared constants are definitions which may be shared between
 * the unified, agent-callable or client classes.
 * 
 * Client-side constants should *not* be included in this class.
 *
 */

public interface PLTSharedConsts
{
	// PLT Constants
	String						YFS_DISPLAY_DOUBLE_QTY			= "yfs.install.displaydoublequantity";
	String						YFS_DISPLAY_DATE_BCMODE			= "yfs.install.date.bcmode";
	/**
	 * Both slashes are part of the value, so appending it to a path that already ends in '/' gives
	 * '//'.
	 */
	String						YFE_APP_LOG_PATH			    = "/log/";
    String                      YFS_FAX_SYSTEM_ID               = "YFS_FAX_SYSTEM_ID";
    

    //Modification Types for Reporting
    String YFS_MODIFICATION_TYPE_OTHERS="OTHERS";
    String YFS_MODIFICATION_TYPE_CHANGE_APPOINTMENT="CHANGE_APPOINTMENT";

    //Validation
    String YFS_STATUS_ALLOWED = "01";
    /**
     * These codes are two-character zero-padded strings. Compare them with equals, not as numbers.
     */
    String YFS_STATUS_NOT_ALLOWED = "02";
    String YFS_STATUS_WARN = "03";

    // (START) YFS Constants used in other classes
    String YFS_LOW_DATE = "19000101000000";
    /**
     * ~0 is all ones, which is -1. The unsigned shift clears the sign bit, giving 2147483647, the
     * largest int. Adding 1 to it wraps to a negative number.
     */
    int YFS_HIGH_NUMBER = ~0>>>1;
	
    String YFS_EQ        = "EQ";
    String YFS_GE        = "GE";
    String YFS_LE        = "LE";
    String YFS_FLIKE     = "FLIKE";
    String YFS_ELIKE     = "ELIKE";
    String YFS_LIKE      = "LIKE";
    /**
     * The value is "NEQ", not the constant's suffix, so always refer to the constant.
     */
    String YFS_NOTEQ     = "NEQ";
    String YFS_BETWEEN   = "BETWEEN";
    String YFS_IN        = "IN";
    // (END)   YFS Constants used in other classes

    // (START) YFS Constants
    // Yantra Java property constants (used across YFSJ, VSOC, YCC and YCSM)
    String YFSJ_PROPERTIES_FILE_PATH      = "/resources/yfs.properties";
    /**
     * The value is a property name, not a path.
     */
    String YFSJ_OVERRIDE_PROPERTIES_FILE_PATH = "yantra.override.properties.file";
    // by default, it will look at the directory /resources to find custom overrides.  However,
	// this may not be desired in the production environment. So define this property if
	// multi-environment is desired. This property will point to the real directory location
	// where the customer specific properties will overwrite the default ones.
    String YFSJ_IGNORE_DEFAULT_PROPERTIES_FILE = "yantra.ignore.yfs.properties";
	// Should the default yfs.properties file in the /resources directory be ignored? 
	
    String YFSJ_PROP_ENCRYPTER_CLASS        = "yfs.encrypter.class";
    String YFSJ_PROP_EMAILER_CLASS          = "yfs.emailer.class";
    String YFSJ_PROP_XSLPROCESSOR_CLASS     = "yfs.xslprocessor.class";
    String YFSJ_PROP_XSLURIRESOLVER_CLASS   = "yfs.xsl.uriresolver";

    /**
     * These are fully qualified class names held as strings. Moving or renaming those classes is
     * not caught at compile time.
     */
    String YFSJ_PROP_DEFAULT_ENCRYPTER_CLASS        = "com.pelmevel.ycp.util.YCPPassThroughEncrypter";
    String YFSJ_PROP_DEFAULT_EMAILER_CLASS          = "com.pelmevel.util.YFCEmailerImpl";
    String YFSJ_PROP_DEFAULT_XSLPROCESSOR_CLASS     = "com.pelmevel.util.YFCXSLTransformerImpl";

    String YFSJ_APP_PATH                  = "yfs.app.path";
    String YFSJ_APP_SERVER_NAME           = "yfs.app.servername";
    String YFSJ_JDBC_URL                  = "yfs.dblogin.jdbcurl";
    String YFSJ_DB_USERID                 = "yfs.dblogin.userid";
    String YFSJ_DB_PASSWORD               = "yfs.dblogin.password";
    String YFSJ_DB_TYPE                   = "yfs.dblogin.dbtype";
    String YFSJ_DB_DRIVERCLASS            = "yfs.dblogin.driverclass";

    String YFSJ_PROP_SINGLESIGNON_CLASS        = "yfs.login.singlesignon.class";
    String YFSJ_PROP_SINGLESIGNON_ENABLED        = "yfs.security.singlesignon.enabled";
    String YFSJ_PROP_UIDEV_REFRESH_RESOURCES   = "yfs.uidev.refreshResources";

    String YFS_DEMAND_TYPE_RESERVE_ORDER = "RSRV_ORDER";

    
    String   YFS_EXCEPTION_CREATED               = "CREATED";
    /**
     * The value drops the _N_ found in the constant's name.
     */
    String   YFS_EXCEPTION_CREATED_N_ASSIGNED    = "CREATED_ASSIGNED";
    String   YFS_EXCEPTION_ASSIGNED              = "ASSIGNED";
    String   YFS_EXCEPTION_UNASSIGNED            = "UNASSIGNED";
    String   YFS_EXCEPTION_RESOLVED_SYSTEM       = "RESOLVED_SYSTEM";
    String   YFS_EXCEPTION_RESOLVED_USER         = "RESOLVED_USER";
    	

    // added for netmarket scope data
    String YFS_NETMARKET_ENTERPRISE_CODE = "DEFAULT";

    // Global constants for applicaiton
    String YFS_YES = "Y";
    /**
     * Single upper-case letters; equals comparisons are case-sensitive.
     */
    String YFS_NO  = "N";
	        
	String YCP_TASK_STATUS_OPEN = "1100";

    String YFSJ_PROP_UIDEV_PASSWORD_PROMPT= "yfs.config.password.noprompt"; // property to not prompt for the password

    String YFS_EXCEPTION_CHANGED_STATUS = "CHANGED_STATUS";

    // lock status shared by both web center and wrappers.
    String YCP_LOCK_STATUS_IN_QUEUE = "In Queue";
    String YCP_LOCK_STATUS_ACTIVE = "Active";
    String YCP_LOCK_STATUS_RELEASED = "Released";
    String YCP_LOCK_STATUS_WAITING = "Waiting";

    String CONFIG_SERVLET_RESOURCE = "YFSSYS00002";
	String SMC_SERVLET_RESOURCE = "system";

	String	BCKDB_ATTR	= "BackupPoolByThreadMap";	

} // public interface PLTSharedConsts
