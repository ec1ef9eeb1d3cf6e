package com.pelmevel.ycp.core;

import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCElement;

/** Collects changed records during a transaction and publishes them after commit. */
public interface IDataPublisher {
	public void store(String primaryKey, YFCElement dataElement, YFCEntityDBHome dbHomeObject);

	public void publish();
}
