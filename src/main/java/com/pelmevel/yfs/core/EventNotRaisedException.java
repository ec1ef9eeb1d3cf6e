package com.pelmevel.yfs.core;

/**
 * Asked for the event of a context that no event started.
 */
public class EventNotRaisedException extends Exception {
    public EventNotRaisedException() {
        super("No event was raised for this context");
    }
}
