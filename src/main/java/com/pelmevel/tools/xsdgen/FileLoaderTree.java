package com.pelmevel.tools.xsdgen;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The XML files of a directory tree, in name order, found by scanFiles. The import and XML
 * structure directories hold no API files, so files under them are left out.
 */
public class FileLoaderTree {
    private final File importDir;
    private final File xmlstructInDir;
    private final List<File> files = new ArrayList<File>();

    public FileLoaderTree(File importDir, File xmlstructInDir) {
        this.importDir = importDir;
        this.xmlstructInDir = xmlstructInDir;
    }

    public void scanFiles(File dir) {
        File[] children = dir.listFiles();
        if (children == null || dir.equals(importDir) || dir.equals(xmlstructInDir))
            return;
        Arrays.sort(children);
        for (File f : children) {
            if (f.isDirectory())
                scanFiles(f);
            else if (!f.isHidden() && f.getName().endsWith(".xml"))
                files.add(f);
        }
    }

    /** The files found under dir; null when the scan found none, so the caller lists dir itself. */
    public List<File> getFiles(File dir) {
        List<File> ret = new ArrayList<File>();
        String prefix = dir.getAbsolutePath() + File.separator;
        for (File f : files)
            if (f.getAbsolutePath().startsWith(prefix))
                ret.add(f);
        return ret.isEmpty() ? null : ret;
    }
}
