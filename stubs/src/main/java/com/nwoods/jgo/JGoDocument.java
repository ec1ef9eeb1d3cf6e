// A stand-in for the diagram library's document, not the product: the ordered objects of a diagram (nodes and links),
// its paper colour and whether the user may change it. Listeners hear every insert, removal and change; views repaint
// unless updates are suspended. Inserts and removals go to the undo manager as undoable edits.
package com.nwoods.jgo;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

public class JGoDocument {

	private final List<JGoObject> objects = new ArrayList<JGoObject>();
	private final List<JGoDocumentListener> listeners = new ArrayList<JGoDocumentListener>();
	private final List<JGoView> views = new ArrayList<JGoView>();
	private JGoUndoManager undoManager;
	private Color paperColor = Color.white;
	private boolean modifiable = true;
	private boolean suspendUpdates;
	private boolean undoing;

	public void addObjectAtTail(JGoObject obj) {
		objects.add(obj);
		obj.setDocument(this);
		postEdit(obj, true);
		fireUpdate(JGoDocumentEvent.INSERTED, obj);
	}

	/** Removes the object; removing a node also removes the links at its ports. */
	public void removeObject(JGoObject obj) {
		if (obj instanceof JGoArea) {
			for (JGoObject c : new ArrayList<JGoObject>(((JGoArea) obj).getChildren())) {
				if (c instanceof JGoPort) {
					for (JGoLink l : new ArrayList<JGoLink>(((JGoPort) c).getLinks())) {
						removeObject(l);
					}
				}
			}
		}
		if (!objects.remove(obj)) {
			return;
		}
		if (obj instanceof JGoLink) {
			((JGoLink) obj).unlink();
		}
		obj.setDocument(null);
		postEdit(obj, false);
		fireUpdate(JGoDocumentEvent.REMOVED, obj);
	}

	public void deleteContents() {
		for (JGoObject o : new ArrayList<JGoObject>(objects)) {
			removeObject(o);
		}
	}

	/** The top-level objects in the order they were added. */
	public List<JGoObject> getObjects() {
		return Collections.unmodifiableList(objects);
	}

	/** The union of the bounds of the visible objects (an empty rectangle at 0,0 when there are none). */
	public Rectangle computeBounds() {
		Rectangle r = new Rectangle();
		for (JGoObject o : objects) {
			if (o.isVisible()) {
				r.add(o.getBoundingRect());
			}
		}
		return r;
	}

	public void addDocumentListener(JGoDocumentListener l) {
		listeners.add(l);
	}

	public void removeDocumentListener(JGoDocumentListener l) {
		listeners.remove(l);
	}

	void addView(JGoView v) {
		views.add(v);
	}

	/** Tells the listeners, and the views unless updates are suspended. */
	public void fireUpdate(int hint, JGoObject obj) {
		JGoDocumentEvent e = new JGoDocumentEvent(this, hint, obj);
		for (JGoDocumentListener l : new ArrayList<JGoDocumentListener>(listeners)) {
			l.documentChanged(e);
		}
		if (!suspendUpdates) {
			for (JGoView v : views) {
				v.documentChanged(e);
			}
		}
	}

	/** While suspended, views are not told of changes (nor are edits recorded); resuming tells them once. */
	public void setSuspendUpdates(boolean b) {
		boolean was = suspendUpdates;
		suspendUpdates = b;
		if (was && !b) {
			fireUpdate(JGoDocumentEvent.ALL_CHANGED, null);
		}
	}

	public JGoUndoManager getUndoManager() {
		return undoManager;
	}

	public void setUndoManager(JGoUndoManager m) {
		undoManager = m;
	}

	private void postEdit(final JGoObject obj, final boolean inserted) {
		if (undoManager == null || suspendUpdates || undoing || obj.getParent() != null) {
			return;
		}
		undoManager.addEdit(new AbstractUndoableEdit() {
			private static final long serialVersionUID = 1L;

			public String getPresentationName() {
				return inserted ? "Insert" : "Remove";
			}

			public void undo() {
				super.undo();
				apply(!inserted);
			}

			public void redo() {
				super.redo();
				apply(inserted);
			}

			private void apply(boolean insert) {
				undoing = true;
				try {
					if (insert) {
						if (obj instanceof JGoLink) {
							JGoLink l = (JGoLink) obj;
							l.getFromPort().addLink(l);
							l.getToPort().addLink(l);
						}
						addObjectAtTail(obj);
					} else {
						removeObject(obj);
					}
				} finally {
					undoing = false;
				}
			}
		});
	}

	public Color getPaperColor() {
		return paperColor;
	}

	public void setPaperColor(Color c) {
		paperColor = c;
		fireUpdate(JGoDocumentEvent.ALL_CHANGED, null);
	}

	public boolean isModifiable() {
		return modifiable;
	}

	public void setModifiable(boolean b) {
		modifiable = b;
	}
}
