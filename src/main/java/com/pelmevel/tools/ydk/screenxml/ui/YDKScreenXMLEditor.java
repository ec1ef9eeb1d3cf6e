/*
 * Main screen XML editor layout, a horizontal split with its divider at 400. The left side is a
 * tabbed pane with a "Screen XML" tab holding treXmlTree and a "JSP Source" tab holding
 * editJspSource. The right side is pnlPropEditor, which stacks a vertical split holding the
 * read-only property table above pnlSpecialPropertyDisplay. All components are public fields,
 * created and laid out only when init runs initComponents.
 */
package com.pelmevel.tools.ydk.screenxml.ui;

import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class YDKScreenXMLEditor extends YFCPanel {
	public JTable tblPropList;
	public JScrollPane scrlPropList;
	public JPanel pnlSpecialPropertyDisplay;
	public JPanel pnlPropEditor;
	public JPanel pnlJspSource;
	public JTree treXmlTree;
	public JEditorPane editJspSource;
	public JSplitPane spltPropEditor;
	public JTabbedPane tabEditor;
	public JPanel pnlXmlTree;
	public JSplitPane spltEditor;
	public JScrollPane scrlJspSource;
	public JScrollPane scrlXmlTree;

	public YDKScreenXMLEditor() {
	}
	
	public void init(Object obj){
		initComponents();
		super.init(obj);
	}

	private void initComponents() {

		spltEditor = new JSplitPane();
		tabEditor = new JTabbedPane();
		pnlXmlTree = new JPanel();
		scrlXmlTree = new JScrollPane();
		treXmlTree = new JTree();
		pnlJspSource = new JPanel();
		scrlJspSource = new JScrollPane();
		editJspSource = new JEditorPane();
		pnlPropEditor = new JPanel();
		spltPropEditor = new JSplitPane();
		scrlPropList = new JScrollPane();
		tblPropList = new JTable();
		pnlSpecialPropertyDisplay = new JPanel();

		setLayout(new GridBagLayout());

		// Both split panes put their divider at 400 pixels and use a 3-pixel divider.
		spltEditor.setDividerLocation(400);
		spltEditor.setDividerSize(3);

		pnlXmlTree.setLayout(new BorderLayout());

		scrlXmlTree.setViewportView(treXmlTree);

		pnlXmlTree.add(scrlXmlTree, BorderLayout.CENTER);

		tabEditor
				.addTab("Screen XML", null, pnlXmlTree, "null");

		pnlJspSource.setLayout(new BorderLayout());

		scrlJspSource.setViewportView(editJspSource);

		pnlJspSource.add(scrlJspSource, BorderLayout.CENTER);

		tabEditor.addTab("JSP Source", pnlJspSource);

		spltEditor.setLeftComponent(tabEditor);

		pnlPropEditor.setLayout(new GridBagLayout());

		spltPropEditor.setDividerLocation(400);
		spltPropEditor.setDividerSize(3);
		spltPropEditor.setOrientation(JSplitPane.VERTICAL_SPLIT);

		// The table starts with no rows and two String columns, Property and Value.
		tblPropList.setModel(new DefaultTableModel(new Object[][] {

		}, new String[] { "Property", "Value" }) {
			Class[] types = new Class[] { java.lang.String.class,
					java.lang.String.class };
			boolean[] canEdit = new boolean[] { false, false };

			// types and canEdit each have two entries, so columnIndex must be 0 or 1.
			public Class getColumnClass(int columnIndex) {
				return types[columnIndex];
			}

			// canEdit is false for both columns, so the table cannot be edited by typing into
			// cells.
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit[columnIndex];
			}
		});
		scrlPropList.setViewportView(tblPropList);

		// Only the top side of spltPropEditor is set here.
		spltPropEditor.setTopComponent(scrlPropList);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		pnlPropEditor.add(spltPropEditor, gridBagConstraints);

		pnlSpecialPropertyDisplay.setLayout(new GridBagLayout());
		// Rows 0 and 1 of pnlPropEditor both have weighty 1.0, so the split pane and the special
		// display share spare height equally.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		pnlPropEditor.add(pnlSpecialPropertyDisplay, gridBagConstraints);

		spltEditor.setRightComponent(pnlPropEditor);

		// The outer split fills the whole panel in both directions.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(spltEditor, gridBagConstraints);

	}
}
