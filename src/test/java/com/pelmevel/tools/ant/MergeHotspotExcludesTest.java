/*
 * Checks that the task merges the XML files of one directory into a single ExcludeList. An entry
 * in a later file replaces an earlier entry with the same Name as a whole. The result is read back
 * and each File element is reduced to a Name/DebugOnly+OS string.
 */
package com.pelmevel.tools.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MergeHotspotExcludesTest {

    @TempDir
    Path dir;

    @Test
    void laterFilesOverrideEntriesOfTheSameName() throws Exception {
        Path src = Files.createDirectories(dir.resolve("excludes"));
        // a_base.xml sorts before b_extn.xml. Its x.jar entry has OS="Linux", which is expected to
        // disappear once the later entry replaces it.
        Files.writeString(src.resolve("a_base.xml"),
                "<ExcludeList><File Name=\"x.jar\" OS=\"Linux\"/><File Name=\"y.jar\"/></ExcludeList>");
        Files.writeString(src.resolve("b_extn.xml"),
                "<ExcludeList><File Name=\"x.jar\" DebugOnly=\"Y\"/><File Name=\"z.jar\"/></ExcludeList>");
        // Not an .xml file, so none of its content may reach the merged output.
        Files.writeString(src.resolve("notes.txt"), "not read");
        Path out = dir.resolve("merged.xml");

        Project project = new Project();
        project.init();
        MergeHotspotExcludes task = new MergeHotspotExcludes();
        task.setProject(project);
        task.setHotspotExcludesSourceLocation(src.toString());
        task.setHotspotExcludesFile(out.toString());
        task.execute();

        YFCElement root = YFCDocument.getDocumentForXMLFile(out.toString()).getDocumentElement();
        List<String> names = new ArrayList<>();
        for (YFCElement f : root.getChildren("File")) {
            // Missing attributes default to "", so "x.jar/Y" shows DebugOnly Y with no OS left.
            // "y.jar/" shows an entry with neither attribute.
            names.add(f.getAttribute("Name") + "/" + f.getAttribute("DebugOnly", "") + f.getAttribute("OS", ""));
        }
        // x.jar keeps the first position even though its content comes from the later file. z.jar,
        // which only the later file has, comes last.
        assertEquals(List.of("x.jar/Y", "y.jar/", "z.jar/"), names);
    }
}
