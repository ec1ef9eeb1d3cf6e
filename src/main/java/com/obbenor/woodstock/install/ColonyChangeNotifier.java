package com.obbenor.woodstock.install;

import java.sql.Connection;

/**
 * Tells the running JVMs that the colony configuration changed, on a connection whose transaction
 * the caller commits.
 */
public abstract class ColonyChangeNotifier {
	public abstract void notifyChange(Connection conn);
}
