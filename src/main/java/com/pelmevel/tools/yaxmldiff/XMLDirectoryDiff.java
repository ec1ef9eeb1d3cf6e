package com.pelmevel.tools.yaxmldiff;

import com.pelmevel.tools.xmldiff.XMLComparer;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Compares the XML files of an old and a new folder (and of their sub folders) record by record and
 * writes the differences under the output folder: for every folder that holds XML files, the sub
 * folders added, deleted and changed of &lt;out&gt;/&lt;relative path&gt; each get a file of the same
 * name holding the records of that kind. The children of a file's root are its records. A record
 * is matched by its key attribute, the element name after its first underscore without
 * underscores plus "Key" (YFS_Document_Params: DocumentParamsKey), else by its whole content.
 * Matched records are compared with XMLComparer; a changed one is written as it is in the new file.
 * A suppress folder (laid out like the old and new ones) holds records left out of its kind; an
 * override folder holds records written to its kind in place of those of the same key.
 */
public class XMLDirectoryDiff {
    protected File _olddir;
    protected File _newdir;
    protected File _outdir;
    protected String _sOutDir;
    protected File _added;
    protected File _deleted;
    protected File _changed;
    protected File _supFrmAddDir;
    protected File _supFrmDelDir;
    protected File _supFrmChanDir;
    protected File _overFrmAddDir;
    protected File _overFrmDelDir;
    protected File _overFrmChanDir;
    private boolean _started = false;

    public void setOldDir(String dir) {
        _olddir = toFile(dir);
    }

    public void setNewDir(String dir) {
        _newdir = toFile(dir);
    }

    public void setOutDir(String dir) {
        _sOutDir = dir;
        _outdir = toFile(dir);
        _added = new File(_outdir, "added");
        _deleted = new File(_outdir, "deleted");
        _changed = new File(_outdir, "changed");
    }

    public void setSupFrmAddDir(String dir) {
        _supFrmAddDir = toFile(dir);
    }

    public void setSupFrmDelDir(String dir) {
        _supFrmDelDir = toFile(dir);
    }

    public void setSupFrmChanDir(String dir) {
        _supFrmChanDir = toFile(dir);
    }

    public void setOverFrmAddDir(String dir) {
        _overFrmAddDir = toFile(dir);
    }

    public void setOverFrmDelDir(String dir) {
        _overFrmDelDir = toFile(dir);
    }

    public void setOverFrmChanDir(String dir) {
        _overFrmChanDir = toFile(dir);
    }

    private static File toFile(String dir) {
        return YFCCommon.isVoid(dir) ? null : new File(dir);
    }

    /** The folders below the output folder, as the migration file names them. */
    public String getAddedDir(String relpath) {
        return relative(relpath, _added);
    }

    public String getDeletedDir(String relpath) {
        return relative(relpath, _deleted);
    }

    public String getChangedDir(String relpath) {
        return relative(relpath, _changed);
    }

    private static String relative(String relpath, File kind) {
        return YFCCommon.isVoid(relpath) ? kind.getName() : relpath + "/" + kind.getName();
    }

    /**
     * Writes the differences and returns the relative path ("" for the top) of every folder
     * compared; each of them gets its added, deleted and changed folders, empty or not.
     */
    public List generatedifferences() {
        if (_olddir == null || _newdir == null || _outdir == null) {
            throw new YFCException("Old, new and output directories must be set");
        }
        List relpaths = new ArrayList();
        collectDirs(_olddir, "", relpaths);
        collectDirs(_newdir, "", relpaths);
        for (int i = 0; i < relpaths.size(); i++) {
            String relpath = (String) relpaths.get(i);
            printStartMessage("Comparing [" + (relpath.length() == 0 ? "." : relpath) + "]");
            File out = relpath.length() == 0 ? _outdir : new File(_outdir, relpath);
            File addDir = new File(out, _added.getName());
            File delDir = new File(out, _deleted.getName());
            File chanDir = new File(out, _changed.getName());
            addDir.mkdirs();
            delDir.mkdirs();
            chanDir.mkdirs();
            TreeSet names = new TreeSet();
            names.addAll(xmlFileNames(dir(_olddir, relpath)));
            names.addAll(xmlFileNames(dir(_newdir, relpath)));
            for (Object o : names) {
                String name = (String) o;
                diffFile(relpath, name, addDir, delDir, chanDir);
            }
            printComplete();
        }
        return relpaths;
    }

    private static File dir(File base, String relpath) {
        return relpath.length() == 0 ? base : new File(base, relpath);
    }

    private static void collectDirs(File dir, String relpath, List relpaths) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        if (!relpaths.contains(relpath) && !xmlFileNames(dir).isEmpty()) {
            relpaths.add(relpath);
        }
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                collectDirs(f, relpath.length() == 0 ? f.getName() : relpath + "/" + f.getName(), relpaths);
            }
        }
    }

    private static List xmlFileNames(File dir) {
        List names = new ArrayList();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().toLowerCase().endsWith(".xml")) {
                    names.add(f.getName());
                }
            }
        }
        return names;
    }

    private void diffFile(String relpath, String name, File addDir, File delDir, File chanDir) {
        YFCElement oldRoot = load(_olddir, relpath, name);
        YFCElement newRoot = load(_newdir, relpath, name);
        Map oldRecs = records(oldRoot);
        Map newRecs = records(newRoot);
        Map added = new LinkedHashMap();
        Map deleted = new LinkedHashMap();
        Map changed = new LinkedHashMap();
        for (Object o : newRecs.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            YFCElement oldRec = (YFCElement) oldRecs.get(e.getKey());
            if (oldRec == null) {
                added.put(e.getKey(), e.getValue());
            } else if (!sameRecord(name, oldRec, (YFCElement) e.getValue())) {
                changed.put(e.getKey(), e.getValue());
            }
        }
        for (Object o : oldRecs.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if (!newRecs.containsKey(e.getKey())) {
                deleted.put(e.getKey(), e.getValue());
            }
        }
        String rootName = (newRoot != null ? newRoot : oldRoot).getNodeName();
        write(addDir, relpath, name, rootName, added, _supFrmAddDir, _overFrmAddDir);
        write(delDir, relpath, name, rootName, deleted, _supFrmDelDir, _overFrmDelDir);
        write(chanDir, relpath, name, rootName, changed, _supFrmChanDir, _overFrmChanDir);
    }

    private static YFCElement load(File base, String relpath, String name) {
        if (base == null) {
            return null;
        }
        File f = new File(dir(base, relpath), name);
        if (!f.isFile()) {
            return null;
        }
        return YFCDocument.getDocumentFor(f).getDocumentElement();
    }

    /** The records of a file by key, in file order; a later record of the same key wins. */
    private static Map records(YFCElement root) {
        Map recs = new LinkedHashMap();
        if (root != null) {
            for (YFCElement rec : root.getChildren()) {
                recs.put(getRecordKey(rec), rec);
            }
        }
        return recs;
    }

    protected static String getRecordKey(YFCElement rec) {
        String tag = rec.getNodeName();
        String keyAttr = tag.substring(tag.indexOf('_') + 1).replace("_", "") + "Key";
        if (rec.hasAttribute(keyAttr)) {
            return tag + "/" + keyAttr + "=" + rec.getAttribute(keyAttr);
        }
        return rec.getString(false);
    }

    private static boolean sameRecord(String name, YFCElement oldRec, YFCElement newRec) {
        try {
            return XMLComparer.compare(name, new StringReader(oldRec.getString(false)), name,
                    new StringReader(newRec.getString(false)), new PrintWriter(Writer.nullWriter()));
        } catch (Exception e) {
            throw new YFCException(e);
        }
    }

    private void write(File outDir, String relpath, String name, String rootName, Map recs, File supDir, File overDir) {
        YFCElement sup = load(supDir, relpath, name);
        if (sup != null) {
            recs.keySet().removeAll(records(sup).keySet());
        }
        YFCElement over = load(overDir, relpath, name);
        if (over != null) {
            recs.putAll(records(over));
        }
        if (recs.isEmpty()) {
            return;
        }
        YFCDocument doc = YFCDocument.createDocument(rootName);
        for (Object rec : recs.values()) {
            doc.getDocumentElement().importNode((YFCElement) rec);
        }
        newFile(outDir, name, doc);
    }

    /** Writes the document to dir/name, creating the folder. */
    protected void newFile(File dir, String name, YFCDocument doc) {
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            doc.serialize(out);
        } catch (IOException e) {
            throw new YFCException(e);
        }
    }

    protected void printStartMessage(String message) {
        printComplete();
        System.out.print(message + " ... ");
        System.out.flush();
        _started = true;
    }

    /** Ends the line of the last start message; does nothing when none is open. */
    protected void printComplete() {
        if (_started) {
            System.out.println("Complete");
            _started = false;
        }
    }

    protected void printMessage(String type, String message) {
        printComplete();
        System.out.println(type + " " + message);
    }
}
