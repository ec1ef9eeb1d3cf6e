package com.pelmevel.ycp.hm.ui.screens.util;

import java.util.EventObject;

/**
 * This event object wraps the event supplied by an object which can change its 
 * child group membership.  Users can add event listeners to these change events 
 * which receive these event objects.
 * 
 * @see com.pelmevel.ycp.hm.ui.screens.util.YHMMonitorGroupChangeListener
 */
public class YHMMonitorGroupChangeEvent extends EventObject {
	
	/**
	 * Both stay null when the one-argument constructor is used, so callers of the getters must
	 * allow null.
	 */
	private String entityType = null;
	private String type = null;
	

	/**
	 * @param source The source.
	 */
	public YHMMonitorGroupChangeEvent(Object source) {
		super(source);
	}
	
	/**
	 * @param source The source
	 * @param eventEntityType The entityType
	 * @param eventType The event type
	 */
	public YHMMonitorGroupChangeEvent(Object source,String eventEntityType,String eventType){
		super(source);
		this.entityType=eventEntityType;
		this.type=eventType;
	}

	/**
	 * 
	 * @return The entity type
	 */
	public String getEntityType() {
		return entityType;
	}

	/**
	 * 
	 * @return The event type
	 */
	public String getType() {
		return type;
	}

	
}
