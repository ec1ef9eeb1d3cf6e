/*
 * Seeds two rows in the Derby pool's YFS_DOCUMENT_PARAMS table and runs the Truncate task on that
 * table. It then closes the TestingContext instance and expects no seeded rows to remain. A second
 * Truncate with no table set must fail with BuildException.
 */
package com.pelmevel.tools.ant.taskdefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.pelmevel.tools.ant.TestingContext;
import com.pelmevel.yfc.dblayer.DerbySchema;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;

class TruncateTest {

    /**
     * Counts only rows whose DOCUMENT_TYPE starts with TRUNC, which are the two rows this test
     * inserts.
     */
    private static int count(Statement st) throws Exception {
        try (ResultSet rs = st.executeQuery("select count(*) from YFS_DOCUMENT_PARAMS where DOCUMENT_TYPE like 'TRUNC%'")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void truncatesTableThroughTestingContextAndCommits() throws Exception {
        DerbySchema.ensure();
        Connection c = JDBCService.getConnection("derbyPool");
        try (Statement st = c.createStatement()) {
            // Empties the table first, so rows left by other tests cannot affect the count.
            st.executeUpdate("delete from YFS_DOCUMENT_PARAMS");
            st.executeUpdate("insert into YFS_DOCUMENT_PARAMS (DOCUMENT_PARAMS_KEY, DOCUMENT_TYPE, CREATETS, MODIFYTS) values ('TRUNC1', 'TRUNC1', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
            st.executeUpdate("insert into YFS_DOCUMENT_PARAMS (DOCUMENT_PARAMS_KEY, DOCUMENT_TYPE, CREATETS, MODIFYTS) values ('TRUNC2', 'TRUNC2', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
            // Calling commit while auto-commit is on throws SQLException, so the commit happens
            // only when auto-commit is off.
            if (!c.getAutoCommit()) {
                c.commit();
            }
        } finally {
            // Returns the connection to the pool even if a statement fails.
            JDBCService.freeConnection("derbyPool", c);
        }

        Project project = new Project();
        project.init();
        Truncate task = new Truncate();
        task.setProject(project);
        task.setTable("YFS_DOCUMENT_PARAMS");
        task.setTruncateFlag(true);
        task.execute();
        // Closes the TestingContext named yantra/TruncateTest before the table is read back.
        TestingContext.getInstance("yantra", "TruncateTest").close();

        c = JDBCService.getConnection("derbyPool");
        try (Statement st = c.createStatement()) {
            assertEquals(0, count(st));
        } finally {
            JDBCService.freeConnection("derbyPool", c);
        }

        Truncate missing = new Truncate();
        missing.setProject(project);
        // No table was set on this task, so execute must throw.
        assertThrows(BuildException.class, missing::execute);
    }
}
