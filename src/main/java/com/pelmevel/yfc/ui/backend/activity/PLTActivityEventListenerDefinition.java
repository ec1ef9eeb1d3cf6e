/*
 * An unchangeable id, handler class name and description of one activity event listener; getXML
 * renders it as a Listener element.
 */
package com.pelmevel.yfc.ui.backend.activity;

import com.obbenor.baseutil.SCUtil;
import com.obbenor.baseutil.SCXmlUtil;

import org.w3c.dom.Element;

/** A listener of activity events: its id, the class that handles the events, a description. */
public class PLTActivityEventListenerDefinition {
	private final String id;
	private final String className;
	private final String description;

	public PLTActivityEventListenerDefinition(String id, String className, String description) {
		this.id = id;
		this.className = className;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getClassName() {
		return className;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Each call builds a new Listener document. The class and description attributes appear only
	 * when SCUtil.isVoid finds them not void, so a listener with only an id gives an element
	 * carrying just the id.
	 */
	public Element getXML() {
		Element el = SCXmlUtil.createDocument("Listener").getDocumentElement();
		el.setAttribute("id", id);
		if (!SCUtil.isVoid(className))
			el.setAttribute("class", className);
		if (!SCUtil.isVoid(description))
			el.setAttribute("description", description);
		return el;
	}
}
