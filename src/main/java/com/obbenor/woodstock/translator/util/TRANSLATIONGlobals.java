/*
 * Holds one string constant per translator area, such as JDBC, rules, storage or the engine, with
 * no methods or state.
 */
package com.obbenor.woodstock.translator.util;

public class TRANSLATIONGlobals {
	// Logging and Error Message Attribute names
	public static final String TRANSLATION                   = "TRANSLATION";
	/**
	 * Every value equals its constant's name, and each constant after TRANSLATION appends an
	 * underscore and an area name to that base.
	 */
	public static final String TRANSLATION_STANDARD          = "TRANSLATION_STANDARD";
	public static final String TRANSLATION_JDBC              = "TRANSLATION_JDBC";
	public static final String TRANSLATION_TYPING            = "TRANSLATION_TYPING";
	public static final String TRANSLATION_XMLENCODING       = "TRANSLATION_XMLENCODING";
	public static final String TRANSLATION_DOCUMENTEXTRACTION= "TRANSLATION_DOCUMENTEXTRACTION";
	public static final String TRANSLATION_BLOCKPROCESSOR    = "TRANSLATION_BLOCKPROCESSOR";
	public static final String TRANSLATION_ENGINE            = "TRANSLATION_ENGINE";
	public static final String TRANSLATION_FIELDPROCESSOR    = "TRANSLATION_FIELDPROCESSOR";
	public static final String TRANSLATION_REPORT            = "TRANSLATION_REPORT";
	public static final String TRANSLATION_RULES             = "TRANSLATION_RULES";
	public static final String TRANSLATION_STORAGE           = "TRANSLATION_STORAGE";
	public static final String TRANSLATION_TRANSLATIONOBJECT = "TRANSLATION_TRANSLATIONOBJECT";
	public static final String TRANSLATION_UTIL              = "TRANSLATION_UTIL";
}
