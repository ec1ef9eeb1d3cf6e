/*
 * Holds the three names that identify a JMS connection configuration, together with a delegate
 * that opens the connection, and rejects void names or a null delegate at construction. Equality
 * and hashing use only the three names, so two instances with different delegates but the same
 * names compare equal. toString joins the names with underscores.
 */
package com.pelmevel.ycp.pool.jms;

import com.pelmevel.yfc.util.YFCCommon;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.naming.NamingException;

/**
 * 
 *         Information for creating a connection. Defines the connection level
 *         identification to create, maintain and reuse a thread-connection
 *         association.
 * 
 */
public class PoolableConnectionInfo
{

	/**
	 * Supplies the actual connection; this info object only carries it.
	 */
	static public interface ConnectionCreatorDelegate
	{
		public Connection createConnection() throws NamingException, JMSException;
	}

	private String _icf, _qcf, _providerURL;
	private ConnectionCreatorDelegate _delegate;

	public PoolableConnectionInfo(String icf, String qcf, String pURL, ConnectionCreatorDelegate delegate)
	{
		_qcf = qcf;
		_icf = icf;
		_providerURL = pURL;
		_delegate = delegate;

		// Fields are assigned before the checks, so the exception message prints all three given
		// values, including the void one.
		if (YFCCommon.isVoid(_qcf) || YFCCommon.isVoid(_icf) || YFCCommon.isVoid(_providerURL))
			throw new IllegalArgumentException("ICF/CF/ProviderURL/initialcontext cannot be null:" + _icf + "/" + _qcf
					+ "/" + _providerURL);
		if (_delegate == null)
			throw new IllegalArgumentException("jms connection creator delegate cannot be null");
	}

	public String getQCFName()
	{
		return _qcf;
	}

	public String getICFName()
	{
		return _icf;
	}

	public String getProviderURL()
	{
		return _providerURL;
	}

	public ConnectionCreatorDelegate getConnectionDelegate()
	{
		return _delegate;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof PoolableConnectionInfo))
			return false;
		PoolableConnectionInfo s = (PoolableConnectionInfo) o;
		if (s.getICFName().equals(_icf) && s.getQCFName().equals(_qcf) && s.getProviderURL().equals(_providerURL))
		{
			return true;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Sums the three name hashes, the same fields equals compares, so equal infos always hash
		// alike.
		return _icf.hashCode() + _qcf.hashCode() + _providerURL.hashCode();
	}

	@Override
	public String toString()
	{
		return _icf + "_" + _qcf + "_" + _providerURL;
	}
}
