/*
 * Holds one activity-tracking configuration: an id, a name, a description, and a map from each
 * event id to the ordered listener ids attached to that event. parseXML or the add, set and remove
 * methods fill the map; these keep each event's list free of duplicates and drop an event once its
 * list is empty. validate checks the map against the event and listener definitions held by the
 * PLTActivityConfigManager singleton. getXML writes the configuration back out, either as bare ids
 * or with each definition's own XML.
 */
package com.pelmevel.yfc.ui.backend.activity;

import com.obbenor.baseutil.SCUtil;
import com.obbenor.baseutil.SCXmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class PLTActivityConfig
{
    private String id;
    private String name;
  private String description;
    /**
     * Maps event id to listener ids; when built through parseXML or the edit methods, an event
     * appears here only while it has listeners.
     */
    private HashMap<String, ArrayList<String>> metadata = new HashMap<String, ArrayList<String>>();

    public PLTActivityConfig()
    {
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
  
  public String getDescription()
  {
      return description;
  }

    public PLTActivityConfig setId(String id)
    {
		this.id = id;
		return this;
    }

    public PLTActivityConfig setName(String name)
    {
		this.name = name;
		return this;
    }
  
  public PLTActivityConfig setDescription(String description)
  {
      this.description = description;
      return this;
  }

    /**
     * True only when the event has an entry with at least one listener; an unknown event gives
     * false, not an exception.
     */
    public boolean hasListeners( String eventId )
    {
		ArrayList<String> listeners = getListeners(eventId);
		return (listeners != null && listeners.size() > 0);
    }
    
    /**
     * Returns the stored list itself, or null for an event with no entry.
     */
    public ArrayList<String> getListeners( String eventId )
    {
		return metadata.get(eventId);
    }

    /**
     * Attributes override the current values only when non-void, so parsing onto an existing
     * config keeps any field the element leaves out.
     */
    public PLTActivityConfig parseXML( Element el )
    {
	    String id = el.getAttribute("id");
		if( !SCUtil.isVoid(id) )
		{
			setId(id);
		}
	    String name = el.getAttribute("name");
		if( !SCUtil.isVoid(name) )
		{
		    setName(name);
		}
	    String description = el.getAttribute("description");
		if( !SCUtil.isVoid(description) )
		{
		    setDescription(description);
		}
		ArrayList<String> foundEventIdsList = new ArrayList<String>(); 
		ArrayList<Element> eventElsList = SCXmlUtil.getChildren(el, "Event");
		for( Element eventEl : eventElsList )
		{
		    String eventId = eventEl.getAttribute("id");
			// A repeated event id within one element throws; events handled before the throw stay
			// applied.
			if( foundEventIdsList.contains(eventId) )
		    {
				PLTActivityTrackingConfigException ex = new PLTActivityTrackingConfigException("duplicate_activity_event_id_found");
				ex.setAttribute("id", eventId);
				throw ex;
			}
			foundEventIdsList.add(eventId);
			// Any listeners an event had before are dropped. An Event element with no Listeners,
			// or with empty Listeners, therefore leaves the event absent, while events the element
			// does not name keep their old lists.
			metadata.remove(eventId);
			Element listenersEl = SCXmlUtil.getChildElement(eventEl, "Listeners");
			if( listenersEl == null )
			{
				continue;
			}
			ArrayList<String> listenersList = new ArrayList<String>(); 
			ArrayList<Element> listenersElsList = SCXmlUtil.getChildren(listenersEl, "Listener");
			for( Element listenerEl : listenersElsList )
			{
			    String listenerId = listenerEl.getAttribute("id");	
				if( listenersList.contains(listenerId) )
				{
					PLTActivityTrackingConfigException ex = new PLTActivityTrackingConfigException("duplicate_activity_event_listener_id_found");
					ex.setAttribute("id", listenerId);
					throw ex;
				}
				listenersList.add(listenerId);
			}
		    if( listenersList.size() > 0 )
		    {
				metadata.put(eventId, listenersList);
			}
		}
		return this;
    }

    public Element getXML()
    {
        return getXML(false);
    }
    
    /**
     * With deep true, each event and listener is written as the XML of its definition from the
     * manager's metadata, imported under this element. Otherwise only Event and Listener elements
     * carrying the id are written. Each call builds the root in a new document.
     */
    public Element getXML(boolean deep)
    {
		Element el = SCXmlUtil.createDocument("Config").getDocumentElement();
		
		String id = getId();
		if( !SCUtil.isVoid(id) )
		{
			el.setAttribute("id", id);
		}
		String name = getName();
		if( !SCUtil.isVoid(name) )
		{
			el.setAttribute("name", name);
		}
		String description = getDescription();
		if( !SCUtil.isVoid(description) )
		{
			el.setAttribute("description", description);
		}
		PLTActivityConfigManager manager = PLTActivityConfigManager.getInstance();
		PLTActivityConfigMetadata configMetadata = manager.getConfigMetadata();
        Element eventEl = null;
		for( String eventId : metadata.keySet() )
		{
            if( deep )
            {
                eventEl = configMetadata.getEvent(eventId).getXML();
                eventEl = SCXmlUtil.importElement(el, eventEl);
            }
            else
            {
	            eventEl = SCXmlUtil.createChild(el, "Event");
			    eventEl.setAttribute("id", eventId);
            }
			// Listeners nest under the event element just written, which in deep mode is the
			// imported definition.
			ArrayList<String> listenersList = metadata.get(eventId);
			if( listenersList == null || listenersList.size() == 0 )
			{
				continue;
			}
			Element listenersEl = SCXmlUtil.createChild(eventEl, "Listeners");
            Element listenerEl = null;
			for( String listenerId : listenersList )
			{
                if( deep )
                {
                    listenerEl = configMetadata.getListener(listenerId).getXML();
                    listenerEl = SCXmlUtil.importElement(listenersEl, listenerEl);
                }
                else
                {
	                listenerEl = SCXmlUtil.createChild(listenersEl, "Listener");
				    listenerEl.setAttribute("id", listenerId);
                }
			}
		}
		return el;
    }

    public PLTActivityConfig addEventListener( String eventId, String listenerId )
    {
		return addEventListener1(eventId, listenerId);
    }
    
    /**
     * Creates the event's list on first use; a listener already present is left alone, so adding x
     * twice keeps [x].
     */
    private PLTActivityConfig addEventListener1( String eventId, String listenerId )
    {
		ArrayList<String> listenersList = metadata.get(eventId);
		if( listenersList == null )
		{
			listenersList = new ArrayList<String>();
			metadata.put(eventId, listenersList);
		}
	    else if( listenersList.contains(listenerId) )
		{
			return this;
		}
		listenersList.add(listenerId);
		return this;
    }

    public PLTActivityConfig addEventListeners( String eventId, ArrayList<String> listenerIds )
    {
        for( String listenerId : listenerIds )
        {
            addEventListener1(eventId, listenerId);
        }
		return this;
    }

    /**
     * Replaces the event's list; passing an empty list leaves the event with no entry at all.
     */
    public PLTActivityConfig setEventListeners( String eventId, ArrayList<String> listenerIds )
    {
	    metadata.remove(eventId);
		return addEventListeners(eventId, listenerIds);
    }

    public PLTActivityConfig removeEventListener( String eventId, String listenerId )
    {
		ArrayList<String> listenersList = metadata.get(eventId);
		if( listenersList == null )
	    {
			return this;
		}
		// Removes one occurrence, and once the list is empty the event entry goes too, so
		// hasListeners and getXML never see an empty event.
		listenersList.remove(listenerId);
	    if( listenersList.size() == 0 )
	    {
    		metadata.remove(eventId);
		}
		return this;
    }

    public PLTActivityConfig removeAllListeners( String eventId )
    {
		metadata.remove(eventId);
		return this;
    }

    /**
     * Returns the internal map itself, so changes made through it skip the duplicate checks above.
     */
    public HashMap<String, ArrayList<String>> getEventListenersMap()
    {
	    return metadata;
    }

    /**
     * Checks in order: the id (only when validateId is true), the name, then for each event that
     * it is defined, that each of its listeners is defined, and that each listener is associated
     * with that event; the first failure throws. Events are visited in HashMap order, so which of
     * several bad events is reported is not fixed.
     */
    public PLTActivityConfig validate(boolean validateId)
    {
        if( SCUtil.isVoid(getId()) && validateId )
        {
			PLTActivityTrackingConfigException ex = new PLTActivityTrackingConfigException("invalid_activity_config_id_found");
			throw ex;
        }
        if( SCUtil.isVoid(getName()) )
        {
			PLTActivityTrackingConfigException ex = new PLTActivityTrackingConfigException("invalid_activity_config_name_found");
			ex.setAttribute("id", getId());
			throw ex;
        }
        PLTActivityConfigMetadata configMetadata = PLTActivityConfigManager.getInstance().getConfigMetadata();
        for( String eventId : metadata.keySet() )
        {
	        if( !configMetadata.hasEvent(eventId) )
		    {
			    PLTActivityTrackingConfigException ex = new PLTActivityTrackingConfigException("activity_event_not_found");
			    ex.setAttribute("id", eventId);
			    throw ex;
		    }
            for( String listnerId : metadata.get(eventId) )
		    {
                if( !configMetadata.hasListener(listnerId) )
			    {
                    PLTActivityTrackingConfigException ex = new PLTActivityTrackingConfigException("activity_event_listener_not_found");
				    ex.setAttribute("id", listnerId);
				    throw ex;
			    }
				HashMap<String, PLTActivityEventListenerDefinition> associatedListeners = configMetadata.getAssociatedListeners(eventId);
				if( associatedListeners == null || !associatedListeners.containsKey(listnerId) )
			    {
                    PLTActivityTrackingConfigException ex = new PLTActivityTrackingConfigException("activity_event_listener_not_applicable_for_event");
				    ex.setAttribute("listenerId", listnerId);
				    ex.setAttribute("eventId", eventId);
				    throw ex;
				}
		    }
		}
        return this;
    }
    
    public PLTActivityConfig validate()
    {
		return validate(true);
    }
}
