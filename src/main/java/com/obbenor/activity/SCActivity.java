package com.obbenor.activity;

import com.obbenor.baseutil.SCUtil;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * This singleton provides an API for raising activity tracking events. 
 */
public class SCActivity {

    /**
     * Raises an activity tracking event.
     */
    public static void raiseEvent(String eventId, Document eventData) {
        // Events with a void id or no document are dropped silently, before any provider or
        // interceptor is called.
        if (SCUtil.isVoid(eventId) || eventData == null) {
            return;
        }
        // This check must come before any use of trackingProvider. The flag becomes true only
        // after a provider has been assigned, so while it is false the provider may be null.
        if (!isActivityTrackingEnabled()) {
            return;
        }

        ArrayList<ArrayList<ISCActivityConfig>> finalConfigs = new ArrayList<ArrayList<ISCActivityConfig>>();

        // Add configuration from the tracking provider.
        finalConfigs.add(trackingProvider.getConfigs(eventId, eventData));
        // The document is changed in place, and the same reference is queued. Each interceptor's
        // getConfigs sees edits made by the provider and by earlier interceptors. Listeners run
        // later on another thread and see the document as it is then.
        trackingProvider.modifyEventData(eventId, eventData);

        if (interceptors.size() > 0) {
            for (ISCActivityTrackingInterceptor interceptor : interceptors) {
                // A null list is accepted here; the worker skips it. List order is provider first,
                // then interceptors in registration order.
                finalConfigs.add(interceptor.getConfigs(eventId, eventData));
                interceptor.modifyEventData(eventId, eventData);
            }
        }
        // The job is queued, not dispatched, so listeners never run on the caller's thread.
        addJobInQueue(eventId, finalConfigs, eventData);
        return;
    }

    /**
     * This method allows caller to provide the request object. The framework
     * will pass this reference to all the interceptors and tracking provider.
     */
    public static void raiseEvent(String eventId, Document eventData,
            HttpServletRequest request) {
        if (SCUtil.isVoid(eventId) || eventData == null) {
            return;
        }
        if (!isActivityTrackingEnabled()) {
            return;
        }

        ArrayList<ArrayList<ISCActivityConfig>> finalConfigs = new ArrayList<ArrayList<ISCActivityConfig>>();

        // Add configuration from the tracking provider.
        finalConfigs.add(trackingProvider.getConfigs(eventId, eventData, request));
        trackingProvider.modifyEventData(eventId, eventData, request);

        if (interceptors.size() > 0) {
            for (ISCActivityTrackingInterceptor interceptor : interceptors) {
                finalConfigs.add(interceptor.getConfigs(eventId, eventData, request));
                interceptor.modifyEventData(eventId, eventData, request);
            }
        }
        addJobInQueue(eventId, finalConfigs, eventData);
        return;
    }

    /**
     * @return 
     * True if tracking is on for the jvm.
     */
    public static boolean isActivityTrackingEnabled() {
        return activityTrackingEnabled;
    }

    /**
     * Get value for a specific event id. A tracking provider can implement a finer
     * grain of control on whether an events needs to be pushed to listeners or not.
     * If activity tracking framework is not enabled globally, method will return
     * false for all events.
     * 
     * @param eventId
     * @return
     * Null event id is disallowed.
     */
    public static boolean isActivityTrackingEnabled(String eventId) {
        // Only null is rejected here; an empty id is passed on to the provider.
        if (eventId == null) {
            return false;
        }
        if (!isActivityTrackingEnabled()) {
            return false;
        }
        return trackingProvider.isActivityTrackingEnabled(eventId);
    }

    /**
     * Get value for a specific event id. A tracking provider can implement a finer
     * grain of control on whether an events needs to be pushed to listeners or not.
     * If activity tracking framework is not enabled globally, method will return
     * false for all events.
     * 
     * @param eventId
     * @return
     * Null event id is disallowed.
     */
    public static boolean isActivityTrackingEnabled(String eventId, HttpServletRequest request) {
        if (eventId == null) {
            return false;
        }
        if (!isActivityTrackingEnabled()) {
            return false;
        }
        return trackingProvider.isActivityTrackingEnabled(eventId, request);
    }

    /**
     * This method adds a configuration interceptor at the container level.
     * Configuration interceptors return a list of objects that implement 
        interface ISCActivityConfig. Registered listeners from the config 
        objects receive the event. 
        Configuration interceptors receive in the request parameter, 
        the request object (servlet request usually) causing the event or
        null.
        Implmentors of the interface can access request parameters, 
        and maintain an aggregate configuration based on any returned live 
        configurations from 0 or more interceptors.
     */
    public static void addInterceptor(ISCActivityTrackingInterceptor interceptor) {
        // Duplicates are allowed, and such an interceptor is consulted once per registration.
        interceptors.add(interceptor);
    }

    public static void removeInterceptor(ISCActivityTrackingInterceptor interceptor) {
        interceptors.remove(interceptor);
    }

    //------------------------------------------------------------------------
    // Implementation 
    //------------------------------------------------------------------------

    private static ISCActivityTrackingProvider trackingProvider;
    private static ArrayList<ISCActivityTrackingInterceptor> interceptors 
                = new ArrayList<ISCActivityTrackingInterceptor>();
    private static SCActivityTrackingWorker worker = null;
    private static SCActivityTrackingTimer timer = null;
    private static boolean activityTrackingEnabled = false;
    private static int batchSize = 1;
    private static int maxDelay = 0;
    private static int warnTriggerCount = 0;
    /**
     * Only ever replaced, never cleared, while the class lock is held; a worker keeps the list it
     * was handed.
     */
    private static volatile ArrayList<SCActivityTrackingJob> jobs = new ArrayList<SCActivityTrackingJob>();

    /**
     * Sets the provider for tracking services.
     * Currently unsupported: always throws UnsupportedOperationException.
     */
    public synchronized static void setActivityTrackingProvider(ISCActivityTrackingProvider provider) {
        boolean unsupported = true;
        if (unsupported) {
            throw new UnsupportedOperationException();
        }

        Logger logger = LoggerFactory.getLogger(SCActivity.class);
        if (logger.isDebugEnabled()) {
            logger.debug("Setting a new provider ..");
        }

        // Process any existing jobs with old settings.
        purgeRemainingJobs();

        // Update parameters according to the new provider.
        trackingProvider = provider;
        activityTrackingEnabled = trackingProvider.isActivityTrackingEnabled();
        int newMaxDelay = trackingProvider.getMaxDelay();
        int newBatchSize = trackingProvider.getBatchSize();

        // If the provider incorrectly set both to disabled, turn it off.
        if (newMaxDelay < 0 && newBatchSize <= 0) {
            newMaxDelay = 0;
            // Batch size 1 and delay 0 mean every event starts dispatch at once, with no timer.
            newBatchSize = 1;
        }

        // Check if a new worker timer is required.
        boolean turnOffTimer = !activityTrackingEnabled || newMaxDelay <= 0 || newBatchSize == 1; 
        if (turnOffTimer) {
            stopTimer();
        } else if (timer == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Creating a new timer thread for activity tracking.");
            }
            initializeTimer(newMaxDelay);
        } else if (newMaxDelay != maxDelay) {
            synchronized (timer) {
                timer.setSleepTime(maxDelay);
                timer.notify();
            }
        }

        maxDelay = newMaxDelay;
        batchSize = newBatchSize;
        warnTriggerCount = trackingProvider.getWarningTriggerCount();

        if (logger.isDebugEnabled()) {
            logger.debug("New Parameters:");
            logger.debug("Batch Size:" + batchSize);
            logger.debug("Max Delay:" + maxDelay);
            logger.debug("Max In Memory:" + warnTriggerCount);
        }
    }

    /**
     * Initialize the timer which controls the queue of activity tracking 
     * events over an idle period.
     * 
     * This method ensures that only one instance of timer thread exists
     * per jvm. Access to the method is synchronized in the caller.
     * Sleep time is in seconds.
     */
    private static void initializeTimer(int sleepTime) {
        if (timer != null) {
            return;
        }
        // Sleep time is in seconds. Daemon threads keep neither the timer nor the worker from
        // letting the JVM exit.
        timer = new SCActivityTrackingTimer().setSleepTime(sleepTime);
        timer.setDaemon(true);
        timer.setName("Activity Tracking Timer");
        timer.start();
    }

    /**
     * Creates a job and adds it to the queue of activity tracking events.
     */
    private static void addJobInQueue(String eventId, ArrayList<ArrayList<ISCActivityConfig>> configs, Document eventData) {
        addJobInQueue1(new SCActivityTrackingJob().setConfigs(configs).setEventData(eventData).setEventId(eventId));
    }

    /**
     * Add a job to the queue and start a worker if 
     * the queued jobs should be processed.
     */
    private synchronized static void addJobInQueue1(SCActivityTrackingJob job) {
        // Runs under the class lock together with getMoreJobs, so a job cannot be added between a
        // worker's last check and its exit.
        jobs.add(job);
        if (shouldProcessJobs()) {
            initializeWorker();
        }
    }

    /**
     *  
     * @return 
     * Yes if the number of queued up jobs should be processed.
     */
    private static boolean shouldProcessJobs() {
        int numberOfPendingJobs = jobs.size();
        // Logged on every add at or above the count, not once. For example, with a count of 100,
        // jobs 100, 101 and so on each log a warning.
        if (warnTriggerCount > 0 && numberOfPendingJobs >= warnTriggerCount) {
            Logger logger = LoggerFactory.getLogger(SCActivity.class);
            if (logger.isWarnEnabled()) {
                logger.warn("Number of activity tracking jobs in memory reached " + warnTriggerCount);
            }
        }
        // With batch size 10 and delay 30, the ninth job waits and the tenth starts a worker. A
        // delay of 0 processes every job at once, whatever the batch size.
        return (batchSize > 0 && numberOfPendingJobs >= batchSize) || maxDelay == 0; 
    }

    /**
     * Method is called from the worker threads to get more jobs to process.
     * Returns null when the worker should stop.
     */
    static synchronized ArrayList<SCActivityTrackingJob> getMoreJobs() {
        if (jobs.size() == 0) {
            Logger logger = LoggerFactory.getLogger(SCActivity.class);
            if (logger.isDebugEnabled()) {
                logger.debug("Stoping worker thread for activity tracking.");
            }
            //  Stop the worker thread
            worker = null;
            // Clearing worker under the lock lets the next addJobInQueue1 or timer tick start a
            // new one.
            return null;
        }

        if (shouldProcessJobs()) {
            // The whole queue is handed over and replaced, so the worker reads it without holding
            // the lock.
            ArrayList<SCActivityTrackingJob> j = jobs;
            jobs = new ArrayList<SCActivityTrackingJob>();
            return j;
        } else {
            // Jobs below the batch size stay queued for the timer or for later adds.
            worker = null;
            return null;
        }
    }

    /**
     * Initialize a new worker thread for activity tracking. All calls to the 
     * method are synchronized in the callers.
     */
    private static void initializeWorker() {
        // At most one worker runs at a time. Jobs added meanwhile are picked up through
        // getMoreJobs.
        if (worker != null) {
            return;
        }
        Logger logger = LoggerFactory.getLogger(SCActivity.class);
        if (logger.isDebugEnabled()) {
            logger.debug("Creating a new worker thread for activity tracking.");
        }
        // The current queue goes to the new worker, and later events start a fresh list.
        ArrayList<SCActivityTrackingJob> j = jobs;
        jobs = new ArrayList<SCActivityTrackingJob>();
        worker = new SCActivityTrackingWorker();
        worker.setName("Activity Tracking Worker");
        worker.setDaemon(true);
        worker.setJobs(j);
        worker.start();
    }

    /**
     * Starts a worker to process any queued events, if a provider
     * has been set and there are pending jobs.
     */
    public synchronized static void purgeRemainingJobs() {
        if (trackingProvider == null) {
            return;
        }
        // Used by the timer. It ignores the batch size, so a partial batch is flushed after the
        // delay. If a worker is already running, nothing happens here.
        if (jobs.size() == 0) {
            return;
        }
        initializeWorker();
    }

    /**
     * Stop the timer.
     */
    static synchronized void stopTimer() {
        if (timer == null) {
            return;
        }
        Logger logger = LoggerFactory.getLogger(SCActivity.class);
        if (logger.isDebugEnabled()) {
            logger.debug("Stoping timer thread for activity tracking.");
        }
        // The flag is set while holding the timer's monitor, and notify wakes its wait. The timer
        // then sees stop at once instead of after a full sleep.
        synchronized (timer) {
            timer.prepareStop();
            timer.notify();
        }

        // Clearing the field lets initializeTimer create a new timer later.
        timer = null;
    }

    /** 
     * This method is to be called by the worker thread to initialize
     * thread local variables. Do not call this method from your threads.
     */
    public static void processWorkerThreadLocal() {
        // Reached only from worker threads, which start only after an event passed the enabled
        // check.
        trackingProvider.processWorkerThreadLocal();
    }

    /** 
     * This method is called by the workers only to signal stopping.
     * Do not call this method from your threads.
     */
    public static void cleanWorkerThreadLocal() {
        trackingProvider.cleanWorkerThreadLocal();
    }
}
