/*
 * Static string, number and date helpers: comparisons, void checks and timestamp formatting go to
 * YFCCommon, while XML escaping, template merging, search-and-replace, padding, region extraction
 * and numeric parsing are done here. The template merge uses the placeholder constants below and
 * the find helpers. The test-mode flag is read once, when the class loads.
 */
package com.pelmevel.util;

import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;

import java.util.Date;
import java.util.Enumeration;

import org.omg.CORBA.StringHolder;

/**
 * Utility Class.  
 *
 */

public class YFCUtils {

    private static final YFCLogCategory LOG = YFCLogCategory.instance (YFCUtils.class);
	static final String sPrefix = "|#YFS_";
	static final String sSuffix = "|";
	/**
	 * Equals sPrefix.length() plus sSuffix.length() (6 + 1), so mergeTemplate can compute how many
	 * characters a placeholder spans from the key length alone.
	 */
	static final int delimlen = 7;

	public static String XML_FORMAT= "yyyyMMdd'T'HH:mm:ss";
	public static String APP_FORMAT= "yyyyMMddHHmmss";
	private static YFCLogCategory cat = YFCLogCategory.instance(YFCUtils.class);

	public static final int compareStrings(String op1, String op2)
	{
		return YFCCommon.compareStrings(op1, op2);
	}

	public static final boolean equals(String op1, String op2)
	{
		return YFCCommon.equals(op1, op2);
	}

	public static boolean isVoid(String sInStr){
		return YFCCommon.isStringVoid(sInStr);
	}
	public static boolean isVoid(StringBuffer sInStr){
		return YFCCommon.isVoid(sInStr);
	}

	public static String getFormattedTimeStamp(String inFormat,String outFormat,String sDate) {
		return YFCCommon.getFormattedTimeStamp(inFormat,outFormat,sDate);
	}

	public static String getFormattedTimeStamp(String anOutFormat, Date aDate)
	{
		return YFCCommon.getFormattedTimeStamp(anOutFormat, aDate);
	}

	public static YFCDate StringToTimestamp(String inFormat,String sDate){
		return YFCCommon.StringToTimestamp(inFormat,sDate);
	}

	/**
	 * Rewrites the holder's value in place and leaves a void value untouched. Each original
	 * character is visited once, so the ampersands it inserts are never escaped again; for example
	 * "a<b&c" becomes "a&lt;b&amp;c". Apostrophes pass through unchanged.
	 */
	public static void replaceXMLReserveWords(StringHolder target){
		if ( isVoid(target.value) )
			return;
		String sTmp = target.value;
		target.value = "";
		int length = sTmp.length();
		for(int index=0;index<length; index++){
			switch(sTmp.charAt(index)){
				case '<':
					target.value+="&lt;";
					break;
				case '>':
					target.value+="&gt;";
					break;
				case '&':
					target.value+="&amp;";
					break;
				case '"':
					target.value+="&quot;";
					break;
				default:
					target.value+=sTmp.charAt(index);
					break;
			}
		}
	}

	/**
	 * A null buffer and a buffer with zero pairs both count as void.
	 */
	public static boolean isVoid(YFCDataBuf sInStr){
		if ( sInStr == null)
                    return true;
		if ( sInStr.getTotalPairs() == 0 )
                    return true;
					
		return false;
	}


	/**  Replace the placeholders in sTemplate with the data from
	 * sData buffer.
	 * placeholders are of form |#YFS_keyname|, where
	 * placeholder is replaced with keyvalue in the sDataBuf.
	 * Note that both key name and value are case sensitive.
	 */
	public static String mergeTemplate(String sTemplate, YFCDataBuf sData)
	{
		cat.beginTimer("mergeTemplate");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + sTemplate + ":" + sData);

		try
		{
            StringBuffer sRet = new StringBuffer(sTemplate);
            int iStart=0;
			for (Enumeration eKeys = sData.getKeys(); eKeys.hasMoreElements(); )
			{
				String sKey = (String) eKeys.nextElement();
				cat.verbose(sKey);
				// Keys are applied in buffer order, and every occurrence of each key is replaced.
				// The search resumes after the inserted value after each replacement.
				iStart = find(sRet,sPrefix+sKey+sSuffix);
				while ( iStart != -1)
				{
					cat.verbose("" + iStart);
					String sValue = sData.getValue(sKey);
					// The replaced span is the key length plus delimlen; for key "Name" the
					// placeholder "|#YFS_Name|" is 4 + 7 = 11 characters.
					sRet.replace(iStart,iStart+sKey.length()+delimlen,sValue);
					cat.verbose("" + sRet);
					// Searching again from the end of the inserted value keeps a value that
					// contains its own placeholder from being replaced over and over.
					iStart = sRet.indexOf(sPrefix+sKey+sSuffix, iStart+sValue.length());
				}
			}
			return sRet.toString();
		}
		catch (Exception ex)
		{
			// Any failure during the merge surfaces as a YFCException whose message starts with
			// this code.
			throw new YFCException("YFCJ10011"+ ex.getMessage());
		}
	}

	public static int find(String inStr, String sStrToFind)
	{
		return inStr.indexOf(sStrToFind);
	}

	public static int find(StringBuffer inStr, String sStrToFind)
	{
		return inStr.indexOf(sStrToFind);
	}

	/**
	 * Returns null when sStart is absent. With bInclusive true, for "x[ab]y" with "[" and "]",
	 * ilen is 1 and the end search in "ab]y" gives 2, so substring(1, 5) returns "[ab]". With
	 * bInclusive false the result skips past sStart and returns "ab".
	 */
	public static String regionBetween (String inStr,String sStart,String sEnd, boolean bInclusive)
	{
		cat.beginTimer("regionBetween");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + inStr + ":" + sStart + ":" + sEnd);

		try
		{
			int ilen = find(inStr,sStart);
			if ( ilen < 0 )
				return null;
			if (bInclusive)
			{
				String stmp= inStr.substring(ilen+1);
				int iEnd = find(stmp,sEnd);
				if ( iEnd < 0 )
					return null;
				return inStr.substring(ilen, iEnd+sEnd.length()+ilen+1);
			}
			ilen=ilen+sStart.length();
			if ( ilen < 0 )
				return null;
			String stmp= inStr.substring(ilen);
			// If sEnd is not found, find returns -1, the end index falls before the start, and
			// substring throws; that exception is rethrown with code YFCJ10013.
			return inStr.substring(ilen, find(stmp,sEnd)+ilen);
		}
		catch(Exception ex)
		{
			throw new YFCException("YFCJ10013"+ ex.getMessage());
		}
	}

	public static void replace(StringBuffer inStr, String sStrToFind, String sStrToReplace)
	{
		int iPos = inStr.toString().indexOf(sStrToFind);
		// Replaces every occurrence and resumes after the inserted text, so a replacement that
		// contains sStrToFind is not matched again.
		while (iPos != -1)
		{
			inStr.replace(iPos,iPos+sStrToFind.length(),sStrToReplace);
			iPos = inStr.toString().indexOf(sStrToFind, iPos+sStrToReplace.length());
		}
	}

	public static String replace(String inStr, String sStrToFind, String sStrToReplace)
	{
            StringBuffer inSBuf = new StringBuffer(inStr);
            replace(inSBuf, sStrToFind,sStrToReplace);
            return inSBuf.toString();
	}


	/** RPAD DB function functionality: pads the string with spaces on the right up to the given length. */
	public static String RPAD (String instr, int length) {
		int i;

		if( instr == null)
			return (null);

		// Strings already at or beyond the requested length are returned as they are, without
		// truncation; for example "ab" with length 4 becomes "ab  ".
		if(length <= instr.length())
		{
			return (instr);
		}
		else
		{
			int len = instr.length();
			for(i = len;i < length;i++)
			{
				instr = instr +" ";
			}
			return (instr);
		}
	}

	/**
	  * Method to be used for LPAD like operations
	  * @param passedString Input String
	  * @param lpadChar padding character
	  * @param lMaxLen maximum length
	  * @return String -LPADded String
	  */
  public static String LPAD (String passedString , char lpadChar, int lMaxLen) {
	// Prepends lpadChar until lMaxLen is reached and never truncates; for example "7" with '0' and
	// 3 becomes "007".
	if (passedString == null)
		return null;

		int lLength = passedString.length();
		for (long lCount = lLength; lCount < lMaxLen; lCount++)
		{
			passedString = lpadChar + passedString;
		}
    return passedString;
  }


	public final static double doublefromString(String str) throws NumberFormatException {
		// Void input reads as zero, and surrounding whitespace is trimmed; any other malformed
		// text throws NumberFormatException. The float, int and long variants below follow the
		// same rule.
		if (isVoid(str))
			return 0.0d;

		return Double.parseDouble(str.trim());
	}

    public final static float floatfromString(String str) throws NumberFormatException {
		if (isVoid(str))
			return 0.0F;
		return Float.parseFloat(str.trim());
    }

    public final static int intfromString(String str) throws NumberFormatException {
		if (isVoid(str))
			return 0;

		return Integer.parseInt(str.trim());
    }

    public final static long longfromString(String str) throws NumberFormatException {
		if (isVoid(str))
			return 0l;
		return Long.parseLong(str.trim());
    }

	public static String stringfromDouble(double dbl) throws NumberFormatException {
		// The pattern "##" has no fraction digits, so the value is formatted as a whole number;
		// 12.0 becomes "12".
		com.ibm.icu.text.DecimalFormat myFormatter = new com.ibm.icu.text.DecimalFormat("##");
		return myFormatter.format(dbl);
	}

	/**
	  * Converts an input object to its String representation.
	  * Yantra objects include YDate and YTimestamp.  All other possible
	  * objects are passed to String.valueOf().
      */
	public static String getStringValue( Object o )
	{
		// Null maps to an empty string rather than "null". YDate and YTimestamp use their own
		// getString output.
		if ( o == null )
			return "";
		if ( o instanceof YDate )
			return ( (YDate)o ).getString();
		else if ( o instanceof YTimestamp )
			return ( (YTimestamp)o ).getString();
		else
			return String.valueOf( o );
	}
	/**
	  * To check the Special Characters in the Password
      */
	public static boolean isSpecialCharacter(String pwd)
	{
		int len = pwd.length();
		char c;
		int cnt = 0;
		for(int i = 0; i<len; i++)
		{
		   c = pwd.charAt(i);
		   // Returns true as soon as the count reaches one; for example "abc" yields false and
		   // "abC" or "ab1" yields true.
		   if(Character.isDigit(c) || Character.isUpperCase(c) || c == '!' || c == '@' || c == '#' || c == '$' || c == '%' || c == '^' || c == '&' || c == '*' )
		   {
			cnt++;
		   }
		}
		if(cnt < 1)
			return false;
		else
			return true;
	}

	 /**
	  * Evaluated once at class initialisation. It is true when the system property equals "Y"
	  * ignoring case, or when the configurator property is true, so later changes to either are
	  * not seen.
	  */
	 private static final boolean isTestMode = YFCCommon.equalsIgnoreCase(System.getProperty("yfs.pricing.cache.testmode", "N"), "Y") || YFCConfigurator.getInstance().getBooleanProperty("yfs.pricing.cache.testmode", false);

	 
	 public static boolean isTestMode() {
	    LOG.debug("TestMode=%s", isTestMode);
	    return isTestMode;
	 }

   
}
