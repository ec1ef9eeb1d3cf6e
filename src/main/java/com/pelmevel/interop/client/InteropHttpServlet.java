package com.pelmevel.interop.client;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.interop.services.security.ServletRequestParamsNVP;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSException;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

/**
 * The API over HTTP: takes the form the HTTP API client posts (YFSEnvironment.userId, .progId, .password,
 * .userToken, IsFlow, InteropApiName, InteropApiData), runs the API (or the flow when IsFlow is Y) through the
 * local API client, which authenticates the environment when yfs.authenticate.api is on, and answers the output
 * document, "ApiSuccess" when there is none, or the "Errors" document of the failure.
 */
public class InteropHttpServlet extends HttpServlet {

	/** The web application's start: the server-side initialization (entity repository, modules, caches). */
	@Override
	public void init() throws javax.servlet.ServletException {
		com.pelmevel.yfs.japi.util.YFSInitializer.initialize();
		if (com.pelmevel.yfc.ui.backend.util.APIManager.getInstance() == null)
			com.pelmevel.yfc.ui.backend.util.APIManager.setInstance(new com.pelmevel.yfs.ui.backend.YFSUIAPIManager());
	}

    private static final YFCLogCategory cat = YFCLogCategory.instance(InteropHttpServlet.class);

    /**
     * The trimmed parameter, "" when missing (see {@link ServletRequestParamsNVP}).
     */
    public static String getParameter(HttpServletRequest req, String name) {
        return new ServletRequestParamsNVP(req).getParameter(name);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        ServletRequestParamsNVP params = new ServletRequestParamsNVP(req);
        String apiName = params.getApiName();
        String reply;
        try {
            InteropEnvStub env = new InteropEnvStub(params.getUserId(), getParameter(req, "YFSEnvironment.progId"),
                    YFCCommon.isVoid(params.getUserToken()) ? null : params.getUserToken());
            env.setPassword(YFCCommon.isVoid(params.getPassword()) ? null : params.getPassword());
            String data = getParameter(req, "InteropApiData");
            Document inDoc = YFCCommon.isVoid(data) ? null : YFCDocument.getDocumentFor(data).getDocument();
            YIFApi api = YIFClientFactory.getInstance().getLocalApi();
            Document outDoc = params.isFlow() ? api.executeFlow(env, apiName, inDoc) : api.invoke(env, apiName, inDoc);
            reply = outDoc == null ? YFCDocument.createDocument("ApiSuccess").getString()
                    : YFCDocument.getDocumentFor(outDoc).getString();
        } catch (YFSException e) {
            cat.error("API " + apiName + " failed", e);
            reply = e.getMessage() != null ? e.getMessage() : new YFCException(e).getXMLErrorBuf();
        } catch (Exception e) {
            cat.error("API " + apiName + " failed", e);
            reply = new YFCException(e).getXMLErrorBuf();
        }
        res.setContentType("text/xml; charset=UTF-8");
        Writer out = res.getWriter();
        out.write(reply);
        out.flush();
    }
}
