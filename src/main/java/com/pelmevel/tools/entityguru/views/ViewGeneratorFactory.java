/*
 * Maps a database type name to its view generator. The name is upper-cased and passed to
 * YFCCommon.getDBType, whose result 1, 2 or 3 selects the Oracle, SQL Server or DB2 generator. Any
 * other result throws YFCException naming the type.
 */
package com.pelmevel.tools.entityguru.views;

import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

public class ViewGeneratorFactory {

	
	public static ViewGeneratorInterface getViewGenerator(String databaseType) {

		databaseType = databaseType.toUpperCase();
		
		int dbType = YFCCommon.getDBType(databaseType);

		
		if (dbType == 1) {
			return new ViewGenerator_Oracle();
		} else if (dbType == 2) {
			return new ViewGenerator_SqlServer();
		} else if (dbType == 3) {
			return new ViewGenerator_DB2();
		}
		else throw new YFCException("DB:"+databaseType + " not supported");
	}

}
