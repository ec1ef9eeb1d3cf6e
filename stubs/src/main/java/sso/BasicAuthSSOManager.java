// A stand-in for an outside single sign-on layer, not such a product: no sign-on server can be had in this build.
package sso;

import com.pelmevel.ycp.japi.util.YCPSSOManager;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.ui.backend.YFSUILoginManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The user that the sign-on layer vouches for is the one of the request's HTTP Basic credentials,
 * checked by the login API (no user token made); null when they are missing or wrong.
 */
public class BasicAuthSSOManager implements YCPSSOManager {

	public String getUserData(HttpServletRequest request, HttpServletResponse response) {
		String auth = request.getHeader("Authorization");
		if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6))
			return null;
		String[] credentials = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8)
				.split(":", 2);
		if (credentials.length != 2)
			return null;
		try {
			YFCElement login = YFSUILoginManager.doLogin(credentials[0], credentials[1], request, false);
			return login == null ? null : login.getAttribute("LoginID");
		} catch (Exception e) {
			return null;
		}
	}
}
