package com.pelmevel.yfc.dblayer;

/** Told by the context before it commits. */
public interface YFCDBContextListener {
	public void beforeCommit(YFCDBContext ctx);
}
