/*
 * Runs a batch of queued activity tracking jobs on a background thread, then keeps asking
 * SCActivity for more until it gets null. Jobs in a batch are grouped by event id, and their
 * configs are merged into one set of listeners per event. Each listener is then called once with
 * every document of that group. The provider's thread-local hooks are called on this thread before
 * the first batch and after the last.
 */
package com.obbenor.activity;

import com.obbenor.baseutil.SCUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * Queue and process events in the background. 
 */
class SCActivityTrackingWorker extends Thread {

    /**
     * docs keeps each job's document in queue order; listeners is keyed by listener id, so a later
     * job with the same id replaces the earlier entry instead of adding a second call.
     */
    class CombinedListeners {
        ArrayList<Document> docs = new ArrayList<Document>();
        HashMap<String, ISCActivityEventListener> listeners = new HashMap<String, ISCActivityEventListener>();
    }

    /**
     * Set by setJobs before start; run processes this first batch before polling for more.
     */
    private volatile ArrayList<SCActivityTrackingJob> jobs;

    @Override
    public void run() {
        SCActivity.processWorkerThreadLocal();
        processJobs(jobs);
        while (true) {
            // Null, which also clears SCActivity's worker reference, means the queue is empty or
            // below the batch threshold; a later enqueue or timer tick starts a new worker.
            ArrayList<SCActivityTrackingJob> moreJobs = SCActivity.getMoreJobs();
            if (moreJobs == null) {
                break;
            }
            processJobs(moreJobs);
        }
        SCActivity.cleanWorkerThreadLocal();
    }

    /**
     * Invoke event listeners for the array of jobs.
     */
    private void processJobs(ArrayList<SCActivityTrackingJob> jobs) {
        // The combined listener lists, hashed by event id.
        HashMap<String, CombinedListeners> flattenMap = flattenJobs(jobs);

        // Invoke listeners with the raised event, eventData tuple.
        for (String eventId : flattenMap.keySet()) {
            CombinedListeners combinedListeners = flattenMap.get(eventId);
            for (ISCActivityEventListener listener : combinedListeners.listeners.values()) {

                // Skip null listeners.
                if (listener == null) {
                    continue;
                }

                try {
                    // Every listener of the event gets the same list: jobs for "login" with
                    // documents d1 and d2, whose configs both name listener id "a", lead to one
                    // call of "a" with [d1, d2].
                    listener.onRaiseEvent(eventId, combinedListeners.docs);
                } catch (Exception e) {
                    // A throwing listener is logged and skipped, so the rest of the batch still
                    // runs.
                    Logger logger = LoggerFactory.getLogger(SCActivityTrackingWorker.class);
                    if (logger.isErrorEnabled()) {
                        logger.error("Exception occurred while invoking event listener " 
                                    + listener.getClass().getCanonicalName(), e);
                    }
                }
            }
        }
    }

    /**
     * Flattens out the array of jobs into a set of listeners hashed by event id.
     */
    private HashMap<String, CombinedListeners> flattenJobs(ArrayList<SCActivityTrackingJob> jobs) {
        // The returned value, the Combined listener lists, hashed by event id.
        HashMap<String, CombinedListeners> combinedListenersPerEventMap = new HashMap<String, CombinedListeners>();

        // Config ids and listener ids are deduplicated within each job only; across jobs, equal
        // listener ids meet in the combined map.
        for (SCActivityTrackingJob job : jobs) {

            // Used to hold the listener ids which have been registered for this event.
            HashMap<String, Object> foundListenerIds = new HashMap<String, Object>();

            // Used to hold the config parameters which have been merged so far.
            HashMap<String, Object> foundConfigIds = new HashMap<String, Object>();

            String eventId = job.getEventId();
            Document eventData = job.getEventData();
            CombinedListeners combinedListeners = combinedListenersPerEventMap.get(eventId);
            if (combinedListeners == null) {
                combinedListeners = new CombinedListeners();
                combinedListenersPerEventMap.put(eventId, combinedListeners);
            }
            // The document is added before any config check, so a job with no configs still
            // reaches listeners found by other jobs of the same event id.
            combinedListeners.docs.add(eventData);

            ArrayList<ArrayList<ISCActivityConfig>> configsLists = job.getConfigs();
            if (configsLists == null || configsLists.size() == 0) {
                continue;
            }
            for (ArrayList<ISCActivityConfig> l : configsLists) {
                if (l == null || l.size() == 0) {
                    continue;
                }
                for (ISCActivityConfig config : l) {
                    // A config id already seen in this job is skipped, so the source listed first,
                    // the provider, wins.
                    if (foundConfigIds.containsKey(config.getId())) {
                        continue;
                    }
                    foundConfigIds.put(config.getId(), null);
                    if (!config.hasListeners(eventId)) {
                        continue;
                    }
                    HashMap<String, ISCActivityEventListener> listeners = config.getListeners(eventId);
                    if (listeners == null || listeners.size() == 0) {
                        continue;
                    }
                    for (Map.Entry<String, ISCActivityEventListener> entry : listeners.entrySet()) {
                        String listenerId = entry.getKey();
                        if (foundListenerIds.containsKey(listenerId)) {
                            continue;
                        }
                        // The id is marked before the void check, so a void entry also blocks a
                        // later listener with the same id in this job.
                        foundListenerIds.put(listenerId, null);
                        ISCActivityEventListener listener = entry.getValue();
                        if(SCUtil.isVoid(listener)) {
                            continue;
                        }
                        combinedListeners.listeners.put(listenerId, listener);
                   }
                }
            }
        }

        return combinedListenersPerEventMap;
    }

    SCActivityTrackingWorker setJobs(ArrayList<SCActivityTrackingJob> jobs) {
        this.jobs  = jobs;
        return this;
    }
}
