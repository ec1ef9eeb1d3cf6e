// A stand-in for the diagram library's port, not the product: a point on a node where links end; it knows its links.
package com.nwoods.jgo;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class JGoPort extends JGoObject {

	private final List<JGoLink> links = new ArrayList<JGoLink>();

	public JGoPort() {
		setBoundingRect(0, 0, 4, 4);
		setVisible(false);
	}

	public List<JGoLink> getLinks() {
		return links;
	}

	void addLink(JGoLink l) {
		links.add(l);
	}

	void removeLink(JGoLink l) {
		links.remove(l);
	}

	public Point getLinkPoint() {
		return getCenter();
	}
}
