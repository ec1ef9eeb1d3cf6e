/*
 * The context a rule sees during a web request. It adds the request and the response, so a rule
 * can read them.
 */
package com.obbenor.security.dv.web;

import com.obbenor.security.dv.SCValidationContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The validation context of a web request.
 */
public class SCUIWebValidationContext extends SCValidationContext {

    /**
     * Both fields are fixed at construction, and the helper makes a new instance for each input it
     * checks.
     */
    private final HttpServletRequest request;
    private final HttpServletResponse response;

    public SCUIWebValidationContext(String applicationId, HttpServletRequest request, HttpServletResponse response) {
        super(applicationId);
        this.request = request;
        this.response = response;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }
}
