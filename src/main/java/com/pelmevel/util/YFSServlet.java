package com.pelmevel.util;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base of the servlets the desktop clients post to: the request body is the input XML (zipped when the
 * YFC-IsCompressed header is true), the YFC-MethodName header names the method. A call runs as the session's
 * logged-in user; without one, only a login method runs, and any other is answered YFC-LoginTimeout. The subclass handles it in a
 * context of its own that is committed when the method succeeds and rolled back when it fails. The reply is the
 * output XML with YFC-SentData true, or the serialized exception with YFC-HasError true.
 * One request at a time runs on an instance (the subclasses are SingleThreadModel), so the request and context
 * are kept in fields for the call.
 */
public abstract class YFSServlet extends HttpServlet {

	/** The web application's start: the server-side initialization (entity repository, modules, caches). */
	@Override
	public void init() throws javax.servlet.ServletException {
		com.pelmevel.yfs.japi.util.YFSInitializer.initialize();
		if (com.pelmevel.yfc.ui.backend.util.APIManager.getInstance() == null)
			com.pelmevel.yfc.ui.backend.util.APIManager.setInstance(new com.pelmevel.yfs.ui.backend.YFSUIAPIManager());
	}

    private static YFCLogCategory cat = YFCLogCategory.instance(YFSServlet.class);

    private HttpServletRequest request;

    private HttpServletResponse response;

    private YFSContext context;

    protected abstract YFCDocument handleMethod(String methodName, YFCDocument inDoc);

    /**
     * The one HTTP method the servlet answers.
     */
    protected String getServletDefaultRequestMethodSupported() {
        return "POST";
    }

    protected HttpServletRequest getRequest() {
        return request;
    }

    protected HttpServletResponse getResponse() {
        return response;
    }

    protected YFSContext getContext() {
        return context;
    }

    /** The login id of the session's logged-in user (CurrentUser), or null. */
    protected static String getLoggedInUserId(HttpServletRequest req) {
        HttpSession session = req.getSession(false);
        Object user = session == null ? null : session.getAttribute("CurrentUser");
        return user instanceof YFCElement ? ((YFCElement) user).getAttribute("Loginid") : null;
    }

    /** The methods a client posts before it has logged in: none here. */
    protected boolean isLoginMethod(String methodName) {
        return false;
    }

    /**
     * Opens the context of the call for the logged-in user of the session; a login method gets none.
     */
    protected void initCall() {
        String userId = getLoggedInUserId(request);
        if (userId == null) {
            return;
        }
        try {
            context = new YCPContext(userId, getServletName(), request.getHeader("YFC-LocaleCode"));
        } catch (Exception e) {
            throw new YFCException(e);
        }
    }

    /**
     * Commits the context, or rolls it back when the call failed, and closes it.
     */
    protected void closeCall(boolean error) {
        if (context == null) {
            return;
        }
        try {
            if (error) {
                context.rollback();
            } else {
                context.commit();
            }
        } catch (Exception e) {
            throw new YFCException(e);
        } finally {
            context.close();
            context = null;
        }
    }

    protected void setCallingOrganizationCode(YFCDocument inDoc) {
        if (inDoc != null && inDoc.getDocumentElement() != null) {
            String org = inDoc.getDocumentElement().getAttribute("CallingOrganizationCode");
            if (!YFCCommon.isVoid(org)) {
                context.setCallingOrganizationCode(org);
            }
        }
    }

    protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
        if (!getServletDefaultRequestMethodSupported().equalsIgnoreCase(req.getMethod())) {
            res.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return;
        }
        String methodName = req.getHeader("YFC-MethodName");
        if (getLoggedInUserId(req) == null && !isLoginMethod(methodName)) {
            // The clients log in again when they read this (YFCUIUtils.post).
            res.setHeader("YFC-HasError", "true");
            res.setHeader("YFC-LoginTimeout", "true");
            res.setContentType("text/plain");
            res.getWriter().write("login timeout");
            return;
        }
        request = req;
        response = res;
        YFCDocument outDoc;
        try {
            initCall();
            outDoc = handleMethod(methodName, readDocument(req));
        } catch (Exception e) {
            cat.error("Call " + methodName + " failed", e);
            try {
                closeCall(true);
            } catch (Exception ignore) {
                cat.error(ignore);
            }
            res.setHeader("YFC-HasError", "true");
            res.setContentType("application/octet-stream");
            ObjectOutputStream out = new ObjectOutputStream(res.getOutputStream());
            out.writeObject(e);
            out.close();
            return;
        } finally {
            request = null;
            response = null;
        }
        closeCall(false);
        res.setContentType("text/xml; charset=UTF-8");
        if (outDoc == null) {
            return;
        }
        res.setHeader("YFC-SentData", "true");
        OutputStream out = res.getOutputStream();
        if ("true".equals(req.getHeader("YFC-IsCompressed"))) {
            res.setHeader("YFC-IsCompressed", "true");
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("YFCData.xml"));
            outDoc.serialize(zip);
            zip.closeEntry();
            zip.close();
        } else {
            outDoc.serialize(out);
            out.close();
        }
    }

    private static YFCDocument readDocument(HttpServletRequest req) throws Exception {
        InputStream in = req.getInputStream();
        if ("true".equals(req.getHeader("YFC-IsCompressed"))) {
            ZipInputStream zin = new ZipInputStream(in);
            zin.getNextEntry();
            in = zin;
        }
        return YFCDocument.parse(in);
    }
}
