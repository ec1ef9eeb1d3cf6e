package com.obbenor.woodstock.util.frame.jdbc;

import com.obbenor.woodstock.util.frame.Manager;

import java.util.Enumeration;
import java.util.Properties;

/**
 * The settings of one pool: every jdbcService property "<pool>.<key>". The fields hold the ones
 * the code reads by name; connectionProperties holds all of them, with the prefix removed, for the
 * driver and the ConnectionFactory.
 */
public class JDBCProps {

	public String poolName;
	public String url;
	public String driver;
	public String userid;
	public String password;
	public String catalog;
	/**
	 * Vendor code read from the URL: 3 oracle, 4 mysql, 5 mssql, 6 db2, 9 db2 on iSeries,
	 * 11 informix, 13 soliddb, 14 derby; 0 unknown.
	 */
	public int dbVendor;
	/**
	 * The "dbvendor" setting, when one is given.
	 */
	public String dbNameStr;
	public String testQuery;
	public int maxsize = 10;
	public long lifespan = 0;
	public long idleTimeout = 86400000;
	public long maxWait = 30000;
	public volatile boolean isDisabled = false;
	public volatile boolean isDeleted = false;
	public final Properties connectionProperties = new Properties();

	private static final String[][] VENDORS = { { "jdbc:oracle:", "3" }, { "jdbc:mysql:", "4" },
			{ "jdbc:sqlserver:", "5" }, { "jdbc:jtds:sqlserver:", "5" }, { "jdbc:as400:", "9" },
			{ "jdbc:db2:", "6" }, { "jdbc:informix-sqli:", "11" }, { "jdbc:solid:", "13" },
			{ "jdbc:derby:", "14" } };

	/**
	 * Null when no url is set for the pool.
	 */
	public static JDBCProps load(String poolName) {
		if (poolName == null) {
			return null;
		}
		Properties all = Manager.getDBProperties();
		String prefix = poolName + ".";
		JDBCProps p = new JDBCProps();
		p.poolName = poolName;
		for (Enumeration<?> e = all.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.startsWith(prefix)) {
				p.connectionProperties.setProperty(key.substring(prefix.length()), all.getProperty(key).trim());
			}
		}
		Properties c = p.connectionProperties;
		p.url = c.getProperty("url");
		if (p.url == null) {
			return null;
		}
		p.driver = c.getProperty("driver");
		p.userid = c.getProperty("user");
		p.password = c.getProperty("password");
		p.catalog = c.getProperty("catalog");
		p.dbNameStr = c.getProperty("dbvendor");
		String q = c.getProperty("testOnReserveQuery");
		p.testQuery = (q == null || q.length() == 0) ? null : q;
		p.maxsize = Integer.parseInt(c.getProperty("maxsize", "10"));
		p.lifespan = Long.parseLong(c.getProperty("lifespan", "0"));
		p.idleTimeout = Long.parseLong(c.getProperty("idletimeout", "86400000"));
		p.maxWait = Long.parseLong(c.getProperty("maxwait", "30000"));
		String lower = p.url.toLowerCase();
		for (String[] v : VENDORS) {
			if (lower.startsWith(v[0])) {
				p.dbVendor = Integer.parseInt(v[1]);
				break;
			}
		}
		return p;
	}
}
