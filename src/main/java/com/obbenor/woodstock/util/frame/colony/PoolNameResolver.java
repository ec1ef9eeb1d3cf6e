package com.obbenor.woodstock.util.frame.colony;

import java.sql.SQLException;

/**
 * Tells which pool the next statement of a context goes to, from the facts added to it
 * ("ColonyId", "TableType", "TableName", "PrimaryKey", ...). Facts are added to the partition last
 * pushed; popping a partition drops its facts and those of the partitions pushed after it. The
 * pool lookups may read the database, so they declare SQLException.
 */
public interface PoolNameResolver extends FactAppender {
	public String pushPartition(String name);

	public String pushPartition(String name, boolean forceRefresh);

	public void popPartition(String partitionId);

	public void addAllFacts(PoolNameResolver other);

	/**
	 * The facts of all partitions, oldest first.
	 */
	public java.util.List<Fact> getFacts();

	public void addColonyPool(ColonyPool pool);

	public String getColonyId();

	public String getTableType();

	public String getPoolId() throws SQLException;

	public String getPoolIdForTableType(String tableType) throws SQLException;

	public ColonyPool getColonyPool();
}
