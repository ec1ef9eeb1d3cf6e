// A stand-in for the diagram library's view, not the product: a Swing component that draws a JGoDocument at a scale,
// selects the object under a click (shift extends the selection when multiple selection is on), moves the selected
// objects by dragging when the document is modifiable, and reports clicks, double clicks, selection changes and moves
// to its view listeners.
package com.nwoods.jgo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class JGoView extends JComponent implements JGoDocumentListener {

	private static final long serialVersionUID = 1L;

	private JGoDocument document;
	private final JGoSelection selection = new JGoSelection(this);
	private final List<JGoViewListener> listeners = new ArrayList<JGoViewListener>();
	private double scale = 1.0;
	private boolean multipleSelection = true;
	private Point dragFrom;
	private boolean dragged;

	public JGoView(JGoDocument doc) {
		setDocument(doc);
		MouseAdapter m = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				Point p = viewToDoc(e.getPoint());
				JGoObject obj = pickObject(p);
				if (obj == null) {
					selection.clearSelection();
				} else if (e.isShiftDown() && multipleSelection) {
					selection.extendSelection(obj);
				} else if (!selection.isSelected(obj)) {
					selection.selectObject(obj);
				}
				dragFrom = obj != null && canMoveObjects() ? p : null;
				dragged = false;
			}

			// Dragging here only moves the selected objects that are not links, by the pointer's
			// travel in document coordinates; unlike the library's view, this stub offers no
			// resize handles and no drawing of new links between ports.
			public void mouseDragged(MouseEvent e) {
				if (dragFrom == null) {
					return;
				}
				Point p = viewToDoc(e.getPoint());
				for (JGoObject o : selection.getObjects()) {
					if (!(o instanceof JGoLink)) {
						o.setBoundingRect(o.getLeft() + p.x - dragFrom.x, o.getTop() + p.y - dragFrom.y, o.getWidth(), o.getHeight());
					}
				}
				dragFrom = p;
				dragged = true;
			}

			public void mouseReleased(MouseEvent e) {
				if (dragged) {
					fireViewEvent(JGoViewEvent.SELECTION_MOVED, selection.getPrimarySelection());
				}
				dragFrom = null;
				dragged = false;
			}

			public void mouseClicked(MouseEvent e) {
				JGoObject obj = pickObject(viewToDoc(e.getPoint()));
				fireViewEvent(e.getClickCount() >= 2 ? JGoViewEvent.DOUBLE_CLICKED : JGoViewEvent.CLICKED, obj);
			}
		};
		addMouseListener(m);
		addMouseMotionListener(m);
	}

	public JGoDocument getDocument() {
		return document;
	}

	/** Whether dragging moves the selected objects: when the document is modifiable. */
	protected boolean canMoveObjects() {
		return document.isModifiable();
	}

	public void setDocument(JGoDocument doc) {
		document = doc;
		doc.addView(this);
		revalidate();
		repaint();
	}

	public JGoSelection getSelection() {
		return selection;
	}

	public void addViewListener(JGoViewListener l) {
		listeners.add(l);
	}

	void fireViewEvent(int hint, JGoObject obj) {
		JGoViewEvent e = new JGoViewEvent(this, hint, obj);
		for (JGoViewListener l : new ArrayList<JGoViewListener>(listeners)) {
			l.viewChanged(e);
		}
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double s) {
		scale = s;
		revalidate();
		repaint();
	}

	public void setMultipleSelection(boolean b) {
		multipleSelection = b;
	}

	public Point viewToDoc(Point p) {
		return new Point((int) Math.round(p.x / scale), (int) Math.round(p.y / scale));
	}

	/** The selectable top-level object under the point: nodes (drawn last) before links. */
	public JGoObject pickObject(Point p) {
		List<JGoObject> objs = document.getObjects();
		for (int pass = 0; pass < 2; pass++) {
			for (int i = objs.size() - 1; i >= 0; i--) {
				JGoObject o = objs.get(i);
				if (o.isVisible() && o.isSelectable() && (o instanceof JGoLink) == (pass == 1) && o.isPointInObj(p)) {
					return o;
				}
			}
		}
		return null;
	}

	public void documentChanged(JGoDocumentEvent e) {
		if (e.getHint() == JGoDocumentEvent.REMOVED) {
			selection.removeObject(e.getJGoObject());
		}
		revalidate();
		repaint();
	}

	public Dimension getPreferredSize() {
		Rectangle r = document.computeBounds();
		return new Dimension((int) ((r.x + r.width + 20) * scale), (int) ((r.y + r.height + 20) * scale));
	}

	protected void paintComponent(Graphics g0) {
		Graphics2D g = (Graphics2D) g0.create();
		g.setColor(document.getPaperColor());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.scale(scale, scale);
		paintBackgroundDecorations(g);
		List<JGoObject> objs = document.getObjects();
		for (int pass = 0; pass < 2; pass++) {
			for (JGoObject o : objs) {
				if (o.isVisible() && (o instanceof JGoLink) == (pass == 0)) {
					o.paint(g, this);
				}
			}
		}
		g.setColor(Color.blue);
		for (JGoObject o : selection.getObjects()) {
			Rectangle r = o.getBoundingRect();
			g.drawRect(r.x - 2, r.y - 2, r.width + 4, r.height + 4);
		}
		g.dispose();
	}

	/** Drawn under the objects, in document coordinates; nothing by default. */
	protected void paintBackgroundDecorations(Graphics2D g) {
	}
}
