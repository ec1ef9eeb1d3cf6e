package com.pelmevel.ycp.solver;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Records, in order, the changes made while one tree node is current; the manager undoes them from
 * the end of the list when it backtracks over the node.
 */
public class YCPSlvAuditor {
	private List eventList = new ArrayList();

	public void recordAudit(PropertyChangeEvent ev) {
		eventList.add(ev);
	}

	public List getEventList() {
		return eventList;
	}
}
