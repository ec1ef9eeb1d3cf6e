package com.pelmevel.ycp.ui.screens.forms;

import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/** A tree screen: the tree its behaviour (YCPTreeBehavior) fills from the records of the model. */
public class YCPGenericTree extends YFCPanel {

	private static final long serialVersionUID = 1L;

	public JTree treGenericTree;

	public void init(Object value) {
		treGenericTree = new JTree(new DefaultTreeModel(null));
		treGenericTree.setRootVisible(false);
		JScrollPane scroll = new JScrollPane(treGenericTree);
		scroll.setPreferredSize(new Dimension(450, 350));
		add(scroll, BorderLayout.CENTER);
		super.init(value);
	}
}
