/*
 * Runs the YantraSQL task against a file-based Derby database in the temp directory, with onerror
 * set to continue. A clean script must leave its error property unset and its effects in the
 * table. A script with a failing statement must set the error property and not throw.
 */
package com.pelmevel.tools.ant.taskdefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class YantraSQLTest {

    @TempDir
    Path dir;

    /**
     * Each call builds a new task on the shared project, so the only state carried between runs is
     * the project's properties and the database.
     */
    private void run(String url, Path src, String errorProperty, Project project) {
        YantraSQL task = new YantraSQL();
        task.setProject(project);
        task.setTaskName("sql");
        task.setUrl(url);
        task.setSrc(src.toFile());
        task.setErrorProperty(errorProperty);
        // EnumeratedAttribute.getInstance creates the OnError value "continue", so a failing
        // statement does not end the task.
        task.setOnerror((org.apache.tools.ant.taskdefs.SQLExec.OnError)
                org.apache.tools.ant.types.EnumeratedAttribute.getInstance(
                        org.apache.tools.ant.taskdefs.SQLExec.OnError.class, "continue"));
        task.execute();
    }

    @Test
    void runsScriptOnPoolDriverAndReportsErrors() throws Exception {
        // Backslashes are turned into slashes so a Windows path still forms a valid JDBC URL.
        // create=true makes Derby create the database on first connect.
        String url = "jdbc:derby:" + dir.resolve("db").toString().replace('\\', '/') + ";create=true";
        Project project = new Project();
        project.init();

        Path ok = Files.writeString(dir.resolve("ok.sql"),
                "create table T (ID int);\ninsert into T values (1);\ninsert into T values (2);\ndelete from T where ID = 1;\n");
        run(url, ok, "err1", project);
        assertNull(project.getProperty("err1"));
        try (Connection c = DriverManager.getConnection(url); ResultSet rs = c.createStatement().executeQuery("select count(*) from T")) {
            rs.next();
            // Two rows are inserted and the one with ID 1 is deleted, so one row remains.
            assertEquals(1, rs.getInt(1));
        }

        Path bad = Files.writeString(dir.resolve("bad.sql"), "delete from NO_SUCH_TABLE;\n");
        run(url, bad, "err2", project);
        // Uses a new property name because Ant properties cannot be changed once set. The failing
        // delete must set err2.
        assertNotNull(project.getProperty("err2"));
    }
}
