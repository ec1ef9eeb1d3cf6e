/*
 * Builds a small runtime tree in a temporary directory and runs the builder's main on it with the
 * root and the apps subdirectory. It then checks four merged outputs: bin/version.txt rebuilt from
 * each app's version, installer.xml given a final installation task for ycp only,
 * lib/temp/yantra_modules.xml given a module entry derived from the list inside lib/ycpshared.jar,
 * and a jarlist.txt naming the jars in webpages/yfscommon.
 */
package com.pelmevel.yfc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class YFCRuntimeBuilderTest {

    @TempDir
    Path runtime;

    /**
     * Creates missing parent directories and replaces any existing file.
     */
    private Path write(String rel, String text) throws Exception {
        Path p = runtime.resolve(rel);
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
        return p;
    }

    @Test
    void mergesVersionsInstallersModulesAndJarList() throws Exception {
        String install = "database/FactorySetup/install/";
        // Old content that the merged version file must not keep.
        write("bin/version.txt", "stale");
        // An empty ChildTasks list into which the builder adds tasks.
        write(install + "installer.xml", "<Installer><ChildTasks/></Installer>");
        write("apps/foundation/bin/version.txt", "1.0");
        // Foundation also ships an installer, yet the assertions require installer.xml to get no
        // foundation final installation task.
        write("apps/foundation/" + install + "foundation_installer.xml", "<x/>");
        write("apps/ycp/bin/version.txt", "2.1");
        write("apps/ycp/" + install + "ycp_installer.xml", "<x/>");
        write("lib/temp/yantra_modules.xml", "<Modules/>");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(runtime.resolve("lib/ycpshared.jar").toFile()))) {
            jar.putNextEntry(new JarEntry("com/pelmevel/shared/yantra_modules.txt"));
            // The module list in the jar names two files. The module entry expected later takes
            // ycpconfig.xml, placed under the directory of this jar entry, as its Config.
            jar.write("old.xml\nycpconfig.xml\n".getBytes());
        }
        write("webpages/yfscommon/ui.jar", "");
        // Not a jar, so it must not appear in jarlist.txt.
        write("webpages/yfscommon/readme.txt", "");

        YFCRuntimeBuilder.main(new String[] {runtime.toString(), "apps"});

        String versions = Files.readString(runtime.resolve("bin/version.txt"));
        assertTrue(versions.contains("foundation:1.0"), versions);
        assertTrue(versions.contains("ycp:2.1"), versions);
        assertTrue(!versions.contains("stale"), versions);

        String installer = Files.readString(runtime.resolve(install + "installer.xml"));
        assertTrue(installer.contains("ycp final installation") && installer.contains("ycp_installer.xml"), installer);
        assertTrue(!installer.contains("foundation final installation"), installer);

        String modules = Files.readString(runtime.resolve("lib/temp/yantra_modules.xml"));
        assertTrue(modules.contains("Id=\"ycp\"") && modules.contains("Config=\"/com/pelmevel/shared/ycpconfig.xml\""), modules);

        // Only ui.jar is listed, followed by the platform's line separator.
        assertEquals("ui.jar" + System.lineSeparator(), Files.readString(runtime.resolve("webpages/yfscommon/jarlist.txt")));
    }
}
