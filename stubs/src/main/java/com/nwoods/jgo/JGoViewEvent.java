// A stand-in for the diagram library's view event, not the product: a click, double click, selection change or move of
// an object in a view.
package com.nwoods.jgo;

import java.util.EventObject;

public class JGoViewEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public static final int CLICKED = 1;
	public static final int DOUBLE_CLICKED = 2;
	public static final int SELECTION_GAINED = 3;
	public static final int SELECTION_LOST = 4;
	public static final int SELECTION_MOVED = 5;

	private final int hint;
	private final JGoObject object;

	public JGoViewEvent(JGoView view, int hint, JGoObject obj) {
		super(view);
		this.hint = hint;
		this.object = obj;
	}

	public int getHint() {
		return hint;
	}

	public JGoObject getJGoObject() {
		return object;
	}

	public JGoView getView() {
		return (JGoView) getSource();
	}
}
