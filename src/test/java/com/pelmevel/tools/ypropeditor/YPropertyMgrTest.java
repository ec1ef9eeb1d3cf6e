/*
 * Tests that YPropertyMgr reads a properties file into YProperty objects and writes them back with
 * the text unchanged. Comment lines attach to the property that follows them. A name ending in
 * ".Encrypted" loses that suffix and is marked encrypted, and an empty value reads as null.
 * Comments after the last property are kept too.
 */
package com.pelmevel.tools.ypropeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class YPropertyMgrTest {

    @TempDir
    Path dir;

    @Test
    void loadsAndSavesCommentsEncryptedAndEmptyValues() throws Exception {
        Path file = dir.resolve("x.properties");
        // The trailing empty element ends the text with a line separator, and "# tail" follows the
        // last property, so the exact round trip at 109 also checks that end-of-file comments and
        // the final separator are written back.
        String text = String.join(System.lineSeparator(), "# head", "a=1", "db.pwd.Encrypted=xyz==", "empty=", "# tail", "");
        Files.writeString(file, text);
        YPropertyMgr mgr = new YPropertyMgr(file.toString());

        List<?> props = mgr.loadProperties();
        // Only the three assignments count, because comment lines are not returned as entries.
        assertEquals(3, props.size());
        YProperty a = (YProperty) props.get(0);
        assertEquals("a", a.getName());
        assertEquals("# head", a.getComment());
        YProperty pwd = (YProperty) props.get(1);
        assertEquals("db.pwd", pwd.getName());
        assertTrue(pwd.isEncrypted());
        assertEquals("xyz==", pwd.getValue());
        // "empty=" gives a null value, yet saving must still write it as "empty=".
        assertNull(((YProperty) props.get(2)).getValue());

        mgr.saveProperties(props);
        assertEquals(text, Files.readString(file));
    }

    @Test
    void savesPipesInCommentsAndNamesHoldingTheWordEncryptedUnchanged() throws Exception {
        Path file = dir.resolve("y.properties");
        // Both "# a|b||c" and "# next" come before the one property, so the pipes and the join of
        // two comment lines must survive the save unaltered.
        String text = String.join(System.lineSeparator(), "# a|b||c", "# next", "isEncryptedStore=yes", "# x|y", "");
        Files.writeString(file, text);
        YPropertyMgr mgr = new YPropertyMgr(file.toString());

        List<?> props = mgr.loadProperties();
        YProperty p = (YProperty) props.get(0);
        assertEquals("isEncryptedStore", p.getName());
        // The name only contains "Encrypted" and does not end with ".Encrypted", so it stays whole
        // and is not marked encrypted.
        assertFalse(p.isEncrypted());

        mgr.saveProperties(props);
        assertEquals(text, Files.readString(file));
    }
}
