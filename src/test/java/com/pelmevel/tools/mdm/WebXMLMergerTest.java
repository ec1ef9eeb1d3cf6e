/*
 * Exercises WebXMLMerger in two ways. The first is main: it reads a base web.xml and a
 * WebComponents extension, or the module configs when -IN is absent, and writes a merged file. The
 * second is the instance steps parseSingleComponent, validateDependencies and generate, called in
 * that order. The tests check which servlets and mappings survive a Suppress entry, the generated
 * element ids, how missing or circular dependencies are rejected, that a package's own
 * display-name wins over its dependency's, and that elements after jsp-config are kept.
 */
package com.pelmevel.tools.mdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebXMLMergerTest {

    @TempDir
    Path dir;

    /**
     * Returns, in document order, the text of the named child under each direct child of root with
     * the given tag, so whole lists can be compared with one assertEquals.
     */
    private static List<String> texts(YFCElement root, String tag, String child) {
        List<String> ret = new ArrayList<>();
        for (YFCElement e : root.getChildren(tag)) {
            ret.add(e.getChildElement(child).getNodeValue());
        }
        return ret;
    }

    @Test
    void mergesWebXmlWithExtensionFromMain() throws Exception {
        Path base = dir.resolve("web.xml");
        // The base declares servlet A with its mapping and one welcome file. The extension adds
        // servlet B with its mapping and a second welcome file through Miscellaneous, and names
        // A's mapping under Suppress.
        Files.writeString(base, "<web-app><display-name>Base</display-name>"
                + "<servlet><servlet-name>A</servlet-name><servlet-class>a.A</servlet-class></servlet>"
                + "<servlet-mapping><servlet-name>A</servlet-name><url-pattern>/a/*</url-pattern></servlet-mapping>"
                + "<welcome-file-list><welcome-file>index.html</welcome-file></welcome-file-list></web-app>");
        Path extn = dir.resolve("extn.xml");
        Files.writeString(extn, "<WebComponents>"
                + "<Servlets><servlet><servlet-name>B</servlet-name><servlet-class>b.B</servlet-class></servlet></Servlets>"
                + "<ServletMappings><servlet-mapping><servlet-name>B</servlet-name><url-pattern>/b/*</url-pattern></servlet-mapping></ServletMappings>"
                + "<Miscellaneous><welcome-file-list><welcome-file>home.jsp</welcome-file></welcome-file-list></Miscellaneous>"
                + "<Suppress><servlet-mapping><servlet-name>A</servlet-name></servlet-mapping></Suppress>"
                + "</WebComponents>");
        Path out = dir.resolve("out.xml");

        // -BC is passed as a bare flag with no value after it.
        WebXMLMerger.main(new String[] { "-WEBPACKAGE", "web", "-IN", base.toString(), "-EXTN", extn.toString(),
                "-OUT", out.toString(), "-BC" });

        YFCElement root = YFCDocument.getDocumentForXMLFile(out.toString()).getDocumentElement();
        // The merged root carries version 2.4 although neither input file has a version attribute.
        assertEquals("2.4", root.getAttribute("version"));
        // Suppress removes A's mapping but not A's servlet. Both servlets remain, base first, and
        // only B's mapping is left.
        assertEquals(List.of("A", "B"), texts(root, "servlet", "servlet-name"));
        assertEquals(List.of("B"), texts(root, "servlet-mapping", "servlet-name"));
        // The added servlet, the second one in the output, carries the generated id Servlet_2.
        assertEquals("Servlet_2", ((YFCElement) root.getElementsByTagName("servlet").item(1)).getAttribute("id"));
        List<String> welcome = new ArrayList<>();
        for (YFCElement f : root.getChildElement("welcome-file-list").getChildren("welcome-file")) {
            welcome.add(f.getNodeValue());
        }
        // Welcome files from both inputs end up in the single welcome-file-list, the base entry
        // before the extension's.
        assertEquals(List.of("index.html", "home.jsp"), welcome);
    }

    /** Without -IN the web application comes from the WebComponents of the module configs. */
    @Test
    void moduleModeWritesTheWebApplicationOfTheModules() throws Exception {
        Path out = dir.resolve("module.xml");
        WebXMLMerger.main(new String[] { "-OUT", out.toString() });
        YFCElement root = YFCDocument.getDocumentForXMLFile(out.toString()).getDocumentElement();
        YFCElement webXml = YFCDocument.getDocumentForXMLFile("src/main/webapp/WEB-INF/web.xml").getDocumentElement();
        // The module output must list the same servlet classes, url patterns and filter-mapping
        // names, in the same order, as the shipped web.xml. The relative path resolves only when
        // the test runs from the project root.
        assertEquals(texts(webXml, "servlet", "servlet-class"), texts(root, "servlet", "servlet-class"));
        assertEquals(texts(webXml, "servlet-mapping", "url-pattern"), texts(root, "servlet-mapping", "url-pattern"));
        assertEquals(texts(webXml, "filter-mapping", "filter-name"), texts(root, "filter-mapping", "filter-name"));
    }

    @Test
    void dependencyRulesAreChecked() throws Exception {
        WebXMLMerger merger = new WebXMLMerger();
        // At this point A depends on B, which has not been parsed, and validation throws.
        merger.parseSingleComponent(YFCDocument.createDocument(),
                YFCDocument.parse("<WebComponents Package=\"A\" Depends=\"B\"/>").getDocumentElement());
        assertThrows(RuntimeException.class, merger::validateDependencies);

        // Adding B with a dependency back on A closes the cycle A to B to A. Validation reports
        // this cycle with a message starting "Found loop".
        merger.parseSingleComponent(YFCDocument.createDocument(),
                YFCDocument.parse("<WebComponents Package=\"B\" Depends=\"A\"/>").getDocumentElement());
        RuntimeException loop = assertThrows(RuntimeException.class, merger::validateDependencies);
        assertTrue(loop.getMessage().startsWith("Found loop"), loop.getMessage());
    }

    @Test
    void ownSingleValuedTagWinsOverDependency() throws Exception {
        WebXMLMerger merger = new WebXMLMerger();
        // Platform supplies a display-name and a listener. The app package below depends on
        // Platform and supplies only its own display-name.
        merger.parseSingleComponent(YFCDocument.createDocument(), YFCDocument.parse(
                "<WebComponents Package=\"Platform\"><web-app><display-name>P</display-name>"
                        + "<listener><listener-class>p.L</listener-class></listener></web-app></WebComponents>")
                .getDocumentElement());
        merger.parseSingleComponent(YFCDocument.createDocument(), YFCDocument.parse(
                "<WebComponents Package=\"app\" Depends=\"Platform\"><web-app><display-name>App</display-name>"
                        + "</web-app></WebComponents>").getDocumentElement());
        merger.validateDependencies();
        // The output for app keeps app's display-name over Platform's. The listener, found only in
        // Platform, is inherited and given the id listener_1.
        YFCElement root = merger.generate(merger.getWebComponents("app")).getDocumentElement();
        assertEquals("App", root.getChildElement("display-name").getNodeValue());
        assertEquals("listener_1", root.getChildElement("listener").getAttribute("id"));
    }

    @Test
    void elementsAfterJspConfigAreKept() throws Exception {
        WebXMLMerger merger = new WebXMLMerger();
        // The taglib sits inside jsp-config, and welcome-file-list follows it; both must reach the
        // output.
        merger.parseSingleComponent(YFCDocument.createDocument(), YFCDocument.parse(
                "<WebComponents Package=\"app\"><web-app><display-name>App</display-name>"
                        + "<jsp-config><taglib><taglib-uri>/t</taglib-uri><taglib-location>/t.tld</taglib-location></taglib></jsp-config>"
                        + "<welcome-file-list><welcome-file>home.jsp</welcome-file></welcome-file-list></web-app></WebComponents>")
                .getDocumentElement());
        // validateDependencies runs before generate even with one package, the same order the
        // other tests use.
        merger.validateDependencies();
        YFCElement root = merger.generate(merger.getWebComponents("app")).getDocumentElement();
        assertEquals("/t", root.getChildElement("jsp-config").getChildElement("taglib").getChildElement("taglib-uri").getNodeValue());
        assertEquals("home.jsp", root.getChildElement("welcome-file-list").getChildElement("welcome-file").getNodeValue());
    }
}
