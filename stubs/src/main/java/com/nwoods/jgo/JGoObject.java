// A stand-in for the diagram library's graph object, not the product: a rectangle on a JGoDocument that can be shown,
// selected and moved, and that tells its document when it moves or changes size.
package com.nwoods.jgo;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public class JGoObject {

	private final Rectangle bounds = new Rectangle(0, 0, 10, 10);
	private boolean visible = true;
	private boolean selectable = true;
	private JGoArea parent;
	private JGoDocument document;

	public int getLeft() {
		return bounds.x;
	}

	public int getTop() {
		return bounds.y;
	}

	public int getWidth() {
		return bounds.width;
	}

	public int getHeight() {
		return bounds.height;
	}

	public Dimension getSize() {
		return bounds.getSize();
	}

	public Rectangle getBoundingRect() {
		return new Rectangle(bounds);
	}

	public Point getCenter() {
		return new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
	}

	public void setLeft(int x) {
		setBoundingRect(x, bounds.y, bounds.width, bounds.height);
	}

	public void setTop(int y) {
		setBoundingRect(bounds.x, y, bounds.width, bounds.height);
	}

	public void setWidth(int w) {
		setBoundingRect(bounds.x, bounds.y, w, bounds.height);
	}

	public void setHeight(int h) {
		setBoundingRect(bounds.x, bounds.y, bounds.width, h);
	}

	public void setSize(int w, int h) {
		setBoundingRect(bounds.x, bounds.y, w, h);
	}

	public void setBoundingRect(int x, int y, int w, int h) {
		Rectangle old = new Rectangle(bounds);
		if (old.x == x && old.y == y && old.width == w && old.height == h) {
			return;
		}
		bounds.setBounds(x, y, w, h);
		geometryChanged(old);
		if (document != null) {
			document.fireUpdate(JGoDocumentEvent.CHANGED, this);
		}
	}

	/** Called after the bounds changed; areas move their children along. */
	protected void geometryChanged(Rectangle old) {
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean b) {
		visible = b;
		if (document != null) {
			document.fireUpdate(JGoDocumentEvent.CHANGED, this);
		}
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean b) {
		selectable = b;
	}

	public JGoArea getParent() {
		return parent;
	}

	void setParent(JGoArea p) {
		parent = p;
	}

	public JGoDocument getDocument() {
		return document;
	}

	void setDocument(JGoDocument doc) {
		document = doc;
	}

	public boolean isPointInObj(Point p) {
		return bounds.contains(p);
	}

	public void paint(Graphics2D g, JGoView view) {
	}
}
