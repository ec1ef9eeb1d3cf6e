package com.pelmevel.yfc.log;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Makes log4j create YFCLogCategory loggers. A log4j configuration names it as logger factory
 * (log4j.loggerFactory, or categoryFactory in XML) so configured loggers are YFCLogCategory too.
 */
public class YFCLogCategoryFactory implements LoggerFactory {

	public YFCLogCategoryFactory() {
	}

	public Logger makeNewLoggerInstance(String name) {
		return new YFCLogCategory(name);
	}
}
