// A stand-in for the diagram library's selection, not the product: the objects selected in a view, the first one primary.
package com.nwoods.jgo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JGoSelection {

	private final JGoView view;
	private final List<JGoObject> selected = new ArrayList<JGoObject>();

	JGoSelection(JGoView view) {
		this.view = view;
	}

	public void clearSelection() {
		List<JGoObject> old = new ArrayList<JGoObject>(selected);
		selected.clear();
		for (JGoObject o : old) {
			view.fireViewEvent(JGoViewEvent.SELECTION_LOST, o);
		}
		view.repaint();
	}

	/** Makes the object the only selected one. */
	public void selectObject(JGoObject obj) {
		if (selected.size() == 1 && selected.get(0) == obj) {
			return;
		}
		clearSelection();
		extendSelection(obj);
	}

	public void extendSelection(JGoObject obj) {
		if (obj == null || !obj.isSelectable() || selected.contains(obj)) {
			return;
		}
		selected.add(obj);
		view.fireViewEvent(JGoViewEvent.SELECTION_GAINED, obj);
		view.repaint();
	}

	public void removeObject(JGoObject obj) {
		if (selected.remove(obj)) {
			view.fireViewEvent(JGoViewEvent.SELECTION_LOST, obj);
			view.repaint();
		}
	}

	public boolean isSelected(JGoObject obj) {
		return selected.contains(obj);
	}

	public JGoObject getPrimarySelection() {
		return selected.isEmpty() ? null : selected.get(0);
	}

	public List<JGoObject> getObjects() {
		return Collections.unmodifiableList(selected);
	}

	public boolean isEmpty() {
		return selected.isEmpty();
	}
}
