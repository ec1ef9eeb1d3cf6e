/*
 * Tests the Ant task that checks entity XML files against the cache-home entries in a properties
 * sample. Each run writes a two-entity file in which Shelf is cacheable and Bin is not, both with
 * prefix VF_. It then points a fileset at the directory, sends INFO log output into a byte buffer
 * and executes the task. The failOnError field decides whether a mismatch is expected to throw
 * BuildException or only to be logged.
 */
package com.pelmevel.tools.ant;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CacheNameValidatorTest {

    @TempDir
    Path dir;

    /**
     * Holds the log text from every run in the current test. JUnit makes a fresh instance per test
     * method, so text never carries over from another test.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    /**
     * Starts true, so mismatches throw. A test sets it to false before calling run to get log-only
     * behaviour.
     */
    private boolean failOnError = true;

    private void run(String sample) throws Exception {
        // The sample is consistent when it lists a cache home only for Shelf. Listing one for Bin
        // as well gives exactly one mismatch, because Bin has Cacheable="false".
        Files.writeString(dir.resolve("e.xml"), "<Entities><Entity Name=\"Shelf\" Prefix=\"VF_\" Cacheable=\"true\"/>"
                + "<Entity Name=\"Bin\" Prefix=\"VF_\" Cacheable=\"false\"/></Entities>");
        Files.writeString(dir.resolve("yfs.properties.sample"), sample);
        run(dir.resolve("yfs.properties.sample"), dir);
    }

    private void run(Path sample, Path entityDir) {
        Project project = new Project();
        project.init();
        DefaultLogger logger = new DefaultLogger();
        // Autoflush is on, so every message is already in the buffer when the assertions read
        // log.toString().
        logger.setOutputPrintStream(new PrintStream(log, true));
        logger.setMessageOutputLevel(Project.MSG_INFO);
        project.addBuildListener(logger);
        CacheNameValidator task = new CacheNameValidator();
        task.setProject(project);
        task.setYfsPropertiesSample(sample.toFile());
        task.setFailOnError(failOnError);
        FileSet fs = new FileSet();
        fs.setDir(entityDir.toFile());
        fs.setIncludes("*.xml");
        task.addFileset(fs);
        task.execute();
    }

    @Test
    void cachedTablesAreComparedByTheirNamesAfterThePackage() throws Exception {
        String shelf = "c.1=com.pelmevel.shared.dbclasses.VF_ShelfDBCacheHome\n";
        run(shelf);
        // Adds VF_BinDBCacheHome. The test expects the name after the package, VF_BinDBCacheHome,
        // to be matched to entity VF_Bin. Bin is not cacheable, so with failOnError true the task
        // throws.
        assertThrows(BuildException.class, () -> run(shelf + "c.2=com.pelmevel.shared.dbclasses.VF_BinDBCacheHome\n"));
        assertTrue(log.toString().contains("The entity VF_Bin is defined as cached"), log.toString());
    }

    @Test
    void projectEntitiesAndCacheHomesAgree() {
        // Runs against the project's real cache properties and entity directory, using paths
        // relative to the working directory. The test passes only if the task throws nothing.
        run(Path.of("src/main/resources/resources/dbclassCache.properties"), Path.of("src/main/resources/database/entities"));
    }

    @Test
    void mismatchesAreOnlyLoggedWithoutFailOnError() throws Exception {
        failOnError = false;
        run("c.1=com.pelmevel.shared.dbclasses.VF_ShelfDBCacheHome\nc.2=com.pelmevel.shared.dbclasses.VF_BinDBCacheHome\n");
        // With failOnError false, the single Bin mismatch is expected to appear in the summary
        // count and not to be thrown.
        assertTrue(log.toString().contains("Total Errors Type II: 1"), log.toString());
    }
}
