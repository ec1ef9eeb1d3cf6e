package com.pelmevel.ycp.wf.ui.screens.graphutils.ports;

import com.nwoods.jgo.JGoPort;

/** A port of a workflow node, named by its id (IN, IN2, OUT, OUT2) so saved links can find it again. */
public class YCPPort extends JGoPort {

	private final String id;

	public YCPPort(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
