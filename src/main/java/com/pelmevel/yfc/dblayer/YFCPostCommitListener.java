package com.pelmevel.yfc.dblayer;

/** Told by the context after a commit, with whether the commit succeeded. */
public interface YFCPostCommitListener {
	public void afterCommit(YFCDBContext ctx, boolean success);
}
