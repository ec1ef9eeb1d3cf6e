/*
 * Runs MigratorMain on the embedded Derby schema with installer task files written into a
 * temporary folder, then reads YFS_DOCUMENT_PARAMS over JDBC to check the result. Each task names
 * one YFS_Document_Params entity whose records sit in xml/<name>.data.xml, and every run also
 * writes stats.log in that folder. The tests cover per-record errors, extraction back into the
 * record file, the migration file made by FCReconciler, merging of DocumentParams, skipping a task
 * marked completed in its .restart file, and the entity flags that choose insert, update or
 * delete. No test clears the table, so each one works on its own keys, MIG1 to MIG9.
 */
package com.pelmevel.tools.migrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.pelmevel.tools.devtools.FCReconciler;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MigratorMainTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void schema() throws Exception {
        // Runs once for the class before any test, so the tables exist when MigratorMain and
        // column connect.
        DerbySchema.ensure();
    }

    /** A column of the YFS_DOCUMENT_PARAMS row of the key, trimmed; null without the row. */
    private static String column(String column, String key) throws Exception {
        // The connection is borrowed from derbyPool and returned in finally whether or not the
        // query throws. The column name is concatenated into the SQL, so it must be a literal
        // column name.
        Connection c = JDBCService.getConnection("derbyPool");
        try (PreparedStatement ps = c.prepareStatement(
                "select " + column + " from YFS_DOCUMENT_PARAMS where DOCUMENT_PARAMS_KEY = ?")) {
            ps.setString(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1).trim() : null;
            }
        } finally {
            JDBCService.freeConnection("derbyPool", c);
        }
    }

    /**
     * An installer task: the record file in a sub folder, named by an EntityList entry of the TaskInfo; its
     * variables put the migrator's logs in the test folder.
     */
    private Path tasks(String name, String taskClass, String flags, String data) throws Exception {
        // Each call rewrites vars.properties and the data file for name. The task file lies at the
        // top of the folder, while its records go under xml/ because TaskInfo sets
        // yfs.migrator.xml.directory="xml". flags are pasted raw into the Entity element as extra
        // attributes.
        Files.createDirectories(dir.resolve("xml"));
        Files.writeString(dir.resolve("xml").resolve(name + ".data.xml"), "<List>" + data + "</List>");
        // Log files of the migrator, such as logs/migrator_errors.xml read later, land in the test
        // folder.
        Files.writeString(dir.resolve("vars.properties"), "yfs.migrator.log.dir=" + dir.resolve("logs") + "\n");
        return Files.writeString(dir.resolve(name + ".xml"), "<Task Class=\"" + taskClass + "\" When=\"First\" Description=\""
                + name + "\"><TaskInfo yfs.migrator.xml.directory=\"xml\" VariableFile=\"vars.properties\"><EntityList>"
                + "<Entity Class=\"YFS_Document_Params\" XMLFile=\"" + name + ".data.xml\" " + flags + "/></EntityList></TaskInfo></Task>");
    }

    private void run(Path taskFile, String... options) throws Exception {
        // The task file and the stats file come first in the arguments; extra options such as
        // -extract are appended after them.
        List<String> args = new ArrayList<>(List.of("-xml", taskFile.toString(), "-statFile", dir.resolve("stats.log").toString()));
        args.addAll(List.of(options));
        MigratorMain.main(args.toArray(new String[0]));
    }

    @Test
    void aFailingRecordGoesToTheErrorLogAndTheOthersLoad() throws Exception {
        String rec = "<YFS_Document_Params DocumentParamsKey=\"%s\" DocumentType=\"%s\"/>";
        // MIG6 carries a 41-character DocumentType and is expected to fail, while MIG7 in the same
        // file must still be inserted.
        run(tasks("errs", "XMLMigrator", "", String.format(rec, "MIG6", "X".repeat(41)) + String.format(rec, "MIG7", "OK")));
        assertEquals("OK", column("DOCUMENT_TYPE", "MIG7"));
        String errors = Files.readString(dir.resolve("logs/migrator_errors.xml"));
        assertTrue(errors.contains("DocumentParamsKey=\"MIG6\""), errors);
        // The error entry must hold a real ErrorDescription, not the literal text "null".
        assertTrue(!errors.contains("ErrorDescription=\"null\"") && errors.contains("ErrorDescription=\""), errors);
        assertTrue(Files.readString(dir.resolve("stats.log")).contains("NumRecordsErrored=\"1\""));
    }

    @Test
    void extractionWritesTheTaskTablesToItsFiles() throws Exception {
        Path task = tasks("ext", "XMLMigrator", "", "<YFS_Document_Params DocumentParamsKey=\"MIG8\" DocumentType=\"EXT\"/>");
        // The first run loads MIG8. The data file is then deleted, so what -extract writes can
        // only come from the table.
        run(task);
        Files.delete(dir.resolve("xml/ext.data.xml"));
        run(task, "-extract");
        YFCElement list = YFCDocument.getDocumentForXMLFile(dir.resolve("xml/ext.data.xml").toString()).getDocumentElement();
        List<String> types = new ArrayList<>();
        for (YFCElement e : list.getChildren()) {
            // The extracted file can hold other rows of the table, so only entries with key MIG8
            // count. The key is trimmed just like the column values.
            if ("MIG8".equals(e.getAttribute("DocumentParamsKey").trim())) {
                types.add(e.getAttribute("DocumentType"));
            }
        }
        assertEquals(List.of("EXT"), types);
    }

    /** The migration file of FCReconciler: a DoNothingMigrator over the XMLMigrator tasks of each change. */
    @Test
    void reconcilerMigrationFileRuns() throws Exception {
        // old holds no records and new holds one, so the reconciler sees MIG9 as an added record.
        for (String folder : List.of("old", "new")) {
            Files.createDirectories(dir.resolve(folder));
        }
        Files.writeString(dir.resolve("old/YFS_Document_Params.xml"), "<L/>");
        Files.writeString(dir.resolve("new/YFS_Document_Params.xml"),
                "<L><YFS_Document_Params DocumentParamsKey=\"MIG9\" DocumentType=\"FC\"/></L>");
        Path installer = Files.writeString(dir.resolve("installer.xml"), "<Installer><Entity Class=\"YFS_Document_Params\""
                + " TableName=\"YFS_DOCUMENT_PARAMS\" XMLFile=\"YFS_Document_Params.xml\"/></Installer>");
        // reconcile writes out/fc_migrator.xml, which run then executes like any other task file.
        new FCReconciler(new String[] { "-OLD", dir.resolve("old").toString(), "-NEW", dir.resolve("new").toString(),
                "-OUT", dir.resolve("out").toString(), "-I", installer.toString() }).reconcile();
        Path migration = dir.resolve("out/fc_migrator.xml");
        run(migration);
        assertEquals("FC", column("DOCUMENT_TYPE", "MIG9"));
        // A finished run leaves <task file>.restart beside it, with Completed set on its TaskInfo.
        YFCElement restart = YFCDocument.getDocumentForXMLFile(migration + ".restart").getDocumentElement();
        assertTrue(restart.getChildElement("TaskInfo").getBooleanAttribute("Completed"));
    }

    @Test
    void loadsRecordsThenMergesDocumentParamsAndRecordsCompletion() throws Exception {
        // DocumentParams holds the escaped document <P A="1"/>, which must parse back out of the
        // column after the load.
        Path load = tasks("load", "XMLMigrator", "", "<YFS_Document_Params DocumentParamsKey=\"MIG1\" DocumentType=\"MIG1\""
                + " DocumentParams=\"&lt;P A=&quot;1&quot;/&gt;\"/>");
        run(load);
        assertEquals("1", YFCDocument.parse(column("DOCUMENT_PARAMS", "MIG1")).getDocumentElement().getAttribute("A"));
        YFCElement restart = YFCDocument.getDocumentForXMLFile(load + ".restart").getDocumentElement();
        assertTrue(restart.getChildElement("TaskInfo").getBooleanAttribute("Completed"));
        assertTrue(Files.readString(dir.resolve("stats.log")).contains("NumRecordsInserted=\"1\""));

        // The merge task uses DocumentParamsMigrator on the same key with A=2 and B=3. The stored
        // A=1 is kept and B=3 is added, so existing attributes win and new ones are added.
        Path merge = tasks("merge", "com.pelmevel.tools.migrator.order.DocumentParamsMigrator", "",
                "<YFS_Document_Params DocumentParamsKey=\"MIG1\" DocumentType=\"MIG1\""
                        + " DocumentParams=\"&lt;P A=&quot;2&quot; B=&quot;3&quot;/&gt;\"/>");
        run(merge);
        YFCElement params = YFCDocument.parse(column("DOCUMENT_PARAMS", "MIG1")).getDocumentElement();
        assertEquals("1", params.getAttribute("A"));
        assertEquals("3", params.getAttribute("B"));
    }

    @Test
    void completedTaskIsSkippedOnRerun() throws Exception {
        // The second run uses the same task file, so it finds its .restart marked completed and
        // loads nothing. The column therefore keeps <P/> even though the data now says <Q/> and
        // ResetEntityAttributes is set.
        Path load = tasks("again", "XMLMigrator", "ResetEntityAttributes=\"Y\"", "<YFS_Document_Params DocumentParamsKey=\"MIG2\" DocumentType=\"MIG2\""
                + " DocumentParams=\"&lt;P/&gt;\"/>");
        run(load);
        Files.writeString(dir.resolve("xml").resolve("again.data.xml"), "<List><YFS_Document_Params DocumentParamsKey=\"MIG2\""
                + " DocumentType=\"MIG2\" DocumentParams=\"&lt;Q/&gt;\"/></List>");
        run(load);
        assertEquals("<P/>", column("DOCUMENT_PARAMS", "MIG2"));
    }

    @Test
    void entityFlagsChooseUpdateOrDelete() throws Exception {
        String rec = "<YFS_Document_Params DocumentParamsKey=\"MIG3\" DocumentType=\"MIG3\" Description=\"%s\"/>";
        // Each step uses a new task name and so a new .restart file, so none is skipped as
        // completed. Without flags, "keep" finds MIG3 already present and leaves "one" in place.
        run(tasks("ins", "XMLMigrator", "", String.format(rec, "one")));
        run(tasks("keep", "XMLMigrator", "", String.format(rec, "two")));
        assertEquals("one", column("DESCRIPTION", "MIG3"));
        // ResetChangedAttributes lets the existing row take the new Description "three".
        run(tasks("chg", "XMLMigrator", "ResetChangedAttributes=\"Y\"", String.format(rec, "three")));
        assertEquals("three", column("DESCRIPTION", "MIG3"));
        // DeleteEntity removes the row, so column finds nothing and returns null.
        run(tasks("del", "XMLMigrator", "DeleteEntity=\"Y\"", String.format(rec, "")));
        assertEquals(null, column("DESCRIPTION", "MIG3"));
    }
}
