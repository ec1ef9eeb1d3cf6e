package com.pelmevel.tools.migrator;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Properties;

/**
 * Base of the migration tasks: keeps the task XML and its restart file (where the Completed flag
 * of each TaskInfo is recorded, so a rerun skips finished tasks), the statistics and errors of the
 * task, and the variable properties handed to it.
 */
public abstract class DefaultMigratorImpl implements Migrator
{
    /**
     * Folder of the top task XML, with a trailing separator; file names in TaskInfo elements are
     * relative to it.
     */
    private static String directoryPrefix = "";

    private String restartFile = null;
    private YFCElement taskXML = null;
    private Properties taskInfoVariableProperties = new Properties();
    private final YFCDocument statistics = YFCDocument.createDocument("Statistics");
    private final YFCDocument errors = YFCDocument.createDocument("Errors");

    public static void setDirectoryPrefix(String prefix)
    {
        directoryPrefix = (prefix == null) ? "" : prefix;
    }

    public static String getDirectoryPrefix()
    {
        return directoryPrefix;
    }

    /**
     * The folder of the file with a trailing separator, or "" for a file named without a folder.
     */
    public static String getDirectoryPrefix(String sFile)
    {
        String parent = new File(sFile).getParent();
        return (parent == null) ? "" : parent + File.separator;
    }

    /**
     * Called when a run ends, successful or not: the folder prefix of the run is dropped.
     */
    public static void cleanup()
    {
        directoryPrefix = "";
    }

    public void setRestartFile(String sRestartFile)
    {
        restartFile = sRestartFile;
    }

    public String getRestartFile()
    {
        return restartFile;
    }

    public void setTaskXML(YFCElement eTaskXML)
    {
        taskXML = eTaskXML;
    }

    public YFCElement getTaskXML()
    {
        return taskXML;
    }

    public Properties getTaskInfoVariableProperties()
    {
        return taskInfoVariableProperties;
    }

    public void setTaskInfoVariableProperties(Properties props)
    {
        taskInfoVariableProperties = (props == null) ? new Properties() : props;
    }

    public boolean getMigrationStatus(YFCElement eRestartInfo)
    {
        return eRestartInfo != null && eRestartInfo.getBooleanAttribute(COMPLETED);
    }

    /**
     * Records the status on the TaskInfo element and writes the restart file at once.
     */
    public void setMigrationStatus(boolean bStatus, YFCElement eRestartInfo)
    {
        eRestartInfo.setAttribute(COMPLETED, bStatus);
        dumpRestartInfo();
    }

    /**
     * Writes the task XML, with the statuses recorded so far, to the restart file.
     */
    public void dumpRestartInfo()
    {
        if (YFCCommon.isVoid(restartFile) || taskXML == null)
            return;
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(restartFile), "UTF-8")))
        {
            out.print(taskXML.getOwnerDocument().getString());
        }
        catch (Exception ex)
        {
            throw new YFCException(ex);
        }
    }

    /**
     * Writes out the data the task loads: every record of each TaskInfo/EntityList/Entity table
     * goes to the Entity's XMLFile in the task's XML folder, in the form XMLMigrator reads back.
     * Entities the task deletes (DeleteEntity) are left alone; a task without an EntityList
     * extracts nothing.
     */
    public void extract(YFSContext oEnv, YFCElement restartInfo) throws Exception
    {
        YFCElement eEntities = restartInfo.getChildElement("EntityList");
        if (eEntities == null)
            return;
        File dir = getXMLDirectory(restartInfo);
        dir.mkdirs();
        for (YFCElement eEntity : eEntities.getChildren("Entity"))
        {
            if (eEntity.getBooleanAttribute("DeleteEntity"))
                continue;
            YFCDocument doc = YFCDocument.createDocument(eEntity.getAttribute("Class") + "List");
            for (Object o : getDBHome(eEntity.getAttribute("Class")).listWithWhere((YFCDBContext) oEnv, "", Integer.MAX_VALUE))
            {
                doc.getDocumentElement().appendChild(((YFCEntity) o).getXML(doc, null));
                incrementStatistic(NUM_RECORDS_PROCESSED, 1);
            }
            try (PrintWriter out = new PrintWriter(new OutputStreamWriter(
                new FileOutputStream(new File(dir, eEntity.getAttribute("XMLFile"))), "UTF-8")))
            {
                out.print(doc.getString());
            }
        }
    }

    /**
     * The folder of a task's XML files: the TaskInfo's yfs.migrator.xml.directory attribute, else
     * that setting, else the working folder; a relative one is taken from the folder of the task XML.
     */
    protected File getXMLDirectory(YFCElement eRestartInfo)
    {
        String sDir = eRestartInfo.getAttribute(PROPERTY_XML_DIR);
        if (YFCCommon.isVoid(sDir))
            sDir = getProperty(PROPERTY_XML_DIR);
        File dir = new File(YFCCommon.isVoid(sDir) ? "." : sDir);
        return dir.isAbsolute() ? dir : new File(getDirectoryPrefix() + dir.getPath());
    }

    /**
     * The home of an entity class, &lt;yfs.dbhome.package&gt;.&lt;name&gt;DBHome.
     */
    protected YFCEntityDBHome getDBHome(String sClass) throws Exception
    {
        String sPackage = getProperty(PROPERTY_DBHOME_PACKAGE);
        if (YFCCommon.isVoid(sPackage))
            throw new YFCException("Property " + PROPERTY_DBHOME_PACKAGE + " is not set");
        return (YFCEntityDBHome) Class.forName(sPackage + "." + sClass + "DBHome").getMethod("getInstance").invoke(null);
    }

    public YFCDocument getStatistics()
    {
        return statistics;
    }

    public YFCDocument getErrors()
    {
        return errors;
    }

    /**
     * Adds to the named statistic of this task.
     */
    protected void incrementStatistic(String name, int count)
    {
        YFCElement root = statistics.getDocumentElement();
        root.setAttribute(name, root.getIntAttribute(name, 0) + count);
    }

    /**
     * Records a failed record of this task.
     */
    protected void addError(YFCElement record, Exception ex)
    {
        YFCElement error = errors.getDocumentElement().createChild("Error");
        error.setAttribute("ErrorDescription", String.valueOf(ex instanceof YFCException
            ? ((YFCException) ex).getAttribute(YFCException.ERROR_DESCRIPTION) : ex.getMessage()));
        if (record != null)
            error.importNode(record);
    }

    /**
     * Appends the errors of a task, if any, to the XML error log in the log folder.
     */
    public void appendError(YFCDocument taskErrors)
    {
        if (taskErrors == null || taskErrors.getDocumentElement() == null
            || !taskErrors.getDocumentElement().getChildren().hasNext())
            return;
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(
            new FileOutputStream(getLogDir() + getProperty(LOG_FILE_XML), true), "UTF-8")))
        {
            out.println(taskErrors.getDocumentElement().getString(false));
        }
        catch (Exception ex)
        {
            throw new YFCException(ex);
        }
    }

    /**
     * The log folder setting with a trailing separator ("" when not set, the working folder).
     */
    public String getLogDir()
    {
        String dir = getProperty(PROPERTY_LOG_DIR);
        if (YFCCommon.isVoid(dir))
            return "";
        new File(dir).mkdirs();
        return (dir.endsWith("/") || dir.endsWith(File.separator)) ? dir : dir + File.separator;
    }

    /**
     * A variable property of the task first, else the system property.
     */
    public String getProperty(String name)
    {
        String value = taskInfoVariableProperties.getProperty(name);
        return (value != null) ? value : YFSSystem.getProperty(name);
    }

    public String basename(String className)
    {
        return className.substring(className.lastIndexOf('.') + 1);
    }

    public void commit(YFSContext oEnv) throws Exception
    {
        oEnv.commit();
    }

    public void rollback(YFSContext oEnv) throws Exception
    {
        oEnv.rollback();
    }
}
