package com.obbenor.activity;

/**
 * Wait for configured number of seconds for worker ready queued up activity 
 * tracking events. An in-memory queue is flushed when the timer fires.
 */
class SCActivityTrackingTimer extends Thread {
    private volatile long sleepTime;
    private volatile boolean stop = false;

    @Override
    public void run() {
        while (true) {
            synchronized (this) {
                try {
                    // Seconds become milliseconds, so 30 waits 30000 ms. A value of 0 waits until
                    // notify. Interrupts are ignored; only prepareStop ends the loop.
                    wait(sleepTime * 1000);
                } catch (InterruptedException e) {
                }
                if (stop) {
                    return;
                }
            }
            SCActivity.purgeRemainingJobs();
        }
    }

    SCActivityTrackingTimer setSleepTime(long sleepTime) {
        this.sleepTime  = sleepTime;
        return this;
    }

    void prepareStop() {
        stop = true;
    }
}
