package com.pelmevel.interop.services.security.util;

import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.japi.ue.YCPAccessTokenGenerationUE;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSUserExitException;

import java.security.SecureRandom;

/**
 * Values of access tokens: a new random token, and the lifetimes in seconds from the properties
 * yfs.access.token.default.expire.time (default 3600) and yfs.access.token.max.expire.time
 * (default -1, no cap).
 */
public class AccessTokenHelper {
	private static final SecureRandom random = new SecureRandom();

	/**
	 * A new token: 32 random bytes as 64 hex characters. The record stored with it takes the token
	 * of the user exit for its user instead, when a class is set for the exit (createUserExitToken).
	 */
	public static String createAccessToken(YFSContext ctx) {
		byte[] b = new byte[32];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	/**
	 * The token of the user exit ycp.ue.generateAccessToken.class for the user name given (AccessToken
	 * UserName in, GeneratedToken of its answer); null when no class is set for it.
	 */
	public static String createUserExitToken(YFSContext ctx, String userName) {
		YCPAccessTokenGenerationUE ue = (YCPAccessTokenGenerationUE) ctx.getUserExit(PLTConstants.YCP_UE_ACESS_TOKEN_GENERATION, false);
		if (ue == null)
			return null;
		YFCDocument in = YFCDocument.createDocument("AccessToken");
		in.getDocumentElement().setAttribute("UserName", userName);
		try {
			return YFCDocument.getDocumentFor(ue.createAccessToken(ctx.getEnvironment(), in.getDocument()))
					.getDocumentElement().getAttribute("GeneratedToken");
		} catch (YFSUserExitException e) {
			throw new YFCException(e);
		}
	}

	public static long getDefaultExpireTime() {
		return YFCConfigurator.getInstance().getLongProperty("yfs.access.token.default.expire.time", 3600);
	}

	public static long getMaximumAllowedExpireTime() {
		return YFCConfigurator.getInstance().getLongProperty("yfs.access.token.max.expire.time", -1);
	}
}
