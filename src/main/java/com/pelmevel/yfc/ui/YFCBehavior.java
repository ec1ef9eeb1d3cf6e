package com.pelmevel.yfc.ui;

import com.pelmevel.yfc.util.YFCException;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EventListener;
import java.util.EventObject;

/**
 * The behaviour of a screen: starts it with its input, handles the events of its components
 * (listed by {@link #getEventHandlers()}) and its actions (an action calls the method an event handler
 * names for it, else the behaviour method named like the action, taking an ActionEvent or nothing).
 */
public class YFCBehavior implements ActionListener {

	/**
	 * Ties an event of a form component to a behaviour method: the component is the public form
	 * field (or the component) of that name, the kind names the listener ("action", "mouse",
	 * "key", "item", "focus", "change"), the listener method the event that calls the method.
	 */
	public class EventHandler {
		final String componentName;
		final String methodName;
		final String kind;
		final String listenerMethod;
		boolean isDefault;

		public EventHandler(String componentName, String methodName, String kind, String listenerMethod) {
			this.componentName = componentName;
			this.methodName = methodName;
			this.kind = kind;
			this.listenerMethod = listenerMethod;
		}

		/** With isDefault, the component (a button) is the default button of the form's dialog. */
		public EventHandler(String componentName, String methodName, String kind, String listenerMethod, boolean isDefault) {
			this(componentName, methodName, kind, listenerMethod);
			this.isDefault = isDefault;
		}
	}

	private YFCPanel form;
	/** Form actions (no component of that name) that an event handler ties to a method. */
	private final java.util.Map actionMethods = new java.util.HashMap();

	public void init(Object obj) {
	}

	public EventHandler[] getEventHandlers() {
		return new EventHandler[0];
	}

	public YFCPanel getForm() {
		return form;
	}

	void setForm(YFCPanel p) {
		form = p;
	}

	public YFCFrame getFrame() {
		return form == null ? YFCFrame.getInstance() : form.getFrame();
	}

	public String getString(String key) {
		return YFCFrame.getString(key);
	}

	public void enableActions(String[] actionNames) {
		form.enableActions(actionNames);
	}

	public YFCPanel newForm(String formId, Object obj) {
		return getFrame().newForm(formId, obj);
	}

	/** Calls the behaviour method named by the action command. */
	public void actionPerformed(ActionEvent e) {
		String m = (String) actionMethods.get(e.getActionCommand());
		invoke(m != null ? m : e.getActionCommand(), e);
	}

	void invoke(String methodName, EventObject ev) {
		Method m = findMethod(methodName, ev == null ? null : ev.getClass());
		if (m == null) {
			throw new YFCException("No method " + methodName + " in " + getClass().getName());
		}
		try {
			m.setAccessible(true);
			if (m.getParameterTypes().length == 0) {
				m.invoke(this);
			} else {
				m.invoke(this, ev);
			}
		} catch (InvocationTargetException ex) {
			Throwable t = ex.getTargetException();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new YFCException((Exception) t);
		} catch (IllegalAccessException ex) {
			throw new YFCException(ex);
		}
	}

	private Method findMethod(String name, Class eventClass) {
		for (Class c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			Method[] ms = c.getDeclaredMethods();
			for (int i = 0; i < ms.length; i++) {
				Class[] p = ms[i].getParameterTypes();
				if (ms[i].getName().equals(name) && p.length == 1 && eventClass != null && p[0].isAssignableFrom(eventClass)) {
					return ms[i];
				}
			}
			for (int i = 0; i < ms.length; i++) {
				if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == 0) {
					return ms[i];
				}
			}
		}
		return null;
	}

	/** Adds a listener for each event handler to its component. */
	void wireEventHandlers() {
		EventHandler[] handlers = getEventHandlers();
		for (int i = 0; handlers != null && i < handlers.length; i++) {
			final EventHandler h = handlers[i];
			Component c = findComponent(h.componentName);
			if (c == null && "action".equalsIgnoreCase(h.kind)) {
				actionMethods.put(h.componentName, h.methodName);
				continue;
			}
			if (c == null) {
				throw new YFCException("No component " + h.componentName + " in " + form.getClass().getName());
			}
			if (h.isDefault && c instanceof javax.swing.JButton) {
				form.putClientProperty("DefaultButton", c);
			}
			Class listenerType = listenerType(h.kind);
			EventListener l = (EventListener) java.lang.reflect.Proxy.newProxyInstance(listenerType.getClassLoader(),
					new Class[] { listenerType }, new java.lang.reflect.InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) {
							if (method.getDeclaringClass() == Object.class) {
								if ("equals".equals(method.getName())) {
									return Boolean.valueOf(proxy == args[0]);
								}
								if ("hashCode".equals(method.getName())) {
									return Integer.valueOf(System.identityHashCode(proxy));
								}
								return "EventHandler[" + h.componentName + "." + h.methodName + "]";
							}
							if (method.getName().equals(h.listenerMethod)) {
								YFCBehavior.this.invoke(h.methodName, (EventObject) args[0]);
							}
							return null;
						}
					});
			String adder = "add" + listenerType.getSimpleName();
			try {
				c.getClass().getMethod(adder, new Class[] { listenerType }).invoke(c, new Object[] { l });
			} catch (Exception ex) {
				throw new YFCException(ex);
			}
		}
	}

	private static Class listenerType(String kind) {
		String k = kind.toLowerCase();
		if (k.equals("action")) {
			return ActionListener.class;
		} else if (k.equals("mouse")) {
			return java.awt.event.MouseListener.class;
		} else if (k.equals("key")) {
			return java.awt.event.KeyListener.class;
		} else if (k.equals("item")) {
			return java.awt.event.ItemListener.class;
		} else if (k.equals("focus")) {
			return java.awt.event.FocusListener.class;
		} else if (k.equals("change")) {
			return javax.swing.event.ChangeListener.class;
		}
		throw new IllegalArgumentException("Unknown event kind " + kind);
	}

	private Component findComponent(String name) {
		for (Class c = form.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				Object o = f.get(form);
				if (o instanceof Component) {
					return (Component) o;
				}
			} catch (NoSuchFieldException ex) {
				// look in the super class
			} catch (IllegalAccessException ex) {
				throw new YFCException(ex);
			}
		}
		return findByName(form, name);
	}

	private static Component findByName(Container cont, String name) {
		Component[] children = cont.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (name.equals(children[i].getName())) {
				return children[i];
			}
			if (children[i] instanceof Container) {
				Component c = findByName((Container) children[i], name);
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}
}
