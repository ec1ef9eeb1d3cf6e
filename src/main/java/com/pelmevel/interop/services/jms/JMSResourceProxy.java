/*
 * Wraps JMS connections, and every interface-typed object reached through them, in dynamic proxies
 * that log each call so resource lifetimes can be traced when the jmsproxy.enabled setting is on.
 * createConnection picks credentials, opens and times the connection through MessageUtil, and
 * hands it to getProxy. invoke then forwards each call to the delegate and wraps any
 * interface-typed result in a new proxy, so objects created from a wrapped connection are tracked
 * too. Each handler keeps its creation trace and close state and logs a second close, a call after
 * close, or a closeable handler finalized unclosed. Optional settings add stack dumps and random
 * fake JMSExceptions.
 */
package com.pelmevel.interop.services.jms;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.common.YIFJAPILiterals;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogLevel;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfs.core.YFSSystem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.apache.log4j.Level;

public class JMSResourceProxy implements InvocationHandler, YIFJAPILiterals {

	/**
	 * Read once at class load; when false, wrapConnection and createConnection return the raw
	 * connection and make no proxy.
	 */
	private static final boolean isEnabled = YFCConfigurator.getInstance().getBooleanProperty(
			"jmsproxy.enabled", false);
	private static final boolean printStack = YFCConfigurator.getInstance().getBooleanProperty(
			"jmsproxy.printstack", false);
	/**
	 * When true, invoke throws a JMSException on about one in fifty eligible calls before reaching
	 * the delegate.
	 */
	private static final boolean createFakeFailures = YFCConfigurator.getInstance()
			.getBooleanProperty("jmsproxy.fakefailures", false);
	private static final Level debugLevel = YFCLogLevel
			.toLevel(YFCConfigurator.getInstance().getProperty("jmsproxy.debuglevel",
					"DEBUG"));
	private static final String LOGFQDN = YFCLogCategory.class.getName();

	static {
		if (isEnabled) {
			YFCLogCategory.instance(JMSResourceProxy.class).log(LOGFQDN, debugLevel,
					G11N.getString("resources/afc", "JMSResourceProxy is enabled"), null);
		}
	}

	private final String name;
	private final Object delegate;
	/**
	 * Captured at construction so a leak reported from finalize shows where the proxy was made.
	 */
	private final Exception createdTrace;
	/**
	 * True when the proxied interface declares a public no-argument close method; only such
	 * handlers are checked for leaks in finalize.
	 */
	private final boolean closeable;

	/**
	 * Per-interface counters shared by all threads, guarded by synchronizing on the map itself,
	 * used to name proxies such as Session_3.
	 */
	private static final Map<String, Integer> countMap = new HashMap<String, Integer>();

	private final YFCLogCategory cat;

	private JMSResourceProxy(String name, Object o, boolean wrappableType) {
		this.name = name;
		this.delegate = o;
		cat = YFCLogCategory.instance(JMSResourceProxy.class);
		createdTrace = new Exception("Resource tracking for " + name);
		this.closeable = wrappableType;
		this.cat.log(LOGFQDN, debugLevel, name + ":: [[CREATED]]", null); //$NON-NLS-1$
	}

	public static Connection wrapConnection(Connection qc) {
		if (isEnabled) {
			return getProxy(Connection.class, qc);
		}
		return qc;
	}

	/**
	 * Same as the three-argument form, with no factory name in the debug log.
	 */
	public static Connection createConnection(ConnectionFactory qcf, HashMap jmsSecurityProps)
			throws JMSException {
		return createConnection(null, qcf, jmsSecurityProps);
	}

	public static Connection createConnection(String cfNameForLogging, ConnectionFactory qcf,
			HashMap jmsSecurityProps) throws JMSException {

		// Credentials are chosen in order: the pair in jmsSecurityProps when its isQueueSecEnabled
		// entry is "Y", else the system-wide pair when both are non-empty, else no credentials.
		// jmsSecurityProps must not be null, as get is called on it first. Each branch starts the
		// timer just before the create call, so the logged time covers only connection creation.
		long start = -1;
		Connection c = null;
		String sUserName = YFSSystem.getProperty("sci.queuebasedsecurity.userid");
		String sPassword = YFSSystem.getProperty("sci.queuebasedsecurity.password");

		if ("Y".equals(jmsSecurityProps.get("isQueueSecEnabled"))) {
			start = MessageUtil.starTimer();
			c = qcf.createConnection(
					(String) jmsSecurityProps.get("sci.queuebasedsecurity.userid"),
					(String) jmsSecurityProps.get("sci.queuebasedsecurity.password"));
		} else if (!YFCCommon.isVoid(sUserName) && !YFCCommon.isVoid(sPassword)) {
			start = MessageUtil.starTimer();
			c = qcf.createConnection(sUserName, sPassword);
		} else {
			start = MessageUtil.starTimer();
			c = qcf.createConnection();
		}

		if (MessageUtil.isJMSDebuggerEnabled()) {
			long timeTaken = MessageUtil.endTimer(start);
			if (!YFCCommon.isVoid(cfNameForLogging)) {
				MessageUtil.logJMSDebugMessage(null, "Created NEW Connection :" + c + " from cf:"
						+ cfNameForLogging + " in " + timeTaken + " ms");
			} else {
				MessageUtil.logJMSDebugMessage(null, "Created NEW Connection:" + c + "  in "
						+ timeTaken + " ms");
			}
		}

		if (JMSResourceProxy.isEnabled) {
			return JMSResourceProxy.getProxy(Connection.class, c);
		} else {
			return c;
		}
	}

	/**
	 * Returns the delegate itself when it is already a proxy with this handler, so wrapping twice
	 * adds no second layer; the delegate must not be null.
	 */
	public static <T> T getProxy(Class<T> c, T delegate) {
		if (Proxy.isProxyClass(delegate.getClass())) {
			if (Proxy.getInvocationHandler(delegate) instanceof JMSResourceProxy) {
				return c.cast(delegate); //nothing to do.
			}
		}
		boolean closeable;
		try {
			// getMethod throws when no public no-argument close exists, which makes closeable
			// false.
			c.getMethod("close", (Class[]) null);
			closeable = true;
		} catch (Exception e) {
			closeable = false;
		}
		String baseName = c.getName();
		// Keeps the simple name, e.g. javax.jms.Session becomes Session.
		baseName = baseName.substring(baseName.lastIndexOf('.') + 1);
		String name;
		// The count is read and stored under the lock, so the first Session proxy is Session_1 and
		// the next Session_2 even across threads.
		synchronized (countMap) {
			Integer count = countMap.get(baseName);
			if (count == null) {
				count = 0;
			}
			count++;
			countMap.put(baseName, count);
			name = baseName + '_' + count;
		}

		// Text messages are proxied through the TextMessage interface
		Class<?> ifaceClass = c;
		// When the declared type is Message, the proxy implements the text, bytes or object
		// message interface of the delegate, so callers can still cast a wrapped message.
		if (Message.class.equals(c) && delegate instanceof TextMessage) {
			ifaceClass = TextMessage.class;

		} else if (Message.class.equals(c) && delegate instanceof BytesMessage) {
			ifaceClass = BytesMessage.class;
		} else if (Message.class.equals(c) && delegate instanceof ObjectMessage) {
			ifaceClass = ObjectMessage.class;
		}

		// The proxy implements only ifaceClass and is defined in the current thread's context
		// class loader, so it cannot be cast to other interfaces of the delegate.
		Object proxy = Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
				new Class[] { ifaceClass }, new JMSResourceProxy(name, delegate, closeable));
		return c.cast(proxy);
	}

	/**
	 * Per-handler close state, set by the first close and read by later calls and by finalize.
	 */
	private boolean isClosed = false;
	private Exception closedTrace = null;

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

		boolean wrapOutput = false;

		// A non-null result of any method declared to return an interface, such as a session from
		// a connection, is wrapped in a new proxy, which is how tracking spreads.
		if (method.getReturnType().isInterface()) {
			wrapOutput = true;
		}

		if (!("hashCode".equals(method.getName()) || "toString".equals(method.getName()))) { //$NON-NLS-1$ //$NON-NLS-2$
			this.cat.log(
					LOGFQDN,
					debugLevel,
					name + ":: "
							+ method.getName(), null); //$NON-NLS-1$
			// The first close records a trace; a later close logs both traces but is still
			// forwarded to the delegate.
			if ("close".equals(method.getName())) { //$NON-NLS-1$
				if (this.isClosed) {
					cat.error(name + G11N.getString("resources/afc", ":: Attempt to close session twice"));		//$NON-NLS-1$
					cat.error(name
							+ G11N.getString("resources/afc", ":: Previous close operation trace"), this.closedTrace);		//$NON-NLS-1$
					cat.error(
							name + G11N.getString("resources/afc", ":: This close operation trace"),
							new RuntimeException()); //$NON-NLS-1$
				} else {
					this.isClosed = true;
					this.closedTrace = new Exception("ClosedStackTrace"); //$NON-NLS-1$
				}
			} else if (this.isClosed && !"equals".equals(method.getName())) { //$NON-NLS-1$

				cat.error(name
						+ G11N.getString("resources/afc", ":: Operation attempted on closed object: {1}",
								new String[] { method.getName() }));
				cat.error(name + G11N.getString("resources/afc", ":: Previous close operation trace"), // $NON-NLS-1$
						this.closedTrace);
				cat.error(name + G11N.getString("resources/afc", ":: This operation trace"), // $NON-NLS-1$
						new RuntimeException());
			}
		}

		if (printStack && ("close".equals(method.getName()) || wrapOutput)) { //$NON-NLS-1$
			String retname = method.getReturnType().getName();
			retname = retname.substring(retname.lastIndexOf(".") + 1); //$NON-NLS-1$
			cat.error(new Exception(name + ":: Exec Stack Trace : " + retname + " " //$NON-NLS-1$//$NON-NLS-2$
					+ method.getName()));
		}

		if (createFakeFailures) {
			// A method is eligible when it declares JMSException or a subtype; close,
			// createTextMessage, getTransacted, getJMSMessageID and every call on a wrapped
			// Message are then excluded.
			Type[] types = method.getExceptionTypes();
			boolean match = false;
			for (int i = 0; i < types.length; ++i) {
				if (types[i] instanceof Class) {
					if (JMSException.class.isAssignableFrom((Class) types[i])) {
						match = true;
					}
				}
			}
			if ("close".equals(method.getName()) || "createTextMessage".equals(method.getName())
					|| "getTransacted".equals(method.getName())
					|| "getJMSMessageID".equals(method.getName()) || delegate instanceof Message) {
				match = false;
			}
			if (match) {
				if (Math.random() < .02) {
					this.cat.log(LOGFQDN, debugLevel,
							"Throwing fake " + method.getName() + " failure", null);
					throw new JMSException("Faked " + method.getName() + " failure");
				}
			}
		}

		try {
			// equals is answered here because the argument is usually another proxy, which the
			// delegate would compare with itself rather than with the object it wraps.
			if ("equals".equals(method.getName()) && args.length == 1) { //$NON-NLS-1$
				return handleEquals(args[0]);
			}
			Object ret = method.invoke(delegate, args);
			if (ret == null || !wrapOutput) {
				return ret;
			}
			@SuppressWarnings ("unchecked")
			Class<? extends Object> c = (Class<? extends Object>) method.getReturnType();
			return getUncheckedProxy(c, ret);
		} catch (InvocationTargetException e) {
			// Rethrows the delegate's own exception, such as a JMSException, instead of the
			// reflection wrapper.
			throw e.getCause();
		}
	}

	/**
	 * Lets invoke pass the raw return type to the generic getProxy.
	 */
	@SuppressWarnings ({ "rawtypes", "unchecked" })
	private Object getUncheckedProxy(Class c, Object impl) {
		return getProxy(c, impl);
	}

	/**
	 * Two proxies are equal when both use this handler and their delegates are equal; any other
	 * argument, including a bare delegate, gives false. oth must not be null, as its class is read
	 * first.
	 */
	private boolean handleEquals(Object oth) {
		if (Proxy.isProxyClass(oth.getClass())) {
			Object othHandler = Proxy.getInvocationHandler(oth);
			if (othHandler instanceof JMSResourceProxy) {
				JMSResourceProxy roth = (JMSResourceProxy) othHandler;
				this.cat.log(
						LOGFQDN,
						debugLevel,
						name + ":: Equals return value " //$NON-NLS-1$
								+ delegate.equals(roth.delegate), null);
				return delegate.equals(roth.delegate);
			}
		}
		return false;
	}

	/**
	 * When the collector finalizes a closeable handler that was never closed, the leak is logged
	 * with the creation trace.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (closeable) {
			if (!isClosed) {
				cat.error(G11N.getString("resources/afc", "Resource connection leak"));
				YFSSystem.log(G11N.getString("resources/afc", "Resource Connection leak"),
						this.createdTrace);
			}
		}
		super.finalize();
	}

}
