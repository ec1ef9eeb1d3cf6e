package com.obbenor.woodstock.util.frame.logex;

import java.util.regex.Pattern;

import org.apache.log4j.helpers.PatternParser;

/**
 * Pattern parser that also tells whether the pattern prints the LogKey or LogCode MDC values
 * (%X{LogKey}, %X{LogCode}), which SCICommonLayout then has to supply.
 */
public class SCIPatternParser extends PatternParser {

	private final boolean logKey;
	private final boolean logCode;

	public SCIPatternParser(String pattern) {
		super(pattern);
		logKey = pattern != null && Pattern.compile("%[-.\\d]*X\\{LogKey\\}").matcher(pattern).find();
		logCode = pattern != null && Pattern.compile("%[-.\\d]*X\\{LogCode\\}").matcher(pattern).find();
	}

	public boolean requiresLogKey() {
		return logKey;
	}

	public boolean requiresLogCode() {
		return logCode;
	}
}
