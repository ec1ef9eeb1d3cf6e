/*
 * Callback that receives the database context before a commit and may throw YFCException.
 */
package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.util.YFCException;

public interface YFCPreCommitListener {
	public void beforeCommit(YFCDBContext ctx) throws YFCException;
}
