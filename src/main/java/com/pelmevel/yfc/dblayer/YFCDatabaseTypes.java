package com.pelmevel.yfc.dblayer;

/**
 * Marks the classes that work with the database type numbers of the DB layer: 1 Oracle,
 * 2 SQL Server, 3 and 6 DB2, 4 MySQL, 5 Informix, 7 SolidDB, 8 Derby.
 */
public interface YFCDatabaseTypes {
}
