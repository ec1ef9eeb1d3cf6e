/*
 * Chooses the detail view of the entity, runs its additional APIs and forwards to the detail page.
 * The key XML goes on the request before the APIs run. An API error is shown on the page rather
 * than thrown.
 */
package com.pelmevel.yfc.ui.backend.servlets;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.backend.YFCContextParams;
import com.pelmevel.yfc.ui.backend.util.APIManager;
import com.pelmevel.yfc.ui.backend.util.DetailView;
import com.pelmevel.yfc.ui.backend.util.UIApplication;
import com.pelmevel.yfc.ui.backend.util.Util;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs the detail view of an entity (the one CurrentDetailViewID names, else the first by
 * priority) for the record the EntityKey parameter names (its key XML, kept on the request as
 * EntityXML, from which the inputs of the view's APIs take their values).
 */
public class DetailServlet extends BaseServlet {

	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		YFCElement root = getRequestDOM(request, false);
		String entity = getEntity(request, root);
		String key = getAttribute(request, "EntityKey");
		if (!YFCCommon.isVoid(key)) {
			// This must come before callAdditionalAPIs, since the view's API inputs read
			// EntityXML.
			request.setAttribute("EntityXML", YFCDocument.getDocumentFor(key).getDocumentElement());
		}
		List views = UIApplication.getInstance(YFCContextParams.getInstance(request).getConsoleApplicationId()).getDetailViews(request, entity);
		// getDetailViews returns null both for an unknown entity and when the user may see none of
		// its views.
		if (views == null || views.isEmpty()) {
			YFCException ex = new YFCException("Access denied.");
			ex.setAttribute("Entity", entity);
			throw ex;
		}
		// sort returns a new list ordered by priority; equal priorities keep their configured
		// order.
		views = sort(views);
		DetailView currentView = (DetailView) views.get(0);
		String id = getAttribute(request, "CurrentDetailViewID");
		// There is no break, so if IDs repeat, the last match wins. A blank or unmatched id keeps
		// the lowest priority, e.g. priorities 3, 1, 2 give the view with priority 1.
		for (Iterator i = views.iterator(); i.hasNext();) {
			DetailView v = (DetailView) i.next();
			if (!YFCCommon.isVoid(id) && id.equals(v.getID()))
				currentView = v;
		}
		try {
			callAdditionalAPIs(request, currentView);
		} catch (APIManager.XMLExceptionWrapper ex) {
			// The error XML, stripped of its Stack elements, goes to the page; the view is still
			// shown.
			request.setAttribute("YFC_EXCEPTIONXML", Util.getInstance().getSecureException(request, ex));
		}
		request.setAttribute("YFC_CURRENT_DETAIL_VIEW", currentView);
		request.setAttribute("CurrentView", currentView);
		// In servlet 2.2 mode the enclosing console servlet renders the page.
		if (!isServlet2_2Mode()) {
			callJSP(request, response, "/yfc/detail.jsp");
		}
	}
}
