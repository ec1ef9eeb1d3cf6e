package com.obbenor.woodstock.util.frame.logex;

import org.apache.log4j.RollingFileAppender;

/**
 * Rolling file appender of the woodstock frame; without a configured layout it formats with
 * SCICommonLayout.
 */
public class SCIAppender extends RollingFileAppender {

	public SCIAppender() {
		super();
	}

	@Override
	public void activateOptions() {
		if (getLayout() == null) {
			SCICommonLayout layout = new SCICommonLayout();
			layout.activateOptions();
			setLayout(layout);
		}
		super.activateOptions();
	}
}
