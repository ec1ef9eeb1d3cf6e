/*
 * Declares a set of facts that can be appended to, iterated with a copyable iterator, split into
 * pushed and popped partitions, queried by path and tagged with a state id.
 */
package com.obbenor.woodstock.util.frame.colony;

import com.ibm.sterling.afc.japi.colony.IFactSet;
import com.obbenor.woodstock.util.CopyableIterator;

public interface FactSet extends FactAppender, Iterable<Fact>, IFactSet<Fact> {
	@Override
	public void addFact(String scope, String col);

	public void pushPartition(String attName, boolean forceRefresh);
	public void pushPartition(String colonyId);

	public void popPartition(String colonyId);

	public Iterable<Fact> getFactValue(String... path);

	@Override
	public CopyableIterator<Fact> iterator();

	public int getStateId();

}
