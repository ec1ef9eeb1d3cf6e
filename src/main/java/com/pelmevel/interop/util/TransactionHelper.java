package com.pelmevel.interop.util;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.util.List;

import javax.jms.JMSException;
import javax.jms.Session;

/**
 * Commits or rolls back a list of transacted JMS sessions, optionally closing each one after.
 */
public class TransactionHelper {

	private static final YFCLogCategory cat = YFCLogCategory.instance(TransactionHelper.class);

	/**
	 * Commits the sessions in order. When one fails, the ones not yet committed are rolled back and
	 * the failure is thrown.
	 */
	public static void commit(List<Session> sessions, boolean close) {
		int i = 0;
		try {
			for (; i < sessions.size(); i++) {
				sessions.get(i).commit();
				if (close) {
					sessions.get(i).close();
				}
			}
		} catch (JMSException e) {
			rollback(sessions.subList(i, sessions.size()), close);
			throw new YFCException(e);
		}
	}

	/**
	 * Rolls back every session; failures are logged, not thrown.
	 */
	public static void rollback(List<Session> sessions, boolean close) {
		for (Session session : sessions) {
			try {
				session.rollback();
				if (close) {
					session.close();
				}
			} catch (JMSException e) {
				cat.error("JMS session rollback failed", e);
			}
		}
	}
}
