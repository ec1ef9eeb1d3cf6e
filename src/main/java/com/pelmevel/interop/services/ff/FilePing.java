package com.pelmevel.interop.services.ff;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.IOException;
import java.util.TimerTask;

/**
 * Timer task of a file sender: closes (rolls over) the sender's open file once it is older than
 * the maximum time, counted from when the sender opened it.
 */
class FilePing extends TimerTask {

	private static final YFCLogCategory cat = YFCLogCategory.instance(FilePing.class.getName());
	private final long _maxTime;
	private final FFSender _sender;
	private volatile long _createTime;

	FilePing(long maxTime, FFSender sender) {
		_maxTime = maxTime;
		_sender = sender;
	}

	void setCreateTime(long time) {
		_createTime = time;
	}

	public void run() {
		if (_createTime > 0 && System.currentTimeMillis() - _createTime >= _maxTime) {
			try {
				_sender.closeDestination();
			} catch (IOException e) {
				cat.fatal("IO Exception while rolling over the output file", e);
			}
		}
	}
}
