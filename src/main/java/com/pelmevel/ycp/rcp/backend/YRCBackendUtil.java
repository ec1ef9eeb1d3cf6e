package com.pelmevel.ycp.rcp.backend;

import com.pelmevel.interop.client.InteropUIEnvStub;
import com.pelmevel.interop.client.YIFClientFactoryImpl;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.backend.util.APIManager;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCExtensionPointRegistry;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;
import com.pelmevel.yfs.ui.backend.YFSSessionUserInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;

/**
 * Helpers of the rich-client backend: the session's logged-in user, commands run as that user
 * through the web application's API manager, environments for the login, error XML, and the web
 * extensions (extension point YRC_WEB_EXTENSION, handed a WebObj).
 */
public class YRCBackendUtil {

	public static final String YRC_WEB_EXTENSION = "YRC_WEB_EXTENSION";

	private static final String PROG_ID = "YRCServlet";

	/** The login id of the session's logged-in user (UserId, else CurrentUser's Loginid); null without one. */
	public static String getCurrentUser(HttpServletRequest req) {
		String user = getAttribute(req, YFSSessionUserInfo.USER_ID);
		if (YFCCommon.isVoid(user)) {
			YFCElement current = getSessionUser(req);
			user = current == null ? null : current.getAttribute("Loginid");
		}
		return user;
	}

	/** The user the request's calls run as. */
	public static String getTransactionUser(HttpServletRequest req) {
		return getCurrentUser(req);
	}

	/** A string attribute of the session; null without a session. */
	public static String getAttribute(HttpServletRequest req, String name) {
		HttpSession session = req.getSession(false);
		return session == null ? null : (String) session.getAttribute(name);
	}

	public static YFCElement getUserElement(YRCContext context) {
		return getSessionUser(context.getRequest());
	}

	private static YFCElement getSessionUser(HttpServletRequest req) {
		HttpSession session = req.getSession(false);
		return session == null ? null : (YFCElement) session.getAttribute(YFSSessionUserInfo.CURRENT_USER);
	}

	/**
	 * Runs the command's server command as the session's user: a service through the UI local
	 * client in the context of the user's environment, an API through the API manager. The
	 * environment is committed when the call succeeds, else rolled back.
	 */
	public static YFCDocument invokeCommand(HttpServletRequest req, YRCContext context, YFCDocument input) {
		YRCCommand command = context.getCommand();
		APIManager manager = APIManager.getInstance();
		Object env = manager.login(req);
		try {
			if (command.isService()) {
				InteropUIEnvStub stub = (InteropUIEnvStub) env;
				try {
					YIFApi api = YIFClientFactory.getInstance().getApi(YIFClientFactoryImpl.UILOCAL);
					Document out = api.executeFlow((YFSEnvironment) stub.getContext(), command.getServerCommand(),
							input == null ? null : input.getDocument());
					return out == null ? null : YFCDocument.getDocumentFor(out);
				} catch (Exception e) {
					stub.setRollbackOnly(true);
					throw e instanceof RuntimeException ? (RuntimeException) e : new YFCException(e);
				}
			}
			YFCElement api = YFCDocument.createDocument("API").getDocumentElement();
			api.setAttribute("Name", command.getServerCommand());
			YFCElement out = manager.invokeAPI(env, api, input == null ? null : input.getDocumentElement(), null, req,
					false, false);
			return out == null ? null : YFCDocument.getDocumentFor(out.getString());
		} finally {
			manager.logout(env, req);
		}
	}

	/** The errors of the exception as the client reads them (an Errors document). */
	public static YFCDocument getXMLFromException(Exception ex) {
		if (ex instanceof APIManager.XMLExceptionWrapper && ((APIManager.XMLExceptionWrapper) ex).getXML() != null)
			return YFCDocument.getDocumentFor(((APIManager.XMLExceptionWrapper) ex).getXML().getString());
		if (ex instanceof YFSException)
			return YFCDocument.getDocumentFor(((YFSException) ex).getXMLErrorBuf());
		if (ex instanceof YFCException)
			return ((YFCException) ex).getXML();
		return new YFCException(ex).getXML();
	}

	/** An environment of the local API client for the context's login id. */
	public static YFSEnvironment getEnvironment(HttpServletRequest req, YRCContext context) throws Exception {
		YFCDocument envDoc = YFCDocument.createDocument("YFSEnvironment");
		envDoc.getDocumentElement().setAttribute("userId", context.getLoginId());
		envDoc.getDocumentElement().setAttribute("progId", PROG_ID);
		return YIFClientFactory.getInstance().getApi(YIFClientFactoryImpl.LOCAL).createEnvironment(envDoc.getDocument());
	}

	public static void releaseEnvironment(YFSEnvironment env, YIFApi api) {
		try {
			api.releaseEnvironment(env);
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	public static WebObj getWebObj(YFSEnvironment env, HttpServletRequest req, String name, YFCDocument input,
			YFCDocument output) {
		return new WebObj(env, req, name, input, output);
	}

	/** Hands the call to the extensions registered for YRC_WEB_EXTENSION. */
	public static void handleExtns(WebObj webObj) {
		Object env = webObj.getEnvironment();
		YFCExtensionPointRegistry.getInstance().invokeExtensions(
				env instanceof YFCDBContext ? (YFCDBContext) env : null, YRC_WEB_EXTENSION, webObj);
	}

	/** A call of the backend as the web extensions see it. */
	public static class WebObj {
		private final YFSEnvironment environment;
		private final HttpServletRequest request;
		private final String name;
		private final YFCDocument input;
		private final YFCDocument output;

		public WebObj(YFSEnvironment environment, HttpServletRequest request, String name, YFCDocument input,
				YFCDocument output) {
			this.environment = environment;
			this.request = request;
			this.name = name;
			this.input = input;
			this.output = output;
		}

		public YFSEnvironment getEnvironment() {
			return environment;
		}

		public HttpServletRequest getRequest() {
			return request;
		}

		public String getName() {
			return name;
		}

		public YFCDocument getInput() {
			return input;
		}

		public YFCDocument getOutput() {
			return output;
		}
	}
}
