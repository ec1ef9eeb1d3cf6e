/*
 * Command-line checker for the properties file named by the F option. In validate mode it reads
 * the file line by line and records each key it sees. It then reports every key defined more than
 * once with all its values, and ends the JVM with a non-zero status when any exist. In cleanup
 * mode it loads the file as Properties and writes the entries, sorted by key, to a file named KMD
 * in the working directory. Both modes first require that F is set and names an existing file.
 */
package com.pelmevel.tools.util;

import com.ibm.icu.util.StringTokenizer;
import com.pelmevel.yfc.util.YFCException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class YFCPropertyBundleValidator {
    /**
     * Parsed command-line options; F holds the input file name, which both modes read from here.
     */
    Map opts = null;

    public YFCPropertyBundleValidator(Map options) {
        opts = options;
    }

    public void cleanup() {
        try {
            System.out.println("Cleaning up....");
            checkFile();
            String fileName = (String) opts.get("F");
            InputStream oIn = new FileInputStream(fileName);
            Properties oProp = new Properties();
            try {
                oProp.load(oIn);
            } finally {
                oIn.close();
            }
            // Properties.load keeps only the last value of a repeated key and drops comments, so
            // KMD gets one line per key, in key order.
            Map oMap = new TreeMap(oProp);
            FileWriter oWriter = new FileWriter("KMD");
            try {
                Iterator i = oMap.keySet().iterator();
                while (i.hasNext()) {
                    String key = (String) i.next();
                    String value = (String) oMap.get(key);
                    oWriter.write(key + "=" + value);
                    oWriter.write(System.getProperty("line.separator"));
                }
            } finally {
                oWriter.close();
            }
        } catch (Exception ex) {
            throw new YFCException(ex);
        }
    }

    public void validate() {
        String fileName = (String) opts.get("F");
        checkFile();
        validateFile(fileName);
    }

    private void checkFile() {
        String fileName = (String) opts.get("F");
        if (fileName == null) {
            throw new YFCException("File not found...");
        }
        File oFile = new File(fileName);
        if (!oFile.exists()) {
            throw new YFCException("File " + fileName + " not found...");
        }
    }

    private void validateFile(String fileName) {
        String line = null;
        try {
            BufferedReader oReader = new BufferedReader(
                    new FileReader(fileName));
            try {
                line = oReader.readLine();
                while (line != null) {
                    analyzeLine(line);
                    line = oReader.readLine();
                }
            } finally {
                oReader.close();
            }
            printValidationResults();
        } catch (Exception ex) {
            // Prints the line being read when the failure happened (null if it came after the file
            // was fully read) before rethrowing.
            System.out.println("[" + line + "]");
            throw new YFCException(ex);
        }
    }

    /**
     * Duplicate tracking: ent holds keys seen exactly once with their value; dups holds keys seen
     * two or more times with all their values in file order. A key is never in both maps.
     */
    private Map dups = new HashMap();
    private Map recordEndsWithSpace = new HashMap();
    private Map ent = new HashMap();

    private void analyzeLine(String line) {
        // Lines without "=" and lines starting with "#" are skipped. Lines are not joined or
        // trimmed, so each physical line stands alone.
        if (line.indexOf("=") == -1 || line.startsWith("#")) {
            return;
        } else {
            StringTokenizer oToken = new StringTokenizer(line, "=");
            // The key is the text up to the first "=" as written, so "a =1" yields key "a " and is
            // not a duplicate of "a=1".
            String key = oToken.nextToken();
            String value = "";
            if (oToken.hasMoreTokens()) {
                // The value is everything after the "=" that follows the key, so "a=b=c" gives
                // "b=c". For "a=" the tokenizer has no second token and the value stays "".
                value = line.substring(line.indexOf("=", line.indexOf(key) + key.length()) + 1);
            }
            if (dups.containsKey(key)) {
                List oList = (List) dups.get(key);
                oList.add(value);
                return;
            } else {
                // Second occurrence: move the first value out of ent and start the list with both
                // values; third and later occurrences take the branch above and are appended.
                if (ent.containsKey(key)) {
                    List oList = new ArrayList();
                    oList.add(ent.get(key));
                    ent.remove(key);
                    oList.add(value);
                    dups.put(key, oList);
                } else {
                    ent.put(key, value);
                }
                return;
            }
        }
    }

    private void printValidationResults() {
        // Keys are listed in HashMap order, not file order; values for each key stay in file
        // order.
        if (dups.size() > 0) {
            System.out.println("Error while processing file" + opts.get("F"));
            System.out.println("Printing duplicates...");
            Iterator i = dups.keySet().iterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                List oList = (List) dups.get(key);
                for (int j = 0; j < oList.size(); j++) {
                    String value = (String) oList.get(j);
                    System.out.println(key + "=" + value);
                }
                System.out.println("");
            }
            System.out.println("Validations failed. Duplicates printed above...");
            System.exit(-1);
        } else {
            System.out.println("Validations passed. No duplicates...");
        }
    }

    public static void main(String[] args) {
        ArgumentParser oArgs = new ArgumentParser(args);
        Map options = oArgs.getOptions();
        String option = (String) options.get("O");
        String fileName = (String) options.get("F");
        YFCPropertyBundleValidator oValidator = new YFCPropertyBundleValidator(
                options);
        // A missing O option, or "Validate" in any letter case, selects validation; any other
        // value runs cleanup.
        if (option == null || "Validate".equalsIgnoreCase(option)) {
            oValidator.validate();
        } else {
            oValidator.cleanup();
        }
    }
}
