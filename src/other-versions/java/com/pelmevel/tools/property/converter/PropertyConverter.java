/*
 * Converts annotated property files in an input directory into property metadata and loads it into
 * the database. main calls, in order, handleArguments (validation, logging, caches,
 * extnConverter.xml), readPropertiesFiles (base files, then the deferred _ext files, each fed line
 * by line to processLine), processExtnConverterFiles (plug-in converter classes add their own
 * elements), dumpPropertyListXML, generateFileSystemPropertiesFile and loadPropertiesInDB.
 * processLine keeps its parse state in the PropertyHolder and PropertyFileHolder singletons.
 * Results build up in two shared structures: the propertyListElem XML tree and
 * fileSystemPropertiesList. extnConverter.xml must be loaded before the directory is scanned,
 * because its file names decide which files the scan skips.
 */
package com.pelmevel.tools.property.converter;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.tools.util.ArgumentParser;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPSystem;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogManager;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class PropertyConverter {

    private static final YFCLogCategory cat = YFCLogCategory.instance(PropertyConverter.class);

    private static final String FILE_SYSTEM_PROPERTIES_FILE = "filesystem.properties";

    private static final String PROPERTY_LIST_XML = "PropertyList";

    private static final String DATABASE_PROPERTIES = "DatabaseProperties";

    private static final String PROPERTY_FILES = "PropertyFiles";

    private static final String EXTN_CONVERTER_XML = "extnConverter.xml";

    /**
     * Maps a file name to a converter class name for files handled by a plug-in class instead of
     * the tag parser. It is filled by loadExtnConverterXML, used by readPropertiesFiles to skip
     * those files, and drives processExtnConverterFiles. Being static, it is shared by all
     * instances and never cleared.
     */
    private static Map<String, String> extnConverterMap = new HashMap<String, String>();

    /**
     * Same role as extnConverterMap, but only for names that contain ".properties_" and end in
     * "_ext".
     */
    private static Map<String, String> extnConverterMapForExtnFiles = new HashMap<String, String>();

    private String inputDir;

    /**
     * Set by the "audit" option. When false, loadPropertiesInDB sets the audit.required system
     * property to "false" while it loads.
     */
    private boolean auditProperties = false;

    /**
     * Taken from the errorMode system property, matched case-sensitively against "Y" or "true".
     * When true, the first database load failure is rethrown instead of only being logged.
     */
    private boolean bErrorMode = false;

    /**
     * Maps a group name to its _ext files. These are kept aside so they are parsed only after
     * every base .properties file. File order follows listFiles, and group order follows HashMap
     * iteration; neither order is specified.
     */
    private Map<String, List<File>> extnGroupPropertiesMap = new HashMap<String, List<File>>();

    /**
     * Lines for filesystem.properties: either a whole group name or a "group.property" pair. A
     * bare group entry also makes processPropertiesFile skip the rest of that group's lines.
     */
    private List<String> fileSystemPropertiesList = new ArrayList<String>();

    /**
     * Open only inside generateFileSystemPropertiesFile; writePreDefinedFileSystemProperties
     * writes through it and needs it set.
     */
    private BufferedWriter bufwriter = null;

    /**
     * Root DatabaseProperties element that collects every PropertyMetadata element and the
     * optional PropertyFiles child. It is serialized to PropertyList.xml and walked by
     * loadPropertiesInDB.
     */
    private YFCElement propertyListElem = YFCDocument.createDocument(DATABASE_PROPERTIES).getDocumentElement();

    /**
     * Stays null until the first file-metadata element is added, so a PropertyFiles child exists
     * only in documentation runs.
     */
    private YFCElement propertyFileListElem = null;

    private static Pattern permissibleValuesPat = Pattern.compile(",");

    /**
     * Written to filesystem.properties on every run, after the collected entries.
     */
    private static final String[] preDefinedFileSystemProperties = new String[] { "logService", "si_config",
            "sqlMessages", "jdbcService", "jdbcServiceCustomer", "yfs.yfs.logall" };

    /**
     * Any exception propagates out of main and stops the run. The database load comes last, so
     * both XML and filesystem.properties are already written if it fails.
     */
    public static void main(String[] args) throws Exception {
        PropertyConverter converter = new PropertyConverter();
        converter.handleArguments(args);
        converter.readPropertiesFiles();
        converter.processExtnConverterFiles();
        converter.dumpPropertyListXML();

        // Generate filesystem.properties
        converter.generateFileSystemPropertiesFile();
        // Load it in the database
        converter.loadPropertiesInDB();
    }

    /**
     * inputDir has to be read first, because the directory check and loadExtnConverterXML both
     * build on it. The loadCache and audit options accept "Y" or "true" in any case.
     */
    void handleArguments(String[] args) throws Exception {
        ArgumentParser parser = new ArgumentParser(args);
        Map<String, String> options = parser.getOptions();

        if (options.containsKey("inputDir")) {
            inputDir = (String) options.get("inputDir");
        }

        // Throw an exception if DB properties management is not set
        validateDBPropMgmt(options);
        // Throws if inputDir was not given or does not exist, so the later steps can build paths
        // from it without further checks.
        doDirectoryValidations();

        initializeLogging(options);

        YFSInitializer.initializeErrorCodes();

        if (options.containsKey("loadCache")) {
            String cache = (String) options.get("loadCache");
            if ("Y".equalsIgnoreCase(cache) || "true".equalsIgnoreCase(cache)) {
                YCPSystem.initializeCacheManagement();
            }
        }

        // Must run before readPropertiesFiles, because the converter maps it fills decide which
        // files the scan skips.
        loadExtnConverterXML();

        if (options.containsKey("audit")) {
            String audit = (String) options.get("audit");
            if ("Y".equalsIgnoreCase(audit) || "true".equalsIgnoreCase(audit)) {
                auditProperties = true;
            }
        }

        // Unlike the other switches, this comes from a JVM system property, not from the options,
        // and the match is case-sensitive.
        String errorMode = System.getProperty("errorMode");
        if (errorMode != null) {
            if ("Y".equals(errorMode) || "true".equals(errorMode)) {
                bErrorMode = true;
            }
        }
        // Gives PropertyHolder the same fail-fast flag used by the database load.
        PropertyHolder.getInstance().setFailOnException(bErrorMode);
    }

    /**
     * Calls doManage once per PropertyMetadata child, with a template that asks only for
     * BasePropertyName and Category. In normal mode a failing element is logged and skipped. In
     * error mode the first failure is rethrown, so commit is never reached. All successful changes
     * are committed together in one call.
     */
    private void loadPropertiesInDB() throws Exception {
        YCPEntityApi api = YCPEntityApi.getInstance();
        YFCDocument templateDoc = YFCDocument.createDocument("PropertyMetadata");
        YFCElement templateElem = templateDoc.getDocumentElement();
        templateElem.setAttribute("BasePropertyName", "");
        templateElem.setAttribute("Category", "");

        // The previous value is saved so the finally block can put it back when it had one.
        String systemAuditProp = System.getProperty("audit.required");
        if (!auditProperties) {
            System.setProperty("audit.required", "false");
        }

        // Kept null until it is built, so the finally block closes only a context that was
        // actually created.
        YCPContext ctx = null;

        cat.debug(" loading properties : " + propertyListElem);
        try {
            ctx = new YCPContext("PropertyLoader", "PropertyLoader");

            for (YFCElement propElem : propertyListElem.getChildren("PropertyMetadata")) {
                try {
                    // output document will be unused
                    YFCDocument outDoc = YFCDocument.createDocument("PropertyMetadata");
                    // The output document is discarded; only the side effect in the database
                    // matters.
                    api.doManage(ctx, "PropertyMetadata", propElem, outDoc, templateElem);
                } catch (Exception ex) {
                    cat.fatal("Error loading property in database : " + propElem);
                    cat.fatal(ex);
                    if (bErrorMode) {
                        throw ex;
                    }
                }
            }
            // commit the changes
            ctx.commit();
        } finally {
            // Runs even when a rethrown error skipped the commit, so the context is always
            // released once it exists.
            if (ctx != null) {
                ctx.close();
            }

            if (systemAuditProp != null) {
                System.setProperty("audit.required", systemAuditProp);
            }
        }
    }

    /**
     * Overwrites inputDir/PropertyList.xml with the whole propertyListElem document. For example,
     * inputDir "/conf" gives "/conf" + File.separator + "PropertyList.xml". The stream is closed
     * even when serialization fails.
     */
    void dumpPropertyListXML() throws Exception {
        if (!YFCCommon.isStringVoid(inputDir)) {
            cat.debug("generating PropertyList.xml file in directory : " + inputDir);
            String outXMLFilePath = new StringBuilder().append(inputDir).append(File.separator)
                    .append(PROPERTY_LIST_XML).append(".xml").toString();
            File outXMLFile = new File(outXMLFilePath);
            FileOutputStream out = new FileOutputStream(outXMLFile);
            try {
                propertyListElem.getOwnerDocument().serialize(out);
            } finally {
                out.close();
            }
        }
    }

    /**
     * Scans only the direct children of inputDir. The group name is the text before the first
     * ".properties": "yfs.properties" and "yfs.properties_perf_ext" both give "yfs". Files ending
     * in ".properties" are parsed at once, files matching ".properties_…_ext" are deferred, and
     * any other name, such as "yfs.properties.in", is ignored.
     */
    void readPropertiesFiles() throws Exception {
        String groupName = null;
        File propertiesDir = new File(inputDir);
        if (!propertiesDir.exists()) {
            throw new Exception("Properties dir does not exist");
        }

        File[] propertiesFiles = propertiesDir.listFiles();
        // listFiles returns null when the path exists but cannot be listed as a directory.
        if (propertiesFiles == null) {
            throw new Exception("properties files not found");
        }

        for (File propertiesFile : propertiesFiles) {
            if (propertiesFile.isDirectory()) {
                continue;
            }

            String propertiesFileName = propertiesFile.getName();

            // filesystem.properties is this tool's own output. Files claimed by converter classes
            // are skipped so they are not also parsed as tagged files.
            if ("customer_overrides.properties".equals(propertiesFileName)
                    || FILE_SYSTEM_PROPERTIES_FILE.equals(propertiesFileName)
                    || "safestart.properties".equals(propertiesFileName)
                    || extnConverterMap.containsKey(propertiesFileName)
                    || extnConverterMapForExtnFiles.containsKey(propertiesFileName)) {
                continue;
            }

            // if the file name ends with properties_xxx_ext, store this in the map of all
            // extension property file name vs list of files
            if (propertiesFileName.endsWith(".properties")) {
                int indexProperties = propertiesFileName.indexOf(".properties");
                groupName = propertiesFileName.substring(0, indexProperties);
                processPropertiesFile(groupName, propertiesFile);
            } else if (propertiesFileName.contains(".properties_")) {
                if (propertiesFileName.endsWith("_ext")) {
                    int indexProperties = propertiesFileName.indexOf(".properties");
                    // Extract the property group first
                    groupName = propertiesFileName.substring(0, indexProperties);
                    addToExtnPropertiesMap(groupName, propertiesFile);
                }
            }
        }
        // now process all the extension property files
        processExtnPropertiesFile();
    }

    /**
     * Has an effect only in documentation runs. It records the file's name, in-name, description
     * and a link name made by replacing ".properties" with ".html", e.g. "yfs.properties" becomes
     * "yfs.html".
     */
    private void createXML(PropertyFile propFile) {
        if (!PropertyDocumenter.isInvokedForDoc()) {
            return;
        }
        YFCDocument propertyFileMetaDoc = YFCDocument.createDocument("PropertyFileMetaData");
        YFCElement propFileMetaElem = propertyFileMetaDoc.getDocumentElement();
        String linkName = propFile.getPropertyFileName().replace(".properties", ".html");
        propFileMetaElem.setAttribute("Name", propFile.getPropertyFileName());
        propFileMetaElem.setAttribute("InName", propFile.getPropertyInFileName());
        propFileMetaElem.setAttribute("LinkName", linkName);
        propFileMetaElem.setAttribute("Description", propFile.getDescription());
        appendPropertyFileToPropertyFileList(propFileMetaElem);
    }

    /**
     * Creates the PropertyFiles child on first use so that later files share one container.
     */
    private void appendPropertyFileToPropertyFileList(YFCElement propertyElem) {
        if (propertyFileListElem == null) {
            propertyFileListElem = propertyListElem.createChild(PROPERTY_FILES);
        }
        propertyFileListElem.importNode(propertyElem);

    }

    /**
     * Skips properties that are not database supported unless this is a documentation run. A base
     * name is always required, and a category is required outside documentation runs. Extended
     * properties get only name, category, group, database-support flag, file reference and factory
     * value. The descriptive attributes are set only for non-extended properties.
     */
    private void createXML(Property prop) {
        if (!prop.getIsDatabaseSupported() && !PropertyDocumenter.isInvokedForDoc()) {
            return;
        }

        if (YFCCommon.isStringVoid(prop.getBasePropertyName())
                || (YFCCommon.isStringVoid(prop.getCategory()) && !PropertyDocumenter.isInvokedForDoc())) {
            cat.warn(" unable to resolve property : " + prop.getBasePropertyName() + " belonging to category "
                    + prop.getCategory());
            return;
        }

        YFCDocument propertyMetaDoc = YFCDocument.createDocument("PropertyMetadata");
        YFCElement propMetaElem = propertyMetaDoc.getDocumentElement();

        String propertyName = prop.getBasePropertyName().trim();
        String category = prop.getCategory();

        propMetaElem.setAttribute("Category", category);

        String propGroup = prop.getPropertyGroup();
        // An explicit PROPERTY_GROUP wins; otherwise the group falls back to the category, which
        // is the file's group name.
        if ((propGroup != null) && (!(propGroup.equals("")))) {
            // If external group is specified, use it
            propMetaElem.setAttribute("Group", propGroup);
        } else {
            propMetaElem.setAttribute("Group", category);
        }

        propMetaElem.setAttribute("BasePropertyName", propertyName);
        propMetaElem.setAttribute("DatabaseSupport", prop.getIsDatabaseSupported());

        if (prop.getFileReference() != null) {
            propMetaElem.setAttribute("PropertyFileReference", prop.getFileReference().getPropertyFileName());
        }

        if (!prop.getIsExtendedProperty()) {
            propMetaElem.setAttribute("Modifiable", prop.getModifiable());
            propMetaElem
                    .setAttribute("ModifiableAtRuntime", prop.getModifiableAtRuntime());
            propMetaElem.setAttribute("ServerOverride", prop.getServerOverride());
            propMetaElem.setAttribute("UserOverride", prop.getUserOverride());
            propMetaElem.setAttribute("Description", prop.getDescription());
            propMetaElem.setAttribute("DataType", prop.getPropertyType());
            propMetaElem.setAttribute("PermissibleValues",
                    getPermissibleValuesForProperty(prop));
        }

        // Each property gets exactly one Property child, with override level BASE. FactoryValue is
        // set only when the declared value is non-empty.
        YFCElement propListElem = propMetaElem.createChild("PropertyList");
        YFCElement propElem = propListElem.createChild("Property");

        propElem.setAttribute("PropertyOverride", "BASE");
        String propValue = prop.getPropertyValue();
        if (!YFCCommon.isStringVoid(propValue)) {
            propElem.setAttribute("FactoryValue", propValue);
        }

        if (YFCCommon.isStringVoid(propValue) && !YFCCommon.isStringVoid(propertyName)) {
            cat.debug("value is blank for property : " + propertyName);
        }

        appendPropertyToPropertyList(propMetaElem);
    }

    private void appendPropertyToPropertyList(YFCElement propertyElem) {
        propertyListElem.importNode(propertyElem);
    }

    /**
     * Line-driven state machine. While a file-detail block is open, it consumes every line.
     * Outside a property, only "## DATABASE_SUPPORT: N" matters, and it marks the whole group as
     * file-system only. Inside a property, every line is ignored until PROPERTY_NAME appears,
     * except PROPERTY_END. Description mode swallows every later "##" line, including MODIFIABLE
     * and the other tags checked after it. Any line that matches no tag is parsed as a name=value
     * declaration.
     */
    private void processLine(String trimTmpLine, String groupName) throws Exception {
        if (trimTmpLine.startsWith("## PROPERTY_FILE_DETAIL_START")) {
            PropertyFileHolder.getInstance().initializePropertyFile();
            return;
        }
        PropertyFile fileObj = PropertyFileHolder.getInstance().getCurrentPropertyFile();
        // A started but unfinished detail block takes every line, so property tags inside it are
        // not seen.
        if (fileObj != null && !fileObj.isComplete()) {
            if (trimTmpLine.startsWith("## PROPERTY_FILE_NAME")) {
                // Keeps the text after the first colon, cut at the first space: "##
                // PROPERTY_FILE_NAME: yfs.properties (core)" gives "yfs.properties".
                int index = trimTmpLine.indexOf(":");
                String value = trimTmpLine.substring(index + 1).trim();
                if (value.indexOf(" ") != -1) {
                    value = value.substring(0, value.indexOf(" "));
                }
                fileObj.setPropertyFileName(value.trim());
            } else if (trimTmpLine.startsWith("## PROPERTY_IN_FILE_NAME")) {
                int index = trimTmpLine.indexOf(":");
                String value = trimTmpLine.substring(index + 1).trim();
                if (value.indexOf(" ") != -1) {
                    value = value.substring(0, value.indexOf(" "));
                }
                fileObj.setPropertyInFileName(value.trim());
            } else if (trimTmpLine.startsWith("## PROPERTY_FILE_DESCRIPTION")) {
                // ignore me
            } else if (trimTmpLine.startsWith("## PROPERTY_FILE_DETAIL_END")) {
                fileObj.setComplete();
                createXML(fileObj);
            } else {
                // Any untagged line in the block becomes description text, with every '#' removed:
                // "## Core settings" adds "Core settings ".
                fileObj.addDescription(trimTmpLine.replaceAll("#", "").trim() + " ");
            }
            return;
        }

        if (trimTmpLine.startsWith("## PROPERTY_START")) {
            PropertyHolder.getInstance().initializeProperty();
            return;
        }
        // A null value here means the line falls outside any PROPERTY_START block.
        Property prop = PropertyHolder.getInstance().getCurrentProp();

        if (prop == null) {
            // An empty value defaults to "Y", and only an exact "N" counts, so "n" leaves the
            // group database supported.
            if (trimTmpLine.startsWith("## DATABASE_SUPPORT:")) {
                int index = trimTmpLine.indexOf(":");
                String value = trimTmpLine.substring(index + 1);
                if (YFCCommon.isStringVoid(value)) {
                    cat.debug("Value for DATABASE_SUPPORT tag not specified for file...setting to Y");
                    value = "Y";
                } else {
                    value = value.trim();
                }
                if ("N".equals(value)) {
                    cat.debug(" file   is not database supported");
                    // A null property name records the whole group, which also stops the remaining
                    // lines of this group from being parsed.
                    addToFileSystemList(groupName, null);
                }

            }

            return;
        }

        // Links the property to the current file's metadata, which later becomes its
        // PropertyFileReference attribute.
        if (fileObj != null) {
            prop.setFileReference(fileObj);
        }

        // The PROPERTY_NAME tag sets the expected name, and the declaration line found later must
        // match it. The category is always the file's group name.
        if (trimTmpLine.startsWith("## PROPERTY_NAME:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring(index + 1);
            prop.setBasePropertyName(value.trim());
            prop.setCategory(groupName);
            prop.setPropertyNameTagSpecified(true);
            return;
        } else if (!prop.isPropertyNameTagSpecified() && !trimTmpLine.startsWith("## PROPERTY_END")) {
            return;
        }

        if (trimTmpLine.startsWith("## PROPERTY_GROUP:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring(index + 1);
            prop.setPropertyGroup(value.trim());
            return;
        }

        // A single property opts out of the database. Group "yfs" with property "logall" adds
        // "yfs.logall" to the file-system list.
        if (trimTmpLine.startsWith("## DATABASE_SUPPORT:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring(index + 1);

            if (YFCCommon.isStringVoid(value)) {
                cat.debug("Value for DATABASE_SUPPORT tag not specified...setting to Y");
                value = "Y";
            } else {
                value = value.trim();
            }
            if ("N".equals(value)) {
                prop.setIsDatabaseSupported(false);
                cat.debug("group is : " + groupName + " prop is : " + prop.getBasePropertyName());
                addToFileSystemList(groupName, prop.getBasePropertyName());
            }
            return;
        }

        // "Y" makes the very next line be read as the name=value declaration, whatever tag it may
        // look like. An empty value defaults to "N".
        if (trimTmpLine.startsWith("## EXTENDED_PROPERTY:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring(index + 1);

            if (YFCCommon.isStringVoid(value)) {
                cat.debug("Value for EXTENDED_PROPERTY tag not specified...setting to N");
                value = "N";
            } else {
                value = value.trim();
            }
            if ("Y".equals(value)) {
                prop.setIsExtendedProperty(true);
                prop.setReadPropertyExtension(true);
            }
            return;
        }

        if (prop.getIsExtendedProperty() && prop.getReadPropertyExtension()) {
            processPropertyNameValueDeclaration(prop, groupName, trimTmpLine);
            prop.setReadPropertyExtension(false);
            return;
        } else if (trimTmpLine.startsWith("## PROPERTY_END")) {
            PropertyHolder.getInstance().terminateProperty();
            if (prop.isPropertyNameTagSpecified()) {
                if (prop.isPropertyNameMismatch()) {
                    cat.warn("Property name does not match with PROPERTY_NAME tag for property "
                            + prop.getBasePropertyName() + " ..Ignoring the property");
                } else {
                    createXML(prop);
                }
            } else {
                cat.warn("PROPERTY_NAME tag not specified..Ignoring the property");
            }
            return;
        } else if (prop.getReadPropertyDesc()) {
            if (trimTmpLine.startsWith("##")) {
                int index = trimTmpLine.indexOf("##");
                String value = trimTmpLine.substring(index + 2);
                prop.appendDescription(" " + value.trim());
                return;
            } else {
                prop.setReadPropertyDesc(false);
            }

        }
        // Values are stored as written, with no check. An empty MODIFIABLE defaults to "Y", while
        // MODIFIABLE_AT_RUNTIME, SERVER_OVERRIDE and USER_OVERRIDE default to "N".
        if (trimTmpLine.startsWith("## MODIFIABLE:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring(index + 1);
            if (YFCCommon.isStringVoid(value)) {
                cat.debug("Value for MODIFIABLE tag not specified...setting to Y");
                value = "Y";
            } else {
                value = value.trim();
            }
            prop.setModifiable(value);
            return;
        } else if (trimTmpLine.startsWith("## MODIFIABLE_AT_RUNTIME:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring(index + 1);
            if (YFCCommon.isStringVoid(value)) {
                cat.debug("Value for MODIFIABLE_AT_RUNTIME tag not specified...setting to N");
                value = "N";
            } else {
                value = value.trim();
            }
            prop.setModifiableAtRuntime(value);
            return;
        } else if (trimTmpLine.startsWith("## SERVER_OVERRIDE:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring(index + 1);
            if (YFCCommon.isStringVoid(value)) {
                cat.debug("Value for MODIFIABLE_AT_RUNTIME tag not specified...setting to N");
                value = "N";
            } else {
                value = value.trim();
            }
            prop.setServerOverride(value);
            return;
        } else if (trimTmpLine.startsWith("## USER_OVERRIDE:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring(index + 1);
            if (YFCCommon.isStringVoid(value)) {
                cat.debug("Value for USER_OVERRIDE tag not specified...setting to N");
                value = "N";
            } else {
                value = value.trim();
            }
            prop.setUserOverride(value);
            return;
        } else if (trimTmpLine.startsWith("## PROPERTY_TYPE:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring(index + 1);
            if (YFCCommon.isStringVoid(value)) {
                cat.debug("Value for PROPERTY_TYPE tag not specified");
            } else {
                prop.setPropertyType(value.trim());
            }
            return;
        } else if (trimTmpLine.startsWith("## PROPERTY_PERMISSIBLE_VALUES:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring(index + 1);
            if (YFCCommon.isStringVoid(value)) {
                cat.debug("Value for PROPERTY_PERMISSIBLE_VALUES tag not specified");
            } else {
                setPermissibleValues(value.trim(), prop);
            }
            return;
        } else if (trimTmpLine.startsWith("## PROPERTY_DESCRIPTION")) {
            prop.setReadPropertyDesc(true);
            return;
        }

        // Anything not recognized as a tag is taken as a possible name=value line; commented lines
        // are filtered out there.
        processPropertyNameValueDeclaration(prop, groupName, trimTmpLine);
    }

    /**
     * Reads the file in the platform default charset and skips blank lines. Once the group is in
     * fileSystemPropertiesList, its later lines, and any later files of the same group, are not
     * parsed. The current file metadata is cleared afterwards so one file's detail block cannot
     * carry over to the next file.
     */
    private void processPropertiesFile(String groupName, File propertiesFile) throws Exception {
        cat.info("processing file " + propertiesFile.getName());
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(propertiesFile)));
        try {
            for (String tmpLine = reader.readLine(); tmpLine != null; tmpLine = reader.readLine()) {
                if (YFCCommon.isStringVoid(tmpLine)) {
                    continue;
                }

                String trimTmpLine = tmpLine.trim();

                // Only a bare group entry stops parsing; "group.property" entries do not match
                // here.
                if ((trimTmpLine.length() > 0) && !fileSystemPropertiesList.contains(groupName)) {
                    processLine(trimTmpLine, groupName);
                }
            }
        } finally {
            reader.close();
        }
        PropertyFileHolder.getInstance().clearCurrentPropertyFile();
    }

    /**
     * Runs only after every base file is done, so a group marked file-system only by its base file
     * also skips its _ext files.
     */
    private void processExtnPropertiesFile() throws Exception {
        cat.debug("processing properties extensions");
        Set<Map.Entry<String, List<File>>> extnGrpSet = extnGroupPropertiesMap.entrySet();
        for (Map.Entry<String, List<File>> mapEntry : extnGrpSet) {
            String groupName = mapEntry.getKey();
            List<File> extnPropertiesFileList = mapEntry.getValue();
            for (File propertiesFile : extnPropertiesFileList) {
                processPropertiesFile(groupName, propertiesFile);
            }
        }
    }

    /**
     * Appends to the group's list, creating the list the first time the group is seen.
     */
    private void addToExtnPropertiesMap(String groupName, File extnPropertiesFile) {
        cat.debug("adding extension file : " + extnPropertiesFile.getName());
        if (!extnGroupPropertiesMap.containsKey(groupName)) {
            List<File> extnFileList = new ArrayList<File>();
            extnFileList.add(extnPropertiesFile);
            extnGroupPropertiesMap.put(groupName, extnFileList);
        } else {
            List<File> extnFileList = extnGroupPropertiesMap.get(groupName);
            extnFileList.add(extnPropertiesFile);
        }

    }

    /**
     * Ignores lines whose first or second character is '#'. The split is at the first '=': "a=b=c"
     * gives name "a" and value "b=c", and neither part is trimmed. A line with no '=' makes
     * substring fail, so it is logged and skipped. If the name differs from the PROPERTY_NAME tag,
     * the mismatch flag makes PROPERTY_END drop the property.
     */
    private void processPropertyNameValueDeclaration(Property prop, String groupName, String trimTmpLine) {
        char firstChar = trimTmpLine.charAt(0);
        char secondChar = trimTmpLine.length() > 1 ? trimTmpLine.charAt(1) : ' ';
        // Ignore commented variables
        if ('#' == firstChar || '#' == secondChar) {
            // Ignore commented variables
        } else {
            String name = "";
            String value = "";
            try {
                int equalsIndex = trimTmpLine.indexOf("=");
                name = trimTmpLine.substring(0, equalsIndex);

                value = trimTmpLine.substring(equalsIndex + 1);
            } catch (Exception ex) {
                cat.warn(" unable to process line " + trimTmpLine);
                return;
            }

            if (YFCCommon.isStringVoid(name) || YFCCommon.isStringVoid(groupName)) {
                // nothing to do here..
            } else {
                String existingName = prop.getBasePropertyName();
                if (!YFCCommon.equals(existingName, name, false)) {
                    prop.setPropertyNameMismatch(true);
                } else {
                    prop.setBasePropertyName(name);
                    prop.setPropertyValue(value);
                    prop.setCategory(groupName);
                }
            }
        }
    }

    /**
     * Overwrites inputDir/filesystem.properties, written in the default charset. The file holds a
     * header line, the collected entries in insertion order, and then the predefined names.
     */
    void generateFileSystemPropertiesFile() throws Exception {
        if (!YFCCommon.isStringVoid(inputDir)) {
            String fileSystemProperties = inputDir + File.separator + FILE_SYSTEM_PROPERTIES_FILE;

            File fileSystemFile = new File(fileSystemProperties);
            OutputStreamWriter writer = new FileWriter(fileSystemFile);
            bufwriter = new BufferedWriter(writer);
            bufwriter.write("## NOTE: THIS IS A GENERATED FILE. DO NOT MODIFY THE CONTENTS.");
            bufwriter.newLine();

            for (String fileSystemProperty : fileSystemPropertiesList) {
                bufwriter.write(fileSystemProperty);
                bufwriter.newLine();
            }

            writePreDefinedFileSystemProperties();

            bufwriter.flush();
            bufwriter.close();
        }
    }

    /**
     * A null property adds the bare group; otherwise it adds "group.property". The contains check
     * keeps entries unique.
     */
    private void addToFileSystemList(String groupName, String property) {
        if (property == null) {
            if (!fileSystemPropertiesList.contains(groupName)) {
                cat.debug("adding group " + groupName + " to file system list");
                fileSystemPropertiesList.add(groupName);
            }
        } else {
            String groupPropCombo = groupName + "." + property;
            if (!fileSystemPropertiesList.contains(groupPropCombo)) {
                cat.debug("adding property " + groupPropCombo + " to file system list");
                fileSystemPropertiesList.add(groupPropCombo);
            }
        }
    }

    /**
     * Runs before anything else reads inputDir, so later steps can assume the directory exists.
     */
    private void doDirectoryValidations() throws Exception {
        // check if the input directory was supplied
        if (YFCCommon.isStringVoid(inputDir)) {
            throw new Exception("Input directory is mandatory");
        }

        // check if the input directory exists
        File inputDirectory = new File(inputDir);

        if (!inputDirectory.exists()) {
            throw new Exception("Input directory not found");
        }

    }

    /**
     * Turns the list into an XML string stored as an attribute. "A, B" gives a Values element with
     * two Value children named A and B, and an empty list gives an empty Values element.
     */
    private String getPermissibleValuesForProperty(Property prop) {
        List<String> permissibleValues = prop.getPermissibleValues();

        YFCDocument valDoc = YFCDocument.createDocument("Values");
        YFCElement valElem = valDoc.getDocumentElement();

        for (String val : permissibleValues) {
            YFCElement elem = valElem.createChild("Value");
            elem.setAttribute("Name", val);
        }

        return valElem.toString();
    }

    /**
     * A missing file only logs a warning. Each File child needs both a Name and a Class attribute.
     * Names of the form ".properties_…_ext" go to the second map. A repeated name overwrites the
     * earlier class.
     */
    private void loadExtnConverterXML() throws Exception {
        String extnConverterFilePath = inputDir + File.separator + EXTN_CONVERTER_XML;
        File extnConverterXMLFile = new File(extnConverterFilePath);

        if (!extnConverterXMLFile.exists()) {
            cat.warn(EXTN_CONVERTER_XML + " file not found");
        } else {
            cat.debug("processing " + EXTN_CONVERTER_XML + " file");

            YFCDocument doc = YFCDocument.getDocumentFor(extnConverterXMLFile);
            YFCElement elem = doc.getDocumentElement();

            for (YFCElement extn : elem.getChildren("File")) {
                String fileName = extn.getAttribute("Name");
                String className = extn.getAttribute("Class");

                if (YFCCommon.isStringVoid(fileName) || YFCCommon.isStringVoid(className)) {
                    cat.warn(" invalid Name/Class attribute in " + EXTN_CONVERTER_XML + " file :" + fileName + "  "
                            + className);
                } else if (fileName.contains(".properties_")
                        && fileName.endsWith("_ext")) {
                    extnConverterMapForExtnFiles.put(fileName, className);
                } else {
                    extnConverterMap.put(fileName, className);
                }
            }
        }
    }

    /**
     * Plain files are converted before _ext files. Order within each group follows HashMap
     * iteration. Each path is built as inputDir + separator + name.
     */
    void processExtnConverterFiles() throws Exception {
        // For files with no extension
        Set<Map.Entry<String, String>> entrySet = extnConverterMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String className = entry.getValue();
            String fileName = inputDir + File.separator + entry.getKey();
            processExtnConverterClass(fileName, className);
        }

        // For files with extension
        entrySet = extnConverterMapForExtnFiles.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String className = entry.getValue();
            String fileName = inputDir + File.separator + entry.getKey();
            processExtnConverterClass(fileName, className);
        }
    }

    /**
     * Instantiates the class by name through its no-argument constructor and casts it to
     * IPropertyConverter, so a class of another type fails with a cast error. Its
     * DatabaseProperties/PropertyMetadata elements are imported into the shared list. The Name
     * values of its FileSystemProperties/Property elements are added to the file-system list.
     */
    private void processExtnConverterClass(String fileName, String className) throws Exception {
        Object converter = Class.forName(className).newInstance();
        YFCDocument out = ((IPropertyConverter) converter).processPropertiesFile(fileName);
        YFCElement elem = out.getDocumentElement();

        YFCElement databaseProperties = elem.getChildElement(DATABASE_PROPERTIES);
        if (databaseProperties != null) {
            for (YFCElement propertyMeta : databaseProperties.getChildren("PropertyMetadata")) {
                appendPropertyToPropertyList(propertyMeta);
            }
        }

        YFCElement fileSystemProperties = elem.getChildElement("FileSystemProperties");
        if (fileSystemProperties != null) {
            for (YFCElement property : fileSystemProperties.getChildren("Property")) {
                String propName = property.getAttribute("Name");
                if (!YFCCommon.isStringVoid(propName)) {
                    // Added directly, so duplicates are not filtered the way addToFileSystemList
                    // filters them.
                    fileSystemPropertiesList.add(propName);
                }
            }
        }
    }

    /**
     * Requires bufwriter to be open; it is called only from generateFileSystemPropertiesFile.
     */
    private void writePreDefinedFileSystemProperties() throws Exception {
        int size = preDefinedFileSystemProperties.length;
        for (int i = 0; i < size; i++) {
            String predefinedProperty = preDefinedFileSystemProperties[i];
            bufwriter.write(predefinedProperty);
            bufwriter.newLine();
        }
    }

    /**
     * A split with limit 0 drops trailing empty parts but keeps inner ones. "A, B," gives "A" and
     * "B", while "A,,B" also adds an empty value.
     */
    private void setPermissibleValues(String value, Property prop) {
        String[] permissibleValues = permissibleValuesPat.split(value, 0);
        for (int i = 0; i < permissibleValues.length; i++) {

            String permissibleValue = permissibleValues[i];
            prop.addToPermissibleValues(permissibleValue.trim());
        }
    }

    /**
     * Only an exact "N" skips the check. Otherwise si_config's DATABASE_PROPERTY_MANAGEMENT must
     * be true, with false assumed when unset, or the run stops.
     */
    private void validateDBPropMgmt(Map options) throws Exception {

        String validateDBPropMgmt = null;
        if (options.containsKey("validateDBPropMgmt")) {
            validateDBPropMgmt = (String) options.get("validateDBPropMgmt");
        }

        // donot validate DBProp management
        if (validateDBPropMgmt != null && "N".equals(validateDBPropMgmt)) {
            return;
        }

        boolean useDBProperty = Manager.getBooleanProperty("si_config", "DATABASE_PROPERTY_MANAGEMENT", false);
        if (!useDBProperty) {
            Exception ex = new Exception("The script can be used only for database based property management");
            throw ex;
        }
    }

    /**
     * Runs only when the logging option is "Y" or "true", in any case, and yfs's
     * log4j.configuration is non-empty. That value is resolved as a resource relative to this
     * class.
     */
    private void initializeLogging(Map<String, String> options) {
        if (options.containsKey("logging")) {
            String logging = (String) options.get("logging");
            if ("Y".equalsIgnoreCase(logging) || "true".equalsIgnoreCase(logging)) {
                String log4jconfig = Manager.getProperty("yfs", "log4j.configuration");
                if (!YFCCommon.isStringVoid(log4jconfig)) {
                    YFCLogManager.configureLogging(PropertyConverter.class.getResource(log4jconfig));
                }
            }
        }
    }
}
