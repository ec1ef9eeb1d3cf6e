/*
 * Spreads one migration's work items over worker threads through a shared queue. migrate fills the
 * queue, starts the workers, then waits on the queue's monitor until the queue is closed, or until
 * it is empty and every worker is free. It then closes the queue, joins every worker and rethrows
 * any stored failure.
 */
package com.pelmevel.tools.migrator;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A task whose work items (from getTasks) are handed out through a MigrationQueue to worker
 * threads, each with a context of its own that is committed after every item. The first failure
 * closes the queue and is thrown once the workers have stopped; the task is marked done only when
 * every item went through.
 */
public abstract class MultiThreadedMigrator extends DefaultMigratorImpl
{
    protected abstract List getTasks(YFSContext oEnv, YFCElement eRestartInfo) throws Exception;

    /**
     * Runs on worker threads, possibly at the same time, with each worker's own context rather
     * than the oEnv given to migrate.
     */
    protected abstract void processTask(YFSContext oEnv, Object task) throws Exception;

    protected int getThreadCount()
    {
        return Runtime.getRuntime().availableProcessors();
    }

    public void migrate(YFSContext oEnv, YFCElement eRestartInfo) throws Exception
    {
        if (getMigrationStatus(eRestartInfo))
            return;
        MigrationQueue queue = new MigrationQueue();
        queue.addTasks(getTasks(oEnv, eRestartInfo));
        List<MigrationThread> workers = new ArrayList<MigrationThread>();
        // Math.max keeps at least one worker even when getThreadCount returns zero or less.
        for (int i = 0; i < Math.max(1, getThreadCount()); i++)
        {
            MigrationThread worker = new MigrationThread(queue);
            workers.add(worker);
            worker.start();
        }
        synchronized (queue)
        {
            // The 100 ms timeout rechecks the exit condition even if no notify arrives.
            while (queue.isOpen() && (queue.hasMoreTasks() || !allFree(workers)))
                queue.wait(100);
        }
        queue.closeQueue();
        for (MigrationThread worker : workers)
            worker.join();
        // A stored failure skips setMigrationStatus, so the task is not recorded as done.
        if (queue.hasException())
            throw queue.getException();
        setMigrationStatus(DONE, eRestartInfo);
    }

    private static boolean allFree(List<MigrationThread> workers)
    {
        for (MigrationThread worker : workers)
        {
            if (!worker.isFree())
                return false;
        }
        return true;
    }

    public class MigrationThread extends Thread
    {
        private final MigrationQueue queue;
        /**
         * Starts false so a worker that has not reached the queue yet counts as busy, and migrate
         * cannot stop early.
         */
        private volatile boolean free = false;

        MigrationThread(MigrationQueue queue)
        {
            this.queue = queue;
        }

        public void markFree(boolean bFree)
        {
            free = bFree;
        }

        public boolean isFree()
        {
            return free;
        }

        public void run()
        {
            YCPContext ctx = null;
            try
            {
                ctx = new YCPContext("SYSTEM", basename(MultiThreadedMigrator.this.getClass().getName()));
                Object task;
                while ((task = queue.nextTask(this)) != null)
                {
                    processTask(ctx, task);
                    // Committing per item keeps earlier items when a later one fails; rollback
                    // undoes only the failing item's uncommitted work.
                    ctx.commit();
                }
            }
            catch (Exception ex)
            {
                try
                {
                    if (ctx != null)
                        ctx.rollback();
                }
                catch (Exception ignore)
                {
                }
                queue.setException(ex);
            }
            finally
            {
                // Set even after a failure so migrate's wait loop can finish.
                markFree(true);
                if (ctx != null)
                    ctx.close();
            }
        }
    }
}
