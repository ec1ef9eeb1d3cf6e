/*
 * Carries one raised event through the queue: its id, its event document and the config lists
 * gathered for it. Each setter returns this, so a job can be built in one chain.
 */
package com.obbenor.activity;

import java.util.ArrayList;

import org.w3c.dom.Document;

/**
 * Id, data and listeners required to raise an event.
 *
 */
class SCActivityTrackingJob {
    private String eventId;
    private Document eventData;
    /**
     * One inner list per source, provider first and then interceptors in registration order; an
     * inner list is null when that getConfigs call returned null.
     */
    private ArrayList<ArrayList<ISCActivityConfig>> configs;

    SCActivityTrackingJob() {
    }

    Document getEventData() {
        return eventData;
    }

    SCActivityTrackingJob setEventData(Document eventData) {
        this.eventData = eventData;
        return this;
    }

    ArrayList<ArrayList<ISCActivityConfig>> getConfigs() {
        return configs;
    }

    SCActivityTrackingJob setConfigs(ArrayList<ArrayList<ISCActivityConfig>> configs) {
        this.configs = configs;
        return this;
    }

    
    String getEventId() {
        return eventId;
    }


    SCActivityTrackingJob setEventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

}
