package com.pelmevel.tools.ant.taskdefs;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.util.YFCCommon;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.SQLExec;

/**
 * Ant's sql task on the database of the default pool (dbPool): driver, url, user and password
 * not given on the task are taken from that pool's jdbcService settings.
 */
public class YantraSQL extends SQLExec {

	private boolean urlSet;
	private boolean driverSet;
	private boolean userSet;
	private boolean passwordSet;

	public void setUrl(String url) {
		super.setUrl(url);
		urlSet = true;
	}

	public void setDriver(String driver) {
		super.setDriver(driver);
		driverSet = true;
	}

	public void setUserid(String userId) {
		super.setUserid(userId);
		userSet = true;
	}

	public void setPassword(String password) {
		super.setPassword(password);
		passwordSet = true;
	}

	public void execute() throws BuildException {
		String pool = Manager.getProperty("dbPool");
		if (!urlSet) {
			super.setUrl(Manager.getProperty("jdbcService", pool + ".url"));
		}
		if (!driverSet) {
			super.setDriver(Manager.getProperty("jdbcService", pool + ".driver"));
		}
		if (!userSet) {
			String user = Manager.getProperty("jdbcService", pool + ".user");
			super.setUserid(YFCCommon.isVoid(user) ? "" : user);
		}
		if (!passwordSet) {
			String password = Manager.getProperty("jdbcService", pool + ".password");
			super.setPassword(YFCCommon.isVoid(password) ? "" : password);
		}
		super.execute();
	}
}
