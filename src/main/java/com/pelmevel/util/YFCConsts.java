/*
 * Shared constants kept in an interface, so classes that implement it, such as YFCDoubleMatrix,
 * YFCEmailMessage and YFCEmailerImpl, use the names without qualification: yes/no flags, a
 * not-found position, status codes, mail and SMTP defaults, content types and encodings, XML
 * environment map keys and login error codes.
 */
package com.pelmevel.util;

public interface YFCConsts {

	public final static char YFC_YES = 'Y';
	public final static char YFC_NO = 'N';

	/**
	 * Not-found result of YFCDoubleMatrix.getRowNum and getColNum.
	 */
	public final static int YFC_NPOS = -1;
	
	public final static int YFC_SUCCESS = 0;
	public final static int YFC_FAILURE = -1;
	public final static int YFC_WARNING = -2;
	
	public final static int YFC_FILE_NOT_FOUND = -3;
	public final static int YFC_INVALID_TYPE = -4;

	public final static String YFC_INPUT_TYPE_FILE = "file";
	public final static String YFC_INPUT_TYPE_TEXT = "text";
	
	public final static int YFC_CIN_MAXLEN = 1024;
	public final static int YFC_SMTP_MAXLINE = 512;
	public final static int YFC_SMTP_MAX_LENGTH = 256;
	public final static int YFC_SMTP_FATAL_ERR = -9999;
	
	public final static String YFC_DEF_MAIL_PROTOCOL = "SMTP";
	public final static int YFC_DEF_SMTP_PORT = 25;
	/**
	 * The only two content types YFCEmailMessage.setBody accepts; YFCEmailerImpl sends any type
	 * other than the plain one as HTML.
	 */
	public final static String YFCJ_CONTENT_TYPE_TEXT = "text/plain";
	public final static String YFCJ_CONTENT_TYPE_HTML = "text/html";
	/**
	 * Fallback charset YFCEmailerImpl uses when the yfs.email.template.encoding property is null
	 * or void.
	 */
	public final static String YFCJ_EMAIL_TEMPLATE_ENCODING = "UTF-8";
	
	public final static String YFCJ_DEFAULT_ENCODING = "UTF-8";
	
	public final static String YFC_XML_ENV_MAP_IMAGE_PATH = "ImagePath";
	public final static String YFC_XML_ENV_MAP_ACTIVE_THEME = "ActiveTheme";
	public final static String YFC_XML_ENV_MAP_LOCALE_COUNTRY = "Country";
	public final static String YFC_XML_ENV_MAP_LOCALE_LANGUAGE = "Language";
	public final static String YFC_XML_ENV_MAP_LOCALE_DATE_FORMAT = "DateFormat";
	public final static String YFC_XML_ENV_MAP_LOCALE_DATETIME_FORMAT = "DateTimeFormat";
	public final static String YFC_XML_ENV_MAP_LOCALE_TIMEZONE = "TimeZone";
	public final static String YFC_XML_ENV_MAP_LOCALE_VARIANT = "Variant";
	
	/**
	 * Both invalid-credential codes have the value 1000, so a code of 1000 matches either name.
	 */
	public final static int YFC_INVALID_USER_OR_PSWD = 1000;
	public final static int YFC_INVALID_PASSWORD = 1000;
	public final static int YFC_PERMISSIONS_ERROR = 1007;
	public final static int YFC_LOGIN_METHOD_FAILED = 1004;
}
