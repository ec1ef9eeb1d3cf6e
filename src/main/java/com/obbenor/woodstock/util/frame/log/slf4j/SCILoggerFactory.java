/*
 * Builds SLF4J loggers by wrapping the YFCLogCategory of the same name in a YFCLogCategoryAdapter,
 * and caches one adapter per name. The SLF4J root name, matched ignoring case, maps to the
 * com.pelmevel category.
 */
package com.obbenor.woodstock.util.frame.log.slf4j;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

/**
 * SLF4J logger factory: every SLF4J logger writes through the YFCLogCategory of the same name.
 */
public class SCILoggerFactory implements ILoggerFactory {

	private final ConcurrentMap<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

	public SCILoggerFactory() {
	}

	public Logger getLogger(String name) {
		Logger logger = loggers.get(name);
		if (logger == null) {
			YFCLogCategory cat = Logger.ROOT_LOGGER_NAME.equalsIgnoreCase(name)
					? YFCLogCategory.instance("com.pelmevel") : YFCLogCategory.instance(name);
			Logger created = new YFCLogCategoryAdapter(cat);
			// Two racing callers may both build an adapter, but putIfAbsent keeps the first, and
			// each caller returns that one.
			logger = loggers.putIfAbsent(name, created);
			if (logger == null) {
				logger = created;
			}
		}
		return logger;
	}
}
