/*
 * Contract that every task class implements for MigratorMain, plus shared task XML names, property
 * keys and statistic names. MigratorMain creates one instance per task and calls migrate or
 * extract with that task's TaskInfo element. It reads getMigrationStatus to decide whether to skip
 * a task and in what order to run it. After each call it collects getErrors and getStatistics.
 */
package com.pelmevel.tools.migrator;

import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

public interface Migrator extends PLTLiterals
{
    /**
     * Readable aliases for getMigrationStatus results, where true means the task is complete.
     */
    public static final boolean DONE = true;
    public static final boolean NOT_DONE  = false;

    public static final String STATISTICS = "Statistic(s)";
    public static final String TABLES="Table(s)";
    public static final String CLASS="Class";
    public static final String LIST_CLASS="ChildListClass";
    public static final String WHEN="When";
    public static final String COMMITS="Commits";
    public static final String TASK="Task";
    public static final String CHILD_TASKS="ChildTasks";
    /**
     * Element name TaskInfo, used both as the root of a reference file and as the child of each
     * task passed to migrators as restart info.
     */
    public static final String RESTART_INFO="TaskInfo";
    public static final String CONNECTION_INFO="ConnectionInfo";
    /**
     * Boolean TaskInfo attribute; setTotalCount does not count tasks that have it set unless
     * extracting.
     */
    public static final String COMPLETED = "Completed";
    public static final String IS_HISTORY = "History";
    public static final String UPGRADE_XML = "UpgradeXML";
    public static final String UPGRADE_VERSION = "UpgradeVersion";


    /**
     * Values of the When attribute, choosing whether a task's migrator runs before or after its
     * ChildTasks.
     */
    public static final String FIRST="First";
    public static final String AFTER_CHILDREN="AfterChildren";

    // Types of Users
    public static final String USER_TYPE_SUPPLIER = "SUPPLIER";
    public static final String USER_TYPE_ENTERPRISE = "ENTERPRISE";
    public static final String USER_TYPE_ENTERPRISE_NETWORK = "INTERNAL";

    // Statistics Literals
    public static final String NUM_RECORDS_INSERTED = "NumRecordsInserted";
    public static final String NUM_RECORDS_PROCESSED = "NumRecordsProcessed";
    public static final String NUM_RECORDS_ERRORED = "NumRecordsErrored";
    public static final String NUM_RECORDS_UPDATED = "NumRecordsUpdated";
    public static final String NUM_RECORDS_DELETED = "NumRecordsDeleted";

    public static final String COMMIT_COUNT="CommitCount";

    // Default Keyword
    public static final String DEFAULT = "DEFAULT";

    // Property & Literal String
    public static final String VARIABLE_FILE = "VariableFile";

    // Property Constants
    public static final String PROPERTY_XML_DIR = "yfs.migrator.xml.directory";
    public static final String PROPERTY_UPGRADE_XML_DIR = "yfs.migrator.upgrade.xml.directory";
    /**
     * Package prepended to task class names that fail to load as given.
     */
    public static final String PROPERTY_MIGRATOR_CLASSES_PACKAGE_NAME = "yfs.migrator.package";
    public static final String PROPERTY_DBHOME_PACKAGE = "yfs.dbhome.package";
    public static final String PROPERTY_LOG_DIR = "yfs.migrator.log.dir";
    public static final String PROPERTY_PROTECT_ENTITIES_FROM_DELETE="yfs.migrator.protect.entities.fromdelete";
    public static final String PROPERTY_PROTECT_ENTITIES_FROM_CHANGE="yfs.migrator.protect.entities.fromchange";
    public static final String PROPERTY_PROTECT_ATTRIBUTES="yfs.migrator.protect.attributes";

    public static final String LOG_FILE_XML = "yfs.migrator.xmlerror.log.file";
    public static final String LOG_FILE = "yfs.migrator.error.log.file";
    /**
     * Statistics file name appended to the log directory when no -statFile option is given.
     */
    public static final String STATISTICS_FILE = "yfs.migrator.statistics.file";

    /**
     * Called with the task's TaskInfo element; MigratorMain skips the call when getMigrationStatus
     * already returns true.
     */
    public void migrate(YFSContext oEnv, YFCElement restartInfo) throws Exception;
    public void extract(YFSContext oEnv, YFCElement restartInfo) throws Exception;
    public boolean getMigrationStatus(YFCElement eRestartInfo);
    /**
     * Read after each call and appended to the statistics file, stamped with the end time and task
     * name.
     */
    public YFCDocument getStatistics();
    public YFCDocument getErrors();
}
