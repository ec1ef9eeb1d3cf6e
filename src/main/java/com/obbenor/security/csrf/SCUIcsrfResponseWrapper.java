/*
 * Wraps a servlet response so that redirects sent through it can carry the CSRF token parameter,
 * keeping the request to reach its session and context settings. sendRedirect first collapses
 * doubled slashes, then passes the location on unchanged when there is no session. Otherwise it
 * appends the token only if the request URI is local, the target lacks the token, matches an
 * include entry and matches no bypass entry.
 */
package com.obbenor.security.csrf;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class SCUIcsrfResponseWrapper extends HttpServletResponseWrapper {
	
	private static final YFCLogCategory cat = YFCLogCategory
		.instance(SCUIcsrfResponseWrapper.class);

	private final HttpServletRequest req;

	public SCUIcsrfResponseWrapper(HttpServletResponse response, HttpServletRequest req) {
		super(response);
		this.req = req;
	}
	
	private static final Pattern REMOVE_DOUBLE_SLASHES = Pattern.compile("(?<!:)//");

	@Override
	public void sendRedirect(String location) throws IOException {
		location = REMOVE_DOUBLE_SLASHES.matcher(location).replaceAll("/");
		
		// The helper checks below read the session, so without one the redirect goes out as given.
		if(req.getSession(false)==null){
			if (cat.isDebugEnabled()) {
				cat.debug("no session created for '"+location+"',skipping uri change for csrf protection");
			}	
			super.sendRedirect(location);
			return;
		}
		/**
		 * Is local check
		 * Has token check
		 * Is in include list check
		 * Is in Bypasslist check
		 */		
		if (cat.isDebugEnabled()) {
			cat.debug("adding csrf to :" +location);
		}
		String message = null;
		if (SCUIcsrfHelper.isLocalUri(req)) {
			if (SCUIcsrfHelper.hasCsrfTag(req, location)) {
				message = "uri already has csrf param.";
			} else if (!SCUIcsrfHelper.isUriInIncludes(req, location)) {
				message = "uri not in include list.";
			} else if (SCUIcsrfHelper.isUriInBypass(req, location)) {
				message = "uri is in bypass list.";
			} else {
				location = SCUIcsrfHelper.appendCsrfParam(req, this, location);
			}
		} else {
			message = "uri is not local.";
		}
		if (message != null) {
				if (cat.isDebugEnabled()) {
					cat.debug("skipping uri change for csrf protection as "
						+ message + ", uri : " + location);
				}
			}
		super.sendRedirect(location);		
	}
}
