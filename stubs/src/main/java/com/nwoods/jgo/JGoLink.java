// A stand-in for the diagram library's link, not the product: joins two ports through optional bend points and draws
// itself as a line with an arrow head at the end port.
package com.nwoods.jgo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class JGoLink extends JGoObject {

	private final JGoPort fromPort;
	private final JGoPort toPort;
	private final List<Point> points = new ArrayList<Point>();

	public JGoLink(JGoPort from, JGoPort to) {
		fromPort = from;
		toPort = to;
		from.addLink(this);
		to.addLink(this);
	}

	public JGoPort getFromPort() {
		return fromPort;
	}

	public JGoPort getToPort() {
		return toPort;
	}

	public int getNumPoints() {
		return points.size();
	}

	public int getPointX(int i) {
		return points.get(i).x;
	}

	public int getPointY(int i) {
		return points.get(i).y;
	}

	public void addPoint(int x, int y) {
		points.add(new Point(x, y));
	}

	public void removeAllPoints() {
		points.clear();
	}

	void unlink() {
		fromPort.removeLink(this);
		toPort.removeLink(this);
	}

	/** The drawn route: the start port, the bend points, the end port. */
	public List<Point> getRoute() {
		List<Point> r = new ArrayList<Point>();
		r.add(fromPort.getLinkPoint());
		r.addAll(points);
		r.add(toPort.getLinkPoint());
		return r;
	}

	public Rectangle getBoundingRect() {
		Rectangle r = null;
		for (Point p : getRoute()) {
			if (r == null) {
				r = new Rectangle(p);
			} else {
				r.add(p);
			}
		}
		r.grow(3, 3);
		return r;
	}

	/** True when the point lies within 4 pixels of a segment of the route. */
	public boolean isPointInObj(Point p) {
		List<Point> r = getRoute();
		for (int i = 1; i < r.size(); i++) {
			if (java.awt.geom.Line2D.ptSegDist(r.get(i - 1).x, r.get(i - 1).y, r.get(i).x, r.get(i).y, p.x, p.y) <= 4) {
				return true;
			}
		}
		return false;
	}

	public void paint(Graphics2D g, JGoView view) {
		List<Point> r = getRoute();
		g.setColor(Color.darkGray);
		for (int i = 1; i < r.size(); i++) {
			g.drawLine(r.get(i - 1).x, r.get(i - 1).y, r.get(i).x, r.get(i).y);
		}
		Point a = r.get(r.size() - 2);
		Point b = r.get(r.size() - 1);
		double ang = Math.atan2(b.y - a.y, b.x - a.x);
		Polygon head = new Polygon();
		head.addPoint(b.x, b.y);
		head.addPoint((int) (b.x - 8 * Math.cos(ang - 0.4)), (int) (b.y - 8 * Math.sin(ang - 0.4)));
		head.addPoint((int) (b.x - 8 * Math.cos(ang + 0.4)), (int) (b.y - 8 * Math.sin(ang + 0.4)));
		g.fillPolygon(head);
	}
}
