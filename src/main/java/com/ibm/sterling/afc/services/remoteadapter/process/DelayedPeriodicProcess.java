/*
 * Runs a wrapped task over and over on the calling thread, sleeping a fixed interval after each
 * successful run, until the thread is interrupted or the task throws a runtime exception while
 * continueOnFailure is false.
 */
package com.ibm.sterling.afc.services.remoteadapter.process;

import java.util.concurrent.TimeUnit;

public class DelayedPeriodicProcess implements Runnable
{
    private final Runnable process;
    private final boolean continueOnFailure;
    private final long timeLengthMillis;

    public DelayedPeriodicProcess(Runnable process, boolean continueOnFailure, long timeLength, TimeUnit timeUnit)
    {
        this.process = process;
        this.continueOnFailure = continueOnFailure;
        // The interval is converted once to milliseconds, e.g. 5 SECONDS becomes 5000.
        this.timeLengthMillis = TimeUnit.MILLISECONDS.convert(timeLength, timeUnit);
    }

    @Override
    public void run()
    {
        // Thread.interrupted clears the interrupt flag as it tests it.
        while (!Thread.interrupted())
        {
            try
            {
                this.getProcess().run();
                Thread.sleep(this.getWaitTimeMillis());
            }
            catch (RuntimeException | InterruptedException ex)
            {
                // Interruption always stops the loop; other failures only when not configured to continue
                if (!(ex instanceof InterruptedException) && this.continueOnFailure())
                {
                    // Continuing skips the sleep, so a failing task runs again at once.
                    continue;
                }
                break;
            }
        }
    }

    protected Runnable getProcess()
    {
        return this.process;
    }

    protected boolean continueOnFailure()
    {
        return this.continueOnFailure;
    }

    protected long getWaitTimeMillis()
    {
        return this.timeLengthMillis;
    }
}
