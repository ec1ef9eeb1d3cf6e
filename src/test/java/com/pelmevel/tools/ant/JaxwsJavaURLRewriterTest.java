/*
 * Runs the JAX-WS URL rewriter through a build file, as Ant would load it, rather than by calling
 * setters. This also checks that the lower-case XML attribute names reach the task. The assertion
 * then confirms that the wsdlLocation of a generated service class now points at the configured
 * server URL.
 */
package com.pelmevel.tools.ant;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JaxwsJavaURLRewriterTest {

    @TempDir
    Path dir;

    @Test
    void buildFileAttributesPointTheServiceAtTheServer() throws Exception {
        Path src = Files.createDirectories(dir.resolve("src/demo"));
        Files.writeString(src.resolve("Order.java"), "package demo;\npublic interface Order {}\n");
        Files.writeString(src.resolve("OrderService.java"), "package demo;\nimport java.net.URL;\n"
                + "@WebServiceClient(name = \"OrderService\", wsdlLocation = \"http://old/OrderService?WSDL\")\n"
                + "public class OrderService {\n}\n");
        Path build = Files.writeString(dir.resolve("build.xml"), "<project default=\"t\">"
                + "<taskdef name=\"rewrite\" classname=\"com.pelmevel.tools.ant.JaxwsJavaURLRewriter\"/><target name=\"t\">"
                + "<rewrite inputdir=\"src\" serverurl=\"http://localhost:21401/ws\" beanname=\"OrderService\""
                + " suppressJaxwsHandlers=\"true\"/></target></project>");
        Project project = new Project();
        project.init();
        // Sets the base directory so that inputdir="src" in the build file resolves against the
        // temporary directory and not the working directory.
        project.setBaseDir(dir.toFile());
        ProjectHelper.configureProject(project, build.toFile());
        // Configuring the project parses the build file and registers the task through taskdef.
        // Running target t then executes the rewrite in place on the source tree.
        project.executeTarget("t");

        String service = Files.readString(src.resolve("OrderService.java"));
        assertTrue(service.contains("wsdlLocation = \"http://localhost:21401/ws/OrderService?WSDL\""), service);
    }
}
