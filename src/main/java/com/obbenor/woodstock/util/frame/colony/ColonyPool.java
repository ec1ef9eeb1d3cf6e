package com.obbenor.woodstock.util.frame.colony;

/**
 * The pool that serves one table type of one colony.
 */
public interface ColonyPool {
	public String getTableType();

	public String getPoolId();

	public Colony getColony();

	/**
	 * True when the primary key prefix of a record tells its colony.
	 */
	public boolean keyDeterminesColony();

	/**
	 * True when the pool is used by more than one colony.
	 */
	public boolean isShared();
}
