/*
 * Checks XMLComparer two ways: main prints the differences between two files to System.out, and
 * compare returns whether two readers hold equivalent documents while writing differences to the
 * given writer. Equivalence here ignores child order, whitespace between elements and number forms
 * such as 2 and 2.00, but not a repeated child.
 */
package com.pelmevel.tools.xmldiff;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLComparerTest {

    @TempDir
    Path dir;

    @Test
    void mainPrintsTheDifferences() throws Exception {
        Path a = Files.writeString(dir.resolve("a.xml"), "<A x=\"1\"><B>t</B><C/></A>");
        Path b = Files.writeString(dir.resolve("b.xml"), "<A x=\"1.0\"><C/><B>u</B></A>");
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so a failing main does not
        // leave it redirected for later tests.
        System.setOut(new PrintStream(buf, true));
        try {
            XMLComparer.main(new String[] { a.toString(), b.toString() });
        } finally {
            System.setOut(old);
        }
        String out = buf.toString();
        assertTrue(out.contains("/B/ElementValue=u"), out);
        assertTrue(out.contains("/B/ElementValue=t"), out);
        // x="1" and x="1.0" count as equal, so no difference for attribute x is printed.
        assertFalse(out.contains("x='"), out);
    }

    @Test
    void orderAndNumberFormsDoNotCountButRepeatsDo() throws Exception {
        assertTrue(XMLComparer.compare("1", new StringReader("<A n=\"2\"><B>x</B><C>y</C></A>"), "2",
                new StringReader("<A n=\"2.00\">\n  <C>y</C>\n  <B>x</B>\n</A>"), new PrintWriter(new StringWriter())));
        assertFalse(XMLComparer.compare("1", new StringReader("<A><B/></A>"), "2",
                new StringReader("<A><B/><B/></A>"), new PrintWriter(new StringWriter())));
    }
}
