/*
 * Loads one active password policy row by ID into length and special-character limits that the
 * getters expose. The constructor calls loadPolicy, which borrows a connection through
 * getConnection and returns it through freeConnection in a finally block, so both helpers must
 * pick the same source for a given context. The limits stay -1 when no ID is given or when a
 * database error is swallowed.
 */
package com.obbenor.woodstock.security;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.util.YFCException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AFCPwdPolicyUtil {
	private String policyid;
	private String policyname;
	private int minLength;
	private int maxLength;
	private int specialChars;
	private static String dbPool = "dbPool";

	/**
	 * A value of -1 marks a limit that was never loaded, and a missing active policy throws
	 * YFCException out of this constructor.
	 */
	public AFCPwdPolicyUtil(YFCDBContext ctx, String pwdPolicyId) {
		policyid = null;
		policyname = null;
		minLength = -1;
		maxLength = -1;
		specialChars = -1;
		if(pwdPolicyId!=null)
		loadPolicy(ctx, pwdPolicyId);
	}

	public int getSpecialChars(){
		return specialChars;
	}	

	public int getMaxLength(){
		return maxLength;
	}

	public int getMinLength(){
		return minLength;
	}

	private boolean loadPolicy(YFCDBContext ctx, String id) {
		Connection c;
		c = null;
		PreparedStatement st = null;
		try {
			
			c = getConnection(ctx);
			st = c.prepareStatement("select * from PWD_POLICY where POLICY_ID = ? and STATUS=1");
			st.setString(1, id);
			ResultSet rs = st.executeQuery();
			// No row means the ID is unknown or its STATUS is not 1.
			if(!rs.next()) {
				System.err.println("Password Policy '"+id+"' is valid");
				throw new YFCException("SCP0304");
			}
			rs.getString("POLICY_ID");
			policyname = rs.getString("POLICY_NAME");
			minLength=rs.getInt("MIN_LENGTH");
			maxLength=rs.getInt("MAX_LENTGH");
			specialChars=rs.getInt("SPECIAL_CHARS_REQ");

			st.close();
			return true;
		} 
		catch(Exception ex) {
			System.err.println("[security.AFCPwdPolicy] load: "+ex);
			// Only the not-found YFCException escapes; SQL and other errors return false and leave
			// every limit at -1.
			if(ex instanceof YFCException)
				throw (YFCException) ex;
			else
				return false;
		}
		finally {
			if(st != null) {
				try {
					st.close();
				}
				catch(SQLException e) {
					System.err.println("[security.AFCPwdPolicy] close: "+e);
				}
			}
			freeConnection(ctx, c);
		}
	}

	private Connection getConnection(YFCDBContext ctx)
	throws SQLException
	{
		if(ctx == null) {
			return JDBCService.getConnection(Manager.getProperty(dbPool));
		} else {
			return ctx.getConnectionForTable("PWD_POLICY");
		}
	}

	private void freeConnection(YFCDBContext ctx, Connection conn) {
		// Connections obtained from a context are left for that context to release, and only pool
		// connections are handed back here.
		if(ctx == null) {
			if(conn == null)
				return;
			try {
				JDBCService.freeConnection(Manager.getProperty(dbPool), conn);
			}
			catch(Exception ex) {
				System.err.println("[security.Permission] freeConnection"+ex);
			}
		}
	}
}
