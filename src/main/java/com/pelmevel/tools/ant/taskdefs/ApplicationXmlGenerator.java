/*
 * Builds a J2EE application.xml deployment descriptor as an Ant task and writes it to the output
 * file. Execute loads the required property file, creates an "application" root with an optional
 * doctype and optional id, version, namespace and schema attributes, then adds display-name,
 * description and icon children when those values are set. It then adds module entries, taken from
 * the files in the EAR temp directory when one is set or else from the entries of the EAR zip: an
 * ejb module for qualifying jars and a web module for each war. The finished document is
 * serialized with indenting into a string before anything is written to disk.
 */
package com.pelmevel.tools.ant.taskdefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * Fields hold the Ant attribute values given through the setters below and stay null until set;
 * execute treats a null value as not given.
 */
public class ApplicationXmlGenerator extends Task {

    String _outputFile = null;

    String _earTmpDir = null;

    String _earFile = null;

    String _displayName = null;

    String _description = null;

    String _docTypeName = null;

    String _docTypePublicId = null;

    String _docTypeSystemId = null;

    String _appId = null;

    String _appVersion = null;

    String _appXmlNamespace = null;

    String _appXmlNsXsi = null;

    String _appXsiSchemaLocation = null;

    String _propertyFile = null;

    String _namespace = null;

    String _smallIcon = null;

    String _largeIcon = null;

    String _contextNameSpace = null;

    String _ejbJarName = null;

    /**
     * Created and loaded from _propertyFile at the start of execute, and replaced on each run.
     */
    Properties propFile = null;

    /**
     * Configures the task with fixed paths, a J2EE 1.3 doctype and J2EE 1.4 namespace attributes,
     * then calls execute directly, with no Ant project attached.
     */
    public static void main(String args[]) throws Exception {
        ApplicationXmlGenerator appxmlgen = new ApplicationXmlGenerator();
        appxmlgen
                .setEarFile("/u01/home/sampleuser/litterbox/FAIRLOP_MAINT_20090506_BRANCH/sandbox/mssql/install/external_deployments/platformdemo.ear");
        appxmlgen
                .setOutputFile("/u01/home/sampleuser/litterbox/FAIRLOP_MAINT_20090506_BRANCH/sandbox/mssql/install/external_deployments/foo");
        appxmlgen
                .setPropertyFile("/u01/home/sampleuser/litterbox/FAIRLOP_MAINT_20090506_BRANCH/sandbox/mssql/install/bin/build.properties");
        appxmlgen.setDocTypeName("application");
        appxmlgen.setDocTypePublicId("-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN");
        appxmlgen.setDocTypeSystemId("http://java.sun.com/dtd/application_1_3.dtd");
        appxmlgen.setContextNameSpace("some.other.value");
        appxmlgen.setAppId("Application_ID");
        appxmlgen.setAppVersion("1.4");
        appxmlgen.setAppXmlNamespace("http://java.sun.com/xml/ns/j2ee");
        appxmlgen.setAppXmlNsXsi("http://www.w3.org/2001/XMLSchema-instance");
        appxmlgen
                .setAppXsiSchemaLocation("http://java.sun.com/xml/ns/j2ee http://java.sun.com/xml/ns/j2ee/application_1_4.xsd");
        appxmlgen.execute();
    }

    public void setOutputFile(String value) {
        _outputFile = value;
    }

    public void setEarFile(String value) {
        _earFile = value;
    }

    public void setEarTmpDir(String value) {
        _earTmpDir = value;
    }

    public void setDisplayName(String value) {
        _displayName = value;
    }

    public void setDescription(String value) {
        _description = value;
    }

    public void setDocTypeName(String value) {
        _docTypeName = value;
    }

    public void setDocTypePublicId(String value) {
        _docTypePublicId = value;
    }

    public void setDocTypeSystemId(String value) {
        _docTypeSystemId = value;
    }

    public void setAppId(String value) {
        _appId = value;
    }

    public void setAppVersion(String value) {
        _appVersion = value;
    }

    public void setAppXmlNamespace(String value) {
        _appXmlNamespace = value;
    }

    public void setAppXmlNsXsi(String value) {
        _appXmlNsXsi = value;
    }

    public void setAppXsiSchemaLocation(String value) {
        _appXsiSchemaLocation = value;
    }

    public void setSmallIcon(String value) {
        _smallIcon = value;
    }

    public void setLargeIcon(String value) {
        _largeIcon = value;
    }

    public void setPropertyFile(String value) {
        _propertyFile = value;
    }

    public void setContextNameSpace(String value) {
        _contextNameSpace = value;
    }

    public void setEjbJarName(String value) {
        _ejbJarName = value;
    }

    /**
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() {
        PrintWriter appxmlFile = null;
        ZipFile earZip = null;
        FileInputStream propInStream = null;
        try {
            // The property file is checked and loaded before outputfile is checked, so a missing
            // propertyfile is reported first even when outputfile is also absent.
            if (_propertyFile == null) {
                throw new BuildException("The parameter 'propertyfile' is required.");
            }
            propFile = new Properties();
            propInStream = new FileInputStream(new File(_propertyFile));
            propFile.load(propInStream);
            if (_outputFile == null) {
                throw new BuildException("The parameter 'outputfile' is required.");
            }

            DocumentBuilderFactory docBldrFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBldrFactory.newDocumentBuilder();

            DOMImplementation domi = docBuilder.getDOMImplementation();

            DocumentType docType = null;
            // A DOCTYPE is emitted only when name, public id and system id are all set; if any one
            // is null the document has none.
            if (_docTypeName != null && _docTypePublicId != null && _docTypeSystemId != null) {
                docType = domi.createDocumentType(_docTypeName, _docTypePublicId, _docTypeSystemId);
            }

            // The root is created with a null namespace URI, so the xmlns values set below are
            // written as plain attributes rather than bound namespaces.
            Document outputDoc = domi.createDocument(null, "application", docType);

            Element applicationElement = outputDoc.getDocumentElement();
            if (_appId != null)
                applicationElement.setAttribute("id", _appId);
            if (_appVersion != null)
                applicationElement.setAttribute("version", _appVersion);

            if (_appXmlNsXsi != null)
                applicationElement.setAttribute("xmlns:xsi", _appXmlNsXsi);
            if (_appXsiSchemaLocation != null)
                applicationElement.setAttribute("xsi:schemaLocation", _appXsiSchemaLocation);
            if (_appXmlNamespace != null)
                applicationElement.setAttribute("xmlns", _appXmlNamespace);

            if (_displayName != null) {
                Element displayNameElement = outputDoc.createElement("display-name");
                applicationElement.appendChild(displayNameElement);
                displayNameElement.setTextContent(_displayName);
            }

            if (_description != null) {
                Element descriptionElement = outputDoc.createElement("description");
                applicationElement.appendChild(descriptionElement);
                descriptionElement.setTextContent(_description);
            }
            // One icon element is added when either icon is set, and it holds only the children
            // whose values are non-null.
            if (_smallIcon != null || _largeIcon != null) {
                Element iconElement = outputDoc.createElement("icon");
                applicationElement.appendChild(iconElement);
                if (_smallIcon != null) {
                    Element smallIconElement = outputDoc.createElement("small-icon");
                    iconElement.appendChild(smallIconElement);
                    smallIconElement.setTextContent(_smallIcon);
                }
                if (_largeIcon != null) {
                    Element largeIconElement = outputDoc.createElement("large-icon");
                    iconElement.appendChild(largeIconElement);
                    largeIconElement.setTextContent(_largeIcon);
                }
            }

            // A temp directory takes priority over earfile, which is then neither required nor
            // opened; only the directory's direct children are examined.
            if (_earTmpDir != null) {
                File earTmpDirectory = new File(_earTmpDir);
                File files[] = earTmpDirectory.listFiles();
                for (int i = 0; i < files.length; i++) {
                    String nextEntryName = files[i].getName();
                    // In this branch a jar becomes an ejb module only when its name ends in
                    // ".jar", contains "ejb" and equals _ejbJarName exactly; with ejbjarname
                    // "app-ejb.jar", "app-ejb.jar" is added but "other-ejb.jar" is skipped.
                    if (nextEntryName.endsWith(".jar") && nextEntryName.indexOf("ejb") != -1
                            && isDeployableEJB(nextEntryName)) {
                        makeEjbModuleEntry(nextEntryName, outputDoc, applicationElement);
                    } else if (nextEntryName.endsWith(".war")) {
                        makeWarModuleEntry(nextEntryName, outputDoc, applicationElement);
                    }
                }
            } else {

                if (_earFile == null) {
                    throw new BuildException("The parameter 'earfile' is required.");
                } else {
                    earZip = new ZipFile(_earFile);
                }
                Enumeration entries = earZip.entries();
                ZipEntry nextEntry = null;
                while (entries.hasMoreElements()) {
                    nextEntry = (ZipEntry) entries.nextElement();
                    String nextEntryName = nextEntry.getName();

                    // Zip entries are not compared to _ejbJarName, so every jar entry whose name
                    // contains "ejb" becomes an ejb module. Entry names are paths inside the
                    // archive, so "ejb" in a folder name also counts, and the folder stays part of
                    // the module text.
                    if (nextEntryName.endsWith(".jar") && nextEntryName.indexOf("ejb") != -1) {
                        makeEjbModuleEntry(nextEntryName, outputDoc, applicationElement);
                    } else if (nextEntryName.endsWith(".war")) {
                        makeWarModuleEntry(nextEntryName, outputDoc, applicationElement);
                    }
                }
            }
            // Serializing into a StringWriter first means a serializer failure raises a
            // BuildException before the output file is created or truncated.
            Writer sOut = new StringWriter();

            try {
                OutputFormat oFmt = new OutputFormat(outputDoc);
                oFmt.setIndenting(true);
                XMLSerializer xmlOP = new XMLSerializer(oFmt);
                xmlOP.setOutputCharStream(sOut);
                xmlOP.serialize(outputDoc);
            } catch (Exception e) {
                throw new BuildException(e);
            }

            String applicationXmlString = sOut.toString();

            appxmlFile = new PrintWriter(new FileOutputStream(new File(_outputFile)));
            appxmlFile.write(applicationXmlString);
            // PrintWriter does not throw on write failures, so checkError is how a failed write is
            // detected here.
            if (appxmlFile.checkError()) {
                throw new BuildException("Could not write the output file " + _outputFile);
            }
            appxmlFile.close();

        } catch (Exception e) {
            // Every exception from the try block, including the BuildExceptions thrown above for
            // missing parameters, is wrapped in a new BuildException.
            throw new BuildException(e);
        } finally {
            if (appxmlFile != null)
                appxmlFile.close();
            // Close failures on the zip and the property stream are ignored, so they cannot
            // replace an exception already propagating from the try block.
            if (earZip != null) {
                try {
                    earZip.close();
                } catch (IOException ioEx) {
                }
            }
            try {
                if (propInStream != null)
                    propInStream.close();
            } catch (IOException ex) {
            }
        }

    }

    /**
     * An ejb jar is deployable if its file name matches the configured ejb
     * jar name.
     */
    private boolean isDeployableEJB(String ejbJarFileName) {

        // A null _ejbJarName never matches, so in the temp-directory branch no jar is added as an
        // ejb module unless ejbjarname is set.
        if (ejbJarFileName.equals(_ejbJarName))
            return true;
        else
            return false;
    }

    private void makeEjbModuleEntry(String nextEntryName, Document outputDoc,
            Element applicationElement) {
        System.out.println("Add ejb module: " + nextEntryName);
        Element ejbModuleElement = outputDoc.createElement("module");
        applicationElement.appendChild(ejbModuleElement);
        // The module id is the name up to its first dot plus "Module"; "order-ejb.jar" gives
        // "order-ejbModule", while "a.b.jar" gives only "aModule".
        ejbModuleElement.setAttribute("id", nextEntryName.substring(0, nextEntryName.indexOf("."))
                + "Module");

        Element ejbElement = outputDoc.createElement("ejb");
        ejbModuleElement.appendChild(ejbElement);
        // The ejb element's text is the full entry name, including any folder path when it came
        // from the zip.
        ejbElement.setTextContent(nextEntryName);
    }

    private void makeWarModuleEntry(String nextEntryName, Document outputDoc,
            Element applicationElement) {
        System.out.println("Add war module: " + nextEntryName);
        // The context root is "/" plus the name before its first dot, so "shop.war" and
        // "shop.v2.war" both map to "/shop" and both get the id "shopWebModule".
        String contextRoot = "/" + nextEntryName.substring(0, nextEntryName.indexOf("."));
        Element webModuleElement = outputDoc.createElement("module");
        applicationElement.appendChild(webModuleElement);
        webModuleElement.setAttribute("id", nextEntryName.substring(0, nextEntryName.indexOf("."))
                + "WebModule");

        Element webElement = outputDoc.createElement("web");
        webModuleElement.appendChild(webElement);

        Element webUriElement = outputDoc.createElement("web-uri");
        webUriElement.setTextContent(nextEntryName);
        webElement.appendChild(webUriElement);

        Element contextRootElement = outputDoc.createElement("context-root");
        contextRootElement.setTextContent(contextRoot);
        webElement.appendChild(contextRootElement);
    }
}
