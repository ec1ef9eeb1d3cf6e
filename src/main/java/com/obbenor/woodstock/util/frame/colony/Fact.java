package com.obbenor.woodstock.util.frame.colony;

/**
 * One name and value that steers pool resolution.
 */
public class Fact {
	private final String name;
	private final String value;

	public Fact(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return name + "=" + value;
	}
}
