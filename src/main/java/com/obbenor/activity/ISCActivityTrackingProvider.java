package com.obbenor.activity;

import javax.servlet.http.HttpServletRequest;

/**
 * This interface is an extension point for activity tracking framework. 
 * Products embedding the framework can use this interface to fully participate
 * in the framework.
 * 
 * Implementations have full freedom on implementing supported methods.
 * 
 */
public interface ISCActivityTrackingProvider extends ISCActivityTrackingInterceptor {

    /**
     * This method is invoked by the framework when the setActivityTrackingProvider
     * method has been called.
     * @return
     * A boolean value indicating whether the activity tracking feature is
     * enabled. If activity tracking is disabled for the jvm,  
     * all calls to the activity tracking raiseEvent API will be ignored.
     */
    public boolean isActivityTrackingEnabled();

    /**
     * Allows the provider to indicate whether the given event should be
     * tracked, if framework is enabled for tracking and the provider has been set.
     * @param eventId
     * The id of the event.
     * @return
     * A boolean value indicating whether the event should be tracked or not.
     */
    public boolean isActivityTrackingEnabled(String eventId);

    /**
     * Allows the provider to indicate whether the given event should be
     * tracked, if framework is enabled for tracking and the provider has been set.
     * @param eventId
     * The id of the event.
     * @param request
     * The request causing the event.
     * @return
     * A boolean value indicating whether the event should be tracked or not.
     */
    public boolean isActivityTrackingEnabled(String eventId, HttpServletRequest request);

    /**
     * The framework calls this method to retrieve the provider's suggested
     * number of events to batch-up for processing. If suggested batch size 
     * is > 1, event data is batched-up until either the batch-size limit is
     * reached or the max delay timer has fired.
     * Will be called once after the framework has set a provider.
     * @return
     * Suggested number of events to batch-up for processing. 
     */
    public int getBatchSize();

    /**
     * If suggested batch-size is greater than 1, the framework queues the
     * activity tracking events as they arrive by calls to raiseEvent API. The   
     * framework processes the event immediately if it has batched-up as 
     * many events as specified per batch size, OR will wait for a maximum of this 
     * much time before processing whatever has been batched-up so far.
     * Will be called once after the framework has set a tracking provider.
     * @return
     * The number of seconds framework should wait before processing whatever has been 
     * batched-up.
     */
    public int getMaxDelay();

    /**
     * When framework has been set a non-zero warning trigger count, queued items which are 
     * above the count will trigger a warning entry.
     * @return
     * A positive number indicating the warning trigger count.
     */
    public int getWarningTriggerCount();

    /**
     * This method is called by the worker prior to disptaching any events.
     * Implementations are expected to build any thread local storage here.
     */
    public void processWorkerThreadLocal();

    /**
     * This method is called by the worker prior to tearing down the worker.
     * Implementations are expected to destroy any thread local storage set up in
     * the processWorkerThreadLocal method if any.
     */
    public void cleanWorkerThreadLocal();

}
