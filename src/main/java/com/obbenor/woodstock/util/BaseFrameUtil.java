package com.obbenor.woodstock.util;

import com.obbenor.woodstock.util.frame.log.LogService;

import java.util.ArrayList;

/**
 * The BaseFrameUtil class is a utility class.
 */

public class BaseFrameUtil extends BaseUtil {

	/**
	 * Utility method used to wrap get items from string.
	 * 
	 * @param str         The string that need to be parsered.
	 * @param separatedChar    the separated char to parser string.
	 */
	public static ArrayList<String> parserStr(String str, char separatedChar) {
		// Returns null for null or empty input. Pieces are trimmed after the emptiness check, so
		// empty pieces are dropped but blank ones become "". For example, "a,,b, ,c" split on ','
		// gives [a, b, "", c]. A trailing separator adds nothing.
		ArrayList<String> al = null;
		int lastindex=0;
		String tmpStr=null;
		
		if(str==null || str.length()==0) {
			return null;
		}else{
			al = new ArrayList<String>();
		}
		
		for(int i = 0; i<str.length(); i++){
        	if(str.charAt(i) ==separatedChar){
        		tmpStr = str.substring(lastindex, i);
        		if(tmpStr!=null && tmpStr.length()>0) {
        			al.add(tmpStr.trim());
        		}
        		lastindex = i + 1;
        	}
            if(i==str.length()-1){
            	tmpStr = str.substring(lastindex,str.length());
            	if(tmpStr!=null && tmpStr.length()>0) {
            		al.add(tmpStr.trim());
            	}
            }
        }
		return al;
	}
	
	/**
	 * Matches case-insensitively but copies unmatched text from data unchanged. A null newdata
	 * removes the matches, and a null data or original gives null. For example, ("aXbxc", "x",
	 * "-") gives "a-b-c".
	 */
	public static String replaceStringIgnoreCase(String data, String original, String newdata) {
		if (data == null || original == null)
		  return null;
		String dataUp = data.toUpperCase();
		String originalUp = original.toUpperCase();
		if (newdata == null) {
			newdata = "";
		}
		int pos = dataUp.indexOf(originalUp);
		if (pos == -1 || original.length() == 0) {
			return data;
		}
		StringBuffer t1 = new StringBuffer();
		int start = 0;
		while (pos != -1) {
			t1.append(data.substring(start, pos));
			t1.append(newdata);
			// The search resumes after the match, so inserted text is never rescanned. For
			// example, ("aa", "a", "aa") gives "aaaa".
			start = pos + original.length();
			pos = dataUp.indexOf(originalUp, start);
		}
		t1.append(data.substring(start));
		return t1.toString();
	}

	/**
	 * Sort tables in ASCII order
	 * @param al ArrayList
	 * @return ArrayList
	 */
	public static ArrayList<String> sortTablesASCII(ArrayList<String> al) throws Exception {
		// Selection sort in place by String.compareTo, i.e. by UTF-16 code unit, so "Z" sorts
		// before "a". The same list is returned, and a null or empty list comes back untouched.
		// Any exception is logged and rethrown.
		int     al_size = -1;
		int     i       = -1;
		int     j       = -1;
		int     minNum  = -1;
		String  tmpTable    = null;
		String  minTable    = null;

		if (LogService.out.debug) {
			LogService.logDebug("UTIL", "UTIL", "DEB_FlatUtil_sortTablesASCII");}
		try {
			if( (al!=null) && (al.size()>0) ){
				al_size = al.size();

				for (i=0; i<al_size; i++) {
					minNum = i;
					for (j=i+1; j<al_size; j++) {
						tmpTable = al.get(j);
						minTable = al.get(minNum);
						if(tmpTable.compareTo(minTable) < 0) {
							minNum = j;
						} // if : check if need to update minimum num
					} // inner loop to loop list to look for smallest item

					// check if need to swap list entries
					tmpTable = al.get(i);                   // put current item to tmp
					minTable = al.get(minNum);              // put min item to temp
					if( ! (tmpTable.equals(minTable)) ) {   // need to swap entry : update i-th entry with min entry
						al.set(i, minTable);                // set smallest item to current location
						al.set(minNum, tmpTable);           // set old list entry to min num place
					} // if : compare tmp table to minTable
				} // outer for loop to replace list

			} // if : check if table list is not null
		} catch (Exception e) {
			LogService.logException("UTIL", "UTIL",
					"ERR_FlatUtil_sortTablesASCII", new Object[] { "" + e.getMessage() }, e);
			throw e;
		} // catch : exception
		finally {
			tmpTable = null;
			minTable = null;
		}
		return al;
	}
	
	/**
	 * Static, so one setting applies to every caller sharing this class.
	 */
	protected static boolean forceUIPassphrase = false;
	
	public static void forceUIPassphrase(boolean force) {
		forceUIPassphrase = force;
	}
	
	public static boolean forceUIPassphrase() {
		return forceUIPassphrase;
	}
	
	
}
