/*
 * Callback that receives an event id with its batched event documents.
 */
package com.obbenor.activity;

import java.util.ArrayList;

import org.w3c.dom.Document;

public interface ISCActivityEventListener {
    void onRaiseEvent(String eventId, ArrayList<Document> eventData);
}
