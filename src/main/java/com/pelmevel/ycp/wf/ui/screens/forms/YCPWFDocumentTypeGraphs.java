package com.pelmevel.ycp.wf.ui.screens.forms;

import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The document type hierarchy: one tab per base document type, each holding a graph panel (the
 * behaviour puts the graph view in it) under its own zoom buttons. The screen's actions (model
 * process, modify, save as, delete) come from its form definition.
 */
public class YCPWFDocumentTypeGraphs extends YFCPanel {

	private static final long serialVersionUID = 1L;

	public JTabbedPane tbpBaseDocumentTypes;

	/** The parts of one tab. */
	public static class DocumentTypeTab {
		public JPanel containerPanel;
		public JPanel graphPanel;
		public JButton zoomIn;
		public JButton zoomOut;
		public JButton zoomToFit;
	}

	public void init(Object value) {
		tbpBaseDocumentTypes = new JTabbedPane();
		add(tbpBaseDocumentTypes, BorderLayout.CENTER);
		super.init(value);
	}

	/** Adds a tab titled by the literal, with the icon when there is one. */
	public DocumentTypeTab addTab(String literalKey, String iconName) {
		DocumentTypeTab tab = new DocumentTypeTab();
		tab.zoomIn = new JButton(getString("Zoom_In"));
		tab.zoomOut = new JButton(getString("Zoom_Out"));
		tab.zoomToFit = new JButton(getString("Zoom_To_Fit"));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(tab.zoomIn);
		buttons.add(tab.zoomOut);
		buttons.add(tab.zoomToFit);
		tab.graphPanel = new JPanel(new GridBagLayout());
		tab.containerPanel = new JPanel(new BorderLayout());
		tab.containerPanel.add(buttons, BorderLayout.NORTH);
		tab.containerPanel.add(tab.graphPanel, BorderLayout.CENTER);
		tbpBaseDocumentTypes.addTab(getString(literalKey), iconName == null ? null : getIcon(iconName), tab.containerPanel);
		return tab;
	}
}
