/*
 * Checks that DebugInfo fails with BuildException when its info file cannot be created.
 */
package com.pelmevel.tools.ant;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DebugInfoTest {

    @TempDir
    Path dir;

    @Test
    void infoFileThatCannotBeCreatedFailsTheTask() {
        Project project = new Project();
        project.init();
        DebugInfo task = new DebugInfo();
        task.setProject(project);
        // The missing subdirectory is never created, so writing info.txt inside it cannot succeed.
        task.setInfoFile(dir.resolve("missing/info.txt").toFile());
        assertThrows(BuildException.class, task::execute);
    }
}
