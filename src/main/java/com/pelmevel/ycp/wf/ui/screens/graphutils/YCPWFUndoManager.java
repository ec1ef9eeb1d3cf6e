package com.pelmevel.ycp.wf.ui.screens.graphutils;

import com.nwoods.jgo.JGoUndoManager;

/** The undo manager of a workflow graph; it also names each edit it holds, oldest first. */
public class YCPWFUndoManager extends JGoUndoManager {

	private static final long serialVersionUID = 1L;

	/** The presentation name of the edit at the index, or null when there is none. */
	public synchronized String getViewEditPresentationName(int indx) {
		if (indx < 0 || indx >= edits.size()) {
			return null;
		}
		return edits.elementAt(indx).getPresentationName();
	}
}
