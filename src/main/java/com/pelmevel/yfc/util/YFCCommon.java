package com.pelmevel.yfc.util;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.ULocale;
import com.ibm.sterling.G11N;
import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.obbenor.woodstock.util.frame.jdbc.ConnectionService;
import com.obbenor.woodstock.util.frame.jdbc.JDBCProps;
import com.obbenor.woodstock.util.frame.jdbc.SqlUtil;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Locale;

/**
 * This class implements a suit of common functions used by general purpose
 * classes.
 */

public class YFCCommon {
	
	/**
	 * Read once when the class loads; later changes to the property are not seen.
	 */
	private static final boolean FORCE_LOCALIZED_NUMBERS = YFCConfigurator.getInstance().getBooleanProperty("api.outputLocalizedDecimals", false);

	/**
	 * URL-encodes the given string.
	 *
	 * @param inStr - the String to encode.
	 * @return the encoded String
	 */
	public static String escapeURL( String inStr ) {
		// Uses the platform default charset and turns spaces into '+'.
		return URLEncoder.encode( inStr );
	}

	/**
	 * Performs the equals operation.
	 *
	 * @param op1 - the First Object to compare.
	 * @param op2 - the Second Object to compare.
	 * @return true - if both of them are void.
	 * @return false - if only op2 is void.
	 * @return true - if op1 equals op2 otherwise return false
	 */
	public static final boolean equals (Object op1, Object op2) {
		// A whitespace-only String counts as void, so equals("  ", null) and equals("", " ") are
		// both true. Non-String objects are void only when null.
		return !isVoid(op1) ? op1.equals(op2) : isVoid(op2);
	}

	/**
	 * Performs the equals operation.
	 *
	 * @param op1       		- First Object to compare.
	 * @param op2       		- Second Object to compare.
	 * @param ignoreCase   - true if case must be ignored while comparing strings otherwise False
	 * @return true 	- if ignoreCase is true and  op1 equalsIgnoreCase op2 otherwise return false
	 * @return true  	- if ignoreCase is false and  op1 equals op2 otherwise return false
	 * @return true 	- if op1 is void and op2 is void, false if only op1 is void
	 */
	public static final boolean equals (String op1, String op2, boolean ignoreCase) {
		// The void check is the same as above. The case-insensitive branch uses
		// String.equalsIgnoreCase, not the locale-aware method below.
		return !isVoid(op1) ? ignoreCase ? op1.equalsIgnoreCase(op2) : op1.equals(op2) : isVoid(op2);
	}
	/**
	 * Compares two strings to determine if they are equal, ignoring case differences,
	 * using the default locale.
	 *
	 * @param op1	  			The first String
	 * @param op2 				The second String
	 *
	 * @return true				If both string are equal, ignoring case otherwise false
	 */
	public static final boolean equalsIgnoreCase(String op1, String op2) {
		return equalsIgnoreCase(op1, op2, G11N.getDefaultLocale());
	}
	
	/**
	 * Compares two strings to determine if they are equal, ignoring case differences.
	 *
	 * @param op1	  			The first String
	 * @param op2 				The second String
	 * @param locale        Locale to be used
	 *
	 * @return true				If both string are equal, ignoring case otherwise false
	 */
	public static final boolean equalsIgnoreCase(String op1,String op2,ULocale locale){
		// Only null is special here; whitespace-only strings are compared as text.
		if(null==op1){
			return (null==op2);
		}
		if(null==op2){
			return false;
		}
		// This is full locale-sensitive upper-casing, so "straße" matches "STRASSE", and the
		// locale decides mappings such as the Turkish dotted i.
		op1 = UCharacter.toUpperCase(locale,op1);
		op2 = UCharacter.toUpperCase(locale,op2);
		return op1.equals(op2);
	}

	/**
	 * Performs the compareStrings operation.
	 *
	 * @param op1       		- First Object to compare.
	 * @param op2       		- Second Object to compare.
	 * @return 0 if both strings are void
	 * @return -1 if first string is void but not the second
	 * @return 1 if second string is void but not the first
	 * @return positive or negative result of String.compareTo() otherwise
	 */
	public static final int compareStrings(String op1, String op2) {
		// Void strings (null or whitespace) sort before any other string. Otherwise this is plain
		// case-sensitive UTF-16 order from compareTo.
		if (isStringVoid(op1)){
			if (isStringVoid(op2))
				return(0);
			return(-1);
		}
		if (isStringVoid(op2)){
			return(1);
			}
		return(op1.compareTo(op2));
	}

	/**
	 * Performs the isVoid operation.
	 * @param o - the Time to compare.
	 * return true -  if the YTimestamp is null or a null YTimestamp, otherwise return false
	 */
	public static boolean isVoid (YTimestamp o) {
		if (o == null) return true;
		if (o.equals(YTimestamp.getNullTimestamp())) return true;
		return false;
	}

	/**
	 * Performs the isVoid operation.
	 * @param o - the Date to compare.
	 * return true -  if the YDate is null or a null YDate, otherwise return false
	 */
	public static boolean isVoid (YDate o) {
		if (o == null) return true;
		if (o.equals(YDate.getNullDate())) return true;
		return false;
	}

	/**
	 * Performs the isLongVoid operation.
	 *
	 * @param o - the value to check; must not be null.
	 * @return true - if the value is zero.
	 * @return false - otherwise
	 */
	public static boolean isLongVoid(Object o) {
		// o must be a Long: null throws NullPointerException and another type throws
		// ClassCastException.
		return ((Long)o).longValue() == 0;
	}

	/**
	 * Performs the isLongVoid operation.
	 *
	 * @param l - the value to check.
	 * @return true - if the value is zero.
	 * @return false - otherwise
	 */
	public static boolean isLongVoid(long l) {
		return 0 == l;
	}

	/**
	 * Performs the isDoubleVoid operation.
	 *
	 * @param o - the value to check; must not be null.
	 * @return true - if the value is zero.
	 * @return false - otherwise
	 */
	public static boolean isDoubleVoid(Object o) {
		// o must be a Double. -0.0 counts as void and NaN never does.
		return ((Double)o).doubleValue() == 0;
	}

	/**
	 * Performs the isDoubleVoid operation.
	 *
	 * @param d - the value to check.
	 * @return true - if the value is zero.
	 * @return false - otherwise
	 */
	public static boolean isDoubleVoid(double d) {
		return 0 == d;
	}
	

	/**
	 * Performs the isVoid operation.
	 *
	 * @param o - the String to check.
	 * @returns true - if the String equals null or is made up of whitespace.
	 */
	public static boolean isVoid(Object o) {
		// Overloads are chosen at compile time, so a YDate or StringBuffer passed as Object lands
		// here and is void only when null.
		if (o == null) return true;
		else if (o instanceof String) {
			String s = (String)o;
			return (s.trim().length() == 0);
		} else {
			return false;
		}
	}

	/**
	 * Performs the isObjectVoid operation.
	 *
	 * @param o - the String to check.
	 * @returns true - if the String equals null or is made up of whitespace.
	 */
	public static boolean isObjectVoid(Object o) {
		return isVoid(o);
	}

	/**
	 * Performs the isVoid operation.
	 *
	 * @param o - the object array to check.
	 * @returns true - if the array is null or if it contains a void element
	 */
	public static boolean isVoid(Object[] o) {
		if (o == null) {
			return true;
		}

		// An empty array is not void, but any single null or blank element makes the whole array
		// void. Elements go through isVoid(Object), so a YDate element equal to the null date
		// still counts as present.
		for (int i = 0; i < o.length; i++) {
			if (isVoid(o[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Performs the isVoid operation for StringBuffer.
	 *
	 * @param sInStr - the StringBuffer to check.
	 * @returns true - if the StringBuffer is null, made up of whitespace
	 * or has a toString value that sInStr equals null or is made up of whitespace.
	 */
	public static boolean isVoid(StringBuffer sInStr) {
		if (sInStr == null) return true;
		return (isStringVoid(sInStr.toString()));
	}

	/**
	 * Converts a date string from one format to another.
	 *
	 * @param inFormat the input format
	 * @param outFormat the output format
	 * @param sDate A string form of date to be converted to another string form.
	 * @return the resulting time stamp in new string form.
	 * @exception YFCException if the date cannot be converted.
	 */
	public static String getFormattedTimeStamp(String inFormat, String outFormat, String sDate) throws YFCException {
		if (isVoid(sDate)) return null;
		// Identical formats return sDate as given, without parsing or validating it.
		if (equals(inFormat, outFormat, false)) return sDate;

		YFCDate tStamp = StringToTimestamp(inFormat, sDate);

		return(getFormattedTimeStamp(outFormat,tStamp));
	}

	/**
	 * Formats a date in the given output format.
	 *
	 * @param anOutFormat the output format
	 * @param aDate the date to format
	 * @return the resulting time stamp in string form.
	 * @exception YFCException if the date cannot be converted.
	 */
	public static String getFormattedTimeStamp(String anOutFormat, java.util.Date aDate) throws YFCException {
		if (aDate == null) return null;

		return new YFCDate(aDate).getString(anOutFormat);
	}


	public static final String XML_FORMAT = "yyyyMMdd'T'HH:mm:ss";
	public static final String APP_FORMAT = "yyyyMMddHHmmss";
	public static final String DNLD_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	protected final String DATE_DISPLAY_FORMAT = "MM/dd/yyyy";
	public static final int debug =50;

	/**
	 * Performs the StringToTimestamp to convert String to Timestamp
	 *
	 * @param inFormat the input format
	 * @param sDate A string form of date to be converted.
	 *
	 * @return converted YFCDate instance, or null if sDate is void
	 * @exception YFCException if the date cannot be converted.
	 */
	public static YFCDate StringToTimestamp(
							String inFormat,
							String sDate) throws YFCException {

		if (isVoid(sDate)) return null;

		// Date-only input such as "20070910" becomes "20070910T00:00:00". Strings shorter than 8
		// characters are passed on unchanged.
		if (equals(inFormat, XML_FORMAT, false)) {
			int iPos = sDate.indexOf('T');

			//If no 'T' is found, fill in a default time.
			if (iPos == -1) {
				int iLen = sDate.length();
				if (iLen >= 8)
					sDate = sDate.substring(0, 8) + "T00:00:00";
			}
		}

		// A partial time is dropped, not padded: "2007091016" becomes "20070910000000". Lengths
		// below 8, or of 14 and over, are left as they are.
		if (equals(inFormat, APP_FORMAT, false)) {
			int iLen = sDate.length();
			if (iLen < 14 && iLen >= 8)
				sDate = sDate.substring(0, 8) + "000000";
		}

		return(new YFCDate(sDate, inFormat, false));
	}
	/**
	 * Performs the rightPad operation.
	 *
	 * This method only pads in units corresponding to delim.length().
	 *
	 * The method is similar to StringUtils.rightPad, with the enhancement of delim.
	 *
	 *
	 * @param str the string to pad
	 * @param size the expected length of the string including pad
	 * @param delim the string which is used to pad to achieve the expected size
	 */
	public static String rightPad(String str, int size, String delim) {
		if (str == null) str = "";

		// Pads only in whole delim units, so the result can fall short. For "ab", size 7 and delim
		// "xy", (7-2)/2 = 2 units gives "abxyxy", of length 6. A str already longer than size
		// comes back untruncated, and an empty delim throws ArithmeticException.
		size = (size - str.length()) / delim.length();

		if (size > 0) {
			str = str + repeat(delim, size);
		}
		return str;
	}

	/**
	 * Performs the repeat operation.
	 *
	 * @param str the string to pad
	 * @param repeat the number of times to repeat str
	 */
	public static String repeat(String str, int repeat) {
		// A negative repeat throws from the StringBuffer capacity; zero gives "".
		StringBuffer buffer = new StringBuffer(repeat * str.length());
		for (int i = 0; i < repeat; i++) {
			buffer.append(str);
		}
		return buffer.toString();
	}
	

	
	/**
	 * Performs the doublefromString operation.
	 *
	 * @param str - the String to convert.
	 * @return double
	 * @exception NumberFormatException       Occurs when number cannot be converted
	 */
	public static final double doublefromString(String str) throws NumberFormatException {
		// Void input yields 0, so "" and "0" cannot be told apart. Surrounding spaces are trimmed
		// before parsing; the same holds for the float, int and long variants.
		if (isVoid(str))
			return(0);
		else
			return(Double.parseDouble(str.trim()));
	}

	/**
	 * Performs the floatfromString operation.
	 *
	 * @param str - the String to convert.
	 * @return float
	 * @exception NumberFormatException       Occurs when number cannot be converted
	 */
	public static final float floatfromString(String str) throws NumberFormatException {
		if (isVoid(str))
			return(0);
		else
			return(Float.parseFloat(str.trim()));
	}

	/**
	 * Performs the intfromString operation.
	 *
	 * @param str - the String to convert.
	 * @return int
	 * @exception NumberFormatException       Occurs when number cannot be converted
	 */
	public static final int intfromString(String str) throws NumberFormatException{
		// Values outside the int range throw NumberFormatException rather than wrapping.
		if (isVoid(str))
			return(0);
		else
			return(Integer.parseInt(str.trim()));
	}

	/**
			Performs the longfromString operation.

			@param str - the String to convert.
			@return long
			@exception NumberFormatException	 Occurs when number cannot be converted
	*/
	public static final long longfromString(String str) throws NumberFormatException{
		if (isVoid(str))
			return(0);
		else
			return(Long.parseLong(str.trim()));
	}

	/**
	 * Performs the equals operation.
	 *
	 * @param d1 - First value to compare.
	 * @param d2 - Second value to compare.
	 * @return true - if absolute difference between them is less than 0.0001
	 * @return false - otherwise
	 */
	public static boolean equals(double d1, double d2) {
		// The tolerance is absolute, whatever the magnitude: 1.00005 equals 1.0, and 1e-5 equals
		// 9e-5. NaN never equals anything.
		return (Math.abs(d2-d1) < 0.0001);
	}

	/**
	 * Performs the equals operation.
	 *
	 * @param l1 - First value to compare.
	 * @param l2 - Second value to compare.
	 * @return true - if l1 equals l2
	 * @return false - otherwise
	 */
	public static boolean equals(long l1, long l2) {
		return (l1==l2);
	}
	
	/**
	 * Read once when the class loads, like FORCE_LOCALIZED_NUMBERS.
	 */
	private final static int MIN_FRAC_DIGITS = YFCConfigurator.getInstance().getIntProperty("yfs.doublenumber.mindecimaldigits", 2);
	
	/**
	 * Performs the stringfromDouble operation.
	 *
	 * @param dbl - the double to convert.
	 * @return String
	 * @exception NumberFormatException       Occurs when number cannot be converted
	 */ 
	public static String stringfromDouble(double dbl) throws NumberFormatException {
		return stringfromDouble(dbl, MIN_FRAC_DIGITS, 10);
	}
	public static String stringfromDouble(double dbl, int minFractionDigits, int maxFractionDigits) throws NumberFormatException {
		
		NumberFormat myFormatter;
		
		if (FORCE_LOCALIZED_NUMBERS) {
			// Uses the default locale, so the decimal separator may be a comma, and parsing the
			// output back needs the same locale.
			myFormatter = new DecimalFormat();
		}
		else {
			// locale-independent format
			myFormatter = NumberFormat.getNumberInstance(Locale.US);
		}
		
		myFormatter.setMinimumFractionDigits(minFractionDigits);
		myFormatter.setMaximumFractionDigits(maxFractionDigits);
		myFormatter.setGroupingUsed(false);

		return myFormatter.format(dbl);
	}

	private static String getTimestampFormatForSQL(YFCDBContext ctx) {
		// The context is not consulted; this always gives the JDBC escape, e.g. {ts '2007-09-10
		// 16:39:12'}, since '' yields one literal quote in the pattern.
		return "'{ts' ''yyyy-MM-dd HH:mm:ss'''}'";
	}
	
	private static String getActualTimestampFormatForSQL(YFCDBContext ctx) {
		// 1 = oracle
		if (!ColonyUtil.isMultiDBTypeEnabled() && ctx != null && YFCCommon.getDBType(ctx, null) == 1) {
			return "''yyyy-MM-dd HH:mm:ss''";
		}
		if (!ColonyUtil.isMultiDBTypeEnabled() && ctx != null && YFCCommon.getDBType(ctx, null) == 9) {
			return "''yyyy-MM-dd HH:mm:ss''";
		}
		return "'{ts' ''yyyy-MM-dd HH:mm:ss'''}'";
	}
	

	public static String formatTimestampForSQL(java.util.Date ts) {
		return formatTimestampForSQL(null, ts);
	}
	
	public static String formatTimestampForSQL(YFCDBContext ctx, java.util.Date ts) {
		return format(getTimestampFormatForSQL(ctx), ts);
	}


	public static String formatActualTimestampForSQL(java.util.Date ts) {
		return formatActualTimestampForSQL(null, ts);
	}

	public static String formatActualTimestampForSQL(YFCDBContext ctx, java.util.Date ts) {
		return format(getActualTimestampFormatForSQL(ctx), ts);
	}

	public static String formatDateForSQL(java.util.Date ts) {
		return formatDateForSQL(null, ts);
	}
	
	public static String formatDateForSQL(YFCDBContext ctx, java.util.Date ts) {
		return format(getDateFormatForSQL(ctx), ts);
	}

	private static String getDateFormatForSQL(YFCDBContext ctx) {
		
		// 8 = derby
		if (!ColonyUtil.isMultiDBTypeEnabled() && YFCCommon.getDBType(ctx, null) == 8) {
			return "'{d' ''yyyy-MM-dd HH:mm:ss'''}'";
		}
		if (!ColonyUtil.isMultiDBTypeEnabled() && YFCCommon.getDBType(ctx, null) == 9) {
			return "''yyyy-MM-dd HH:mm:ss''";
		}
		return getTimestampFormatForSQL(ctx);
	}
	public static String format(String format, java.util.Date ts) {
		// The release sits in finally so the borrowed formatter is returned even when formatting
		// throws.
		DateFormatCache.DateFormatRef fmtRef = DateFormatCache.borrow(format, null, true);
		try {
			return YFCDateUtils.format(fmtRef.getFormat(), ts);
		} finally {
			DateFormatCache.release(fmtRef);
		}
	}

	private static Integer _dbType = null;

	public static int getDBType() {

		return getDefaultDBType();
	}

	public static int getDefaultDBType() {

		// Only setDBType fills this cache; until then every call asks ConnectionService again.
		if (_dbType != null) {
			return _dbType.intValue();
		}

		String dbProdName = ConnectionService.getInstance().getDBType();
		return getDBType(dbProdName);
	}
	
	static public int getDBType(Connection conn) {
		JDBCProps props = SqlUtil.getInstance().getProps(conn);
		return getDBType(props);
	}

	static public int getDBTypeForPool(String poolId) {
		JDBCProps props = SqlUtil.getInstance().getProps(poolId);
		return getDBType(props);
	}

	public static int getDBType(YFCDBContext ctx, String tableName) {
		if (ctx == null) {
			return getDefaultDBType();
		} else {
			return ctx.getDBType(tableName);
		}
	}
		
	public static int getDBType(JDBCProps props) {
		if ( props == null )
			return getDefaultDBType();

		// Maps the JDBC vendor code to the internal database type
		switch ( props.dbVendor ) {

		// Several vendor codes map to one internal type, and unknown codes fall back to the
		// default type.
		case 3:
		case 7:
		case 10:
		case 12:
			return 1; /* oracle */
		case 5:
			return 2; /* mssql */
		case 4:
			return 4; /* mysql */
		case 6:
		case 8:
			return 3; /* db2 */
		case 9:
			return 6; /* db2iseries */
		case 11:
			return 5; /* informix */
		case 13:
			return 7; /* soliddb */
		case 14:
			return 8; /* derby */
		case 15:
			return 9;
		case 16:
			return 10;
		default:
			return getDefaultDBType();
		}		
	}

	public static int getDBType(String dbProdName) {
		// Null or unrecognised names give 0. Types 9 and 10 have no name here, and getDBName
		// returns null for them as well as for 0.
		if (dbProdName == null) {
			return 0;
		}

		if ("mssql".equalsIgnoreCase(dbProdName) ||
			"sqlserver".equalsIgnoreCase(dbProdName) ||
			"mssql2005".equalsIgnoreCase(dbProdName)
			) {
			return 2;
		}

		if ("oracle".equalsIgnoreCase(dbProdName)) {
			return 1;
		}

		if ("mysql".equalsIgnoreCase(dbProdName)) {
			return 4;
		}

		if ("db2".equalsIgnoreCase(dbProdName)) {
			return 3;
		}
		if ("db2iseries".equalsIgnoreCase(dbProdName)) {
			return 6;
		}

		if("informix".equalsIgnoreCase(dbProdName)) {
			return 5;
		}
		   
		if("soliddb".equalsIgnoreCase(dbProdName)) {
			return 7;
		}
		
		if("derby".equalsIgnoreCase(dbProdName)) {
			return 8;	
		}

		return 0;
	}

	public static String getDBName(int yfcDBType) {
		switch(yfcDBType) {
			case 2 :
				return "mssql";
			case 4 :
				return "mysql";
			case 3 :
				return "db2";
			case 6:
				return "db2iseries";
			case 1 :
				return "oracle";
			case 5 :
				return "informix";	
			case 7:
				return "soliddb";	
			case 8:
				return "derby";		
		}

		return null;	
	}

	public static Date getDBTime(Connection connection) throws SQLException {
		return getDBTime(connection, null);
	}

	public static Date getDBTime(Connection connection,Integer connDbType) throws SQLException {

		int dbType;
		// A null or non-positive connDbType means the type is read from the connection's
		// properties.
		if(connDbType!=null&&connDbType.intValue()>0) {
			dbType = connDbType;
		}else {
			dbType = YFCCommon.getDBType(connection);
		}

		String sDateSql = null;
		Date dbTime = null;
		if (dbType == 1) {
			sDateSql = "SELECT  /* YANTRA */  SYSDATE FROM DUAL";
		}		
		else if (dbType == 2){
			sDateSql = "SELECT  /* YANTRA */  getDate()";
		}
		else if (dbType == 3 || dbType == 6){
			sDateSql = "select CURRENT TIMESTAMP from SYSIBM.SYSDUMMY1";
		}
		else if (dbType == 7){
			// Stripping the separators leaves a bare digit string for YFCDate.
			sDateSql ="select {fn replace({fn replace( {fn replace ({ fn CONVERT( { fn now() },SQL_CHAR)} , ':' , '')}, '-','')},' ','')}";
		}
		else if (dbType == 8){
			sDateSql = "values CURRENT_TIMESTAMP";
		}
		else if (dbType == 4){
			// Adding 0 makes MySQL return NOW() as a number in yyyyMMddHHmmss form, which is read
			// back with getLong.
			sDateSql = "select NOW() + 0";
		}
		else if (dbType == 5) {
			// Same separator stripping as above, applied to CURRENT YEAR to SECOND.
			sDateSql = "select replace(replace(replace(CURRENT YEAR to SECOND,':',''),'-',''),' ','') from systables where tabid = 1";
		}
		else if (dbType == 9) {
			
			// Types 9 and 10 run no query and return the JVM clock, not the database's.
			Date rightNow = new Date();
			return new YFCDate(rightNow);

		}else if (dbType == 10) {
			
			Date rightNow = new Date();
			return new YFCDate(rightNow);
		}

		PreparedStatement pstmt1 = null;
		ResultSet rs = null;

		try {
			pstmt1 = connection.prepareStatement(sDateSql);

			rs = pstmt1.executeQuery();
			rs.next();

			if (dbType == 5 ){

				dbTime = new YFCDate(rs.getString(1));
			} 
			
			else if (dbType == 4 ){
				long longRet = rs.getLong(1);
				String stringRet = Long.toString(longRet);
				dbTime = new YFCDate(stringRet);
			} 
			else if (dbType == 7) {

				dbTime = new YFCDate(rs.getString(1));
			
			} 
			else if (dbType == 8) {
				String timeString = rs.getString(1);
				// The time received will be in the format 2007-09-10 16:39:12.108
				// We trim it to only the date and time portion.
				// First remove the dashes in the date part to get 20070910 16:39:12.108
				timeString = timeString.replaceAll("-", "");

				// Now remove the colons to get 20070910 163912.108
				timeString = timeString.replaceAll(":", "");

				// Now remove the dot to get 20070910 163912108
				timeString = timeString.replaceAll("\\.", "");

				// Now remove the space get 20070910163912108
				timeString = timeString.replaceAll(" ", "");

				// Now get rid the millisecond portion to get 20070910163912
				timeString = timeString.substring(0,14);
				dbTime = new YFCDate(timeString);
			}
			else {
				dbTime = new YFCDate(rs.getTimestamp(1));
			}
		} catch (SQLException sq) {
			throw sq;
		} finally {
			// The result set is closed first, then the statement, so both are released even when
			// the query or parsing throws. The connection stays open and remains the caller's to
			// close.
			if (rs != null) {
				rs.close();
			}
			if (pstmt1 != null) {
				pstmt1.close();
			}
		}
		return dbTime;
	}

	static public void setDBType( int dbType ) {
		// An unknown type (0) is ignored
		if ( dbType != 0 ) {
			_dbType = new Integer(dbType);
		}
	}
	
	public static void noop() {}
	
	public static boolean isStringVoid(String o) {
        if (o == null) return true;

	    return (o.trim().length() == 0);
    }
	
}
