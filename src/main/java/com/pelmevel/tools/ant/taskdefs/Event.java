package com.pelmevel.tools.ant.taskdefs;

import java.io.File;

/**
 * Complex type that stores the information about an event generated during
 * a test
 */
public class Event {

	/** Name of the event */
	private String name;

	/** Actual outXML file to be compared */
	private File outfile;

	/** Expected outXML file used for comparison */
	private File expectedfile;

	/** Key file for actual outXML for compare with key */
	private File keyOutfile;

	/** Key file for expected outXML for compare with key */
	private File keyExpectedfile;

	/** Whether this event is optional */
	private boolean optional;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public File getOutfile() {
		return outfile;
	}

	public void setOutfile(File outfile) {
		this.outfile = outfile;
	}

	public File getExpectedfile() {
		return expectedfile;
	}

	public void setExpectedfile(File expectedfile) {
		this.expectedfile = expectedfile;
	}

	public File getKeyOutfile() {
		return keyOutfile;
	}

	/**
	 * The two key files pair with outfile and expectedfile for comparison by key. Nothing here
	 * gives them a default, so either may stay null.
	 */
	public void setKeyOutfile(File keyOutfile) {
		this.keyOutfile = keyOutfile;
	}

	public File getKeyExpectedfile() {
		return keyExpectedfile;
	}

	public void setKeyExpectedfile(File keyExpectedfile) {
		this.keyExpectedfile = keyExpectedfile;
	}

	public boolean isOptional() {
		return optional;
	}

	/**
	 * Only stored here. This class never reads the flag itself.
	 */
	public void setOptional(boolean optional) {
		this.optional = optional;
	}
}
