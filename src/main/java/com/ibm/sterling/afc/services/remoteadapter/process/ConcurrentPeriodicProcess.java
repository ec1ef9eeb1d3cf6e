package com.ibm.sterling.afc.services.remoteadapter.process;

/**
 * Convenience class for executing a periodic or repeating process on its own thread.
 */
public class ConcurrentPeriodicProcess
{
    private final Thread process;

    public ConcurrentPeriodicProcess(DelayedPeriodicProcess process, String processName, boolean daemon)
    {
        // Daemon status is set here because Thread.setDaemon is rejected once the thread has
        // started.
        this.process = new Thread(process, processName);
        this.process.setDaemon(daemon);
    }

    public void start() throws IllegalThreadStateException
    {
        // A thread can start only once; a second call throws IllegalThreadStateException.
        getProcess().start();
    }

    public void stop() throws SecurityException
    {
        // Only sets the interrupt flag; the periodic loop ends at its next check or sleep.
        getProcess().interrupt();
    }

    protected Thread getProcess()
    {
        return this.process;
    }
}
