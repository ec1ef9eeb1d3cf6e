package com.pelmevel.yfc.ui.backend.servlets;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.backend.YFCContextParams;
import com.pelmevel.yfc.ui.backend.util.APIManager;
import com.pelmevel.yfc.ui.backend.util.UIApplication;
import com.pelmevel.yfc.ui.backend.util.Util;
import com.pelmevel.yfc.ui.backend.util.View;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs the list view of an entity (the one CurrentListView names, else the first by priority):
 * its APIs take the search criteria that the search servlet, run before it, put on the request,
 * and the list page shows their output.
 */
public class ListServlet extends BaseServlet {

	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		YFCElement root = getRequestDOM(request, false);
		String entity = getEntity(request, root);
		List views = UIApplication.getInstance(YFCContextParams.getInstance(request).getConsoleApplicationId()).getListViews(request, entity);
		if (views == null || views.isEmpty()) {
			YFCException ex = new YFCException("Access denied.");
			ex.setAttribute("Entity", entity);
			throw ex;
		}
		views = sort(views);
		View currentView = (View) views.get(0);
		String id = getAttribute(request, "CurrentListView");
		for (Iterator i = views.iterator(); i.hasNext();) {
			View v = (View) i.next();
			if (!YFCCommon.isVoid(id) && id.equals(v.getID()))
				currentView = v;
		}
		try {
			callAdditionalAPIs(request, currentView);
		} catch (APIManager.XMLExceptionWrapper ex) {
			request.setAttribute("YFC_EXCEPTIONXML", Util.getInstance().getSecureException(request, ex));
		}
		request.setAttribute("YFC_LIST_VIEWS", views);
		request.setAttribute("YFC_CURRENT_LIST_VIEW", currentView);
		request.setAttribute("CurrentView", currentView);
		if (!isServlet2_2Mode()) {
			callJSP(request, response, "/yfc/list.jsp");
		}
	}
}
