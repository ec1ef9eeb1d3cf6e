package com.pelmevel.yfs.japi;

import java.util.Map;

/**
 * Custom transaction objects (a JDBC connection, a JMS session...) kept by key for the length of
 * a transaction.
 */
public interface YFSConnectionHolder {

	public Map getTxnObjectMap();

	public void setTxnObject(String key, Object txnObject);

	public Object getTxnObject(String key);
}
