package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.util.YFCConfigurator;

/**
 * Settings for retrying a transaction that a deadlock broke. With yfs.deadlock.retry.everything
 * set to Y, a transaction counts as safe to retry even after it sent a message or wrote a file;
 * otherwise (the default) such a transaction is marked not rollback-safe.
 */
public class YFCDeadLockConfig {

	public static final String RETRY_EVERYTHING = "yfs.deadlock.retry.everything";

	public static boolean isRetryEverythingEnabled() {
		return YFCConfigurator.getInstance().getBooleanProperty(RETRY_EVERYTHING, false);
	}
}
