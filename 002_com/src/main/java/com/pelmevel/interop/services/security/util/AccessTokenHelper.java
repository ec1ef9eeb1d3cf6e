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
	 * The token of the user exit ycp.ue.generateAccessToken.class when a class is set for it
	 * (AccessToken UserName, the calling user, in; GeneratedToken of its answer), else 32 random
	 * bytes as 64 hex characters.
	 */
	public static String createAccessToken(YFSContext ctx) {
		YCPAccessTokenGenerationUE ue = (YCPAccessTokenGenerationUE) ctx.getUserExit(PLTConstants.YCP_UE_ACESS_TOKEN_GENERATION, false);
		if (ue != null) {
			YFCDocument in = YFCDocument.createDocument("AccessToken");
			in.getDocumentElement().setAttribute("UserName", ctx.getUserId());
			try {
				return YFCDocument.getDocumentFor(ue.createAccessToken(ctx.getEnvironment(), in.getDocument()))
						.getDocumentElement().getAttribute("GeneratedToken");
			} catch (YFSUserExitException e) {
				throw new YFCException(e);
			}
		}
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
