package com.obbenor.security.dv.web;

import com.obbenor.security.dv.SCValidationException;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Checks each request against the validation rules of the application (SCValidator; e.g. those
 * YRCServletUtils.addValidationRules registers for the rich client's servlets), unless request
 * validation is suppressed or the URI is in the bypass list (see SCUIWebValidationUtils): the
 * header names (HTTPHeaderName) before the request goes on, and each parameter (HTTPParameterName,
 * HTTPParameterValue) when it is read; the unchecked request stays at sc_unsafe_request. A refused
 * input that reaches this filter is answered 400 with its message.
 */
public class SCUIRequestValidationFilter implements Filter {

    public void init(FilterConfig config) throws ServletException {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        final HttpServletRequest req = (HttpServletRequest) request;
        final HttpServletResponse res = (HttpServletResponse) response;
        // as SCUIWebValidationUtils.bypassRequestValidation, without making a session for the request
        ServletContext ctx = req.getServletContext();
        String uri = req.getRequestURI().substring(req.getContextPath().length()).replaceFirst(";.*", "");
        if (SCUIWebValidationUtils.suppressRequestValidation(ctx)
                || SCUIWebValidationUtils.isURIPatternInContextParam(uri, "request.validation.bypass.uri", ctx)) {
            chain.doFilter(request, response);
            return;
        }
        final SCUIWebValidationHelper helper = SCUIWebValidationHelper.getInstanceFor(SCUIWebValidationUtils.getApplicationID(ctx));
        req.setAttribute("sc_unsafe_request", req);
        try {
            for (Enumeration e = req.getHeaderNames(); e.hasMoreElements();)
                valid(helper, "HTTP header name", (String) e.nextElement(), null, "HTTPHeaderName", req, res);
            chain.doFilter(new HttpServletRequestWrapper(req) {
                public String getParameter(String name) {
                    String value = super.getParameter(name);
                    return value == null ? null : getParameterValues(name)[0];
                }

                public String[] getParameterValues(String name) {
                    String[] values = super.getParameterValues(name);
                    if (values == null)
                        return null;
                    valid(helper, "HTTP parameter name", name, null, "HTTPParameterName", req, res);
                    String[] valid = new String[values.length];
                    for (int i = 0; i < values.length; i++)
                        valid[i] = valid(helper, "HTTP parameter value (Name:" + name + ")", values[i], name,
                                "HTTPParameterValue", req, res);
                    return valid;
                }

                public Enumeration<String> getParameterNames() {
                    return Collections.enumeration(getParameterMap().keySet());
                }

                public Map<String, String[]> getParameterMap() {
                    Map<String, String[]> map = new LinkedHashMap<String, String[]>();
                    for (Enumeration e = super.getParameterNames(); e.hasMoreElements();) {
                        String name = (String) e.nextElement();
                        map.put(name, getParameterValues(name));
                    }
                    return Collections.unmodifiableMap(map);
                }
            }, response);
        } catch (SCUIRequestValidationException e) {
            if (res.isCommitted())
                throw e;
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getUserMessage());
        }
    }

    /** The valid input; a refused one goes to SCUIWebValidationUtils.handleValidationException (null when it is kept). */
    private static String valid(SCUIWebValidationHelper helper, String context, String input, String name,
            String inputType, HttpServletRequest req, HttpServletResponse res) {
        try {
            return helper.getValid(context, input, name, inputType, req, res);
        } catch (SCValidationException e) {
            SCUIWebValidationUtils.handleValidationException(e, req, name == null ? input : name);
            return null;
        }
    }

    public void destroy() {
    }
}
