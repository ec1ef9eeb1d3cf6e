package com.obbenor.woodstock.util;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;

public class Base64 {
	private static Base64Xerces base64Xerces;

	private static final String BASE64XERCES = "base64_xerces_class";


	/* Load the current base64Xerces implementation. */
	static {
		base64Xerces = null;
		try {
			String coder = Manager.getProperty(BASE64XERCES);
			if (!(coder == null || "".equals(coder.trim()))) {
				base64Xerces = (Base64Xerces) Class.forName(coder).newInstance();
			}
		} catch (Exception e) {
			LogService.out.logException("UTIL", "UTIL",
					"ERR_instantiate", e);
		}
		
		if (base64Xerces == null) {
			base64Xerces = new Base64Coder();
		}
	}


	/**
	 * Encode byte array with base64.
	 * 
	 * @param content unencoded byte array
	 * @return encoded byte array 
	 */
	public static byte [] encode (final byte [] content) {
		return base64Xerces.encode(content);
	}

	/**
	 * Decode byte array with base64.
	 * 
	 * @param content encoded byte array
	 * @return unencoded byte array 
	 */
	public static byte [] decode (final byte [] content) {
		return base64Xerces.decode(content);
	}
}
