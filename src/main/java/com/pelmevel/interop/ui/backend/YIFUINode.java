package com.pelmevel.interop.ui.backend;

/**
 * A node of a flow's configuration: its id, group (e.g. "Transport"), type (e.g. "JMS", "Start")
 * and display text.
 */
public class YIFUINode {
	private String id;
	private String nodeGroup;
	private String type;
	private String nodeText;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNodeGroup() {
		return nodeGroup;
	}

	public void setNodeGroup(String group) {
		nodeGroup = group;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNodeText() {
		return nodeText;
	}

	public void setNodeText(String text) {
		nodeText = text;
	}
}
