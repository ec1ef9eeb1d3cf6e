package com.pelmevel.ycp.agent.server;

import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * An agent as the integration server runs it: run takes one agent message, handlePostRollback is
 * called after the message's transaction was rolled back.
 */
public interface YCPAgent {
	Document run(YFSEnvironment env, Document inMessage);

	void handlePostRollback(YFSEnvironment env, Document inXML);
}
