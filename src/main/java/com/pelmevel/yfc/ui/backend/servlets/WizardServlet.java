package com.pelmevel.yfc.ui.backend.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A wizard step: runs the step's action as the action servlet does, then shows the detail. */
public class WizardServlet extends ActionServlet {

	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		super.processRequest(request, response);
		request.setAttribute("screenType", "detail");
	}
}
