/*
 * Gathers the fixed values shared by the PLT classes: Y/N flags, integer result and login codes,
 * mail settings, keys into the environment map, getList operator codes with their descriptions,
 * resource, role, menu and date types, calendar day types, audit indicators and condition and
 * monitor names. Being an interface that extends PLTSharedConsts, it lets any implementing class
 * use these names and the inherited ones without qualification. Each field is a compile-time
 * constant, so javac copies its value into every class that reads it, and changing a value means
 * recompiling those classes. There are no methods and no state beyond these values.
 */
package com.pelmevel.shared.plt;

/**
 * 
 * This interface defines all constants used in PLT java classes.
 */
public interface PLTConstants extends PLTSharedConsts {

    /**
     * Some Flags
     */
    public static final char YFC_YES            = 'Y';
    /**
     * These are char flags, while YCP_YES and YCP_NO further down hold the same letters as
     * Strings; a char never equals a String, so use the form that matches the value being
     * compared.
     */
    public static final char YFC_NO              = 'N';

    /**
     * Used by library calls, etc.
     * 
     */
    public static final int YFC_NPOS            = -1;

    /**
     * Useful result values
     */
    public static final int YFC_SUCCESS         = 0;
    /**
     * Success is zero and every other result code here is negative, so a test of result < 0 also
     * catches YFC_WARNING (-2); compare against the exact constant when a warning must be told
     * apart from a failure.
     */
    public static final int YFC_FAILURE         = -1;
    public static final int YFC_WARNING         = -2;
    public static final int YFC_FILE_NOT_FOUND  = -3;

    /**
     * Continues the negative sequence after YFC_FILE_NOT_FOUND (-3); a new result code needs a
     * value not yet used, such as -5.
     */
    public static final int YFC_INVALID_TYPE    = -4;

    /**
     * Possible values for CallYbm INPUT_TYPE argument
     */

    public static final String YFC_INPUT_TYPE_FILE = "file";
    /**
     * Both values are lower case, so a case-sensitive equals against "FILE" or "TEXT" matches
     * neither.
     */
    public static final String YFC_INPUT_TYPE_TEXT = "text";


    /**
     * Maximum number of characters in a line retrieved from the console.
     */
    public static final int YFC_CIN_MAXLEN      = 1024;


    // Mail related constants.
    /**
     * Maximum number of characters in a SMTP line.
     */
    public static final int YFC_SMTP_MAXLINE    = 512;
    /**
     * A separate limit from YCP_SMTP_MAXLINE and half its size (256 against 512), so changing one
     * does not move the other.
     */
    public static final int YFC_SMTP_MAX_LENGTH = 256;
    /** Mail constants */
    public static final int    YFC_SMTP_FATAL_ERR  = -9999;
    /**
     * Protocol name used when nothing else is chosen, paired with the default port below.
     */
    public static final String YFC_DEF_MAIL_PROTOCOL = "SMTP";
    /**
     * 25 is the well-known SMTP port.
     */
    public static final int    YFC_DEF_SMTP_PORT   = 25;
    
    /**
     * Standard MIME type strings for a plain-text or HTML body.
     */
    public static final String YFCJ_CONTENT_TYPE_TEXT = "text/plain";
    public static final String YFCJ_CONTENT_TYPE_HTML = "text/html";
    /**
     * Both encodings are UTF-8 but kept as two constants, so the template encoding can change
     * without changing the default.
     */
    public static final String YFCJ_EMAIL_TEMPLATE_ENCODING = "UTF-8";
    public static final String YFCJ_DEFAULT_ENCODING = "UTF-8";
    
     /**
     * The following keys would be used against the Map present in Environment
     * variable Map.
     * 
     */
    public static final String YFC_XML_ENV_MAP_IMAGE_PATH               = "ImagePath";

    public static final String YFC_XML_ENV_MAP_ACTIVE_THEME             = "ActiveTheme";

    public static final String YFC_XML_ENV_MAP_LOCALE_COUNTRY           = "Country";

    public static final String YFC_XML_ENV_MAP_LOCALE_LANGUAGE          = "Language";

    /**
     * Date-only and date-time patterns sit under two different keys, so both can be stored in the
     * map at once.
     */
    public static final String YFC_XML_ENV_MAP_LOCALE_DATE_FORMAT       = "DateFormat";

    public static final String YFC_XML_ENV_MAP_LOCALE_DATETIME_FORMAT   = "DateTimeFormat";

    public static final String YFC_XML_ENV_MAP_LOCALE_TIMEZONE          = "TimeZone";

    public static final String YFC_XML_ENV_MAP_LOCALE_VARIANT           = "Variant";

    /**
     * Login method errors
     */
    public static final int     YFC_INVALID_USER_OR_PSWD        = 1000;

    /**
     * Login method errors
     */
    public static final int     YFC_INVALID_PASSWORD        = 1000;

    /**
     * YFCChain permissions error
     */
    public static final int     YFC_PERMISSIONS_ERROR        = 1007;

    /**
     * Login method errors
     */
    public static final int     YFC_LOGIN_METHOD_FAILED        = 1004;

    /**
     * Max record count returned by getList
     * 
     */
    public static final int YCP_DEFAULT_LIST_MAX_RECS       = 500;
    /**
     * 2147483647 is Integer.MAX_VALUE, the largest int; adding 1 to it wraps around to
     * -2147483648.
     */
    public static final int YCP_SELECT_HIGH_RECS = 2147483647;       // upper bound on count for select
    /**
     * Twice YCP_DEFAULT_LIST_MAX_RECS: 1000 against 500.
     */
    public static final int YCP_MAX_RECS = 1000;                //The Max records which can be searched for a search

    /**
     * Held in minutes, so code that works in milliseconds must scale it, e.g. 5 * 60 * 1000 =
     * 300000.
     */
    public static final int YCP_DEFAULT_NEXT_TASK_Q_INTERVAL = 5;  // in minutes.

    /**
     * Operators for getList
     */
    public static final String YCP_EQ_DESC                = "is";
    /**
     * Descriptions are lower-case words joined by underscores, unlike the upper-case codes they
     * describe.
     */
    public static final String YCP_FLIKE_DESC             = "starts_with";
    public static final String YCP_LIKE_DESC              = "contains";
    public static final String YCP_GE_DESC                = "greater_than_or_equal_to" ;
    public static final String YCP_LE_DESC                = "less_than_or_equal_to";

    /**
     * Each code below has a matching _DESC string; for example YCP_EQ is "EQ" and its description
     * YCP_EQ_DESC is "is".
     */
    public static final String YCP_EQ                  = "EQ";
    public static final String YCP_GE                  = "GE";
    public static final String YCP_LE                  = "LE";
    public static final String YCP_FLIKE               = "FLIKE";
    public static final String YCP_LIKE                = "LIKE";
    /**
     * The VOID code pairs with the description "blank".
     */
    public static final String YCP_VOID                = "VOID";
    public static final String YCP_VOID_DESC           = "blank";

    public static final String YCP_NE               = "NE";
    public static final String YCP_NE_DESC          = "not_equal_to";

    public static final String YCP_LT                  = "LT";
    public static final String YCP_LT_DESC             = "less_than";

    public static final String YCP_GT                  = "GT";
    public static final String YCP_GT_DESC             = "greater_than";

    public static final String YCP_BETWEEN             = "BETWEEN";
	public static final String YCP_BETWEEN_DESC        = "between_from_and_to";
    /**
     * DATERANGE has its own code and a description ending in _date, so it stays distinct from
     * BETWEEN.
     */
    public static final String YCP_DATERANGE		      = "DATERANGE";
    public static final String YCP_DATERANGE_DESC      = "between_from_and_to_date";

    /**
     * The codes ISIN and ISNOTIN have no underscores, while their descriptions are is_in and
     * is_not_in.
     */
    public static final String YCP_IS_IN             =  "ISIN";
    public static final String YCP_IS_IN_DESC        =  "is_in";

    public static final String YCP_IS_NOT_IN             =  "ISNOTIN";
    public static final String YCP_IS_NOT_IN_DESC        =  "is_not_in";

    /**
     * Buffer Types
     */
    public static final int YFS_BUFTYPE_XML         = 1;
    /**
     * XML is 1 and the data buffer is 0, so an int buffer-type field left at Java's default of
     * zero reads as YFS_BUFTYPE_DATABUF.
     */
    public static final int YFS_BUFTYPE_DATABUF     = 0;
    /**
     * Process Types
     */
    public static final String YCP_PROCESS_TYPE             = "NEGOTIATION";

     /**
     * Yes and No Flag
     */
    public static final String YCP_YES                      = "Y";
    /**
     * String flags; compare them with equals, since == on Strings tests identity rather than
     * content.
     */
    public static final String YCP_NO                       = "N";
    
    /**
     * Entity Types
     */
    public static final String YCP_ENTITY_TYPE_ORDER        = "ORDER";
    /**
     * Entity type names are upper case with words joined by underscores.
     */
    public static final String YCP_ENTITY_TYPE_ORDER_RELEASE = "ORDER_RELEASE";

    /**
     * User Exit Group
     */
    public static final String YCP_GROUP_UE                 = "UserExit";

    /**
     * User Exits
     */
    public static final String YCP_UE_EXCEPTION_CHANGE_NOTIFICATION = "ycp.ue.exceptionChangeNotification.class";
    /**
     * Every user-exit key here starts with ycp.ue. and ends with .class.
     */
    public static final String YCP_UE_CHECK_PASSWORDS_MATCH     = "ycp.ue.checkPasswordsMatch.class";
    public static final String YCP_UE_VALIDATE_CHANGED_PASSWORD = "ycp.ue.validateChangedPassword.class";
    public static final String YCP_UE_TOKEN_AUTHENTICATION_UE = "ycp.ue.tokenAuthentication.class";
    public static final String YCP_UE_GENERATE_PASSWORD = "ycp.ue.generatePassword.class";
    public static final String YCP_UE_ACESS_TOKEN_GENERATION = "ycp.ue.generateAccessToken.class";

    /**
     * Role names are upper-case single words.
     */
    public static final String YCP_ROLE_ENTERPRISE = "ENTERPRISE";
    public static final String YCP_ROLE_BUYER = "BUYER";
    public static final String YCP_ROLE_SELLER = "SELLER";
    public static final String YCP_ROLE_NODE = "NODE";
    public static final String YCP_ROLE_HUB = "HUB";
    public static final String YCP_ROLE_CARRIER = "CARRIER";
    
    public static final String YCP_HOLD = "HOLD";
    
    /**
     * Resource Types related constants
     */
    public static final String YCP_RESOURCE_TYPE_APPLICATION  = "APPLICATION";
    /**
     * Resource type values are upper case with underscores; a lookup must match that exact text.
     */
    public static final String YCP_RESOURCE_TYPE_JSP          = "JSP";
    public static final String YCP_RESOURCE_TYPE_JAVA_FORM    = "JAVA_FORM";
    public static final String YCP_RESOURCE_TYPE_OTHERS       = "OTHERS";
    public static final String YCP_RESOURCE_TYPE_ACTION       = "ACTION";
    public static final String YCP_RESOURCE_TYPE_ENTITY       = "ENTITY";
    public static final String YCP_RESOURCE_TYPE_RELATED_ENTITY       = "RELATED_ENTITY";
    public static final String YCP_RESOURCE_TYPE_SEARCH_VIEW  = "SEARCH_VIEW";
    public static final String YCP_RESOURCE_TYPE_LIST_VIEW    = "LIST_VIEW";
    public static final String YCP_RESOURCE_TYPE_WIZARD_VIEW  = "WIZARD_VIEW";
    public static final String YCP_RESOURCE_TYPE_DETAIL_VIEW  = "DETAIL_VIEW";
    public static final String YCP_RESOURCE_TYPE_OPERATION    = "OPERATION";
    public static final String YCP_RESOURCE_TYPE_API          = "API";
    public static final String YCP_RESOURCE_TYPE_ICON         = "ICON";
    public static final String YCP_RESOURCE_TYPE_INNERPANEL   = "INNERPANEL";
    public static final String YCP_RESOURCE_TYPE_LINK         = "LINK";
	public static final String YCP_RESOURCE_TYPE_GROUPING     = "GROUPING";
	public static final String YCP_RESOURCE_TYPE_OVERRIDE     = "OVERRIDE";
    /**
     * The application name is upper case ("API_ROOT") while the application code is lower case
     * ("api"), so the two are not interchangeable in a case-sensitive comparison.
     */
    public static final String YCP_APPLICATION_API_SECURITY = "API_ROOT";
    public static final String YCP_APPLICATION_CODE_API_SECURITY = "api";
    public static final String YCP_RESOURCE_TYPE_API_SECURITY = "APIPERM";

    /**
     * The RCP task and action types keep the RCP_ prefix, so they stay distinct from TASK or
     * ACTION style names such as YCP_RESOURCE_TYPE_ACTION.
     */
    public static final String YCP_RESOURCE_TYPE_RCP_TASK  = "RCP_TASK";
    public static final String YCP_RESOURCE_TYPE_RCP_ACTION = "RCP_ACTION";

    public static final String YCP_RESOURCE_SUB_TYPE = "RcpApplication";
    public static final String YCP_APPLICATION_NODE = "Application";
    
    /**
     * The DELETE and CREATE constants below are upper case, unlike YCP_ACTION_CREATE and
     * YCP_ACTION_DELETE, which are mixed case.
     */
    public static final String YCP_RESOURCE_TYPE_STRUTS_ACTION  = "STRUTS_ACTION";
    public static final String YCP_RESOURCE_TYPE_MASHUP_ACTION  = "MASHUP_ACTION";
    public static final String YCP_RESOURCE_TYPE_JAVASCRIPT_ACTION  = "JAVASCRIPT_ACTION";
    public static final String YCP_DELETE                     = "DELETE";
    public static final String YCP_CREATE                     = "CREATE";

    /** Resource create types
     * 
     */
    public static final String YCP_RESOURCE_TYPE_ROOT                  = "ROOT";
    /**
     * Distinguishes resources created by the system from those created by a user.
     */
    public static final String YCP_RESOURCE_CREATE_TYPE_SYSTEM         = "SYSTEM";
    public static final String YCP_RESOURCE_CREATE_TYPE_USER           = "USER";

    /** Menu Identifier Common code
     * 
     */
    public static final String YCP_COMMON_CODE_TYPE_MENU_IDENTIFIER    = "MENU_IDENTIFIER";

    /**
     * Menu Types
     *
     */
    public  static final String YCP_MENU_TYPE_MENU                      = "MENU";
    /**
     * A menu entry is either a nested menu or a resource.
     */
    public  static final String YCP_MENU_TYPE_RESOURCE                  = "RESOURCE";


    /**
     * Process Model Base Process types
     *
     */
    public static final String YCP_BASE_PROCESS_TYPE_ORDER_FULFILLMENT = "ORDER_FULFILLMENT";


	/**
     * DateType
     *
     */
    
	public static final String  YCP_DATE_TYPE_SHIPMENT             = "SHIPMENT";
    /**
     * The date type is either SHIPMENT or DELIVERY.
     */
    public static final String  YCP_DATE_TYPE_DELIVERY             = "DELIVERY";

	/**
     * CalenderExceptionDateType
     *
     */
    
	public static final int TYPE_OFF_DAY = 0;
	/**
	 * The int day types run 0 to 3, with the edited variants at 2 and 3.
	 */
	public static final int TYPE_WORKING_DAY = 1;
	public static final int TYPE_EDITED_WORKING_DAY = 2;
	public static final int TYPE_EDITED_OFF_DAY = 3;
	/**
	 * These Strings hold the same digits as TYPE_OFF_DAY and TYPE_WORKING_DAY, so
	 * String.valueOf(TYPE_WORKING_DAY) equals WORKING_DAY_EXCEPTION_TYPE ("1").
	 */
	public static final String OFF_DAY_EXCEPTION_TYPE = "0";
	public static final String WORKING_DAY_EXCEPTION_TYPE = "1";
	/**
	 * Inbox status values are upper case: OPEN, WIP and CLOSED.
	 */
	public static final String YCP_INBOX_STATUS_OPEN = "OPEN";
	public static final String YCP_INBOX_STATUS_WIP = "WIP";
	public static final String YCP_INBOX_STATUS_CLOSED = "CLOSED";
	/**
	 * Actions Performed by the resource.
	 */
	public static final String YCP_ACTION_CREATE = "Create";
	/**
	 * Mixed case, so a case-sensitive compare of "Delete" with YCP_DELETE ("DELETE") fails;
	 * AUDIT_DEL holds the same "Delete".
	 */
	public static final String YCP_ACTION_DELETE = "Delete";
	public static final String YCP_ACTION_MODIFY = "Modify";
	
	/**
	 * Appended to a name; for example "order" + YCP_CONFIGURATION_SUFFIX_CONSTANT gives
	 * "order_config".
	 */
	public static final String YCP_CONFIGURATION_SUFFIX_CONSTANT = "_config";
	public static final String COPY_CONFIGURATION_TEMPLATE = "copyConfiguration";
	public static final String YCP_APPLICATION_CONFIGURATOR = "YFSSYS00002";
	public static final String YCP_DEFAULT_CONFIGURATOR_MENU_KEY = "YFSCONFIG_MENU_KEY";

	public static final String YCP_CONFIGURATOR_APPLICATION_XML = "application";
    /**
     * Built at compile time from the constant above, so it is "extn_application" and follows any
     * change to YCP_CONFIGURATOR_APPLICATION_XML once dependent classes are recompiled.
     */
    public static final String YCP_CONFIGURATOR_APPLICATION_XML_EXTENSION = "extn_"+YCP_CONFIGURATOR_APPLICATION_XML;
    public static final String YCP_BLANK = "";
	/**
	 *	Constant for holding system wide agent Server 
	 */
	public static final String YCP_YANTRA_AGENT_SERVER = "IsYantraAgentServer";
	/**
	 * Page number and total page count are held under two separate keys.
	 */
	public static final String YCP_PAGE_NO = "PageNo";
	public static final String YCP_TOTAL_PAGES = "TotalPages";
	
	/**
	 *	Represents Maximum number of Records can be fetched into the Audit Structure 
	 */
	public static final int MAX_AUDIT_REFERENCES = 6; 
	
	/**
	 * Represent the audit Indicator as Insert 
	 */
	public static final String AUDIT_INS     = "Insert";
	
	/**
	 * Represent the audit Indicator as Update 
	 */
	public static final String AUDIT_UDT     = "Update";
	
	/**
	 * Represent the audit Indicator as Delete
	 */
	public static final String AUDIT_DEL    = "Delete";
    
    /**
     * YCP_HOLD_TYPE_PURPOSE_APPLY holds the same string "APPLY" as YCP_HOLD_TYPE_USER_GROUP_APPLY,
     * so equals treats the two as one value.
     */
    public static final String YCP_HOLD_TYPE_PURPOSE_APPLY = "APPLY";
    public static final String YCP_HOLD_TYPE_PURPOSE_PREVENT = "PREVENT";

    /**
     * RESOLVE is paired with APPLY for the user group.
     */
    public static final String YCP_HOLD_TYPE_USER_GROUP_APPLY = "APPLY";
    public static final String YCP_HOLD_TYPE_USER_GROUP_RESOLVE = "RESOLVE";
    
    public static final String YCP_ERROR_DESC_NOT_AVAILABLE = "Error_description_not_available";

    /**
     * Digit strings rather than ints, so compare them with equals, not numerically.
     */
    public static final String YCP_HOLD_TYPE_CREATED = "1100";
    public static final String YCP_HOLD_TYPE_REJECTED = "1200";
    
    public final static String YCP_DOC_CLASSIFICATION_OTHER        = "Other";
    public final static String YCP_DOC_CLASSIFICATION_RETURN_ORDER = "ReturnOrder";
    
    /**
     * Logout reasons are single letters: N for a normal logout, T for a session timeout.
     */
    public static final String YCP_NORMAL_LOGOUT = "N";
    public static final String YCP_SESSION_TIMEOUT = "T";
	
	/**
	 * Key names for reading and writing condition data.
	 */
	public static final String YCP_CONDITION_KEY           = "ConditionKey";
	public static final String YCP_COND_ID                 = "ConditionID";
	public static final String YCP_CONDITION_RET_TYPE      = "ReturnType"; 
	public static final String YCP_ADV_CONDITION_XML       = "AdvancedCondition";
    /**
     * The return-type values are Xml, Boolean and String.
     */
    public static final String YCP_CONDITION_RET_TYPE_XML  = "Xml"; 
    public static final String YCP_CONDITION_RET_TYPE_BOOLEAN = "Boolean";
    public static final String YCP_CONDITION_RET_TYPE_STRING = "String";
    public static final String YCP_ADVANCED_XML = "ADVANCED_XML";
    public static final String YCP_PROC_TYPE_KEY           = "ProcessTypeKey";

    /**
     * DEFAULT names the organization used when none is given.
     */
    public static final String YCP_ORG_CODE               = "OrganizationCode";
	public static final String YCP_DEFAULT_ORGANIZATION    = "DEFAULT";

	public static final String YCP_PIPELINE_MONITOR_RULE = " ";
    public static final String YCP_ORDER_MONITOR_RULE = "ORDER_MONITOR";
    public static final String YCP_SHIPMENT_MONITOR_RULE = "SHIPMENT_MONITOR";
    public static final String YCP_WORKORDER_MONITOR_RULE = "WORK_ORDER_MONITOR";
    public static final String YCP_SESSION_PROGID          = "ycp_who_ProgId";

}
