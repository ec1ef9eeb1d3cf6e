/*
 * Ant task that deletes every row of one table through the connection that a TestingContext gives
 * for it, then commits through that context. execute requires the table attribute, does nothing
 * when truncateFlag is false, and ties failures to the task's location.
 */
package com.pelmevel.tools.ant.taskdefs;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.ant.TestingContext;

import java.sql.SQLException;
import java.sql.Statement;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Deletes all records from the specified table
 * 
 */

public class Truncate extends Task {
	private String table;
	private boolean truncateFlag = true;
	
	public void setTable(String s) {
		table = s;
	}
	
	public void setTruncateFlag(boolean b) {
		truncateFlag = b;
	}

	public void execute() throws BuildException {
		
		if (table == null)
			throw new BuildException("Attribute table missing", getLocation());
		
		if (truncateFlag) {
			try {
				truncateTable(
						TestingContext.getInstance("yantra", table), table);
			} catch (Exception e) {
				throw new BuildException(e,getLocation());
			}
		}
	}
	
	/**
	 * The statement is closed in finally even if the delete fails; commit runs only after a
	 * successful delete.
	 */
	public void truncateTable(TestingContext testingContext,String t) throws Exception{
		YFSContext oEnv = testingContext.getYCPContext();
		try {
			Statement stmt;
			log("truncating "+t,Project.MSG_VERBOSE);
			stmt = oEnv.getConnectionForTable(t).createStatement();
			try {
				int i = stmt.executeUpdate("delete from " + t);
				log(i + " Records deleted.",Project.MSG_VERBOSE);
			} finally {
				stmt.close();
			}
			testingContext.commit();
		} catch (SQLException sqlex) {
			// Keeps the SQLException's message and cause in the build error.
			throw new BuildException(sqlex.getMessage(),sqlex,getLocation());
		}

	}

}
