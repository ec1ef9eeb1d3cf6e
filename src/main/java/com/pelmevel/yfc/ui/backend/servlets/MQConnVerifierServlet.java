/*
 * Answers POST requests that test a connection to an MQ queue manager and report its queue depth.
 * It reads host, port, channel, queue, queue manager and cipher suite parameters, and fills
 * defaults for the optional ones. It then allows one attempt per 60 seconds across all instances,
 * checks authentication and a permission, and asks MQConnVerifierUtil for the depth. The outcome
 * is written as a small HTML page, while GET is always answered with 404.
 */
package com.pelmevel.yfc.ui.backend.servlets;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.services.security.LoginSystemException;
import com.pelmevel.interop.services.security.SCIServletAuthenticator;
import com.pelmevel.interop.services.security.ServletRequestParams;
import com.pelmevel.interop.services.security.ServletRequestParamsNVP;
import com.pelmevel.yfc.ui.backend.util.MQConnVerifierUtil;
import com.pelmevel.yfc.ui.backend.util.Util;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Class MQConnVerifierServlet.
 */
public class MQConnVerifierServlet extends HttpServlet {
	/**
	 * Time in milliseconds of the last attempt that passed the parameter checks; it is static, so
	 * all instances share it, and it is read and written only under the class lock; 0 means no
	 * attempt yet.
	 */
	private static long lastaccessed = 0;
	
	public MQConnVerifierServlet() {
		super();
	}
	
	public void init(ServletConfig config) throws ServletException {   
			super.init(config);
		}
	
	protected void doGet (HttpServletRequest req, HttpServletResponse res) 
				throws ServletException, IOException {
			// Only POST runs the check; every GET gets 404.
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	
	
	
	protected void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		ServletRequestParamsNVP params = new ServletRequestParamsNVP(req);
		String mqHost = null;
		int port = -1;
		String mqqmgr = null;
		String mqchnl = null;
		String mqqname = null; 
		long qDepth = -1;
		mqHost = params.getParameter("mqhost");
		mqqmgr = params.getParameter("mqqmgr");
		mqchnl = params.getParameter("mqchnl");
		mqqname = params.getParameter("mqqname");
		// Queue manager, channel and queue name fall back to fixed defaults when void; host, port
		// and cipher suite have no defaults and are required.
		mqqmgr = (YFCCommon.isVoid(mqqmgr) ? "OM_QMGR" : mqqmgr);
		mqchnl = (YFCCommon.isVoid(mqchnl) ? "SYSTEM.SSL.SVRCONN" : mqchnl);
		mqqname = (YFCCommon.isVoid(mqqname) ? "testqueue" : mqqname);
		if (!YFCCommon.isVoid(params.getParameter("mqport"))) {
			// A non-numeric mqport leaves port at -1, so it is answered as a bad request below.
			try {
				port = Integer.parseInt(params.getParameter("mqport"));
			} catch (NumberFormatException nfe) {
				port = -1;
			}
		}
		String ciphersuite = params.getParameter("mqciphersuite");
		// A void cipher suite or host, or a port that is absent, unparsable or negative, ends the
		// request with 404, not 400.
		if((YFCCommon.isVoid(ciphersuite) || port<0 || YFCCommon.isVoid(mqHost))) {
			//Bad Request  
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// Checking and updating lastaccessed under one lock lets only one request per 60 seconds
		// go on; e.g. after an attempt at t=0, one at t=30000 is refused and one at t=60000
		// proceeds. The timestamp is set before authentication, so unauthenticated requests also
		// start the wait.
		synchronized (MQConnVerifierServlet.class) {
		if( lastaccessed != 0 && ( System.currentTimeMillis() < (lastaccessed + 60000))) {
			printOutput (res, G11N.getString("resources/afc",
				"Please wait 60 seconds before attempting to connect again"));
			return;
		}
		lastaccessed = System.currentTimeMillis();
		}
		try {
			if (!isAuthenticated(req, params)) {
				printOutput(
					res,
					G11N.getString("resources/afc",
							"User not authenticated"));
					return;
			}
			if (!(hasPermission(req, "YFSSYS00004O92") )) {
				printOutput(res,
					G11N.getString("resources/afc",
							"User doesnot have permission"));
				return;
			}
			// A negative depth is reported below as a failed connection; any exception thrown in
			// this block, including from authentication, also prints Connection Failed.
			qDepth = MQConnVerifierUtil.connect(mqHost, port, mqchnl, mqqname, mqqmgr, ciphersuite);
		} catch (Exception ex) {
			ex.printStackTrace();
			printOutput(res,
						G11N.getString("resources/afc",
								"Connection Failed"));
			return;
		}
		if(qDepth >= 0) {
		printOutput(
			res,
			G11N.getString("resources/afc",
					"Connection Successful and Queue Depth is")
					+ " = " + qDepth);
					return;
		} else {
			printOutput(res,
				G11N.getString("resources/afc",
						"Connection Failed"));
				return;
			}
	}
	
	/**
	 * Wraps msg in a minimal HTML page and sets the content type to text/html.
	 */
	private void printOutput(HttpServletResponse res, String msg)
			throws IOException {
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();
		out.println("<html>");
		out.println("<head>");
		out.println("<title>MQ Test Servlet</title>");
		out.println("</head>");
		out.println("<body>");
		out.println( msg );
		out.println("");
		out.println("</body>");
		out.println("</html>");
	}
	
	private boolean hasPermission(final HttpServletRequest request,
			final String ID) {
		return Util.getInstance().hasPermission(request, ID);
	}

	/**
	 * Delegates to the shared SCIServletAuthenticator under the name interopservlet; a
	 * LoginSystemException it throws is caught in doPost and reported as a failed connection.
	 */
	protected boolean isAuthenticated(HttpServletRequest req,
			ServletRequestParams params) throws LoginSystemException {
		SCIServletAuthenticator authenticator = SCIServletAuthenticator.getInstance();
		return authenticator.authenticate("interopservlet", req, params);
	}
}
