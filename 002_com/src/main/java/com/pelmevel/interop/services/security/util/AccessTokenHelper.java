package com.pelmevel.interop.services.security.util;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.security.SecureRandom;

/**
 * Values of access tokens: a new random token, and the lifetimes in seconds from the properties
 * yfs.access.token.default.expire.time (default 3600) and yfs.access.token.max.expire.time
 * (default -1, no cap).
 */
public class AccessTokenHelper {
	private static final SecureRandom random = new SecureRandom();

	/** 32 random bytes as 64 hex characters. */
	public static String createAccessToken(YFSContext ctx) {
		byte[] b = new byte[32];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	public static long getDefaultExpireTime() {
		return YFCConfigurator.getInstance().getLongProperty("yfs.access.token.default.expire.time", 3600);
	}

	public static long getMaximumAllowedExpireTime() {
		return YFCConfigurator.getInstance().getLongProperty("yfs.access.token.max.expire.time", -1);
	}
}
