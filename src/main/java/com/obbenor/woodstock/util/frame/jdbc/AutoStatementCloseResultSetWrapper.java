package com.obbenor.woodstock.util.frame.jdbc;

import com.obbenor.woodstock.util.BaseUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * ResultSet wrapper that auto-closes a linked statement when the ResultSet is
 * closed.
 */
public class AutoStatementCloseResultSetWrapper
  extends JDBCResultSetWrapper {

  public AutoStatementCloseResultSetWrapper(ResultSet result) {

    super(result);
  }

  /*
   * @see ResultSet#close()
   */
  public void close() throws SQLException {

    try {
      // The statement is closed first, and any failure is ignored, so the ResultSet close below
      // always runs.
      Statement st = getStatement();
      if (st != null) {
        st.close();
      }
    }
    catch (Exception e) {

      // does nothing
      BaseUtil.noop();
    }

    super.close();
  }
}
