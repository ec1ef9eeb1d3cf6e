package com.pelmevel.ycp.rcp.backend;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.ui.backend.util.APIManager;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.util.YFSInitializer;
import com.pelmevel.yfs.ui.backend.YFSSessionUserInfo;
import com.pelmevel.yfs.ui.backend.YFSUIAPIManager;
import com.pelmevel.yfs.ui.backend.YFSUILoginManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The backend servlet of the rich client (/RcpServlet). The header com.pelmevel.rcp.yrc-actionname
 * names the action; the input is the XML body (gzipped when com.pelmevel.rcp.yrc-iscompressed is
 * set) or the yrc_input_xml parameter when yrc_post_data is y.
 * <ul>
 * <li>login: login(); when it does not log the session in, the default login: the request
 * parameters (UserId, Password) through the login API (IYRCServlet.authenticate), and the session
 * then holds that user and its token. The answer is the user element.</li>
 * <li>postComergentResponse, getComergentResponse: YRCServletUtils.sendComergentResponse.</li>
 * <li>Any other action needs the session's logged-in user (checkLogin): getPlatformVersionDetails,
 * a method of IYRCServlet of that name, else a command run by executeCommand: the API of the
 * action's name (multiApi when com.pelmevel.rcp.yrc-multiplecommandcall is set), a service when
 * com.pelmevel.rcp.yrc-commandtype is SERVICE.</li>
 * </ul>
 * Answers are XML; an error answer has YRC-HasError true.
 */
public class YRCServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** When true, a compressed request is answered uncompressed. */
	public static boolean dontCompressOutput = false;

	private static final String HEADER = "com.pelmevel.rcp.";

	private static YFCLogCategory cat = YFCLogCategory.instance(YRCServlet.class);

	private final IYRCServlet servletImpl = new YRCServletSCImpl();

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		YFSInitializer.initialize();
		if (APIManager.getInstance() == null)
			APIManager.setInstance(new YFSUIAPIManager());
		YRCServletUtils.addValidationRules(config.getServletContext());
	}

	/** Logs the session in by other means than the password; false: the default login follows. */
	protected boolean login(HttpServletRequest req, HttpServletResponse res) {
		return false;
	}

	/** The session holds a logged-in user. */
	protected boolean checkLogin(HttpServletRequest req, HttpServletResponse res) {
		HttpSession session = req.getSession(false);
		return session != null && session.getAttribute(YFSSessionUserInfo.CURRENT_USER) != null;
	}

	protected String getUserId(HttpServletRequest req) {
		return YRCBackendUtil.getCurrentUser(req);
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
		boolean compressed = YRCServletUtils.getBoolean(req.getHeader(HEADER + "yrc-iscompressed"));
		String action = req.getHeader(HEADER + "yrc-actionname");
		try {
			if ("login".equals(action)) {
				if (!login(req, res) && !defaultLogin(req, res, compressed))
					return;
				YRCServletUtils.sendResponseXml(res, servletImpl.getUserElement(new YRCContext(req, res, compressed)), false,
						compressed);
				return;
			}
			if ("postComergentResponse".equalsIgnoreCase(action) || "getComergentResponse".equalsIgnoreCase(action)) {
				// A post's data are its parameters: the body is read only for the get.
				YFCDocument inDoc = "getComergentResponse".equalsIgnoreCase(action) ? YRCServletUtils.readRequestXml(req) : null;
				YRCServletUtils.sendComergentResponse(req, res, action, compressed, checkLogin(req, res), inDoc);
				return;
			}
			if (!checkLogin(req, res)) {
				YRCServletUtils.sendException(req, res, new YFCException("InvalidSession", "Invalid Session"));
				return;
			}
			YFCDocument inDoc = YRCServletUtils.readRequestXml(req);
			cat.debug("Action " + action + " of " + getUserId(req));
			YFCDocument outDoc = run(newContext(req, res, compressed, action, inDoc), action, inDoc);
			YRCServletUtils.sendResponseXml(res, outDoc, isError(outDoc), compressed);
		} catch (Exception e) {
			cat.error("Action " + action + " failed", e);
			YRCServletUtils.sendException(req, res, e);
		}
	}

	/** The password login; on failure the errors are sent and false returned. */
	private boolean defaultLogin(HttpServletRequest req, HttpServletResponse res, boolean compressed) throws Exception {
		String application = req.getHeader("ApplicationName");
		req.getSession(true).setAttribute("yrc_ApplicationName", application);
		YFCDocument loginDoc = servletImpl.authenticate(req, res);
		if (isError(loginDoc)) {
			YRCServletUtils.sendResponseXml(res, loginDoc, true, compressed);
			return false;
		}
		YFCElement login = loginDoc.getDocumentElement();
		YFSUILoginManager.processTokenLogin(login.getAttribute("LoginID"), login.getAttribute("UserToken"), req);
		req.getSession().setAttribute("yrc_ApplicationName", application);
		return true;
	}

	private static YRCContext newContext(HttpServletRequest req, HttpServletResponse res, boolean compressed,
			String action, YFCDocument inDoc) {
		YRCContext ctx = new YRCContext(req, res, compressed);
		YRCCommand command = ctx.getCommand();
		command.setCommandName(action);
		command.setCommandType(req.getHeader(HEADER + "yrc-commandtype"));
		command.setService("SERVICE".equals(command.getCommandType()));
		command.setServerCommand(req.getHeader(HEADER + "yrc-multiplecommandcall") != null ? "multiApi" : action);
		command.setPluginId(req.getHeader(HEADER + "plugin_id"));
		command.setFormId(req.getHeader(HEADER + "form_id"));
		command.setInputXml(inDoc);
		return ctx;
	}

	private YFCDocument run(YRCContext ctx, String action, YFCDocument inDoc) throws Exception {
		if ("getPlatformVersionDetails".equals(action))
			return YRCServletUtils.getPlatformVersionDetails();
		try {
			for (Method m : IYRCServlet.class.getMethods()) {
				Class<?>[] p = m.getParameterTypes();
				if (!m.getName().equals(action) || p[0] != YRCContext.class)
					continue;
				return (YFCDocument) (p.length == 1 ? m.invoke(servletImpl, ctx) : m.invoke(servletImpl, ctx, inDoc));
			}
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
		return servletImpl.executeCommand(ctx, inDoc);
	}

	private static boolean isError(YFCDocument doc) {
		return doc != null && "Errors".equals(doc.getDocumentElement().getNodeName());
	}
}
