/*
 * Translates native numeric or SQLState database error codes into YFC error codes. The first
 * static block builds one Integer-keyed table per database type key and stores it in errorCodeMap,
 * with keys 3 and 6 sharing one table. The second block builds derbyCodeMap, keyed by SQLState
 * strings. Both blocks add every target code to yfcCodes, so isYFCCode is true for any code either
 * lookup can return.
 */
package com.pelmevel.yfc.dblayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class YFCErrorCodeResolver implements YFCDatabaseTypes {

	/**
	 * Keyed by the database type passed to getYFCCode; replaced by an unmodifiable view once all
	 * tables are in.
	 */
	private static Map<Integer, HashMap<Integer, String>> errorCodeMap=new HashMap<Integer, HashMap<Integer, String>>();
	/**
	 * Union of the YFC codes from every table, filled by both static blocks; repeated codes
	 * collapse because it is a set.
	 */
	private static Set<String> yfcCodes=new HashSet<String>();
	private static Map<String,String> derbyCodeMap;
	
	static {
		HashMap<Integer, String> oracleCodeMap = new HashMap<Integer, String>();
		oracleCodeMap.put(1403, "YFC0002"); 
		oracleCodeMap.put(1, "YFC0001"); 
		oracleCodeMap.put(1013, "YFC0006");
		oracleCodeMap.put(60, "YFC0100"); 
		oracleCodeMap.put(54, "YFC0101"); 
		oracleCodeMap.put(30006, "YFC0101");
		oracleCodeMap.put(12899, "YDB92_001"); 
		
		yfcCodes.addAll(oracleCodeMap.values());
		errorCodeMap.put(1, oracleCodeMap); //Oracle
		
		HashMap<Integer, String> db2CodeMap = new HashMap<Integer, String>();
		db2CodeMap.put(100, "YFC0002"); 
		db2CodeMap.put(-803, "YFC0001"); 
		db2CodeMap.put(-913, "YFC0006"); 
		db2CodeMap.put(-911, "YFC0100"); 
		db2CodeMap.put(-302, "YDB92_001"); 
		
		yfcCodes.addAll(db2CodeMap.values());
		errorCodeMap.put(3, db2CodeMap); //DB2
		errorCodeMap.put(6, db2CodeMap); //DB2
		
		HashMap<Integer, String> sqlServerCodeMap = new HashMap<Integer, String>();
		sqlServerCodeMap.put(100, "YFC0002"); 
		sqlServerCodeMap.put(2601, "YFC0001"); 
		sqlServerCodeMap.put(2627, "YFC0001"); //Duplicates
		sqlServerCodeMap.put(0, "YFC0006");
		sqlServerCodeMap.put(1205, "YFC0100"); 
		sqlServerCodeMap.put(1222, "YFC0101"); 
		sqlServerCodeMap.put(-1, "YDB92_001"); 
		
		yfcCodes.addAll(sqlServerCodeMap.values());
		errorCodeMap.put(2, sqlServerCodeMap); //SQL Server
		
		HashMap<Integer, String> mySQLCodeMap = new HashMap<Integer, String>();
		mySQLCodeMap.put(1032, "YFC0002"); 
		mySQLCodeMap.put(1062, "YFC0001"); 
		mySQLCodeMap.put(2050, "YFC0006");
		mySQLCodeMap.put(1213, "YFC0100"); 
		// Here -1 maps to YFC0101, unlike the three other tables that map -1, where it gives
		// YDB92_001.
		mySQLCodeMap.put(-1, "YFC0101"); 
		
		yfcCodes.addAll(mySQLCodeMap.values());
		errorCodeMap.put(4, mySQLCodeMap); //MySQL
		
		HashMap<Integer, String> solidDBCodeMap = new HashMap<Integer, String>();
		solidDBCodeMap.put(10001, "YFC0002"); 
		solidDBCodeMap.put(10005, "YFC0001"); 
		solidDBCodeMap.put(1019, "YFC0006");
		solidDBCodeMap.put(10031, "YFC0100"); 
		solidDBCodeMap.put(10006, "YFC0101"); 
		solidDBCodeMap.put(-1, "YDB92_001"); 
		
		yfcCodes.addAll(solidDBCodeMap.values());
		errorCodeMap.put(7, solidDBCodeMap); //SolidDB
		
		HashMap<Integer, String> informixCodeMap = new HashMap<Integer, String>();
		informixCodeMap.put(-111, "YFC0002"); 
		informixCodeMap.put(-239, "YFC0001"); 
		informixCodeMap.put(-268, "YFC0001"); //Duplicates
		informixCodeMap.put(-11039, "YFC0006");
		informixCodeMap.put(-43380, "YFC0100"); 
		informixCodeMap.put(-154, "YFC0101"); 
		informixCodeMap.put(-1, "YDB92_001"); 
		
		yfcCodes.addAll(informixCodeMap.values());
		errorCodeMap.put(5, informixCodeMap); //Informix
		
		errorCodeMap = Collections.unmodifiableMap(errorCodeMap);
	}
		
	static {
	      derbyCodeMap = new HashMap<String, String>();
	      
	      derbyCodeMap.put("XSDA2","YFC0002");
	      derbyCodeMap.put("23505","YFC0001");
	      derbyCodeMap.put("XCL52","YFC0006");
	      derbyCodeMap.put("40001","YFC0100");
	      derbyCodeMap.put("40XL1","YFC0101");
	      derbyCodeMap.put("22001","YDB92_001");

	      yfcCodes.addAll(derbyCodeMap.values());
	      derbyCodeMap = Collections.unmodifiableMap(derbyCodeMap);
	}
	
	/**
	 * Returns the mapped YFC code when the table for database has one. Otherwise it returns "ORA-"
	 * plus the code when database is 1, and an empty string for other types. For example,
	 * getYFCCode(1403, 1) gives "YFC0002", getYFCCode(999, 1) gives "ORA-999" and getYFCCode(999,
	 * 4) gives "". database must be one of the keys 1 to 7 registered above, because the table it
	 * selects is used directly.
	 */
	public static String getYFCCode(int code, int database) {
		String retVal = "";
		
		if(database == 1) {
			retVal = "ORA-"+code;
		} 
		
		HashMap<Integer, String> codeMap = errorCodeMap.get(database);
		
		String yfcCode = codeMap.get(code);
		if(null != yfcCode)
				retVal = yfcCode;
			
		return retVal;
	}
	
	/**
	 * Looks the SQLState up in derbyCodeMap alone and returns null when there is no entry; "23505"
	 * gives "YFC0001".
	 */
	static String getYFCCodeFromSqlState(String sqlState, int dbType) {
	     return derbyCodeMap.get(sqlState);
	}
	
	public static boolean isYFCCode(String code) {
		return yfcCodes.contains(code);
	}
}
