/*
 * Reads a queue's current depth through the IBM MQ client classes. getQueueDepth copies host,
 * port, channel and, when non-empty, the cipher suite into MQEnvironment. It then connects to the
 * named queue manager, opens the queue for inquiry only, reads its depth and closes the queue,
 * then the manager.
 */
package com.pelmevel.ycp.hm.jms;

import com.ibm.mq.MQC;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.pelmevel.ycp.hm.QueueBrowser;
import com.pelmevel.yfc.util.YFCCommon;

public class MQQueueBrowser implements QueueBrowser {
	private String _hostName;
	private int _port;
	private String _channel;
	private String _qmgrName;
	private String _qName;
	private String _sslCipherSuite;
	
	public void setHostName(String hostName) {
		_hostName = hostName;
	}

	public void setPort(int port) {
		_port = port;
	}

	public void setChannel(String channel) {
		_channel = channel;
	}

	public void setQManagerName(String qmgrName) {
		_qmgrName = qmgrName;
	}

	public void setQName(String qName) {
		_qName = qName;
	}

	public void setCipherSuite(String wmqSslCipherSuite) {		
		_sslCipherSuite = wmqSslCipherSuite;
	}

	@Override
	public long getQueueDepth() throws Exception {
		
		// MQEnvironment fields are static and shared across the JVM, so an empty cipher suite
		// leaves any suite set by an earlier call in place.
		MQEnvironment.hostname = _hostName;
		MQEnvironment.port = _port;
		MQEnvironment.channel = _channel;
		if (!YFCCommon.isVoid(_sslCipherSuite)) {
			MQEnvironment.sslCipherSuite = _sslCipherSuite;
		}
		MQQueueManager qmgr = new MQQueueManager(_qmgrName);
		long qDepth = 0;
		MQQueue q = null;
		try {
			q = qmgr.accessQueue(_qName,
					MQC.MQOO_INQUIRE,	/* open q for inquire */
					_qmgrName,	/* target queue manager */
				    "",	/* any dynamic q name allowed */
				    "");	/* no alternate user id */
			qDepth = q.getCurrentDepth(); 
		} finally {
			// The nested finally closes the queue manager even when closing the queue throws.
			try {
				if (q != null) {
					q.close();
				}
			} finally {
				qmgr.close();
			}
		}
		return qDepth;
	}

	public static void main(String[] args) {
	}

}
