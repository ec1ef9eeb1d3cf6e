/*
 * Pool key for a JMS connection that pairs a transacted flag with the connection YCPJMSPoolManager
 * returns for the given connection info. The connection is fetched once, in the constructor, and a
 * failed fetch surfaces as a RuntimeException there. equals and hashCode use only that connection
 * and the flag, not the info. Most other key properties are fixed: the type is JMS, external is
 * always true, the setters for key, type, external and config do nothing, and getConfigObj throws.
 */
package com.pelmevel.ycp.pool.jms;

import com.pelmevel.ycp.pool.YCPPoolableObjectKey;
import com.pelmevel.yfc.core.YFCObject;

import javax.jms.Connection;

/**
 * The key will always reference the same wrapper connection object used in the
 * ThreadLocal map but refers/wraps the ICF/QCF and associated providerURL. If
 * the underlying connection goes bad, the key will always be unique in order to
 * retrieve a new wrapper
 * 
 */
public class PoolableConnectionObjectKey extends YCPPoolableObjectKey
{
	private PoolableConnectionInfo _qConnectionInfo;
	private boolean _isTransacted;
	/**
	 * Resolved at construction and never refreshed, so a key keeps naming the same connection for
	 * its whole life.
	 */
	private Connection _interalQConn;

	public PoolableConnectionObjectKey(boolean isTransacted, PoolableConnectionInfo qConnectionInfo)
	{
		_isTransacted = isTransacted;

		_qConnectionInfo = qConnectionInfo;

		_initialize();
	}

	private void _initialize()
	{
		try
		{
			_interalQConn = YCPJMSPoolManager.getInstance().getCachedConnectionForThread(_qConnectionInfo);
		}
		catch (Exception e)
		{
			throw new RuntimeException("Error creating new connection with config:" + _qConnectionInfo, e);
		}
	}

	@Override
	public void setIsTransacted(boolean b)
	{
		_isTransacted = b;
	}

	@Override
	public boolean getIsTransacted()
	{
		return _isTransacted;
	}

	@Override
	public void setIsExternal(boolean b)
	{

	}

	@Override
	public boolean getIsExternal()
	{
		return true;
	}

	@Override
	public String getKey()
	{
		return "";
	}

	@Override
	public void setKey(String k)
	{
	}

	@Override
	public String getType()
	{
		return "JMS";
	}

	@Override
	public void setType(String t)
	{
	}

	@Override
	public void setConfigObj(Object o)
	{
	}

	@Override
	public Object getConfigObj()
	{
		throw new RuntimeException("not implemented!");
	}

	// package level access
	Connection getInternalConnection()
	{
		return _interalQConn;
	}

	public PoolableConnectionInfo getConnectionInfo()
	{
		return _qConnectionInfo;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof PoolableConnectionObjectKey))
			return false;
		PoolableConnectionObjectKey obj = (PoolableConnectionObjectKey) o;

		// The connection info is left out; the transacted flag and the connection alone decide
		// equality.
		if (YFCObject.equals(Boolean.valueOf(_isTransacted), Boolean.valueOf(obj.getIsTransacted()))
				&& YFCObject.equals(_interalQConn, obj._interalQConn))
		{
			return true;
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		// For example, a transacted key adds "true".hashCode() to the connection's hash, using 0
		// when the connection is null, matching the two fields that equals compares.
		return String.valueOf(getIsTransacted()).hashCode()
				+ (_interalQConn == null ? 0 : _interalQConn.hashCode());
	}

	@Override
	public String toString()
	{
		return String.valueOf(getIsTransacted()) + _interalQConn + "_" + _qConnectionInfo;
	}
}
