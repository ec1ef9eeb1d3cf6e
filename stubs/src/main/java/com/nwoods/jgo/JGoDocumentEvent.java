// A stand-in for the diagram library's document event, not the product: tells which object changed and how (the hint).
package com.nwoods.jgo;

import java.util.EventObject;

public class JGoDocumentEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/** The whole document changed (for example after suspended updates resume). */
	public static final int ALL_CHANGED = 201;
	public static final int INSERTED = 202;
	public static final int REMOVED = 203;
	public static final int CHANGED = 205;

	private final int hint;
	private final JGoObject object;

	public JGoDocumentEvent(JGoDocument doc, int hint, JGoObject obj) {
		super(doc);
		this.hint = hint;
		this.object = obj;
	}

	public int getHint() {
		return hint;
	}

	public JGoObject getJGoObject() {
		return object;
	}
}
