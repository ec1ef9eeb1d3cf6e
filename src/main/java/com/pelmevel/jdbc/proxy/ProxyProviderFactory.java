package com.pelmevel.jdbc.proxy;

import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfs.core.YFSSystem;

import java.sql.Connection;

/**
 * The provider named by the "yfs.jdbc.proxy.provider.class" setting, made once. Without that
 * setting the provider is never enabled, so connections are used as they are.
 */
public class ProxyProviderFactory {

	private static final ProxyProvider NONE = new ProxyProvider() {
		public boolean isEnabled() {
			return false;
		}

		public boolean isProxyConnection(Connection conn) {
			return false;
		}

		public Connection getProxyConnection(Connection conn) {
			return conn;
		}
	};

	private static volatile ProxyProvider provider;

	public static ProxyProvider getProvider() {
		if (provider == null) {
			String className = YFCConfigurator.getInstance().getProperty("yfs.jdbc.proxy.provider.class");
			provider = (className == null || className.trim().length() == 0) ? NONE
					: (ProxyProvider) YFSSystem.createInstance(className);
		}
		return provider;
	}
}
