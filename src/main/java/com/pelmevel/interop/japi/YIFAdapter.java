package com.pelmevel.interop.japi;

import com.pelmevel.yfs.japi.YFSException;

import java.util.Map;

import org.w3c.dom.Document;

/**
 * An adapter a flow calls to reach an outside system: it gets its settings, is initialized once,
 * then executes documents.
 */
public interface YIFAdapter {
	public void setProperties(Map prop);

	public void init() throws YFSException;

	public Document execute(Document inDoc) throws YFSException;
}
