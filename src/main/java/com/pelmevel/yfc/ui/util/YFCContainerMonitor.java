/*
 * Keeps a container tree wired to this monitor: attach registers it on every container below the
 * root, componentAdded re-runs the wiring for each arriving subtree, and detach undoes it on
 * removal, each before the event is forwarded to the registered container listeners.
 */
package com.pelmevel.yfc.ui.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Watches a container and every container below it: components added at any depth are reported
 * to the container listeners, and the named property listeners are attached to them.
 */
public class YFCContainerMonitor implements ContainerListener {

	/** Called once for each component under the monitored container. */
	public interface Visitor {
		void visitComponent(Component c);
	}

	private final Container root;
	private final List containerListeners = new ArrayList();
	/**
	 * propertyNames and propertyListeners are parallel lists: entry i of one pairs with entry i of
	 * the other, and the same property name may appear more than once.
	 */
	private final List propertyNames = new ArrayList();
	private final List propertyListeners = new ArrayList();

	public YFCContainerMonitor(Container root) {
		this.root = root;
		attach(root);
	}

	public void addContainerListener(ContainerListener l) {
		containerListeners.add(l);
	}

	public void addPropertyChangeListener(String property, PropertyChangeListener l) {
		propertyNames.add(property);
		propertyListeners.add(l);
		attachProperty(root, property, l);
	}

	public void visit(Visitor v) {
		visit(root, v);
	}

	/**
	 * Walks the tree in pre-order, including the root and every descendant at any depth.
	 */
	private void visit(Component c, Visitor v) {
		v.visitComponent(c);
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++) {
				visit(children[i], v);
			}
		}
	}

	private void attach(Component c) {
		if (c instanceof Container) {
			Container cont = (Container) c;
			// Removing first keeps a container from getting the monitor twice when a subtree is
			// attached again.
			cont.removeContainerListener(this);
			cont.addContainerListener(this);
			Component[] children = cont.getComponents();
			for (int i = 0; i < children.length; i++) {
				attach(children[i]);
			}
		}
	}

	private void attachProperty(Component c, String property, PropertyChangeListener l) {
		// Only JComponents get property listeners here, but containers of any kind are still
		// descended.
		if (c instanceof JComponent) {
			c.removePropertyChangeListener(property, l);
			c.addPropertyChangeListener(property, l);
		}
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++) {
				attachProperty(children[i], property, l);
			}
		}
	}

	private void detach(Component c) {
		if (c instanceof Container) {
			Container cont = (Container) c;
			cont.removeContainerListener(this);
			Component[] children = cont.getComponents();
			for (int i = 0; i < children.length; i++) {
				detach(children[i]);
			}
		}
		// Every registered name and listener pair is removed from each component of the removed
		// subtree, containers included.
		for (int i = 0; i < propertyNames.size(); i++) {
			c.removePropertyChangeListener((String) propertyNames.get(i), (PropertyChangeListener) propertyListeners.get(i));
		}
	}

	public void componentAdded(ContainerEvent e) {
		Component child = e.getChild();
		// The new subtree is wired before the listeners hear of it, so components they add in
		// response are watched too.
		attach(child);
		for (int i = 0; i < propertyNames.size(); i++) {
			attachProperty(child, (String) propertyNames.get(i), (PropertyChangeListener) propertyListeners.get(i));
		}
		for (int i = 0; i < containerListeners.size(); i++) {
			((ContainerListener) containerListeners.get(i)).componentAdded(e);
		}
	}

	public void componentRemoved(ContainerEvent e) {
		detach(e.getChild());
		for (int i = 0; i < containerListeners.size(); i++) {
			((ContainerListener) containerListeners.get(i)).componentRemoved(e);
		}
	}
}
