/*
 * Runs XSD generation from command-line options. invoke maps the options onto one InputParams
 * object, filling in defaults and alternative option names. It then picks the dev or regular
 * multi-generator, processes the data types, collects the input directory's XML files and feeds
 * them to the generator one at a time. A status listener prints progress and records whether any
 * file failed; a failure makes the run end with an exception after every file is processed. main
 * keeps DevXMLCache enabled for the run and clears it afterwards, even on failure.
 */
package com.pelmevel.tools.xsdgen;

import com.ibm.sterling.G11N;
import com.pelmevel.tools.util.ArgumentParser;
import com.pelmevel.tools.xsdgen.model.DevXMLCache;
import com.pelmevel.yfc.util.G11NJavadocBundleUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Command-line entry point that generates output from the dev abstract xml files.
 * It invokes the MultiGenerator (or DevMultiGenerator in dev mode), which
 * processes each file and invokes the appropriate Generator for it.
 * 
 * These are the possible command-line arguments - 
 * -IN - 'dev_abstract' directory which contains the xml files for each api. -EN -
 * entity directory path -DT - datatype xmls path -DTDOUT - output directory for
 * dtd -SAMPLEOUT - output directory for sample input xml -XMLSTRUCTOUT - output
 * directory for xml structure -SECURITYOUT - output directory for security
 * metadata -HTMLOUT - output directory for API doc -FACTOUT - output directory for
 * api factories -METAOUT - output directory for api metadata -TEMPLATEOUT
 * - output directory for templates -IMPORT - directory containing xsd
 * files for imported data types -DTDEX - extension for dtd -IMPORTXSDTYPES - Y - import
 * all the xsd, N - import only the used xsd -USETARGETNS - Y - target namespace, N -
 * no namespace -DEVMODE - Y - use the dev generator
 */
public class XSDGenerator {
    /**
     * Console progress reporter. A clean file prints one dot, with a line break after every 61
     * dots. A file with warnings or an exception prints its name, warnings and any stack trace
     * between dashed lines. Only exceptions set hasError; warnings alone don't fail the run.
     */
    private static class XMLStatusListener implements GeneratorStatusListener {
        private boolean hasError = false;
        private List warnList = new ArrayList();
        int colCount = 0;

        public void startFile(File f) {
        }

        public void endFile(File f, Exception e) {
            // Warnings collected since the previous endFile are reported with this file; a
            // non-empty list always takes the reporting path, which clears it.
            if (warnList.size() <= 0 && e == null) {
                System.out.print(".");
                colCount++;
                if (colCount > 60) {
                    System.out.println();
                    colCount = 0;
                }
            } else {
                System.out.println();
                System.out.println(f.getName());
                System.out.println("-----------------------");
                Iterator i = warnList.iterator();
                while (i.hasNext()) {
                    System.out.println(i.next());
                }
                if (e != null) {
                    System.out.println("Exception while processing:");
                    e.printStackTrace(System.out);
                    hasError = true;
                }
                System.out.println("-----------------------");
                System.out.println();
                warnList.clear();
                colCount = 0;
            }
            System.out.flush();
        }

        public void warn(String s) {
            warnList.add(s);
        }

        public boolean hasError() {
            return hasError;
        }
    }

    public static void main(String args[]) throws Exception {
        try {
            // Enabled before invoke and cleared in finally, so the cache is emptied whether or not
            // the run throws.
            DevXMLCache.setEnabled(true);
            invoke(args);
        } finally {
            DevXMLCache.clear();
        }
    }

    public static void invoke(String args[]) throws Exception {
        long _startTime = 0, _endTime = 0;
        _startTime = System.currentTimeMillis();
        ArgumentParser parser = new ArgumentParser(args);

        Map options = parser.getOptions();
        File inputDir = getFileOption(options, "IN");
        MultiGeneratorBase.InputParams params = new MultiGeneratorBase.InputParams();
        params.entityXMLDir = getFileOption(options, "EN");
        params.dataTypesXML = getFileOption(options, "DT");
        params.xmlstructInDir = getFileOption(options, "XMLSTRUCT");
        params.importDir = getFileOption(options, "IMPORT");
        // The second key is used only when the first is absent, e.g. -HTMLOUTPUTDIR counts only
        // when -HTMLOUT is not given.
        params.dtdOutDir = getFileOptionWithBC(options, "DTDOUT", "OU");
        params.htmlOutDir = getFileOptionWithBC(options, "HTMLOUT", "HTMLOUTPUTDIR");
        params.sampleOutDir = getFileOptionWithBC(options, "SAMPLEOUT", "SA");
        params.securityOutDir = getFileOptionWithBC(options, "SECURITYOUT", "SE");
        params.apifactOutDir = getFileOption(options, "FACTOUT");
        params.apimetaOutDir = getFileOption(options, "METAOUT");
        params.indexdataOutDir = getFileOption(options, "INDEXOUT");
        // Each output type names one or more comma-separated options, and the first one present
        // sets its directory: with "A,B" and only B given, B is used. A type with none present
        // still gets a config, with no directory.
        for (OutputType type : OutputType.values()) {
            OutputConfig cfg = new OutputConfig(type);
            for (String opt : type.getOutDirOption().split(",")) {
                File dir = getFileOption(options, opt);
                if (dir != null) {
                    cfg.setOutputDir(dir);
                    break;
                }
            }
            params.outputMap.put(type, cfg);
        }
        // Metadata goes to the factory directory unless METAOUT is given.
        if (params.apimetaOutDir == null) {
            params.apimetaOutDir = params.apifactOutDir;
        }
        params.templateOutDir = getFileOptionWithBC(options, "TEMPLATEOUT", "TP");
        params.xmlstructOutDir = getFileOption(options, "XMLSTRUCTOUT");
        params.xsdOutDir = getFileOptionWithBC(options, "XSDOUT", "XSD");
        // A present option counts as true only for exactly "Y" or "true", even where the default
        // is true.
        params.importXSDTypes = getBooleanOption(options, "IMPORTXSDTYPES", true);
        params.generateTargetNamespace = getBooleanOption(options, "USETARGETNS", true);
        params.dtdExtn = getOptionWithBC(options, "DTDEX", "EX");
        params.apiIndexOutDir = getFileOption(options, "INDEXLOOKUPOUT");
        // With neither -DTDEX nor -EX given, the extension is ".dtd".
        if (params.dtdExtn == null) {
            params.dtdExtn = ".dtd";
        }
        boolean isDevMode = getBooleanOption(options, "DEVMODE", false);
        // LOCALE is a JVM system property, not a command-line option; it is passed on even when
        // unset, as null.
        String javadocLocale = System.getProperty("LOCALE");
        G11N.setDefaultLocale(javadocLocale);

        XMLStatusListener statusListener = new XMLStatusListener();
        MultiGeneratorBase generator;
        if (isDevMode) {
            generator = new DevMultiGenerator(inputDir, params, statusListener);
        } else {
            generator = new MultiGenerator(inputDir, params, statusListener);
        }
        List<File> files = null;
        try {
            // If the pre-scan throws, the run continues with a plain directory listing but is
            // marked failed.
            FileLoaderTree loader = new FileLoaderTree(params.importDir, params.xmlstructInDir);
            if (inputDir.exists()) {
                loader.scanFiles(inputDir);
            }
            files = loader.getFiles(inputDir);
        } catch (Exception e) {
            statusListener.hasError = true;
            System.err.println("Error while pre-scanning files. Processing will continue, but some files will likely fail.");
            e.printStackTrace();
        }
        // Fallback: regular, non-hidden files ending in ".xml" directly inside inputDir, in no
        // guaranteed order. listFiles returns null when inputDir can't be listed as a directory,
        // which leaves files null.
        if (files == null) {
            File[] fileArr = inputDir.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    return pathname.isFile() && !pathname.isHidden() && pathname.getName().endsWith(".xml");
                }
            });
            if (fileArr != null) {
                files = new ArrayList<File>();
                for (File f : fileArr) {
                    files.add(f);
                }
            }
        }
        long startTime = System.currentTimeMillis();
        // Data types are processed even when no input files are found.
        generator.processXSDDataTypes();
        if (files != null && files.size() != 0) {
            for (File f : files) {
                // This file is skipped by name wherever it appears in the list.
                if ("commonfactlookup.xml".equals(f.getName())) {
                    continue;
                }
                generator.processFile(f);
            }
            // finishProcessing runs only when at least one file was found.
            generator.finishProcessing();
        } else {
            System.out.println("No xml files found in input directory: " + inputDir);
        }
        System.out.println();
        // This total counts from after file discovery, in milliseconds. The TIMING line covers the
        // whole call in whole seconds by integer division, e.g. 2500 ms prints 2.
        System.out.println("Total time (ms): " + (System.currentTimeMillis() - startTime));
        _endTime = System.currentTimeMillis();
        System.out.println("[TIMING] - XSDGenerator completed: " + (_endTime - _startTime) / 1000 + " seconds.");
        // Thrown before the bundle step, so the javadoc bundle is stored only for a run without
        // errors.
        if (statusListener.hasError) {
            throw new RuntimeException("Errors encountered during generation.");
        }
        try {
            // Boolean.getBoolean reads the JVM system property GENERATE_BUNDLE, true only for
            // "true" in any case. The parent of the XSD output directory is passed as the base
            // location.
            if (Boolean.getBoolean("GENERATE_BUNDLE")) {
                G11NJavadocBundleUtil.store(params.xsdOutDir.getParentFile(), "resources/afc_javadoc_xsdgen");
            }
        } catch (Exception ex) {
            // Failures while storing the javadoc bundle are ignored.
        }
    }

    /**
     * Returns the first key's value if set, else the second key's, else null.
     */
    private static String getOptionWithBC(Map options, String key1, String key2) {
        if (options.get(key1) != null) {
            return getOption(options, key1);
        }
        if (options.get(key2) != null) {
            return getOption(options, key2);
        }
        return null;
    }

    private static String getOption(Map options, String key) {
        return (String) options.get(key);
    }

    private static File getFileOption(Map options, String key) {
        String fileName = getOption(options, key);
        if (fileName == null) {
            return null;
        }
        return new File(fileName);
    }

    private static File getFileOptionWithBC(Map options, String key1, String key2) {
        String fileName = getOptionWithBC(options, key1, key2);
        if (fileName == null) {
            return null;
        }
        return new File(fileName);
    }

    /**
     * An absent option yields the default; a present one is true only for exactly "Y" or "true",
     * so "y", "N" or "yes" all give false.
     */
    private static boolean getBooleanOption(Map options, String key, boolean defaultVal) {
        if (options.containsKey(key)) {
            String val = getOption(options, key);
            return "Y".equals(val) || "true".equals(val);
        }
        return defaultVal;
    }

}
