/*
 * Thread-safe first-in, first-out queue of migration tasks, shared by the threads that add tasks
 * and the worker threads that take them, and guarded by the queue's own monitor. Tasks are
 * accepted only while the queue is open. Workers call nextTask, which waits in timed rounds while
 * the queue is empty and returns null once it is closed. Recording the first exception closes the
 * queue, which wakes every waiting worker. While closed, size and hasMoreTasks report nothing,
 * even if tasks are still in the list.
 */
package com.pelmevel.tools.migrator;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.List;

public class MigrationQueue
{
    public MigrationQueue()
    {
        openQueue();

        // DEFAULT_TIME_OUT is in milliseconds because it is passed to Object.wait, so idle workers
        // recheck the queue every 10 seconds.
        setTimeOut(DEFAULT_TIME_OUT);
    }

    public void openQueue()
    {
        synchronized(this)
        {
            if (!queueOpen )
            {
                queueOpen = true;
                // Closing never clears the list, so tasks added before a close are still queued
                // after a reopen.
                if (null == taskQ)
                    taskQ = new ArrayList();
            }
        }
    }

    public void closeQueue()
    {
        synchronized(this)
        {
            if (queueOpen )
            {
                queueOpen = false;
                // Wakes every worker blocked in nextTask so it sees the closed flag and returns
                // null instead of waiting out its timeout.
                notifyAll();
            }
        }
    }

    public boolean hasException()
    {
        synchronized(this)
        {
            return _bExceptionFound;
        }
    }

    public void setException(Exception e)
    {
        synchronized(this)
        {
            // Only the first exception is kept and closes the queue; later calls are ignored.
            if ( !_bExceptionFound )
            {
                _bExceptionFound = true;
                _queueException =  e;
                closeQueue();
            }
        }
    }

    public Exception getException()
    {
        synchronized(this)
        {
            return _queueException;
        }
    }

    public void setTimeOut(long mills)
    {
        synchronized(this)
        {
            _timeout = mills;
            // Wakes waiters so their next wait uses the new timeout; a value of 0 makes
            // Object.wait block until notified.
            notifyAll();
        }
    }

    /**
     * Returns the timeout value set on this Queue.
     */
    public long getTimeOut()
    {
        synchronized(this)
        {
            return _timeout;
        }
    }


    /**
     * Add the specified Tasks to the queue so that they can be processed.
     */
    public void addTasks(List tasks)
    {
        synchronized(this)
        {
            // Tasks offered to a closed queue are dropped without notice.
            if (queueOpen)
            {
                taskQ.addAll(tasks);
                notifyAll();
            }
        }
    }

    private static final YFCLogCategory cat = YFCLogCategory.instance(MigrationQueue.class);

    /**
     * Waits for the next task from the work queue, which might be empty,
     * waking up after the timeout defined on the Queue to check again.
     * Returns null once the queue is closed.
     */
    public Object nextTask(MultiThreadedMigrator.MigrationThread worker)
    {
        synchronized(this)
        {

            // A loop rather than a single wait, because timeouts, swallowed interrupts and
            // notifyAll calls made for other reasons all return here to recheck both conditions.
            while(taskQ.size() == 0 && queueOpen)
            {
                try
                {
                    // The worker is marked free before it blocks, so its state shows it is idle
                    // while waiting.
                    worker.markFree(true);
                    cat.debug("Waiting for more Tasks");
                    wait(getTimeOut());
                }
                catch(InterruptedException e){}
            }
            Object iTask = null;
            if (taskQ.size() > 0 && queueOpen)
            {
                iTask = taskQ.remove(0);
                worker.markFree(false);
                // Emptying the queue notifies other threads waiting on this monitor.
                if (taskQ.size() == 0)
                    notifyAll();
            }
            else
            {
                // Reached only when the queue is closed: the worker stays marked free and gets
                // null, even if tasks remain in the list.
                worker.markFree(true);
            }
            return iTask;
        }
    }

    /**
     * Size of the Work Queue
     */
    public int size()
    {
        synchronized(this)
        {
            if (queueOpen)
                return taskQ.size();
            else
                return 0;
        }
    }

    /**
     * Checks if there are more tasks in the queue.
     */
    public boolean hasMoreTasks()
    {
        synchronized(this)
        {
            return (queueOpen && (taskQ.size() > 0));
        }
    }

    public boolean isOpen()
    {
        synchronized (this)
        {
            return queueOpen;
        }
    }

    private ArrayList taskQ = null;
    private static final long DEFAULT_TIME_OUT = 10000;
    private boolean queueOpen = false;
    private boolean _bExceptionFound = false;
    private long _timeout;
    private Exception _queueException = null;

}
