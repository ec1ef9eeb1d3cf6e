package com.pelmevel.yfc.ui;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.util.YFCTextXMLBinder;
import com.pelmevel.yfc.ui.util.YFCXMLComboModel;
import com.pelmevel.yfc.ui.util.YFCXMLTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Base of the screens: a panel that holds its form model (an XML element) and its actions
 * (menu, popup and toolbar), and hands its events to its behaviour. Components whose name is
 * "xml:<path>" show and edit the model attribute at that path (see {@link YFCTextXMLBinder}).
 */
public class YFCPanel extends JPanel {

	JMenu menu = new JMenu();
	JPopupMenu popup = new JPopupMenu();
	JToolBar toolBar = new JToolBar();

	private YFCElement model;
	private YFCBehavior behavior;
	private YFCFrame frame;
	private String title;
	private String uniqueKey;
	private final YFCPanelDelegate delegate;
	private final java.util.Map radioGroups = new java.util.HashMap();

	public YFCPanel() {
		super(new BorderLayout());
		menu.setVisible(false);
		delegate = new YFCPanelDelegate(this);
	}

	/**
	 * Wires the behaviour's event handlers to the components built so far, then starts the
	 * behaviour with the object. Subclasses build their components first, then call this.
	 */
	public void init(Object obj) {
		if (behavior != null) {
			behavior.wireEventHandlers();
			behavior.init(obj);
		}
	}

	public YFCBehavior getBehavior() {
		return behavior;
	}

	public void setBehavior(YFCBehavior b) {
		behavior = b;
		if (b != null) {
			b.setForm(this);
		}
	}

	public YFCFrame getFrame() {
		if (frame != null) {
			return frame;
		}
		Object f = SwingUtilities.getAncestorOfClass(YFCFrame.class, this);
		return f != null ? (YFCFrame) f : YFCFrame.getInstance();
	}

	public void setFrame(YFCFrame f) {
		YFCFrame old = frame;
		frame = f;
		firePropertyChange("frame", old, f);
	}

	/** Sets the form model and shows it in the bound components. */
	public void setModel(YFCElement element) {
		model = element;
		bind(this);
	}

	public YFCElement getModel() {
		return model;
	}

	private void bind(Container c) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			Component child = children[i];
			if (YFCTextXMLBinder.isBound(child)) {
				String path = child.getName();
				if (child instanceof JTextComponent) {
					YFCTextXMLBinder.bind((JTextComponent) child, model);
				} else if (child instanceof JComboBox && ((JComboBox) child).getModel() instanceof YFCXMLComboModel) {
					bindCombo((JComboBox) child, path);
				} else if (child instanceof AbstractButton && !(child instanceof javax.swing.JButton)) {
					bindCheck((AbstractButton) child, path);
				}
			}
			if (child instanceof JTable && ((JTable) child).getModel() instanceof YFCXMLTableModel && child.getName() != null) {
				bindTable((JTable) child);
			}
			if (child instanceof Container && !(child instanceof YFCPanel)) {
				bind((Container) child);
			}
		}
	}

	private void bindCombo(final JComboBox combo, final String path) {
		final YFCXMLComboModel cm = (YFCXMLComboModel) combo.getModel();
		cm.setSelectedCode(YFCTextXMLBinder.getValue(model, path));
		if (combo.getClientProperty("YFCXMLBinding.bound") != null) {
			return;
		}
		combo.putClientProperty("YFCXMLBinding.bound", Boolean.TRUE);
		combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (model != null) {
					YFCTextXMLBinder.setValue(model, path, cm.getSelectedCode());
					combo.putClientProperty("YFC.HasError", null);
				}
			}
		});
	}

	/**
	 * A check box holds "Y" or "N". A radio button (client property YFCXMLBinding.radioValue) is selected while
	 * the attribute holds its value, and selecting it sets that value; the buttons of one YFCXMLBinding.radioGroup
	 * exclude each other.
	 */
	private void bindCheck(final AbstractButton b, final String path) {
		final Object radioValue = b.getClientProperty("YFCXMLBinding.radioValue");
		Object group = b.getClientProperty("YFCXMLBinding.radioGroup");
		if (group != null && b.getClientProperty("YFCXMLBinding.bound") == null) {
			if (radioGroups.get(group) == null) {
				radioGroups.put(group, new javax.swing.ButtonGroup());
			}
			((javax.swing.ButtonGroup) radioGroups.get(group)).add(b);
		}
		String value = YFCTextXMLBinder.getValue(model, path);
		b.setSelected(radioValue != null ? radioValue.equals(value) : "Y".equals(value));
		if (b.getClientProperty("YFCXMLBinding.bound") != null) {
			return;
		}
		b.putClientProperty("YFCXMLBinding.bound", Boolean.TRUE);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (model != null && radioValue != null) {
					if (b.isSelected()) {
						YFCTextXMLBinder.setValue(model, path, (String) radioValue);
					}
				} else if (model != null) {
					YFCTextXMLBinder.setValue(model, path, b.isSelected() ? "Y" : "N");
				}
			}
		});
	}

	/** A table named "xml:<path of the list>;ChildTag=<tag>" shows the children with the tag. */
	private void bindTable(JTable table) {
		String name = table.getName();
		String tag = null;
		int semi = name.indexOf(';');
		if (semi >= 0) {
			String rest = name.substring(semi + 1);
			name = name.substring(0, semi);
			if (rest.startsWith("ChildTag=")) {
				tag = rest.substring("ChildTag=".length());
			}
		}
		if (!name.startsWith(YFCTextXMLBinder.PREFIX)) {
			return;
		}
		((YFCXMLTableModel) table.getModel()).setListElement(YFCTextXMLBinder.getElement(model, name, true), tag);
	}

	/** True (after telling the user) when a bound component holds a wrong or missing value. */
	public boolean hasError() {
		return delegate.hasError();
	}

	public void setActions(YFCElement actionsElement) {
		delegate.setActions(actionsElement);
		Action[] actions = delegate.getActions();
		for (int i = 0; i < actions.length; i++) {
			if (actions[i] instanceof YFCPanelDelegate.FormAction && behavior != null) {
				((YFCPanelDelegate.FormAction) actions[i]).addActionListener(behavior);
			}
		}
	}

	public Action[] getActions() {
		return delegate.getActions();
	}

	public void addAction(Action a) {
		delegate.addAction(a);
	}

	public void removeAction(Action a) {
		delegate.removeAction(a);
	}

	public void enableActions(String[] actionNames) {
		delegate.enableActions(actionNames);
	}

	public void showPopup(Component c, int x, int y, String[] actionNames) {
		delegate.showPopup(c, x, y, actionNames);
	}

	public JMenu getMenu() {
		return menu;
	}

	public JPopupMenu getPopup() {
		return popup;
	}

	public JToolBar getToolBar() {
		return toolBar;
	}

	public boolean hasPermission(String functionId) {
		YFCFrame f = getFrame();
		return f == null || f.hasPermission(functionId);
	}

	public String getString(String key) {
		return YFCFrame.getString(key);
	}

	public Icon getIcon(String name) {
		YFCFrame f = getFrame();
		return f != null ? f.getIcon(name) : YFCFrame.getResourceIcon(name);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String t) {
		String old = title;
		title = t;
		firePropertyChange("title", old, t);
	}

	/** The key that tells this form apart from other forms of the same screen. */
	public String getUniqueKey() {
		return uniqueKey;
	}

	public void setUniqueKey(String key) {
		uniqueKey = key;
	}

	/** Closes the form: its dialog, or its place in the frame. */
	public void close() {
		YFCFrame f = getFrame();
		if (f != null) {
			f.closeForm(this);
		}
	}
}
