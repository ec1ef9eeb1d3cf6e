package com.pelmevel.ycp.pool.smtp;

import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;

import java.util.Properties;

/**
 * A pooled mail transport with the session it was made from.
 */
public class YCPSMTPObject {
	private final Session session;
	private final Transport transport;

	public YCPSMTPObject(Properties props) throws NoSuchProviderException {
		session = Session.getInstance(props);
		transport = session.getTransport();
	}

	public Session getSession() {
		return session;
	}

	public Transport getTransport() {
		return transport;
	}
}
