package com.pelmevel.interop.services.httpclient;

/**
 * One HTTP header: its name and value.
 */
public class Header extends NameValuePair {

	public Header(String name, String value) {
		super(name, value);
	}
}
