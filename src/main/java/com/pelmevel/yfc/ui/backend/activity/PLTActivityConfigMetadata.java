/*
 * Holds the known event and listener definitions by id, plus for each event the listeners allowed
 * to listen to it. Events and listeners must be added before associate is called, because
 * associate rejects unknown ids with a PLTActivityTrackingConfigException. Each builder method
 * returns this, so registrations can be chained.
 */
package com.pelmevel.yfc.ui.backend.activity;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The activity events and listeners known to the process, and which listeners may listen to
 * which event. Activity configs are checked against it.
 */
public class PLTActivityConfigMetadata {
	/**
	 * The LinkedHashMap behind the HashMap type keeps ids in registration order for getEvents and
	 * getListeners. Re-adding an id replaces its definition but keeps its first position.
	 */
	private final HashMap<String, PLTActivityEventDefinition> events = new LinkedHashMap<String, PLTActivityEventDefinition>();
	private final HashMap<String, PLTActivityEventListenerDefinition> listeners = new LinkedHashMap<String, PLTActivityEventListenerDefinition>();
	/**
	 * Maps an event id to its allowed listeners, keyed by listener id in association order. An
	 * event gets an entry only on its first associate call.
	 */
	private final HashMap<String, HashMap<String, PLTActivityEventListenerDefinition>> associations = new HashMap<String, HashMap<String, PLTActivityEventListenerDefinition>>();

	public PLTActivityConfigMetadata addEvent(PLTActivityEventDefinition event) {
		events.put(event.getId(), event);
		return this;
	}

	public PLTActivityConfigMetadata addListener(PLTActivityEventListenerDefinition listener) {
		listeners.put(listener.getId(), listener);
		return this;
	}

	/** Lets the listener listen to the event; both must be known. */
	public PLTActivityConfigMetadata associate(String eventId, String listenerId) {
		// The event is checked before the listener, so when both ids are unknown the error names
		// the event.
		if (!hasEvent(eventId)) {
			PLTActivityTrackingConfigException ex = new PLTActivityTrackingConfigException("activity_event_not_found");
			ex.setAttribute("id", eventId);
			throw ex;
		}
		PLTActivityEventListenerDefinition listener = listeners.get(listenerId);
		if (listener == null) {
			PLTActivityTrackingConfigException ex = new PLTActivityTrackingConfigException("activity_event_listener_not_found");
			ex.setAttribute("id", listenerId);
			throw ex;
		}
		HashMap<String, PLTActivityEventListenerDefinition> assoc = associations.get(eventId);
		if (assoc == null) {
			assoc = new LinkedHashMap<String, PLTActivityEventListenerDefinition>();
			associations.put(eventId, assoc);
		}
		// Stores the listener definition found at this moment. Associating the same pair twice
		// leaves one entry, and a later addListener with the same id does not update this entry.
		assoc.put(listenerId, listener);
		return this;
	}

	public boolean hasEvent(String eventId) {
		return events.containsKey(eventId);
	}

	public boolean hasListener(String listenerId) {
		return listeners.containsKey(listenerId);
	}

	public PLTActivityEventDefinition getEvent(String eventId) {
		return events.get(eventId);
	}

	public PLTActivityEventListenerDefinition getListener(String listenerId) {
		return listeners.get(listenerId);
	}

	/**
	 * Returns the live map itself, so any change a caller makes to it alters this metadata.
	 */
	public HashMap<String, PLTActivityEventDefinition> getEvents() {
		return events;
	}

	public HashMap<String, PLTActivityEventListenerDefinition> getListeners() {
		return listeners;
	}

	/** The listeners that may listen to the event, by id; null when none. */
	public HashMap<String, PLTActivityEventListenerDefinition> getAssociatedListeners(String eventId) {
		return associations.get(eventId);
	}
}
