/*
 * Manages the actions of a YFCPanel and enables them and its components by permission. setActions
 * builds FormAction objects from an Actions element, and addAction mirrors each one into the
 * panel's menu, popup and toolbar. Actions of nested panels that are not inside a
 * YFCPanelContainer are merged in as those panels are added and taken out as they are removed. A
 * YFCContainerMonitor reports component changes, so each component carrying a FUNCTION_ID client
 * property is enabled only when the panel grants that permission. hasError walks the same
 * components to find the first failing field or table, shows its message and moves focus to it.
 */
package com.pelmevel.yfc.ui;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.util.YFCContainerMonitor;
import com.pelmevel.yfc.ui.util.YFCTextXMLBinder;
import com.pelmevel.yfc.ui.util.YFCUIUtils;
import com.pelmevel.yfc.ui.util.YFCXMLComboModel;
import com.pelmevel.yfc.ui.util.YFCXMLTableModel;
import com.pelmevel.yfc.util.YFCCommon;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

class YFCPanelDelegate implements PropertyChangeListener, ContainerListener {

	/**
	 * Default icons shared by all delegates and loaded once from resources beside this class; if
	 * loading fails, the stack trace is printed and the field may stay null.
	 */
	static Icon defaultSmallIcon = null;
	static Icon defaultLargeIcon = null;
	static {
		try {
			defaultSmallIcon = new ImageIcon(YFCPanelDelegate.class.getResource("DefaultIcon16.gif"));
			defaultLargeIcon = new ImageIcon(YFCPanelDelegate.class.getResource("DefaultIcon24.gif"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Action that passes each event on to its own listener list, with its number as the event id
	 * and its action name as the command.
	 */
	class FormAction extends AbstractAction {
		public void addActionListener(ActionListener l) {
			listeners.add(l);
		}

		public void removeActionListener(ActionListener l) {
			listeners.remove(l);
		}

		int id;
		List listeners = new ArrayList();
		FormAction(String actionName, int id, String description) {
			super(description, null);
			this.id = id;
			String menukey = "MENU_" + description;
			String menutrans = form.getString("MENU_" + description);
			String tooltip = form.getString(description);
			// getString returning its own key means no entry exists, so the tooltip text stands
			// in.
			if (menukey.equals(menutrans)) {
				menutrans = tooltip;
			}
			// This second lookup decides the menu text that is used.
			menukey = "MENU_CONFIG_" + description;
			menutrans = form.getString("MENU_CONFIG_" + description);
			if (menukey.equals(menutrans)) {
				menutrans = tooltip;
			}
			// Each string is split into display text and a mnemonic; the menu string gives the
			// name and mnemonic key, and the tooltip string gives both descriptions.
			YFCFrame.MnemonicData mdmenu = YFCFrame.getMnemonic(menutrans);
			YFCFrame.MnemonicData mdtool = YFCFrame.getMnemonic(tooltip);
			putValue(Action.NAME, mdmenu.displayString);
			putValue(Action.SHORT_DESCRIPTION, mdtool.displayString);
			putValue(Action.LONG_DESCRIPTION, mdtool.displayString);
			putValue(Action.ACTION_COMMAND_KEY, actionName);
			putValue(Action.MNEMONIC_KEY, new Integer(mdmenu.mnemonic));
		}

		public void actionPerformed(ActionEvent e) {
			// Listeners get a new event whose id is this action's number; for example, the third
			// action built in setActions reports id 2.
			ActionEvent ev = new ActionEvent(e.getSource(), id, (String) getValue(Action.ACTION_COMMAND_KEY));
			Iterator i = listeners.iterator();
			while (i.hasNext()) {
				ActionListener al = (ActionListener) i.next();
				al.actionPerformed(ev);
			}
		}
	}

	List actions = new ArrayList();
	/**
	 * Replaces every action with those described by the children of an Actions element; null
	 * leaves the current actions in place, and any other tag throws.
	 */
	void setActions(YFCElement element) {
		if (element == null) {
			return;
		}
		if (!element.getTagName().equals("Actions")) {
			throw new IllegalArgumentException("Expected Actions Element");
		}
		clearAllActions();

		// Tags the menu with the ACTIONS function id, the key that check() reads to decide its
		// enabled state.
		form.menu.putClientProperty("FUNCTION_ID", "ACTIONS");

		Iterator i = element.getChildren();
		while (i.hasNext()) {
			YFCElement actionElement = (YFCElement) i.next();
			// The id is the list size before adding, so the children get 0, 1, 2 in document
			// order.
			FormAction action 
				= new FormAction(actionElement.getAttribute("Name"), actions.size(), actionElement.getAttribute("Description"));
			Icon icon = null;
			// A missing Icon attribute and a failed load both fall back to the default small icon.
			if (actionElement.hasAttribute("Icon")) {
				try {
					icon = form.getIcon(actionElement.getAttribute("Icon"));
				} catch (Exception ex) {
					ex.printStackTrace();
					// Try the default icon
					icon = defaultSmallIcon;
				}
			} else {
				icon = defaultSmallIcon;
			}
			action.putValue("FUNCTION_ID", actionElement.getAttribute("ID"));
			action.putValue(Action.SMALL_ICON, icon);
			// A non-empty Mnemonic attribute overrides the mnemonic taken from the menu text.
			if (!YFCCommon.isVoid(actionElement.getAttribute("Mnemonic"))) {
				action.putValue(Action.MNEMONIC_KEY, new Integer(YFCUIUtils.getKey(actionElement.getAttribute("Mnemonic"))));
			}
			addAction(action);
		}
		Iterator iterator = actions.iterator();
		while (iterator.hasNext()) {
			Action action = (Action) iterator.next();
		}
		// Enables each new action according to its FUNCTION_ID permission.
		checkActions();
	}

	/**
	 * Empties the popup, menu, toolbar and list together, so their positions stay aligned for
	 * removeAction.
	 */
	private void clearAllActions() {
		form.popup.removeAll();
		form.menu.removeAll();
		actions.clear();
		form.toolBar.removeAll();
	}

	/**
	 * Fills in a default icon, and a short description copied from the long one, before adding the
	 * action to the list, menu, popup and toolbar.
	 */
	void addAction(Action a) {
		if (a.getValue(Action.SMALL_ICON) == null) {
			a.putValue(Action.SMALL_ICON, defaultSmallIcon);
		}
		if (a.getValue(Action.SHORT_DESCRIPTION) == null) {
			a.putValue(Action.SHORT_DESCRIPTION, a.getValue(Action.LONG_DESCRIPTION));
		}
		actions.add(a);
		// Menu and popup insert at the front while the toolbar appends, so after adding A, B and C
		// the toolbar reads A B C and the menu reads C B A.
		form.menu.insert(a, 0);
		form.popup.insert(a, 0);
		JButton b = form.toolBar.add(a);
		b.setContentAreaFilled(false);
		// Without a short description, the toolbar button shows the action name as its tooltip.
		if (a.getValue(Action.SHORT_DESCRIPTION) == null) {
			b.setToolTipText((String) a.getValue(Action.NAME));

		} else {
			b.setToolTipText((String) a.getValue(Action.SHORT_DESCRIPTION));
		}
		// The menu is shown only while at least one action exists.
		form.menu.setVisible(actions.size() > 0);
	}

	/**
	 * Removes an action from the list and from all three bars; an action that is not in the list
	 * is ignored.
	 */
	void removeAction(Action a) {
		int index = actions.indexOf(a);
		if (index == -1) {
			return;
		}
		// The list is shortened first, so the mirrored menu index is the new size minus the index:
		// with A, B and C, removing B (index 1) leaves size 2 and removes menu item 1, which is B
		// in C B A.
		actions.remove(index);
		form.getToolBar().remove(index);
		form.getMenu().remove(actions.size() - index);
		form.getPopup().remove(actions.size() - index);
		form.getToolBar().validate();
		form.getToolBar().repaint();
		form.menu.setVisible(actions.size() > 0);
	}

	Action[] getActions() {
		// Returns a new array, so later changes to the list do not alter it.
		Action[] retVal = new Action[actions.size()];
		actions.toArray(retVal);
		return retVal;
	}

	/**
	 * Disables every action whose command name is not in actionNames and enables a named action
	 * only when the form grants its FUNCTION_ID permission; an empty array disables them all.
	 */
	void enableActions(String[] actionNames) {
		if (actionNames == null) {
			throw new IllegalArgumentException("actionNames == null ");
		}
		Iterator i = actions.iterator();
		while (i.hasNext()) {
			Action a = (Action) i.next();
			String name = (String) a.getValue(Action.ACTION_COMMAND_KEY);
			String id = (String) a.getValue("FUNCTION_ID");
			boolean found = false;
			for (int k = 0; k < actionNames.length; k++) {
				if (actionNames[k].equals(name)) {
					found = true;
					break;
				}
			}
			if (!found) {
				a.setEnabled(false);
			} else {
				boolean perm = form.hasPermission(id);
				a.setEnabled(perm);
			}
		}
	}

	/**
	 * Actions without a FUNCTION_ID keep their current enabled state.
	 */
	void checkActions() {
		if (actions != null) {
			Iterator i = actions.iterator();
			while (i.hasNext()) {
				Action a = (Action) i.next();
				String fid = (String) a.getValue("FUNCTION_ID");
				if (fid != null) {
					a.setEnabled(form.hasPermission(fid));
				}
			}
		}
	}
	/**
	 * Shows the popup with only the named actions visible; any popup component that is not a
	 * JMenuItem ends the method before the popup is shown.
	 */
	public void showPopup(Component c, int x, int y, String[] actionNames) {
		if (actionNames == null) {
			throw new IllegalArgumentException("actionNames == null ");
		}
		for (int k = 0; k < form.popup.getComponentCount(); k++) {
			if (!(form.popup.getComponent(k) instanceof JMenuItem)) {
				return;
			}
			JMenuItem mi = (JMenuItem) form.popup.getComponent(k);
			Action a = mi.getAction();
			boolean found = false;
			for (int i = 0; i < actionNames.length; i++) {
				if (actionNames[i].equals(a.getValue(Action.ACTION_COMMAND_KEY))) {
					found = true;
					break;
				}
			}
			mi.setVisible(found);
		}
		form.popup.show(c, x, y);
	}
	/**
	 * Press and release both test isPopupTrigger because the trigger comes on press on some
	 * platforms and on release on others.
	 */
	private MouseListener mouseListener = new MouseAdapter() {
		public void mousePressed(MouseEvent ev) {
			mouseReleased(ev);
		}

		public void mouseReleased(MouseEvent ev) {
			if (ev.isPopupTrigger()) {
				showPopup((Component) ev.getSource(), ev.getX(), ev.getY());
			}
		}
	};
	
	private YFCContainerMonitor monitor = null;
	
	YFCPanel form = null;

	/**
	 * Registers for the monitor's container events and its FUNCTION_ID property changes on the
	 * given panel.
	 */
	public YFCPanelDelegate(YFCPanel aPanel) {
		form = aPanel;
		monitor = new YFCContainerMonitor(aPanel);
		monitor.addContainerListener(this);
		monitor.addPropertyChangeListener("FUNCTION_ID", this);
	}

	/**
	 * Every added component gets the popup mouse listener and a permission check; a nested
	 * YFCPanel outside any YFCPanelContainer also adds its actions to this panel's bars.
	 */
	public void componentAdded(ContainerEvent ev) {
		Component component = ev.getChild();
		component.addMouseListener(mouseListener);
		check(component);
		Object ancestor = SwingUtilities.getAncestorOfClass(YFCPanelContainer.class, component);
		if (component instanceof YFCPanel
				&& component != form && ancestor == null) {
			YFCPanel other = (YFCPanel) component;
			Action[] actions = other.getActions();
			for (int i = 0; i < actions.length; i++) {
				addAction(actions[i]);
			}
		}
	}

	/**
	 * Undoes componentAdded: drops the listener and removes a nested panel's actions, and
	 * removeAction skips any that are not present.
	 */
	public void componentRemoved(ContainerEvent ev) {
		Component component = ev.getChild();
		component.removeMouseListener(mouseListener);
		if (component instanceof YFCPanel
				&& component != form && SwingUtilities.getAncestorOfClass(YFCPanelContainer.class, component) == null) {
			YFCPanel other = (YFCPanel) component;
			Action[] actions = other.getActions();
			for (int i = 0; i < actions.length; i++) {
				removeAction(actions[i]);
			}
		}
	}

	/**
	 * A frame change on the panel itself rechecks every component and action; any other event
	 * rechecks only its source, which must be a Component.
	 */
	public void propertyChange(PropertyChangeEvent ev) {
		if (ev.getSource() == form && "frame".equals(ev.getPropertyName())) {
			recheckEveryOne();
		} else {
			check((Component) ev.getSource());
		}
	}

	void recheckEveryOne() {
		YFCContainerMonitor.Visitor visitor = new YFCContainerMonitor.Visitor() {
			public void visitComponent(Component c) {
				YFCPanelDelegate.this.check(c);
			}
		};
		monitor.visit(visitor);
		checkActions();
	}

	/**
	 * Only JComponents carrying a FUNCTION_ID client property are touched; other components keep
	 * their enabled state.
	 */
	void check(Component c) {
		if (c instanceof JComponent) {
			JComponent jc = (JComponent) c;
			String fid = (String) jc.getClientProperty("FUNCTION_ID");
			if (fid != null) {
				jc.setEnabled(form.hasPermission(fid));
			}
		}
	}
	/**
	 * Shows the popup with its items as they are currently visible; if there is no popup, nothing
	 * happens.
	 */
	void showPopup(Component c, int x, int y) {
		JPopupMenu popup = form.getPopup();
		if (popup != null) {
			popup.show(c, x, y);
		}
	}

	/**
	 * First component that hasError finds in error; it is reset at the start of each call and read
	 * later by showError.
	 */
	JComponent componentInError = null;

	/**
	 * Accepts a Boolean or a String client property; Boolean.valueOf gives true only for "true" in
	 * any letter case, so a missing property counts as not mandatory.
	 */
	private boolean isMandatory(JComponent j) {
		Object o = j.getClientProperty("YFCXMLBinding.isMandatory");
		Boolean b = null;
		if (o instanceof Boolean) {
			b = (Boolean) o;
		} else {
			b = Boolean.valueOf((String) o);
		}
		return b == null ? false : b.booleanValue();
	}
	
	/**
	 * Visits the monitored components, records the first error, shows its message on the event
	 * thread and returns whether an error was found.
	 */
	boolean hasError() {
		componentInError = null;
		YFCContainerMonitor.Visitor visitor = new YFCContainerMonitor.Visitor() {
			public void visitComponent(Component c) {
				if (c instanceof JComponent) {
					JComponent jc = (JComponent) c;
					// Once an error is recorded, later components are still visited but skipped.
					if (YFCPanelDelegate.this.componentInError == null) {
						// DO this only till we find out the error component
						if (jc.getClientProperty("YFC.HasError") == Boolean.TRUE) {
							// Already has error
							YFCPanelDelegate.this.componentInError = jc;
						} else if (!(jc instanceof JTextComponent || jc instanceof JComboBox)) {
							// Of the remaining components, only tables with a YFCXMLTableModel are
							// checked.
							if (jc instanceof JTable) {
								JTable tableObj = (JTable) jc;
								if (tableObj.getModel() instanceof YFCXMLTableModel) {
									// An open cell edit is committed first so that the model
									// validates the value being typed.
									if (tableObj.isEditing()) {
										TableCellEditor editingObj = tableObj.getCellEditor(tableObj.getEditingRow(), tableObj.getEditingColumn());
										if(editingObj != null) {
											editingObj.stopCellEditing();
										}
									}
									YFCXMLTableModel tableModel = (YFCXMLTableModel) tableObj.getModel();
									if (tableModel.hasError()) {
										YFCPanelDelegate.this.componentInError = tableObj;
									}
								}
							}
						} else {
							// Text fields and combo boxes fail when they are marked mandatory and
							// empty; they then get the error flags and a message built from their
							// label.
							String value = YFCPanelDelegate.this.getValueOfComponent(jc);
							if (YFCPanelDelegate.this.isMandatory(jc) && YFCCommon.isVoid(value)) {
								jc.putClientProperty("YFC.MandatoryError", Boolean.TRUE);
								jc.putClientProperty("YFC.HasError", Boolean.TRUE);
								jc.putClientProperty("YFC.ErrorMessage", YFCPanelDelegate.this.getMandatoryMessage(jc));
								YFCPanelDelegate.this.componentInError = jc;
							} else {
								// A passing field loses only its mandatory flag; YFC.HasError is
								// left as it is.
								jc.putClientProperty("YFC.MandatoryError", null);
							}
						}
					}
				}
			}
		};
		monitor.visit(visitor);
		if (componentInError != null) {
			// The dialog must run on the event dispatch thread, so off that thread it is queued
			// with invokeLater and this method returns before it appears.
			if (EventQueue.isDispatchThread()) {
				showError(componentInError);
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						showError(componentInError);
					}
				});
			}
		}
		return componentInError != null;
	}

	/**
	 * Formats the Mandatory_ErrorMessage resource with the field's label text, using an empty
	 * label when none is found; if formatting throws, the resource key itself is returned.
	 */
	private String getMandatoryMessage(JComponent tc) {
		JLabel l = YFCTextXMLBinder.getComponentLabel(tc);
		String label = l == null ? "" : l.getText();
		String resource = "Mandatory_ErrorMessage";
		try {
			resource = YFCUIUtils.getFormattedString(resource, label);
		} catch (Exception ex) {
			YFCCommon.noop();
		}
		return resource;
	}

	/**
	 * Shows a modal error dialog and then moves focus to the field; for a table, it opens the
	 * editor on the model's first failing cell and focuses it when it is a DefaultCellEditor.
	 */
	private void showError(JComponent c) {
		if (c instanceof JTable) {
			JTable tableObj = (JTable) c;
			YFCXMLTableModel tableModel = (YFCXMLTableModel) tableObj.getModel();
			int errorRow = tableModel.getFirstRowInError();
			int errorColumn = tableModel.getFirstColumnInError();
			JOptionPane.showMessageDialog(c, tableModel.getCellErrorMessage(errorRow,errorColumn), YFCFrame.getString("Error_Title"), JOptionPane.ERROR_MESSAGE);
			tableObj.editCellAt(errorRow, errorColumn);
			TableCellEditor editingObj = tableObj.getCellEditor(tableObj.getEditingRow(), tableObj.getEditingColumn());
			if (editingObj != null && editingObj instanceof DefaultCellEditor) {
				Component editingComp = ((DefaultCellEditor) editingObj).getComponent();
				editingComp.requestFocus();
			}
		} else {
			JOptionPane.showMessageDialog(c, (String) c.getClientProperty("YFC.ErrorMessage"), YFCFrame.getString("Error_Title"), JOptionPane.ERROR_MESSAGE);
			c.requestFocus();
		}
	}

	/**
	 * Text components give their text; combo boxes give the selected code only with a
	 * YFCXMLComboModel, and otherwise the empty string.
	 */
	private String getValueOfComponent(JComponent jc) {
		String retVal = "";
		if (jc instanceof JTextComponent) {
			retVal = ((JTextComponent) jc).getText();
		} else // only JComboBox remains
		{
			ComboBoxModel tmpModel = ((JComboBox) jc).getModel();
			if (tmpModel instanceof YFCXMLComboModel) {
				YFCXMLComboModel model = (YFCXMLComboModel) tmpModel;
				retVal = model.getSelectedCode();
			}
		}
		return retVal;
	}

}
