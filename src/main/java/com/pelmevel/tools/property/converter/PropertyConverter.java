/*
 * Converts a directory of tagged .properties files into PropertyMetadata XML, a
 * filesystem.properties list and, optionally, database rows. main calls handleArguments,
 * readPropertiesFiles and processExtnConverterFiles, then either writes the outputs or, in
 * validate mode, prints PASSED or FAILED. Each file is fed line by line to processLine.
 * processLine drives the current PropertyFile and Property held by the PropertyFileHolder and
 * PropertyHolder singletons, and createXML appends each finished entry to propertyListElem. Files
 * named in extnConverter.xml skip this parser and go to IPropertyConverter classes, whose output
 * joins the same lists. Validation errors set the static exitStatus to 2, and main passes that
 * value to System.exit.
 */
package com.pelmevel.tools.property.converter;

import com.ibm.sterling.G11N;
import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.tools.util.ArgumentParser;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPSystem;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogLevel;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Level;

public class PropertyConverter {

    /**
     * Shared logger; initializeLogging can change its level when the logging and logLevel options
     * are given.
     */
    private static final YFCLogCategory cat = YFCLogCategory.instance(PropertyConverter.class);

    /**
     * Name of the generated output written into inputDir. The base name "filesystem" is also in
     * the exclusion list in readPropertiesFiles, so a file left by an earlier run is not read back
     * as input.
     */
    private static final String FILE_SYSTEM_PROPERTIES_FILE = "filesystem.properties";

    private static final String PROPERTY_LIST_XML = "PropertyList";

    /**
     * Root element name of the accumulated property document. processExtnConverterClass also looks
     * for this child name in converter output.
     */
    private static final String DATABASE_PROPERTIES = "DatabaseProperties";

    /**
     * Child element created under the root on first use to hold the PropertyFileMetaData entries
     * recorded in documentation mode.
     */
    private static final String PROPERTY_FILES = "PropertyFiles";

    /**
     * Optional file in inputDir that maps property file names to converter class names; when it is
     * absent, loadExtnConverterXML only logs a warning.
     */
    private static final String EXTN_CONVERTER_XML = "extnConverter.xml";

    /**
     * Static maps from file name to converter class name, filled by loadExtnConverterXML. Names
     * containing ".properties_" and ending in "_ext" go into the second map, all other names into
     * the first. readPropertiesFiles skips any file found in either map, and
     * processExtnConverterFiles runs the mapped classes on those files.
     */
    private static Map<String,String> extnConverterMap = new HashMap<String,String>();
    private static Map<String,String> extnConverterMapForExtnFiles = new HashMap<String,String>();

    /**
     * Directory taken from the inputDir option; all source files are read from it and all outputs
     * are written to it. doDirectoryValidations throws if it is blank or does not exist.
     */
    private String inputDir;

    /**
     * Set only when the audit option is true and the mode is not validate. While it is false,
     * loadPropertiesInDB sets the audit.required system property to false for the duration of the
     * load.
     */
    private boolean auditProperties = false;

    /**
     * True when the errorMode system property is "Y" or "true". It makes loadPropertiesInDB
     * rethrow the first failing property, and handleArguments passes it to
     * PropertyHolder.setFailOnException.
     */
    private boolean bErrorMode = false;

    /**
     * Static value of the mode option; only "validate", in any letter case, changes behaviour.
     */
    private static String _mode;

    /**
     * Static process exit code: 0 unless any validation error sets it to 2. main uses it both to
     * choose PASSED or FAILED and as the argument to System.exit.
     */
    private static int exitStatus = 0;

    /**
     * Per-file flags, reset by processPropertiesFile. They record whether a non-empty
     * PROPERTY_FILE_NAME or PROPERTY_IN_FILE_NAME value was seen in the header.
     */
    private boolean isPropertyFileName = false;

    private boolean isPropertyInFileName = false;

    /**
     * Per-file flag that keeps the missing-header warnings to at most one set per file, whether
     * they come from validateLine or from the end of processPropertiesFile.
     */
    private boolean isErrorLogged = false;

    /**
     * Name of the file currently being read; the header warnings use it because the parsed
     * PropertyFile name may be missing.
     */
    private String processingFileName;

    private static boolean skipdb = false;

    /**
     * Maps a group name to its "_ext" files. readPropertiesFiles fills it during the directory
     * scan, and processExtnPropertiesFile reads the files only after every base file has been
     * processed.
     */
    private Map<String, List<File>> extnGroupPropertiesMap = new HashMap<String, List<File>>();

    /**
     * Entries written to filesystem.properties, each either a whole group name or
     * "group.property". Once a group name is present, processPropertiesFile stops reading any
     * further lines from that group's files.
     */
    private List<String> fileSystemPropertiesList = new ArrayList<String>();

    /**
     * Opened and closed within generateFileSystemPropertiesFile.
     * writePreDefinedFileSystemProperties writes through it, so it may only be called while the
     * writer is open.
     */
    private BufferedWriter bufwriter = null;

    /**
     * Root DatabaseProperties element. It collects PropertyMetadata children and, in doc mode, one
     * PropertyFiles child; dumpPropertyListXML serializes it and loadPropertiesInDB iterates it.
     */
    private YFCElement propertyListElem = YFCDocument.createDocument(DATABASE_PROPERTIES).getDocumentElement();

    /**
     * Stays null until the first file metadata entry is appended, so the PropertyFiles element
     * appears in the output only when something was recorded.
     */
    private YFCElement propertyFileListElem = null;

    /**
     * Splits the PROPERTY_PERMISSIBLE_VALUES text on commas. With limit 0, trailing empty pieces
     * are dropped, so "a, b,," yields "a" and " b", which setPermissibleValues trims to "a" and
     * "b".
     */
    private static Pattern permissibleValuesPat = Pattern.compile(",");

    /**
     * Entries always appended to filesystem.properties after the collected ones, whatever the
     * input files contain.
     */
    private static final String[] preDefinedFileSystemProperties = {
            "logService", "si_config", "sqlMessages", 
            "jdbcService","jdbcServiceCustomer","yfs.yfs.logall"
    };

    /**
     * Accepted PROPERTY_TYPE values; isValidDataType compares against them case-insensitively
     * after trimming.
     */
    private static final List<String> dataTypeList = new ArrayList<String>(){
        {
            add("Boolean");
            add("Integer");
            add("String");
            add("Long");
            add("Decimal");
        }
    };

    /**
     * The order of calls matters: handleArguments sets inputDir, the mode and the converter maps,
     * which readPropertiesFiles needs to decide which files to skip. The converter-mapped files
     * are handled only afterwards, by processExtnConverterFiles. Outside validate mode the XML and
     * filesystem.properties are written, and skipdb suppresses only the database load.
     */
    public static void main(String[] args) throws Exception {
        PropertyConverter obj = new PropertyConverter();
        obj.handleArguments(args);
        obj.readPropertiesFiles();
        obj.processExtnConverterFiles();
        if (obj.isValidateMode() == false) {
            obj.dumpPropertyListXML();
            obj.generateFileSystemPropertiesFile();
            if (!skipdb) {
            	obj.loadPropertiesInDB();
            }
        } else {
            // Any validation error logged during reading or converter loading will have left
            // exitStatus at 2.
            if(exitStatus == 2) {
                printMessage("Property file Validations: FAILED");
            } else {
                printMessage("Property file Validations: PASSED");
            }
        }

        System.exit(exitStatus);
    }

    /**
     * Frames the message between two rule lines. Each println("\n") emits two line breaks, so
     * blank space appears above and below the banner.
     */
    private static void printMessage(final String message) {
        System.out.println("\n");
        System.out.println("+---------------------------------------------------------------------+");
        System.out.println("+ " + message);
        System.out.println("+---------------------------------------------------------------------+");
        System.out.println("\n");
    }

    /**
     * Options come from ArgumentParser. validateDBPropMgmt may end the JVM before any directory
     * check is made. inputDir must be assigned before doDirectoryValidations and
     * loadExtnConverterXML run, because both build paths from it.
     */
    void handleArguments(String[] args) throws Exception {
        ArgumentParser parser = new ArgumentParser(args);
        Map<String, String> _options = parser.getOptions();

        // Null when the option is absent, which isValidateMode treats as the normal, non-validate
        // run.
        _mode = (String) _options.get("mode");

        if (_options.containsKey("inputDir")) {
            this.inputDir = (String) _options.get("inputDir");
        }

        if (_options.containsKey("skipdb")) {
            skipdb = Utils.isTrue((String) _options.get("skipdb"));
        }

        // Unless validateDBPropMgmt=N is given, this exits with -2 when
        // DATABASE_PROPERTY_MANAGEMENT is false in si_config.
        validateDBPropMgmt(_options);

        doDirectoryValidations();
        initializeLogging(_options);
        YFSInitializer.initializeErrorCodes();
        if (_options.containsKey("loadCache")) {
            String cache = (String) _options.get("loadCache");
            // Cache setup is needed only for a database load, so it is skipped in validate mode
            // even when loadCache is true.
            if(Utils.isTrue(cache) && !isValidateMode()) {
                YCPSystem.initializeCacheManagement();
            }
        }

        // Must run before readPropertiesFiles, which consults the filled maps to skip
        // converter-handled files.
        loadExtnConverterXML();

        if (_options.containsKey("audit")) {
            String audit = (String) _options.get("audit");
            if(Utils.isTrue(audit) && !isValidateMode()) {
                this.auditProperties = true;
            }
        }

        // Read from a JVM system property rather than from the command-line options; any value
        // other than "Y" or "true" leaves error mode off.
        String errorMode = System.getProperty("errorMode");

        if (errorMode != null && ("Y".equals(errorMode) || "true".equals(errorMode))) {
            this.bErrorMode = true;
        }

        PropertyHolder.getInstance().setFailOnException(this.bErrorMode);
    }

    /**
     * Case-insensitive match on the static mode: mode=VALIDATE gives true, and a missing option
     * gives false.
     */
    private boolean isValidateMode() {
        boolean isValidateMode = false;
        if (_mode != null && "validate".equalsIgnoreCase(_mode)) {
            isValidateMode = true;
        }
        return isValidateMode;
    }

    /**
     * Sends every PropertyMetadata child to YCPEntityApi.doManage inside one YCPContext and
     * commits once after the loop. The element built below is passed as the template argument. A
     * failing property is logged and skipped, unless error mode rethrows it, in which case the
     * commit is skipped and the finally block still closes the context.
     */
    private void loadPropertiesInDB() throws Exception {
        YCPEntityApi api = YCPEntityApi.getInstance();

        YFCDocument templateDoc = YFCDocument.createDocument("PropertyMetadata");
        YFCElement templateElem = templateDoc.getDocumentElement();
        templateElem.setAttribute("BasePropertyName", ""); 
        templateElem.setAttribute("Category", "");

        //Disabling audit
        String systemAuditProp = System.getProperty("audit.required");
        // The earlier value was saved just above so the finally block can put it back. Audit stays
        // off unless the audit option enabled it.
        if (this.auditProperties == false) {
            System.setProperty("audit.required", "false");
        }

        YCPContext ctx = null;
        cat.debug(" loading properties : " + propertyListElem);
        try {
            ctx = new YCPContext("PropertyLoader", "PropertyLoader");
            for (final YFCElement propElem : this.propertyListElem.getChildren("PropertyMetadata")) {
                try {
                    YFCDocument outDoc = YFCDocument.createDocument("PropertyMetadata");
                    api.doManage(ctx, "PropertyMetadata", propElem, outDoc, templateElem);
                } catch(Exception ex) {
                    cat.fatal(G11N.getString("resources/afc", "Error loading property in database : {1}", new String[] {propElem.getString()}));
                    if (this.bErrorMode) {
                        throw ex;
                    }
                }
            }
            // A single commit covers all rows; it is reached only when no exception escaped the
            // loop.
            ctx.commit();
        } finally {
            if (ctx != null) {
                ctx.close();
            }
            //Reset
            if (systemAuditProp != null) {
                System.setProperty("audit.required", systemAuditProp);
            }
        }
    }

    /**
     * Writes the whole root document to PropertyList.xml, or to PropertyDocumentationList.xml when
     * PropertyDocumenter reports documentation mode. The file is replaced on every run, and the
     * stream is closed even if serialization fails.
     */
    void dumpPropertyListXML() throws Exception {
        if (YFCCommon.isStringVoid(this.inputDir) == false) {
            final String dumpFileNameWithOutExtn = PropertyDocumenter.isInvokedForDoc() ? "PropertyDocumentationList" : "PropertyList"; 
            cat.debug(G11N.getString("resources/afc", "generating " + dumpFileNameWithOutExtn + ".xml file in directory : {1}", new String[] {this.inputDir}));
            String outXMLFilePath = this.inputDir + File.separator + dumpFileNameWithOutExtn + ".xml";
            File outXMLFile = new File(outXMLFilePath);
            FileOutputStream out = new FileOutputStream(outXMLFile);
            try {
                this.propertyListElem.getOwnerDocument().serialize(out);
            } finally {
                out.close();
            }
        }
    }

    /**
     * Scans inputDir without recursion. Excluded names are skipped, and so are converter-mapped
     * names. Names ending in ".properties" are parsed at once, with the group taken from the text
     * before ".properties". Names containing ".properties_" and ending in "_ext" are deferred, and
     * any other file is ignored. For example, "yfs.properties" gives group "yfs" and is read now,
     * while "yfs.properties_custom_ext" gives group "yfs" and is read later.
     */
    void readPropertiesFiles() throws Exception {
        String groupName = null;

        File propertiesDir = new File(this.inputDir);

        if (!propertiesDir.exists()) {
            throw new Exception(G11N.getString("resources/afc", "Properties dir does not exist"));
        }

        // listFiles returns null on an I/O error or when the path is not a directory, which the
        // next check turns into an exception.
        File[] propertiesFiles = propertiesDir.listFiles();

        if (propertiesFiles == null) {
            throw new Exception(G11N.getString("resources/afc", "properties files not found"));
        }

        for (File propertiesFile: propertiesFiles) {
            if (!propertiesFile.isDirectory()) {
                boolean skipExclusion = false;
                String propertiesFileName = propertiesFile.getName();

                // Excludes each exact "name.properties" and its extension variants; for example,
                // "safestart.properties" and "safestart.properties_x_ext" are both skipped.
                String[] excludedProps = {"customer_overrides", "system_overrides", "safestart", "filesystem"};
                for (String excludedProp : excludedProps) {
                    if ((excludedProp + ".properties").equals(propertiesFileName) 
                            || (propertiesFileName.startsWith(excludedProp + ".properties" + "_")  && propertiesFileName.endsWith("_ext"))) {
                        skipExclusion = true;
                        break;
                    }
                }


                if(skipExclusion) {
                    cat.info("skipping file " + propertiesFileName);
                } else if (extnConverterMap.containsKey(propertiesFileName)) {
                    cat.debug("property file " + propertiesFileName + " is configured for extn converter");
                } else if (extnConverterMapForExtnFiles.containsKey(propertiesFileName)) {
                    cat.debug("property file " + propertiesFileName + " is configured for extn converter");
                } else if (propertiesFileName.endsWith(".properties") == true) {
                    int indexProperties = propertiesFileName.indexOf(".properties");
                    groupName = propertiesFileName.substring(0, indexProperties);
                    processPropertiesFile(groupName,propertiesFile);
                } else if (propertiesFileName.contains(".properties" + "_") == true && propertiesFileName.endsWith("_ext") == true) {
                    int indexProperties = propertiesFileName.indexOf(".properties");
                    groupName = propertiesFileName.substring(0, indexProperties);
                    addToExtnPropertiesMap(groupName, propertiesFile);
                }
            }
        }
        // Runs after the loop so all base files are processed first. If a base file marked its
        // whole group as file-system only, that group's extension files stop at their first
        // non-blank line.
        processExtnPropertiesFile();
    }

    /**
     * Acts only in documentation mode. It records the file's name, its in-file name, a link name
     * made of the name plus ".html", and the collected description under PropertyFiles.
     */
    private void createXML(final PropertyFile propFile) {

        if (PropertyDocumenter.isInvokedForDoc() == false) {
            return;
        }

        YFCDocument propertyFileMetaDoc = YFCDocument.createDocument("PropertyFileMetaData");
        YFCElement propFileMetaElem = propertyFileMetaDoc.getDocumentElement();
        final String linkName = propFile.getPropertyFileName().concat(".html");
        propFileMetaElem.setAttribute("Name", propFile.getPropertyFileName());
        propFileMetaElem.setAttribute("InName", propFile.getPropertyInFileName());
        propFileMetaElem.setAttribute("LinkName", linkName);
        propFileMetaElem.setAttribute("Description", propFile.getDescription());

        appendPropertyFileToPropertyFileList(propFileMetaElem);
    }


    private void appendPropertyFileToPropertyFileList(final YFCElement propertyElem) {
        if (this.propertyFileListElem == null) {
            this.propertyFileListElem = this.propertyListElem.createChild(PROPERTY_FILES);
        }
        this.propertyFileListElem.importNode(propertyElem);
    }

    /**
     * Converter-handled files have no parsed header, so every attribute is derived from the file
     * name; for example, "x.properties" gives InName "x.properties.in" and LinkName
     * "x.properties.html".
     */
    private void createXmlForConverterFiles(final String fileName) {
        if (PropertyDocumenter.isInvokedForDoc() == false) {
            return;
        }

        YFCDocument propertyFileMetaDoc = YFCDocument.createDocument("PropertyFileMetaData");
        YFCElement propFileMetaElem = propertyFileMetaDoc.getDocumentElement();
        propFileMetaElem.setAttribute("Name", fileName);
        propFileMetaElem.setAttribute("InName", fileName + ".in");
        propFileMetaElem.setAttribute("LinkName", fileName + ".html");
        propFileMetaElem.setAttribute("Description", fileName);

        appendPropertyFileToPropertyFileList(propFileMetaElem);
    }


    /**
     * Builds PropertyMetadata for a property whose block has ended. It returns early for
     * properties that are not database-supported, unless doc mode is on. It needs a base name and
     * a category, and the category may be blank in doc mode. Non-extended properties are checked
     * in this order: the four Y/N tags, the data type, Boolean values, then the factory value
     * against the permissible values. The first failure logs an error, sets exitStatus to 2 and
     * returns without appending anything.
     */
    private void createXML(final Property prop) {

        if (prop.getIsDatabaseSupported() == false && PropertyDocumenter.isInvokedForDoc() == false) {
            return;
        }

        if (YFCCommon.isStringVoid(prop.getBasePropertyName()) == false
                && (YFCCommon.isStringVoid(prop.getCategory()) == false || PropertyDocumenter.isInvokedForDoc())) {
            YFCDocument propertyMetaDoc = YFCDocument.createDocument("PropertyMetadata");
            YFCElement propMetaElem = propertyMetaDoc.getDocumentElement();
            String propertyName = prop.getBasePropertyName().trim();
            String category = prop.getCategory();
            propMetaElem.setAttribute("Category", category);
            String propGroup = prop.getPropertyGroup();
            // With no PROPERTY_GROUP tag, Group falls back to the category, which is the group
            // name taken from the file name.
            if (propGroup == null || propGroup.equals("")) {
                propMetaElem.setAttribute("Group", category);
            } else {
                propMetaElem.setAttribute("Group", propGroup);
            }
            propMetaElem.setAttribute("BasePropertyName", propertyName);
            propMetaElem.setAttribute("DatabaseSupport", prop.getIsDatabaseSupported());
            if (prop.getFileReference() != null) {
                propMetaElem.setAttribute("PropertyFileReference", prop.getFileReference().getPropertyFileName());
            }

            // Extended properties skip every check and carry only name, category, group, file
            // reference and the factory value; the metadata attributes below are not set.
            if (prop.getIsExtendedProperty() == false) {

                String propertyFileName = (prop.getFileReference() != null ? prop.getFileReference().getPropertyFileName():"");

                // isValueYOrN accepts y or n in any case after trimming. processLine already
                // replaces a blank tag value with a default, so failure here means the tag was
                // never given or holds some other word.
                if (YFCCommon.isStringVoid(prop.getModifiable()) || isValueYOrN(prop.getModifiable()) == false) {
                    cat.error(G11N.getString("resources/afc", "{1} file, MODIFIABLE tag is not present or the tag value is not valid for property : {2}", new String[] {propertyFileName, prop.getBasePropertyName()}));
                    exitStatus=2;
                    return;
                }

                if (YFCCommon.isStringVoid(prop.getModifiableAtRuntime()) || isValueYOrN(prop.getModifiableAtRuntime()) == false) {
                    cat.error(G11N.getString("resources/afc", "{1} file, MODIFIABLE_AT_RUNTIME tag is not present or the tag value is not valid for property : {2}", new String[] {propertyFileName, prop.getBasePropertyName()}));
                    exitStatus=2;
                    return;
                }

                if (YFCCommon.isStringVoid(prop.getServerOverride()) || isValueYOrN(prop.getServerOverride()) == false) {
                    cat.error(G11N.getString("resources/afc", "{1} file, SERVER_OVERRIDE tag is not present or the tag value is not valid for property : {2}", new String[] {propertyFileName, prop.getBasePropertyName()}));
                    exitStatus=2;
                    return;
                }

                if (YFCCommon.isStringVoid(prop.getUserOverride()) || isValueYOrN(prop.getUserOverride()) == false) {
                    cat.error(G11N.getString("resources/afc", "{1} file, USER_OVERRIDE tag is not present or the tag value is not valid for property : {2}", new String[] {propertyFileName,prop.getBasePropertyName()}));
                    exitStatus=2;
                    return;
                }

                if (YFCCommon.isStringVoid(prop.getPropertyType()) || isValidDataType(prop.getPropertyType()) == false) {
                    cat.error(G11N.getString("resources/afc", "{1} file, PROPERTY_TYPE tag is not present or the tag value is not valid for property : {2}", new String[] {propertyFileName, prop.getBasePropertyName()}));
                    exitStatus=2;
                    return;
                }

                // For Boolean type, the factory value (when set) and every permissible value must
                // be recognised by Utils.isTrue or Utils.isFalse; blank entries are not checked.
                if ("Boolean".equalsIgnoreCase(prop.getPropertyType())) {
                    if (YFCCommon.isStringVoid(prop.getPropertyValue()) == false) {
                        List<String> values = new ArrayList<String>();
                        values.add(prop.getPropertyValue());
                        boolean valid = validateValueForBoolean(values);
                        if (valid == false) {
                            cat.error(G11N.getString("resources/afc", "{1} file, FactoryValue should be boolean, as property is boolean type, for property : {2}", new String[] {propertyFileName, prop.getBasePropertyName()}));
                            exitStatus=2;
                            return;
                        }
                    }

                    boolean valid = validateValueForBoolean(prop.getPermissibleValues());
                    if (valid == false) {
                        cat.error(G11N.getString("resources/afc", "{1} file, All the permissible value should be boolean, as property is boolean type, for property : {2}", new String[] {propertyFileName, prop.getBasePropertyName()}));
                        exitStatus=2;
                        return;
                    }
                }

                // Passes when the permissible list is empty or the value is blank; otherwise the
                // list must contain the value exactly, with case counted.
                boolean validFactoryValue = validateForPermissibleValues(prop);

                if (validFactoryValue == false) {
                    cat.error(G11N.getString("resources/afc", "{1} file, FactoryValue does not match with PermissibleValues, for property : {2}", new String[] {propertyFileName, prop.getBasePropertyName()}));
                    exitStatus=2;
                    return;
                }


                propMetaElem.setAttribute("Modifiable", prop.getModifiable());
                propMetaElem.setAttribute("ModifiableAtRuntime", prop.getModifiableAtRuntime());
                propMetaElem.setAttribute("ServerOverride", prop.getServerOverride());
                propMetaElem.setAttribute("UserOverride", prop.getUserOverride());
                propMetaElem.setAttribute("Description", prop.getDescription());
                propMetaElem.setAttribute("DataType",prop.getPropertyType());
                // Stored as the string form of a Values element holding one Value child per
                // permissible value, with the value in its Name attribute.
                propMetaElem.setAttribute("PermissibleValues",getPermissibleValuesForProperty(prop));
                propMetaElem.setAttribute("PropertyType", "SYSTEM");

            }

            // Every appended property, extended or not, gets exactly one BASE Property child
            // carrying its factory value.
            YFCElement propListElem = propMetaElem.createChild("PropertyList");
            YFCElement propElem = propListElem.createChild("Property");
            propElem.setAttribute("PropertyOverride", "BASE");
            final String propValue = prop.getPropertyValue();

            if (YFCCommon.isStringVoid(propValue) == false) {
                propElem.setAttribute("FactoryValue", propValue);
            } else {
                // The String cast selects the String overload of setAttribute for a blank value.
                propElem.setAttribute("FactoryValue", (String) null);					
            }

            if (YFCCommon.isStringVoid(propValue) && YFCCommon.isStringVoid(propertyName) == false) {
                String propertyFileName = (prop.getFileReference() != null ? prop.getFileReference().getPropertyFileName():"");
                cat.verbose(G11N.getString("resources/afc", "{1} file, value is blank for property : {2}", new String[] {propertyFileName, propertyName}));
            }			

            appendPropertyToPropertyList(propMetaElem);
        } else { //Property name or category not resolved
            String propertyFileName = (prop.getFileReference() != null ? prop.getFileReference().getPropertyFileName():"");
            cat.error(G11N.getString("resources/afc", "{1} file, unable to resolve property : {2} belonging to category {3}", new String[] {propertyFileName, prop.getBasePropertyName(), prop.getCategory()}));
            exitStatus=2;
        }
    }

    /**
     * Shared by parsed properties and converter output, so both end up under the same root and
     * both are dumped and loaded.
     */
    private void appendPropertyToPropertyList(YFCElement propertyElem) {
        propertyListElem.importNode(propertyElem);
    }

    /**
     * Handles one trimmed, non-empty line as a state machine. While a file header opened by
     * PROPERTY_FILE_DETAIL_START is incomplete, every line belongs to the header. Between
     * PROPERTY_START and PROPERTY_END, tags fill the current Property. Outside both, only a
     * file-level DATABASE_SUPPORT tag matters, plus untagged-property checks in validate mode.
     */
    private void processLine(String trimTmpLine, String groupName) throws Exception {

        // Starts a new current PropertyFile; the lines up to PROPERTY_FILE_DETAIL_END are consumed
        // as its header.
        if(trimTmpLine.startsWith("## PROPERTY_FILE_DETAIL_START")) {
            PropertyFileHolder.getInstance().initializePropertyFile();
            return;
        }

        final PropertyFile fileObj = PropertyFileHolder.getInstance().getCurrentPropertyFile();

        if (fileObj != null && !fileObj.isComplete()) {
            if (trimTmpLine.startsWith("## PROPERTY_FILE_NAME")) {
                int index = trimTmpLine.indexOf(":");
                String value = trimTmpLine.substring((index + 1)).trim();
                // Only the first word after the colon is kept: "## PROPERTY_FILE_NAME:
                // yfs.properties (core)" gives "yfs.properties".
                if (value.indexOf(" ") != -1) {
                    value = value.substring(0, value.indexOf(" "));
                }
                fileObj.setPropertyFileName(value.trim());
                if (fileObj.getPropertyFileName() != null && fileObj.getPropertyFileName().isEmpty() != true) {
                    this.isPropertyFileName = true;
                }
            } else if(trimTmpLine.startsWith("## PROPERTY_IN_FILE_NAME")) {
                int index = trimTmpLine.indexOf(":");
                String value = trimTmpLine.substring((index + 1)).trim();
                if (value.indexOf(" ") != -1) {
                    value = value.substring(0, value.indexOf(" "));
                }
                fileObj.setPropertyInFileName(value.trim());
                if (fileObj.getPropertyInFileName() != null && fileObj.getPropertyInFileName().isEmpty() != true) {
                    this.isPropertyInFileName = true;
                }
            } else if(trimTmpLine.startsWith("## PROPERTY_FILE_DESCRIPTION")) {
                // The description tag line itself carries no text
            } else if (trimTmpLine.startsWith("## PROPERTY_FILE_DETAIL_END")) {
                fileObj.setComplete();
                createXML(fileObj);
            } else {
                // Any other header line is description text. replaceAll removes every "#" in the
                // line, not just the leading ones, so "## Core #1" adds "Core 1 ".
                fileObj.addDescription(trimTmpLine.replaceAll("#", "").trim() + " ");
            }

            return;
        }

        // Opens a property block; PropertyHolder keeps it as the current property until
        // terminateProperty runs at PROPERTY_END.
        if (trimTmpLine.startsWith("## PROPERTY_START")) {
            PropertyHolder.getInstance().initializeProperty();
            return;
        }

        Property obj = PropertyHolder.getInstance().getCurrentProp();
        if (obj == null) {
            // A file-level value of exactly "N", with case counted, adds the whole group to the
            // file-system list. processPropertiesFile then stops reading this group before its
            // next non-blank line. A blank value defaults to Y, which changes nothing.
            if (trimTmpLine.startsWith("## DATABASE_SUPPORT:")) {
                int index = trimTmpLine.indexOf(":");
                String value = trimTmpLine.substring((index + 1));
                if (YFCCommon.isStringVoid(value)) {
                    cat.debug(G11N.getString("resources/afc", "Value for DATABASE_SUPPORT tag not specified for file...setting to Y"));
                    value = "Y";
                } else {
                    value = value.trim();
                }

                if ("N".equals(value)) {
                    String propertyFileName = (fileObj != null ? fileObj.getPropertyFileName():"");
                    cat.debug(G11N.getString("resources/afc", "file {1} is not database supported", new String[] {propertyFileName}));
                    addToFileSystemList(groupName, null);
                }
            } else {
                // In validate mode, any other line outside a block that contains "=" is reported
                // as an untagged property.
                if (isValidateMode()) {
                    validateLine(trimTmpLine, fileObj);
                }
            }
            return;
        }

        // Links the property to the current file header, when one was seen, so errors and metadata
        // can name the file.
        if(fileObj != null) {
            obj.setFileReference(fileObj);
        }

        // Sets the name, and sets the category to the group name. Every line in the block before
        // this tag is ignored, except PROPERTY_END.
        if (trimTmpLine.startsWith("## PROPERTY_NAME:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring((index + 1));
            obj.setBasePropertyName(value.trim());
            obj.setCategory(groupName);
            obj.setPropertyNameTagSpecified(true);
            return;
        }

        if (obj.isPropertyNameTagSpecified() == false && trimTmpLine.startsWith("## PROPERTY_END") == false) {
            //Skip until property name is specified.
            return;
        }

        if (trimTmpLine.startsWith("## PROPERTY_GROUP:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring((index + 1));
            obj.setPropertyGroup(value.trim());
            return;
        }

        // A value of exactly "N" makes createXML drop the property outside doc mode and adds
        // "group.name" to the file-system list. The name used there is whatever PROPERTY_NAME set
        // earlier in the block.
        if (trimTmpLine.startsWith("## DATABASE_SUPPORT:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring((index + 1));
            if (YFCCommon.isStringVoid(value)) {
                cat.debug(G11N.getString("resources/afc", "Value for DATABASE_SUPPORT tag not specified...setting to Y"));
                value = "Y";
            } else {
                value = value.trim();
            }

            if ("N".equals(value)) {
                obj.setIsDatabaseSupported(false);
                cat.debug(G11N.getString("resources/afc", "group is : {1} prop is : {2}", new String[]{groupName, obj.getBasePropertyName()}));
                addToFileSystemList(groupName, obj.getBasePropertyName());
            }
            return;
        }

        // With "Y", the very next line of the block is read as the property's name=value
        // declaration by the branch below.
        if (trimTmpLine.startsWith("## EXTENDED_PROPERTY:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring((index + 1));
            if (YFCCommon.isStringVoid(value)) {
                cat.debug(G11N.getString("resources/afc", "Value for EXTENDED_PROPERTY tag not specified...setting to N"));
                value = "N";
            } else {
                value = value.trim();
            }

            if ("Y".equals(value)) {
                obj.setIsExtendedProperty(true);
                obj.setReadPropertyExtension(true);
            }
            return;
        }

        // Exactly one line is consumed this way, and the flag is cleared whether or not that line
        // held a declaration.
        if (obj.getIsExtendedProperty() && obj.getReadPropertyExtension()) {
            processPropertyNameValueDeclaration(obj, groupName, trimTmpLine);
            obj.setReadPropertyExtension(false);
            return;
        }

        // Ends the block before building XML. A name mismatch drops the property, with an error
        // only when it is database-supported. A missing PROPERTY_NAME tag always logs an error and
        // sets exitStatus to 2.
        if (trimTmpLine.startsWith("## PROPERTY_END")) {
            PropertyHolder.getInstance().terminateProperty();

            if (obj.isPropertyNameTagSpecified()) {
                if (obj.isPropertyNameMismatch()) {
                    if (obj.getIsDatabaseSupported()) {
                        String propertyFileName = (obj.getFileReference() != null ? obj.getFileReference().getPropertyFileName():"");
                        cat.error(G11N.getString("resources/afc", "{1} file, property name does not match with PROPERTY_NAME tag for property {2} ..Ignoring the property", new String[] {propertyFileName, obj.getBasePropertyName()}));
                        exitStatus=2;
                    }
                } else {
                    createXML(obj);
                }
            } else {
                String propertyFileName = (obj.getFileReference() != null ? obj.getFileReference().getPropertyFileName():"");
                cat.error(G11N.getString("resources/afc", "{1} file, PROPERTY_NAME tag not specified..Ignoring the property", new String[] {propertyFileName}));
                exitStatus=2;
            }

            return;
        }

        // After the PROPERTY_DESCRIPTION tag, every following line starting with "##" is appended
        // as description text, including lines that look like other tags. The first line without
        // "##" ends the description and is then handled normally below, so the description tag
        // must come after the other tags.
        if (obj.getReadPropertyDesc()) {
            if (trimTmpLine.startsWith("##")) {
                int index = trimTmpLine.indexOf("##");
                String value = trimTmpLine.substring((index + 2));
                obj.appendDescription(" " +value.trim() );
                return;
            } else {
                obj.setReadPropertyDesc(false);
            }
        }

        // A blank MODIFIABLE value defaults to Y, while the other three Y/N tags default to N. "##
        // MODIFIABLE:" does not match "## MODIFIABLE_AT_RUNTIME:" because the colon must follow
        // MODIFIABLE directly.
        if (trimTmpLine.startsWith("## MODIFIABLE:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring((index + 1));
            if (YFCCommon.isStringVoid(value)) {
                cat.verbose(G11N.getString("resources/afc", "Value for MODIFIABLE tag not specified...setting to Y"));
                value = "Y";
            } else {
                value = value.trim();
            }
            obj.setModifiable(value);
        } else if (trimTmpLine.startsWith("## MODIFIABLE_AT_RUNTIME:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring((index + 1));
            if (YFCCommon.isStringVoid(value)) {
                cat.verbose(G11N.getString("resources/afc", "Value for MODIFIABLE_AT_RUNTIME tag not specified...setting to N"));
                value = "N";
            } else {
                value = value.trim();
            }
            obj.setModifiableAtRuntime(value);
        } else if (trimTmpLine.startsWith("## SERVER_OVERRIDE:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring((index + 1));
            if (YFCCommon.isStringVoid(value)) {
                cat.verbose(G11N.getString("resources/afc", "Value for MODIFIABLE_AT_RUNTIME tag not specified...setting to N"));
                value = "N";
            } else {
                value = value.trim();
            }
            obj.setServerOverride(value);
        } else if (trimTmpLine.startsWith("## USER_OVERRIDE:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring((index + 1));
            if (YFCCommon.isStringVoid(value)) {
                cat.verbose(G11N.getString("resources/afc", "Value for USER_OVERRIDE tag not specified...setting to N"));
                value = "N";
            } else {
                value = value.trim();
            }
            obj.setUserOverride(value);
        } else if (trimTmpLine.startsWith("## PROPERTY_TYPE:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring((index + 1));
            if (YFCCommon.isStringVoid(value)) {
                cat.verbose(G11N.getString("resources/afc", "Value for PROPERTY_TYPE tag not specified"));
            } else {
                obj.setPropertyType(value.trim());
            }

        } else if(trimTmpLine.startsWith("## PROPERTY_PERMISSIBLE_VALUES:")) {
            int index = trimTmpLine.indexOf(":");
            String value = trimTmpLine.substring((index + 1));
            if (YFCCommon.isStringVoid(value)) {
                cat.verbose(G11N.getString("resources/afc", "Value for PROPERTY_PERMISSIBLE_VALUES tag not specified"));
            } else {
                // Enter the values in permissible values list
                setPermissibleValues(value.trim(),obj);
            }
        } else if (trimTmpLine.startsWith("## PROPERTY_DESCRIPTION")) {
            obj.setReadPropertyDesc(true);
        } else {
            processPropertyNameValueDeclaration(obj, groupName, trimTmpLine);
        }
    }

    /**
     * Used only in validate mode, for lines outside any property block. Lines starting with "###"
     * and lines without "=" are ignored. The name is the text between the leading "#" characters
     * and the "=", without trimming, so "#foo=1" reports "foo". The first report in a file also
     * warns about missing header names.
     */
    private void validateLine(String trimTmpLine, PropertyFile fileObj) {
        String propName = null;
        int startIndexOfPropertyName = 0;
        int equalsIndex = trimTmpLine.indexOf("=");
        if (trimTmpLine.startsWith("###")) {
            return;
        } else if (trimTmpLine.startsWith("##")) {
            startIndexOfPropertyName = 2;
        } else if (trimTmpLine.startsWith("#")) {
            startIndexOfPropertyName = 1;
        }

        if (equalsIndex == -1) {
            return;
        }

        propName = trimTmpLine.substring(startIndexOfPropertyName, equalsIndex);
        String propertyFileName = (fileObj != null ? fileObj.getPropertyFileName():"");
        if (this.isErrorLogged == false) {
            this.isErrorLogged = true;
            if (this.isPropertyFileName == false) {
                cat.warn(G11N.getString("resources/afc", "{1} file, property file name is not defined.", new String[]{this.processingFileName}));
            }

            if (this.isPropertyInFileName == false) {
                cat.warn(G11N.getString("resources/afc", "{1} file, property in file name is not defined.", new String[]{this.processingFileName}));
            }
        }
        cat.error(G11N.getString("resources/afc", "{1} file, property : {2} is not tagged.", new String[] {propertyFileName, propName}));
        exitStatus=2;
    }

    /**
     * Resets the per-file flags, then reads the file line by line, skipping blank lines. Before
     * each line it stops if the group is already in the file-system list, which can happen from
     * the start when an earlier file marked the group. In validate mode it warns afterwards about
     * missing header names, unless they were already logged or the group is file-system only. The
     * reader uses the platform default charset.
     */
    private void processPropertiesFile(final String groupName, File propertiesFile) throws Exception {
        cat.info(G11N.getString("resources/afc", "processing file {1}", new String[] {propertiesFile.getName()}));
        this.isPropertyFileName = false;
        this.isPropertyInFileName = false;
        this.isErrorLogged = false;
        this.processingFileName = propertiesFile.getName();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(propertiesFile)));
        try {
            String tmpLine = reader.readLine();
            while (tmpLine != null) {
                if (!YFCCommon.isStringVoid(tmpLine)) {
                    String trimTmpLine = tmpLine.trim();
                    if (trimTmpLine.length() > 0) {
                        if (this.fileSystemPropertiesList.contains(groupName)) {
                            break;
                        }
                        processLine(trimTmpLine, groupName);
                    }
                }
                tmpLine=reader.readLine();
            }
        } finally {
            reader.close();
        }

        if (this.isErrorLogged == false && isValidateMode() && this.fileSystemPropertiesList.contains(groupName) == false) {
            this.isErrorLogged = true;
            if (this.isPropertyFileName == false) {
                cat.warn(G11N.getString("resources/afc", "{1} file, property file name is not defined.", new String[]{this.processingFileName}));
            }

            if (this.isPropertyInFileName == false) {
                cat.warn(G11N.getString("resources/afc", "{1} file, property in file name is not defined.", new String[]{this.processingFileName}));
            }
        }
        // Clears the header so the next file cannot attach its properties to this file's
        // PropertyFile.
        PropertyFileHolder.getInstance().clearCurrentPropertyFile();
    }

    /**
     * Groups come out in HashMap order, and each group's files are read in the order
     * addToExtnPropertiesMap received them; all share the group name of their base file.
     */
    private void processExtnPropertiesFile() throws Exception {
        cat.debug(G11N.getString("resources/afc", "processing properties extensions"));
        Set<Map.Entry<String, List<File>>> extnGrpSet = this.extnGroupPropertiesMap.entrySet();
        for (Map.Entry<String, List<File>> mapEntry : extnGrpSet) {
            String groupName = mapEntry.getKey();
            List<File> extnPropertiesFileList = mapEntry.getValue();
            for (File propertiesFile : extnPropertiesFileList) {
                processPropertiesFile(groupName, propertiesFile);
            }
        }
    }

    /**
     * Creates the group's list on first sight and appends later files to the same list.
     */
    private void addToExtnPropertiesMap(String groupName, File extnPropertiesFile) {
        cat.debug(G11N.getString("resources/afc", "adding extension file : {1}", new String[] {extnPropertiesFile.getName()}));
        if (!this.extnGroupPropertiesMap.containsKey(groupName)) {
            List<File> extnFileList = new ArrayList<File>();
            extnFileList.add(extnPropertiesFile);
            this.extnGroupPropertiesMap.put(groupName, extnFileList);
        } else {
            List<File> extnFileList = this.extnGroupPropertiesMap.get(groupName);
            extnFileList.add(extnPropertiesFile);
        }
    }

    /**
     * Parses "name=value", or a commented "#name=value" that is taken as a sample; lines starting
     * with "##" are ignored. The name must equal the base name set by PROPERTY_NAME, otherwise the
     * property is flagged as mismatched and dropped at PROPERTY_END. For PROPERTY_NAME "a.b", the
     * line "a.b=10" sets the value to "10", while "#a.b=10" leaves the value unset and appends
     * "Sample setting: a.b=10" to the description.
     */
    private void processPropertyNameValueDeclaration(Property obj, final String groupName, String trimTmpLine) {
        if (trimTmpLine.startsWith("##")) {
            // Tag and comment lines carry no name/value declaration
        } else {
            String name="";
            String value="";
            int startIndexOfPropertyName = 0;
            boolean isValueIsThere = true;
            try{
                int equalsIndex = trimTmpLine.indexOf("=");

                if (equalsIndex == -1) {
                    return;
                }

                if (trimTmpLine .startsWith( "#")) {
                    startIndexOfPropertyName++;
                    isValueIsThere = false;
                }

                // Neither the name nor the value is trimmed, so "a.b =10" gives the name "a.b ",
                // which is compared as it stands.
                name = trimTmpLine.substring(startIndexOfPropertyName, equalsIndex);
                value = trimTmpLine.substring(equalsIndex + 1);
            } catch(Exception ex) {
                String propertyFileName = (obj.getFileReference() != null ? obj.getFileReference().getPropertyFileName():"");
                cat.error(G11N.getString("resources/afc", "{1} file, unable to process line {2}", new String[]{propertyFileName, trimTmpLine}));
                exitStatus=2;
                return;
            }

            // A declaration with an empty name, such as "=x", is skipped without changing the
            // property.
            if (YFCCommon.isStringVoid(name) == false && YFCCommon.isStringVoid(groupName) == false) {
                String existingName = obj.getBasePropertyName();
                if (YFCCommon.equals(existingName, name, false) == false) {
                    obj.setPropertyNameMismatch(true);
                    return;
                }

                obj.setBasePropertyName(name);
                obj.setCategory(groupName);

                if(isValueIsThere){
                    obj.setPropertyValue(value);
                } else if ( YFCCommon.isStringVoid(value) == false && trimTmpLine.length() > (startIndexOfPropertyName)) {
                    String sampleValue = trimTmpLine.substring((startIndexOfPropertyName));
                    obj.appendDescription("\nSample setting: " + sampleValue);
                }
            }
        }
    }

    /**
     * Overwrites filesystem.properties with a note line, then the collected entries in insertion
     * order, then the predefined entries; "yfs" excludes a whole group and "yfs.some.prop"
     * excludes one property. FileWriter uses the platform default charset.
     */
    void generateFileSystemPropertiesFile() throws Exception {
        if (YFCCommon.isStringVoid(this.inputDir) == false) {
            String fileSystemProperties = this.inputDir + File.separator + FILE_SYSTEM_PROPERTIES_FILE;
            File fileSystemFile = new File(fileSystemProperties);
            OutputStreamWriter writer = new FileWriter(fileSystemFile);
            bufwriter = new BufferedWriter(writer);
            bufwriter.write(G11N.getString("resources/afc", "## NOTE: THIS IS A GENERATED FILE. DO NOT MODIFY THE CONTENTS."));
            bufwriter.newLine();

            for (String forbidden : this.fileSystemPropertiesList) {
                bufwriter.write(forbidden);
                bufwriter.newLine();
            }
            writePreDefinedFileSystemProperties();
            bufwriter.flush();
            bufwriter.close();
        }
    }

    /**
     * A null property means the whole group; otherwise the entry is "group.property". Both forms
     * are added only if they are not already present.
     */
    private void addToFileSystemList(final String groupName, final String property) {
        if (property == null) {
            if (this.fileSystemPropertiesList.contains(groupName) == false) {
                cat.debug("adding group " + groupName + " to file system list");
                this.fileSystemPropertiesList.add(groupName);
            }
        } else {
            String groupPropCombo = groupName + "." + property;
            if (this.fileSystemPropertiesList.contains(groupPropCombo) == false) {
                cat.debug(G11N.getString("resources/afc", "adding property {1} to file system list", new String[] {groupPropCombo}));
                this.fileSystemPropertiesList.add(groupPropCombo);
            }
        }
    }

    /**
     * Runs before logging and converter setup, so a blank or missing directory stops the run
     * before any file is read.
     */
    private void doDirectoryValidations() throws Exception {
        if (YFCCommon.isStringVoid(this.inputDir)) {
            throw new Exception( G11N.getString("resources/afc", "Input directory is mandatory"));
        }

        File inputDirectory = new File(this.inputDir);
        if (!inputDirectory.exists()) {
            throw new Exception( G11N.getString("resources/afc", "Input directory not found"));
        }
    }

    /**
     * Returns the string form of a Values element; an empty list yields a Values element with no
     * children.
     */
    private String getPermissibleValuesForProperty( final Property prop) {
        List<String> permissibleValues = prop.getPermissibleValues();

        YFCDocument valDoc = YFCDocument.createDocument("Values");
        YFCElement valElem = valDoc.getDocumentElement();
        for ( final String val : permissibleValues) {
            YFCElement elem = valElem.createChild( "Value");
            elem.setAttribute("Name", val);
        }

        return valElem.toString();
    }

    /**
     * Reads the File children of the root, each with Name and Class attributes. An entry with a
     * blank attribute logs an error, sets exitStatus to 2 and is skipped. Names are sorted into
     * the two maps by the same "_ext" rule readPropertiesFiles uses, and a repeated name replaces
     * the earlier class.
     */
    @SuppressWarnings({ "rawtypes" })
    private void loadExtnConverterXML() throws Exception {
        String extnConverterFilePath = this.inputDir + File.separator + EXTN_CONVERTER_XML;
        File extnConverterXMLFile = new File(extnConverterFilePath);
        if (!extnConverterXMLFile.exists()) {
            cat.warn(G11N.getString("resources/afc", "{1} file not found", new String[] {EXTN_CONVERTER_XML}));
        } else {
            cat.debug(G11N.getString("resources/afc", "processing {1} file", new String[] {EXTN_CONVERTER_XML}));
            YFCDocument doc = YFCDocument.getDocumentFor(extnConverterXMLFile);
            YFCElement elem = doc.getDocumentElement();
            for (Iterator it = elem.getChildren("File"); it.hasNext();) {
                YFCElement extn = (YFCElement) it.next();
                String fileName = extn.getAttribute("Name");
                String className = extn.getAttribute("Class");
                if (YFCCommon.isStringVoid(fileName) || YFCCommon.isStringVoid(className)) {
                    cat.error(G11N.getString("resources/afc", " invalid Name/Class attribute in {1} file : {2}  {3}", new String[] {EXTN_CONVERTER_XML, fileName, className}));
                    exitStatus = 2;
                } else {
                    if(fileName.contains(".properties" + "_")  && fileName.endsWith("_ext")) {
                        extnConverterMapForExtnFiles.put(fileName, className);
                    } else {
                        extnConverterMap.put(fileName, className);
                    }
                }
            }
        }
    }

    /**
     * Runs every mapped converter on the path inputDir plus the file name, base-file map first and
     * then the extension map; order within each HashMap is unspecified. In doc mode each file also
     * gets a PropertyFileMetaData entry.
     */
    void processExtnConverterFiles() throws Exception {
        Set<Map.Entry<String, String>> entrySet = extnConverterMap.entrySet();
        for (Map.Entry<String, String> entry: entrySet) {
            String className = entry.getValue();
            String fileName = this.inputDir + File.separator + entry.getKey();
            processExtnConverterClass(fileName,className);
            createXmlForConverterFiles(entry.getKey());
        }
        entrySet = extnConverterMapForExtnFiles.entrySet();
        for (Map.Entry<String, String> entry: entrySet) {
            String className = entry.getValue();
            String fileName = this.inputDir + File.separator + entry.getKey();
            processExtnConverterClass(fileName,className);
            createXmlForConverterFiles(entry.getKey());
        }
    }

    /**
     * Loads the class by name and creates it with its no-argument constructor; it must implement
     * IPropertyConverter or the cast throws. Any exception here propagates out of main.
     * PropertyMetadata under DatabaseProperties is appended as returned, without the checks
     * createXML applies. Each non-blank Name under FileSystemProperties is added to the
     * file-system list as is.
     */
    @SuppressWarnings({ "rawtypes" })
    private void processExtnConverterClass(final String fileName, final String className) throws Exception {
        Object obj = Class.forName(className).newInstance();
        YFCDocument out = ((IPropertyConverter)obj).processPropertiesFile(fileName);
        YFCElement elem = out.getDocumentElement();
        YFCElement databaseProperties = elem.getChildElement(DATABASE_PROPERTIES);
        if (databaseProperties != null) {
            for (Iterator it = databaseProperties.getChildren("PropertyMetadata"); it.hasNext();) {
                YFCElement propertyMeta = (YFCElement) it.next();
                appendPropertyToPropertyList(propertyMeta);
            }
        }

        YFCElement fileSystemProperties = elem.getChildElement("FileSystemProperties");
        if (fileSystemProperties != null) {
            for (Iterator it = fileSystemProperties.getChildren("Property"); it.hasNext();) {
                YFCElement property = (YFCElement) it.next(); 
                String propName = property.getAttribute("Name");
                if (YFCCommon.isStringVoid(propName) == false) {
                    this.fileSystemPropertiesList.add(propName);
                }
            }
        }
    }

    /**
     * Appends the six predefined entries, one per line, through the writer opened by
     * generateFileSystemPropertiesFile.
     */
    private void writePreDefinedFileSystemProperties() throws Exception{
        int size = preDefinedFileSystemProperties.length;
        for (int i = 0; i < size; i++) {
            String fileSystemProperty = preDefinedFileSystemProperties[i];
            bufwriter.write(fileSystemProperty);
            bufwriter.newLine();
        }
    }

    /**
     * Each comma-separated piece is trimmed before it is stored, so "Y, N" adds "Y" and "N".
     */
    private void setPermissibleValues(final String value,Property obj){
        String[] permissibleValues = permissibleValuesPat.split(value, 0);
        for(int i=0;i< permissibleValues.length;i++){
            String permissibleValue = permissibleValues[i];
            obj.addToPermissibleValues(permissibleValue.trim());
        }
    }

    /**
     * Only the exact value "N" skips the check. Otherwise DATABASE_PROPERTY_MANAGEMENT is read
     * from si_config with a default of false, and when it is false two messages are printed and
     * the JVM exits with -2.
     */
    private void validateDBPropMgmt( Map _options) throws Exception {
        String validateDBPropMgmt = null;
        if (_options.containsKey("validateDBPropMgmt")) {
            validateDBPropMgmt= (String) _options.get("validateDBPropMgmt");
        }

        if (validateDBPropMgmt != null && "N".equals(validateDBPropMgmt)) {
            return;
        }

        boolean useDBProperty = Manager.getBooleanProperty("si_config", "DATABASE_PROPERTY_MANAGEMENT", false);

        if (!useDBProperty) {
            G11N.printErrString("resources/afc", "The script can be used only for database based property management.");
            G11N.printErrString("resources/afc", "Ensure that sandbox.cfg property DATABASE_PROPERTY_MANAGEMENT is set true.");
            System.exit(-2);
        }
    }

    /**
     * Acts only when the logging option is true and the yfs property log4j.configuration is set.
     * The configuration is found with Class.getResource, so a path without a leading "/" is
     * resolved relative to this class's package. The logLevel option sets this logger's level only
     * when enableTransactionTracing accepts it.
     */
    private void initializeLogging(Map<String, String> _options) {
        if (_options.containsKey("logging")) {
            String logging = (String) _options.get("logging");
            if (Utils.isTrue(logging) == true) {
                String log4jconfig = Manager.getProperty("yfs", "log4j.configuration");
                if (!YFCCommon.isStringVoid(log4jconfig)) {
                    YFCLogManager.configureLogging(PropertyConverter.class.getResource(log4jconfig));
                    if (_options.containsKey("logLevel")) {
                        String logLevel = (String) _options.get("logLevel");
                        if (YFCLogManager.enableTransactionTracing(logLevel)) {
                            Level level = YFCLogLevel.toLevel(logLevel, null);
                            cat.setLevel(level);
                        }
                    }
                }
            }
        }
    }

    /**
     * Trims and ignores case: " y " and "N" pass, while "Yes" and null fail.
     */
    private static boolean isValueYOrN(String o) {
        if (null != o && (o.trim().equalsIgnoreCase("Y") || o.trim().equalsIgnoreCase("N"))) {
            return true;
        }
        return false;
    }

    /**
     * Trims and ignores case against dataTypeList: "decimal" passes, while "Double" and null fail.
     */
    private static boolean isValidDataType(String o) {
        boolean isValid = false;
        if (null != o) {
            for(String dataType : dataTypeList){
                if (o.trim().equalsIgnoreCase(dataType)) {
                    isValid = true;
                    return isValid;
                }
            }
        }
        return isValid;
    }

    /**
     * The contains check is exact and counts case: with permissible values [A, B], the factory
     * value "a" fails and "A" passes.
     */
    private boolean validateForPermissibleValues(Property prop) {
        boolean valid = true;
        if(YFCCommon.isVoid(prop.getPermissibleValues()) == false && prop.getPermissibleValues().isEmpty() == false &&
                YFCCommon.isVoid(prop.getPropertyValue()) == false &&
                !prop.getPermissibleValues().contains(prop.getPropertyValue())) {
            valid = false;
        }
        return valid;
    }

    /*
     * Checks that every non-blank value in the list is a valid boolean
     * (true or false form). Returns true if the list is empty or all
     * values pass.
     */
    private boolean validateValueForBoolean(List<String> values) {
        boolean valid = true;
        if (YFCCommon.isVoid(values) == false && values.isEmpty() == false) {
            for (String val : values) {
                if (YFCCommon.isStringVoid(val) == false && Utils.isFalse(val) == false
                        && Utils.isTrue(val) == false) {
                    valid = false;
                    break;
                }
            }
        }
        return valid;
    }

    /**
     * Returns the field itself, so a caller sees, and can change, the same element the dump and
     * the database load use.
     */
    YFCElement getPropertyListElem() {
        return this.propertyListElem;
    }

}
