package com.pelmevel.yfc.ui.util;

import com.pelmevel.yfc.dom.YFCElement;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Binds a text component to an attribute of a form model. The binding path is the component
 * name after "xml:", e.g. "xml:/User/ContactInfo/@FirstName" or "xml:/User/ContactInfo@FirstName": the first step names the model
 * element itself, the middle steps name child elements (created on write), "@name" the attribute.
 */
public class YFCTextXMLBinder implements DocumentListener {

	public static final String PREFIX = "xml:";

	private final JTextComponent component;
	private final YFCElement model;
	private final String path;
	private boolean loading = false;

	private YFCTextXMLBinder(JTextComponent component, YFCElement model, String path) {
		this.component = component;
		this.model = model;
		this.path = path;
	}

	/** True if the component's name is a binding path: "xml:" and the path, or a path from the model ("/@Name"). */
	public static boolean isBound(Component c) {
		return c.getName() != null && (c.getName().startsWith(PREFIX) || c.getName().startsWith("/@"));
	}

	/**
	 * Shows the bound attribute in the component and writes each later edit back into the model.
	 * A binder left from an earlier model is removed first.
	 */
	public static void bind(JTextComponent tc, YFCElement model) {
		Object old = tc.getClientProperty(YFCTextXMLBinder.class);
		if (old instanceof YFCTextXMLBinder) {
			tc.getDocument().removeDocumentListener((YFCTextXMLBinder) old);
		}
		String name = tc.getName();
		YFCTextXMLBinder binder = new YFCTextXMLBinder(tc, model, name.startsWith(PREFIX) ? name.substring(PREFIX.length()) : name);
		binder.loading = true;
		try {
			tc.setText(getValue(model, binder.path));
		} finally {
			binder.loading = false;
		}
		tc.getDocument().addDocumentListener(binder);
		tc.putClientProperty(YFCTextXMLBinder.class, binder);
	}

	/** The attribute at the path, or "" when an element on the way is missing. */
	public static String getValue(YFCElement model, String path) {
		YFCElement elem = getElement(model, path, false);
		if (elem == null) {
			return "";
		}
		return elem.getAttribute(getAttributeName(path));
	}

	public static void setValue(YFCElement model, String path, String value) {
		YFCElement elem = getElement(model, path, true);
		if (elem != null) {
			elem.setAttribute(getAttributeName(path), value);
		}
	}

	private static String getAttributeName(String path) {
		int at = path.lastIndexOf('@');
		return at < 0 ? path : path.substring(at + 1);
	}

	/**
	 * The element the path leads to. The first step is the model itself; with create, missing
	 * children are created.
	 */
	public static YFCElement getElement(YFCElement model, String path, boolean create) {
		if (model == null) {
			return null;
		}
		if (path.startsWith(PREFIX)) {
			path = path.substring(PREFIX.length());
		}
		String[] steps = path.split("/");
		YFCElement current = model;
		boolean first = true;
		for (int i = 0; i < steps.length; i++) {
			String step = steps[i];
			if (step.indexOf('@') >= 0) {
				step = step.substring(0, step.indexOf('@'));
			}
			if (step.length() == 0) {
				continue;
			}
			if (first) {
				first = false;
				if (step.equals(model.getTagName())) {
					continue;
				}
			}
			YFCElement child = current.getChildElement(step, create);
			if (child == null) {
				return null;
			}
			current = child;
		}
		return current;
	}

	/**
	 * The label the component names as its YFCXMLBinding.associatedLabel, else the label whose labelFor is the
	 * component, searched from the top of its window.
	 */
	public static JLabel getComponentLabel(JComponent c) {
		if (c.getClientProperty("YFCXMLBinding.associatedLabel") instanceof JLabel) {
			return (JLabel) c.getClientProperty("YFCXMLBinding.associatedLabel");
		}
		Container top = c;
		while (top.getParent() != null) {
			top = top.getParent();
		}
		return findLabel(top, c);
	}

	private static JLabel findLabel(Container cont, JComponent target) {
		Component[] children = cont.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JLabel && ((JLabel) children[i]).getLabelFor() == target) {
				return (JLabel) children[i];
			}
			if (children[i] instanceof Container) {
				JLabel l = findLabel((Container) children[i], target);
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	private void update() {
		if (!loading) {
			setValue(model, path, component.getText());
			component.putClientProperty("YFC.HasError", null);
		}
	}

	public void insertUpdate(DocumentEvent e) {
		update();
	}

	public void removeUpdate(DocumentEvent e) {
		update();
	}

	public void changedUpdate(DocumentEvent e) {
		update();
	}
}
