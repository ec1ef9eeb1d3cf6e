package com.pelmevel.yfc.ui.exui;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel shown in a dialog by {@link YFCXUIUtils#showDialog}: closing it hides it, which closes
 * the dialog.
 */
public class YFCXUIPanel extends JPanel {

	private Component lastFocused;
	private FocusAdapter focusTracker;

	/** The icon at the class path resource, or null. */
	public static Icon getIcon(String name) {
		URL url = YFCXUIPanel.class.getResource(name);
		return url == null ? null : new ImageIcon(url);
	}

	/** Hides the panel; returns true when it is closed. */
	public boolean close() {
		setVisible(false);
		return true;
	}

	/** With true, remembers the component inside that last had the focus and gives it the focus back. */
	public void initializeFocusListener(boolean track) {
		if (focusTracker == null) {
			focusTracker = new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					lastFocused = e.getComponent();
				}
			};
		}
		if (track) {
			addTracker(this);
			if (lastFocused != null) {
				lastFocused.requestFocusInWindow();
			}
		}
	}

	/** The component to focus when the dialog opens: the one focused last, else the first that can take the focus. */
	public Component getFirstComponent2Focus() {
		return lastFocused != null ? lastFocused : firstFocusable(this);
	}

	private static Component firstFocusable(Component c) {
		if (!(c instanceof java.awt.Container) || ((java.awt.Container) c).getComponentCount() == 0) {
			return c.isFocusable() && c.isEnabled() && c.isVisible() ? c : null;
		}
		Component[] children = ((java.awt.Container) c).getComponents();
		for (int i = 0; i < children.length; i++) {
			Component f = firstFocusable(children[i]);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private void addTracker(Component c) {
		c.removeFocusListener(focusTracker);
		c.addFocusListener(focusTracker);
		if (c instanceof java.awt.Container) {
			Component[] children = ((java.awt.Container) c).getComponents();
			for (int i = 0; i < children.length; i++) {
				addTracker(children[i]);
			}
		}
	}
}
