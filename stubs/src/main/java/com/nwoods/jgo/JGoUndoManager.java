// A stand-in for the diagram library's undo manager, not the product: a Swing undo manager that documents post their
// inserts and removals to.
package com.nwoods.jgo;

import javax.swing.undo.UndoManager;

public class JGoUndoManager extends UndoManager {

	private static final long serialVersionUID = 1L;
}
