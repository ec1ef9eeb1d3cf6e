package com.pelmevel.yfc.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Calls between the JVMs of this machine over RMI. Each JVM that connects runs an RMI registry
 * on the first free port of the range in the system property sci.rmi.portrange (default
 * 6200-6210), on the loopback address only, and binds its node there under its name. Objects
 * registered by type ("Server", "CacheManager", ...) can then be called by broadcast from any
 * JVM: target "ALL" reaches every node of the range, any other target only the node of that
 * name (this JVM's own name, when it holds no object of the type, every node). With local
 * invocation set (a JVM of API clients with the local cache), this JVM exports nothing and calls
 * its own objects directly; its broadcasts still reach the other JVMs.
 */
public class YFCRemoteManager {

	public static final String ALL = "ALL";
	public static final String PORT_RANGE_PROPERTY = "sci.rmi.portrange";
	public static final String DEFAULT_PORT_RANGE = "6200-6210";
	private static final String BINDING_PREFIX = "YFCRemoteManager/";

	/**
	 * The remote side of a JVM: calls a method of an object registered there by type.
	 */
	public interface Node extends Remote {
		/**
		 * @return the result, or NOT_REGISTERED when no object of that type is registered
		 */
		Object invoke(String type, String method, Class[] paramTypes, Object[] args) throws RemoteException;
	}

	public static final String NOT_REGISTERED = "YFCRemoteManager.NOT_REGISTERED";

	private static volatile YFCRemoteManager instance;
	private static volatile boolean localInvocation = false;

	private final Map<String, Object> registered = new ConcurrentHashMap<String, Object>();
	private final String name;
	private NodeImpl node;
	private Registry registry;

	private YFCRemoteManager() {
		name = "JVM_" + ProcessHandle.current().pid() + "_" + Long.toString(System.currentTimeMillis(), 36);
	}

	/**
	 * The manager of this JVM, connected unless local invocation is set.
	 */
	public static synchronized YFCRemoteManager getInstance() throws RemoteException {
		if (instance == null) {
			instance = new YFCRemoteManager();
		}
		if (!localInvocation) {
			instance.connect();
		}
		return instance;
	}

	/**
	 * The manager of this JVM as it is, without connecting.
	 */
	public static synchronized YFCRemoteManager getCurrentInstance() {
		if (instance == null) {
			instance = new YFCRemoteManager();
		}
		return instance;
	}

	/**
	 * Unbinds and unexports this JVM's node; the registered objects go with it.
	 */
	public static synchronized void closeInstance() throws RemoteException {
		YFCRemoteManager mgr = instance;
		instance = null;
		if (mgr != null) {
			mgr.disconnect();
		}
	}

	public static void setIsLocalInvocation(boolean local) {
		localInvocation = local;
	}

	public String getName() {
		return name;
	}

	/**
	 * The id of this JVM's server, which is its name once connected.
	 *
	 * @throws IllegalStateException when this JVM is not connected
	 */
	public synchronized String getServerId() {
		if (node == null) {
			throw new IllegalStateException("Not connected to the remote manager");
		}
		return name;
	}

	/**
	 * @throws IllegalStateException when no server is registered in this JVM
	 */
	public String getServerName() {
		return (String) callServer("getServerName");
	}

	public String getServerType() {
		return (String) callServer("getServerType");
	}

	private Object callServer(String method) {
		Object server = registered.get("Server");
		if (server == null) {
			throw new IllegalStateException("No server registered");
		}
		try {
			return server.getClass().getMethod(method).invoke(server);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Makes obj callable by broadcasts to type; replaces an earlier object of that type.
	 */
	public void register(String type, Object obj) {
		registered.put(type, obj);
	}

	public void unregister(String type) {
		registered.remove(type);
	}

	/**
	 * Calls method on the objects of type in the target JVMs.
	 *
	 * @return the results by server id; a JVM without an object of that type gives no entry
	 */
	public Map broadcast(String target, String type, String method, Class[] paramTypes, Object[] args) throws RemoteException {
		return broadcastUnRegistered(target, type, method, paramTypes, args, false);
	}

	public static Map broadcastUnRegistered(String target, String type, String method, Class[] paramTypes, Object[] args) throws RemoteException {
		return broadcastUnRegistered(target, type, method, paramTypes, args, false);
	}

	/**
	 * A broadcast that needs no node of this JVM.
	 *
	 * @param skipLocal true to leave out this JVM, whose objects the caller has already called
	 */
	public static Map broadcastUnRegistered(String target, String type, String method, Class[] paramTypes, Object[] args,
			boolean skipLocal) throws RemoteException {
		Map<String, Object> results = new HashMap<String, Object>();
		YFCRemoteManager local = instance;
		boolean all = ALL.equalsIgnoreCase(target);
		if (!all && local != null && local.name.equals(target) && !local.registered.containsKey(type)) {
			all = true;
		}
		if (localInvocation) {
			if (local != null && !skipLocal && (all || local.name.equals(target))) {
				Object r = local.invokeLocal(type, method, paramTypes, args);
				if (!NOT_REGISTERED.equals(r)) {
					results.put(local.name, r);
				}
			}
			skipLocal = true;
		}
		int[] range = portRange();
		for (int p = range[0]; p <= range[1]; p++) {
			String[] names;
			Registry reg;
			try {
				reg = LocateRegistry.getRegistry(LOOPBACK_HOST, p, LOOPBACK);
				names = reg.list();
			} catch (RemoteException e) {
				continue; // no registry on this port
			}
			for (String bound : names) {
				if (!bound.startsWith(BINDING_PREFIX)) {
					continue;
				}
				String nodeName = bound.substring(BINDING_PREFIX.length());
				if ((!all && !nodeName.equals(target)) || (skipLocal && local != null && nodeName.equals(local.name))) {
					continue;
				}
				Object r;
				try {
					r = ((Node) reg.lookup(bound)).invoke(type, method, paramTypes, args);
				} catch (NotBoundException e) {
					continue;
				}
				if (!NOT_REGISTERED.equals(r)) {
					results.put(nodeName, r);
				}
			}
		}
		return results;
	}

	Object invokeLocal(String type, String method, Class[] paramTypes, Object[] args) throws RemoteException {
		Object target = registered.get(type);
		if (target == null) {
			return NOT_REGISTERED;
		}
		try {
			Method m = target.getClass().getMethod(method, paramTypes == null ? new Class[0] : paramTypes);
			return m.invoke(target, args == null ? new Object[0] : args);
		} catch (InvocationTargetException e) {
			throw new RemoteException(type + "." + method + " failed", e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RemoteException(type + "." + method + " cannot be called", e);
		}
	}

	private synchronized void connect() throws RemoteException {
		if (node != null) {
			return;
		}
		NodeImpl n = new NodeImpl(this);
		UnicastRemoteObject.exportObject(n, 0, LOOPBACK, LOOPBACK);
		int[] range = portRange();
		RemoteException last = null;
		for (int p = range[0]; p <= range[1]; p++) {
			try {
				Registry reg = LocateRegistry.createRegistry(p, LOOPBACK, LOOPBACK);
				reg.rebind(BINDING_PREFIX + name, n);
				node = n;
				registry = reg;
				return;
			} catch (RemoteException e) {
				last = e; // port taken: try the next one
			}
		}
		UnicastRemoteObject.unexportObject(n, true);
		throw new RemoteException("No free port for the remote manager in " + range[0] + "-" + range[1], last);
	}

	private synchronized void disconnect() throws RemoteException {
		try {
			if (registry != null) {
				UnicastRemoteObject.unexportObject(registry, true);
			}
		} finally {
			if (node != null) {
				UnicastRemoteObject.unexportObject(node, true);
			}
			node = null;
			registry = null;
		}
	}

	static int[] portRange() {
		String range = System.getProperty(PORT_RANGE_PROPERTY, DEFAULT_PORT_RANGE).trim();
		int dash = range.indexOf('-');
		int low = Integer.parseInt((dash < 0 ? range : range.substring(0, dash)).trim());
		int high = dash < 0 ? low : Integer.parseInt(range.substring(dash + 1).trim());
		return new int[] { low, high };
	}

	private static final class NodeImpl implements Node {
		private final YFCRemoteManager mgr;

		NodeImpl(YFCRemoteManager mgr) {
			this.mgr = mgr;
		}

		public Object invoke(String type, String method, Class[] paramTypes, Object[] args) throws RemoteException {
			return mgr.invokeLocal(type, method, paramTypes, args);
		}
	}

	private static final String LOOPBACK_HOST = InetAddress.getLoopbackAddress().getHostAddress();
	private static final LoopbackSockets LOOPBACK = new LoopbackSockets();

	/**
	 * Sockets on the loopback address only, whatever host a stub names.
	 */
	public static final class LoopbackSockets implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable {
		private static final long serialVersionUID = 1L;

		public Socket createSocket(String host, int port) throws IOException {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 2000);
			return s;
		}

		public ServerSocket createServerSocket(int port) throws IOException {
			return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		}

		public boolean equals(Object o) {
			return o instanceof LoopbackSockets;
		}

		public int hashCode() {
			return LoopbackSockets.class.hashCode();
		}
	}
}
