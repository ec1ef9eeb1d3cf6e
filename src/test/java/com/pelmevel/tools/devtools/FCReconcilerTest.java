/*
 * Tests FCReconciler, which compares the record files of an old and a new data folder per
 * installer entity. It writes added, deleted and changed records under the output folder, plus a
 * migration task file. Each test writes folders of YFS_Document_Params records, builds the
 * reconciler from command-line style arguments and reads the output back as key:description pairs.
 */
package com.pelmevel.tools.devtools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FCReconcilerTest {

    @TempDir
    Path dir;

    /**
     * The format arguments are the record key and its description.
     */
    private static final String REC = "<YFS_Document_Params DocumentParamsKey=\"%s\" Description=\"%s\"/>";

    /**
     * Writes one YFS_Document_Params.xml under the given folder name and returns that folder.
     */
    private Path data(String folder, String... recs) throws Exception {
        Path d = Files.createDirectories(dir.resolve(folder));
        Files.writeString(d.resolve("YFS_Document_Params.xml"), "<YFS_Document_ParamsList>" + String.join("", recs)
                + "</YFS_Document_ParamsList>");
        return d;
    }

    /**
     * The installer maps the YFS_Document_Params class to its table and XML file. The arguments
     * always name the old, new, out and installer locations, and any extra flags follow.
     */
    private FCReconciler reconciler(String... extra) throws Exception {
        Path installer = Files.writeString(dir.resolve("installer.xml"), "<Installer><Entity Class=\"YFS_Document_Params\""
                + " TableName=\"YFS_DOCUMENT_PARAMS\" XMLFile=\"YFS_Document_Params.xml\" ResetVoidAttributes=\"Y\"/></Installer>");
        List<String> args = new ArrayList<>(Arrays.asList("-OLD", dir.resolve("old").toString(), "-NEW",
                dir.resolve("new").toString(), "-OUT", dir.resolve("out").toString(), "-I", installer.toString()));
        args.addAll(Arrays.asList(extra));
        return new FCReconciler(args.toArray(new String[0]));
    }

    private List<String> keys(String kind) {
        List<String> keys = new ArrayList<>();
        Path f = dir.resolve("out").resolve(kind).resolve("YFS_Document_Params.xml");
        // A missing output file counts as no records of that kind.
        if (Files.exists(f)) {
            for (YFCElement e : YFCDocument.getDocumentForXMLFile(f.toString()).getDocumentElement().getChildren())
                keys.add(e.getAttribute("DocumentParamsKey") + ":" + e.getAttribute("Description"));
        }
        return keys;
    }

    @Test
    void writesAddedDeletedChangedRecordsAndTheMigrationTasks() throws Exception {
        data("old", String.format(REC, "A", "same"), String.format(REC, "B", "before"), String.format(REC, "C", "gone"));
        // A is unchanged, B changes its description, C exists only in old and D only in new.
        data("new", String.format(REC, "A", "same"), String.format(REC, "B", "after"), String.format(REC, "D", "new"));
        reconciler().reconcile();

        assertEquals(List.of("D:new"), keys("added"));
        assertEquals(List.of("C:gone"), keys("deleted"));
        // A changed record is written in its new form, B:after.
        assertEquals(List.of("B:after"), keys("changed"));

        YFCElement task = YFCDocument.getDocumentForXMLFile(dir.resolve("out/fc_migrator.xml").toString()).getDocumentElement();
        List<String> order = new ArrayList<>();
        for (YFCElement t : task.getChildElement("ChildTasks").getChildren()) {
            YFCElement info = t.getChildElement("TaskInfo");
            YFCElement entity = info.getChildElement("EntityList").getChildElement("Entity");
            order.add(t.getAttribute("Description") + "/" + info.getAttribute("yfs.migrator.xml.directory") + "/"
                    + entity.getAttribute("DeleteEntity"));
            // ResetVoidAttributes is set on the installer entity, but must not be copied into any
            // migration task.
            assertFalse(entity.hasAttribute("ResetVoidAttributes"));
        }
        // Deletes come first and are the only task with DeleteEntity Y. Then come inserts and
        // changes, each reading from its own output folder.
        assertEquals(List.of("Deletes/deleted/Y", "Inserts/added/N", "Changes/changed/N"), order);
    }

    @Test
    void numberFormAndAttributeOrderAreNoChangeAndAnEmptyKindAddsNoTask() throws Exception {
        data("old", "<YFS_Document_Params DocumentParamsKey=\"A\" Lockid=\"2\" Description=\"x\"/>");
        // Lockid 2 versus 2.0 and a different attribute order must not count as a change. E is the
        // only new record.
        data("new", "<YFS_Document_Params Description=\"x\" Lockid=\"2.0\" DocumentParamsKey=\"A\"/>",
                String.format(REC, "E", "e"));
        reconciler().reconcile();
        assertEquals(List.of(), keys("changed"));
        YFCElement task = YFCDocument.getDocumentForXMLFile(dir.resolve("out/fc_migrator.xml").toString()).getDocumentElement();
        int n = 0;
        for (YFCElement t : task.getChildElement("ChildTasks").getChildren()) {
            assertEquals("Inserts", t.getAttribute("Description"));
            n++;
        }
        // Only the added kind has records, so exactly one task, Inserts, is written.
        assertEquals(1, n);
    }

    @Test
    void suppressAndOverrideFoldersAndSeparateMigrationFiles() throws Exception {
        data("old", String.format(REC, "B", "before"));
        data("new", String.format(REC, "B", "after"), String.format(REC, "D", "new"), String.format(REC, "F", "new"));
        // D is listed in the suppress-add folder, so it is left out of added even though the
        // description there differs. F is still added.
        data("supadd", String.format(REC, "D", "whatever"));
        // The override-change folder's B:forced is written as the changed record in place of
        // B:after.
        data("overchg", String.format(REC, "B", "forced"));
        reconciler("-SA", dir.resolve("supadd").toString(), "-OC", dir.resolve("overchg").toString(),
                "-DIFF_MIGRATION_OUTFILE", "-MIGRATION_OUTFILE_NAME", "setup.xml").reconcile();

        assertEquals(List.of("F:new"), keys("added"));
        assertEquals(List.of("B:forced"), keys("changed"));
        assertTrue(Files.exists(dir.resolve("out/setup_add.xml")));
        assertTrue(Files.exists(dir.resolve("out/setup_change.xml")));
        assertTrue(Files.exists(dir.resolve("out/setup_delete.xml")));
    }
}
