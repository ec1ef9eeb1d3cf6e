package com.obbenor.woodstock.util.frame.colony;

/**
 * Tells which pool the next statement of a context goes to, from the facts added to it
 * ("ColonyId", "TableType", "TableName", "PrimaryKey", ...). Facts are added to the partition last
 * pushed; popping a partition drops its facts and those of the partitions pushed after it.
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

	public String getPoolId();

	public String getPoolIdForTableType(String tableType);

	public ColonyPool getColonyPool();
}
