// A stand-in for the diagram library's area (a group of objects), not the product: holds child objects that move with it.
package com.nwoods.jgo;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class JGoArea extends JGoObject {

	private final List<JGoObject> children = new ArrayList<JGoObject>();
	private boolean layingOut;

	public void addObjectAtTail(JGoObject obj) {
		children.add(obj);
		obj.setParent(this);
		obj.setDocument(getDocument());
	}

	public List<JGoObject> getChildren() {
		return children;
	}

	void setDocument(JGoDocument doc) {
		super.setDocument(doc);
		for (JGoObject c : children) {
			c.setDocument(doc);
		}
	}

	/** Moves the children by the move of the area, then lets layoutChildren place them after a resize. */
	protected void geometryChanged(Rectangle old) {
		if (layingOut) {
			return;
		}
		layingOut = true;
		try {
			int dx = getLeft() - old.x;
			int dy = getTop() - old.y;
			for (JGoObject c : children) {
				c.setBoundingRect(c.getLeft() + dx, c.getTop() + dy, c.getWidth(), c.getHeight());
			}
			if (old.width != getWidth() || old.height != getHeight()) {
				layoutChildren();
			}
		} finally {
			layingOut = false;
		}
	}

	/** Places the children inside the area's bounds. */
	public void layoutChildren() {
	}

	public void paint(Graphics2D g, JGoView view) {
		for (JGoObject c : children) {
			if (c.isVisible()) {
				c.paint(g, view);
			}
		}
	}
}
