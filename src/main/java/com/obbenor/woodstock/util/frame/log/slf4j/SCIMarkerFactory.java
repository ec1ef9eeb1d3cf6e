package com.obbenor.woodstock.util.frame.log.slf4j;

import org.slf4j.helpers.BasicMarkerFactory;

/**
 * SLF4J marker factory; markers are kept by name as in SLF4J's basic factory (the loggers ignore
 * them).
 */
public class SCIMarkerFactory extends BasicMarkerFactory {

	public SCIMarkerFactory() {
		super();
	}
}
