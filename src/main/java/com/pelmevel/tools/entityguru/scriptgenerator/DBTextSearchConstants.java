package com.pelmevel.tools.entityguru.scriptgenerator;

/**
 * Interface to maintain all the constants for the database specific text search 
 * implementations for different databases. All the constants and enum values need
 * to be added here.
 *
 */
public interface DBTextSearchConstants {
	
	/**
	 * Name of the DB2 text search variant. The constants below hold DB2 Text schedule forms and a
	 * command fragment.
	 */
	String DB_2 = "DB2TEXT"; 
	
	// DB2 TEXT Canonical forms
	String DB2_TIME_HOUR = "H(0,5,11,17,23)"; //hours at 00:00, 05:00, 11:00, 17:00, and 23:00;
	String DB2_TIME_DAY = "D(0,1,2,3,4,5,6)"; //days Sunday through Saturday.
	String DB2_TIME_MINUTE ="M(0)"; //minutes on the hour
	
	// DB2 Text command constants
	String DB2_UPDATE_MINIMUM = "UPDATE MINIMUM 1";

}
