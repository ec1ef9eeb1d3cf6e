package com.pelmevel.tools.migrator;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * A task with no work of its own, that groups child tasks (FCReconciler's migration file): when it
 * runs it only records its TaskInfo as completed.
 */
public class DoNothingMigrator extends DefaultMigratorImpl
{
    public void migrate(YFSContext oEnv, YFCElement eRestartInfo) throws Exception
    {
        setMigrationStatus(DONE, eRestartInfo);
    }
}
