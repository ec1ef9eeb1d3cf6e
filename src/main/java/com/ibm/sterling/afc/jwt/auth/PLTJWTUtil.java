package com.ibm.sterling.afc.jwt.auth;

import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class PLTJWTUtil implements PLTJWTConstants {
	
	/**
	 * The endpoint's own value wins, and a void value falls back to the global property. The
	 * endpoint must not be null.
	 */
	public static String readProperty(String key, EndpointConfig endpoint) {
		//config specific to the endpoint
		String val = endpoint.getProp(key);
		if(YFCCommon.isVoid(val)) {
		//look for the propery set on the environment
			val = readProperty(key);
		}
		return val;
	}
	
	/**
	 * A void key returns null instead of a lookup.
	 */
	public static String readProperty(String key) {
		return YFCCommon.isVoid(key) ? null : YFCConfigurator.getInstance().getProperty(key);
	}
	
	public static String readProperty(String key, String defaultVal) {
		return YFCCommon.isVoid(key) ? null : YFCConfigurator.getInstance().getProperty(key, defaultVal);
	}
	
	/**
	 * A void key returns null, which throws NullPointerException if unboxed into an int.
	 */
	public static Integer readIntProperty(String key, int defaultVal) {
		return YFCCommon.isVoid(key) ? null : YFCConfigurator.getInstance().getIntProperty(key, defaultVal);
	}
	
	public static Boolean readBooleanProperty(String key, boolean defaultVal) {
		return YFCCommon.isVoid(key) ? null : YFCConfigurator.getInstance().getBooleanProperty(key, defaultVal);
	}
	
	/**
	 * Removes one leading occurrence only. For example, ("Bearer abc", "Bearer ") gives "abc".
	 * Void inputs come back unchanged.
	 */
	public static String trimFromBegin(String str, String prefix) {
		String trimmedString = str;
		if( !YFCCommon.isVoid(str) && !YFCCommon.isVoid(prefix) && str.startsWith(prefix)) {
			trimmedString = str.substring(prefix.length());
		}
		return trimmedString;
	}
	
	public static String trimFromEnd(String str, String suffix) {
		String trimmedString = str;
		if( !YFCCommon.isVoid(str) && !YFCCommon.isVoid(suffix) && str.endsWith(suffix)) {
			trimmedString = str.substring(0, str.length() - suffix.length());
		}
		return trimmedString;
	}
	
	/**
	 * Splits on commas into a set, so duplicates collapse and order is lost. A backslash before a
	 * comma keeps the comma in the value, and a double backslash gives one literal backslash. For
	 * example, "a\,b, c\\d,,e" gives {"a,b", "c\d", "e"}. Empty tokens are dropped and tokens are
	 * trimmed.
	 */
	public static Set<String> splitCommaSeparatedString(String str) {
		Set<String> splits = new HashSet<>();
		if(YFCCommon.isVoid(str)) {
			return splits;
		}
		
		String delim = ",";
		String escapeStr = "\\";
		
		String escapedDelimReplacement = null;
		/**
		 * in case comma is part of the value to be used along with escape character
		 * escape the delimiter and escape character using a non-existing string pattern
		 */
		if(str.contains(escapeStr + delim) || str.contains(escapeStr + escapeStr)) {
			
			StringBuffer strBuffer = new StringBuffer(str);
			int escapeStrIndex = 0;
			int searchFromPosition = 0;
			// A trailing backslash, or a backslash before any other character, is left as is.
			while((escapeStrIndex = strBuffer.indexOf(escapeStr, searchFromPosition)) >= 0 
																	&& escapeStrIndex < (strBuffer.length() - 1)) {
				//modify in place only if escape character is followed by delimiter or escape character
				String nextStr = String.valueOf(strBuffer.charAt(escapeStrIndex + 1));
				if(delim.equals(nextStr)) {
					escapedDelimReplacement = escapedDelimReplacement == null ? 
							getDistinctReplacementPattern(strBuffer.toString()) : escapedDelimReplacement;
					// The escaped comma is swapped for a marker so the tokenizer won't split on
					// it. The marker is turned back into a comma after splitting.
					strBuffer.replace(escapeStrIndex, (escapeStrIndex + 2), escapedDelimReplacement);
					searchFromPosition = escapeStrIndex + escapedDelimReplacement.length();
				} else if(escapeStr.equals(nextStr)) {
					//escape character followed by another escape character implies a literal escape character value
					//remove the escape character and leave the rest to be part of the token's value
					strBuffer.deleteCharAt(escapeStrIndex);
					// Skips past the kept backslash so it is not read as the start of another
					// escape.
					searchFromPosition = escapeStrIndex + escapeStr.length();
				} else {
					searchFromPosition = escapeStrIndex + escapeStr.length();
				}
			}
			str = strBuffer.toString();
		}
		StringTokenizer tokenizer = new StringTokenizer(str, delim);
	    
	    while (tokenizer.hasMoreTokens()) {
	    	String token = tokenizer.nextToken();
			if(!YFCCommon.isVoid(token)) {
				token = token.trim();
				if(escapedDelimReplacement != null) {
					token = token.replace(escapedDelimReplacement, delim);
				}
				splits.add(token);
			}
	    }
	    return splits;
	}
	
	/**
	 * Builds a marker absent from the input by adding timestamps until no match is found, so real
	 * text is never turned into a comma.
	 */
	private static String getDistinctReplacementPattern(String str) {
		String escapedDelimReplacement = "{$@}" + System.currentTimeMillis() ;
		while(str.contains(escapedDelimReplacement)) {
			escapedDelimReplacement += System.currentTimeMillis();
		}
		return escapedDelimReplacement;
	}
}
