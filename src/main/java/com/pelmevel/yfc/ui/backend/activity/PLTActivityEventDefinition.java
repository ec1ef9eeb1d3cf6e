/*
 * An unchangeable id and description of one trackable event; getXML renders it as an Event
 * element.
 */
package com.pelmevel.yfc.ui.backend.activity;

import com.obbenor.baseutil.SCUtil;
import com.obbenor.baseutil.SCXmlUtil;

import org.w3c.dom.Element;

/** An activity event that can be tracked: its id and description. */
public class PLTActivityEventDefinition {
	private final String id;
	private final String description;

	public PLTActivityEventDefinition(String id, String description) {
		this.id = id;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Each call builds a new document rooted at Event. The id is set in every case, while the
	 * description is left out when SCUtil.isVoid finds it void.
	 */
	public Element getXML() {
		Element el = SCXmlUtil.createDocument("Event").getDocumentElement();
		el.setAttribute("id", id);
		if (!SCUtil.isVoid(description))
			el.setAttribute("description", description);
		return el;
	}
}
