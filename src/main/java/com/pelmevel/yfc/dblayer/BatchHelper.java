/*
 * Holds the state of one pending JDBC batch: its prepared statement, the count of rows added and
 * the colony pool it was resolved for. The accessors only store and return values; nothing here
 * changes count, which stays as callers set it.
 */
package com.pelmevel.yfc.dblayer;

import com.obbenor.woodstock.util.frame.colony.ColonyPool;

import java.sql.PreparedStatement;

/** One batched prepared statement of a context, with the count of rows added to it. */
public class BatchHelper {
	private PreparedStatement preparedStatement;
	private int count;
	/**
	 * Null until a caller sets it.
	 */
	private ColonyPool resolvedColony;

	public PreparedStatement getPreparedStatement() {
		return preparedStatement;
	}

	public void setPreparedStatement(PreparedStatement preparedStatement) {
		this.preparedStatement = preparedStatement;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ColonyPool getResolvedColony() {
		return resolvedColony;
	}

	public void setResolvedColony(ColonyPool resolvedColony) {
		this.resolvedColony = resolvedColony;
	}
}
