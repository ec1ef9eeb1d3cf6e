/*
 * Checks that the Instrument task writes instrumented copies of a fileset's classes to todir. The
 * fileset holds one real class and the chunk size is two. The one partial chunk must still be
 * instrumented, and the output must reference the coverage marker class.
 */
package com.pelmevel.tools.ant.taskdefs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jcoverage.ant.InstrumentTask;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstrumentTest {

    @TempDir
    Path dir;

    /** One class with chunks of two: the forked instrumenter runs once for the partial chunk. */
    @Test
    void lastPartialChunkIsInstrumentedInAForkedJvm() throws Exception {
        Path classes = Files.createDirectories(dir.resolve("classes/com/pelmevel/tools/ant/taskdefs"));
        // Copies the compiled Instrument class itself into a package-shaped tree, so the
        // instrumenter has a genuine class file to work on.
        try (InputStream in = Instrument.class.getResourceAsStream("Instrument.class")) {
            Files.copy(in, classes.resolve("Instrument.class"));
        }
        Project project = new Project();
        project.init();
        project.setBaseDir(dir.toFile());
        // Registers the jcoverage instrument task in the project under the name "instrument".
        project.addTaskDefinition("instrument", InstrumentTask.class);
        Instrument task = new Instrument();
        task.setProject(project);
        task.setTodir(dir.resolve("out").toFile());
        task.setChunk(2);
        FileSet fs = new FileSet();
        fs.setDir(dir.resolve("classes").toFile());
        fs.setIncludes("**/*.class");
        task.addFileset(fs);
        task.execute();

        Path out = dir.resolve("out/com/pelmevel/tools/ant/taskdefs/Instrument.class");
        assertTrue(Files.exists(out));
        // ISO-8859-1 maps every byte to one character, so the binary class file can be searched as
        // text for the marker class reference.
        assertTrue(new String(Files.readAllBytes(out), "ISO-8859-1").contains("com/jcoverage/coverage/HasBeenInstrumented"));
    }
}
