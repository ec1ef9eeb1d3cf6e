package com.pelmevel.yfc.ui.backend.security;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.backend.util.APIManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Access tokens of the web application through the access token APIs, called under a system login: a token
 * for the user of the session, and the check of a token handed in with a request.
 */
public class YFCAccessTokenUtils {

    /**
     * Creates a token for the logged in user ("CurrentUser" of the session) and that session.
     *
     * @return the token value
     */
    public static String createAccessToken(HttpServletRequest request) {
        HttpSession session = request.getSession();
        YFCElement user = (YFCElement) session.getAttribute("CurrentUser");
        YFCElement inEl = YFCDocument.createDocument("AccessToken").getDocumentElement();
        inEl.setAttribute("UserId", user == null ? null : user.getAttribute("Loginid"));
        inEl.setAttribute("SessionId", session.getId());
        inEl.setAttribute("ApplicationName", request.getContextPath());
        YFCElement out = invoke("createAccessToken", inEl);
        return out.getAttribute("TokenValue");
    }

    /**
     * @return the token's details with Valid="Y" while the token is active and not expired, else Valid="N"
     *         (also for a token that does not exist)
     */
    public static YFCElement validateAccessToken(String token, HttpServletRequest request) {
        YFCElement inEl = YFCDocument.createDocument("AccessToken").getDocumentElement();
        inEl.setAttribute("TokenValue", token);
        YFCElement out;
        try {
            out = invoke("getAccessTokenDetails", inEl);
        } catch (RuntimeException e) {
            out = YFCDocument.createDocument("AccessToken").getDocumentElement();
            out.setAttribute("TokenValue", token);
            out.setAttribute("IsValid", "N");
        }
        out.setAttribute("Valid", "Y".equals(out.getAttribute("IsValid")) ? "Y" : "N");
        return out;
    }

    private static YFCElement invoke(String apiName, YFCElement inEl) {
        YFCElement apiElem = YFCDocument.createDocument("API").getDocumentElement();
        apiElem.setAttribute("Name", apiName);
        Object env = APIManager.getInstance().login("system", "system", true);
        try {
            return APIManager.getInstance().invokeAPI(env, apiElem, inEl, null);
        } finally {
            APIManager.getInstance().logout(env, null);
        }
    }
}
