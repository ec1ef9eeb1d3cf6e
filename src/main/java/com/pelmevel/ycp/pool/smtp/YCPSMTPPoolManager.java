package com.pelmevel.ycp.pool.smtp;

import com.pelmevel.ycp.pool.YCPPoolableObjectKey;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.util.Properties;

import javax.mail.Transport;

import org.apache.commons.pool.BaseKeyedPoolableObjectFactory;
import org.apache.commons.pool.KeyedObjectPool;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Singleton keyed pool of mail transports. The key's config object holds the mail session
 * properties; transports borrowed under one key share protocol, host and port. A transport is
 * closed when the pool drops it.
 */
public class YCPSMTPPoolManager {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPSMTPPoolManager.class);
	private static YCPSMTPPoolManager _instance;

	private final KeyedObjectPool _pool;

	private YCPSMTPPoolManager() {
		GenericKeyedObjectPool pool = new GenericKeyedObjectPool(new BaseKeyedPoolableObjectFactory() {
			public Object makeObject(Object key) throws Exception {
				return new YCPSMTPObject((Properties) ((YCPPoolableObjectKey) key).getConfigObj());
			}

			public void destroyObject(Object key, Object obj) throws Exception {
				Transport t = ((YCPSMTPObject) obj).getTransport();
				if (t.isConnected()) {
					t.close();
				}
			}
		});
		pool.setMaxActive(-1);
		pool.setWhenExhaustedAction(GenericKeyedObjectPool.WHEN_EXHAUSTED_GROW);
		_pool = pool;
	}

	public static synchronized YCPSMTPPoolManager getInstance() {
		if (_instance == null) {
			_instance = new YCPSMTPPoolManager();
		}
		return _instance;
	}

	public Object borrowObject(YCPPoolableObjectKey key) {
		try {
			return _pool.borrowObject(key);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	/** Never throws; a failure is only logged. */
	public void returnObject(YCPPoolableObjectKey key, Object obj) {
		try {
			_pool.returnObject(key, obj);
		} catch (Exception e) {
			cat.debug("Could not return SMTP transport to the pool: " + e);
		}
	}
}
