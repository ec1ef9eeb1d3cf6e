/*
 * Mutable holder pairing an entity name and a view ID with an array of search elements; every
 * field has a plain getter and setter.
 */
package com.pelmevel.yfc.ui.backend.util;

import com.pelmevel.yfc.dom.YFCElement;

/**
 *	Holds the search elements for an entity and view.
 *
 */
public class SavedSearch {
	
	private String entity;
	
	private String viewID;
	
	private YFCElement[] searchElements;
	
	public SavedSearch(String newEntity, String newViewID, YFCElement[] se){
		entity = newEntity;
		viewID = newViewID;
		searchElements = se;
	}
	
	/**
	 * Wraps the single element in a one-element array, so getSearchElements returns an array here
	 * too.
	 */
	public SavedSearch(String newEntity, String newViewID, YFCElement e) {
	  this(newEntity, newViewID, new YFCElement[] { e });
	}
	
	public String getEntity() {
		return entity;
	}
	
	public void setEntity(String e) {
		entity = e;
	}
	
	public String getViewID() {
		return viewID;
	}
	
	public void setViewID(String v) {
		viewID = v;
	}
	
	public YFCElement[] getSearchElements() {
		return searchElements;
	}
	
	public void setSearchElements(YFCElement[] se) {
		searchElements = se;
	}

}
