package com.pelmevel.yfc.ui.backend.servlets;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.backend.YFCContextParams;
import com.pelmevel.yfc.ui.backend.util.APICall;
import com.pelmevel.yfc.ui.backend.util.APIManager;
import com.pelmevel.yfc.ui.backend.util.Action;
import com.pelmevel.yfc.ui.backend.util.DetailView;
import com.pelmevel.yfc.ui.backend.util.UIApplication;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Saves a detail view: the APIs of the Save action of the view CurrentDetailViewID names run as
 * the logged-in user, each on the XML the page posted under the action's InputNamespace (laid
 * over the API's configured input). The console then shows the detail again.
 */
public class ActionServlet extends BaseServlet {

	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		YFCElement root = getRequestDOM(request, true);
		String entity = getEntity(request, root);
		String id = getAttribute(request, "CurrentDetailViewID");
		Action save = null;
		List views = UIApplication.getInstance(YFCContextParams.getInstance(request).getConsoleApplicationId()).getDetailViews(request, entity);
		for (Iterator i = views == null ? null : views.iterator(); i != null && i.hasNext();) {
			DetailView v = (DetailView) i.next();
			if (v.getID().equals(id))
				save = v.getSaveAction();
		}
		if (save == null) {
			YFCException ex = new YFCException("No action to run.");
			ex.setAttribute("CurrentDetailViewID", id);
			throw ex;
		}
		YFCElement posted = root.getChildElement(save.getInputNamespace());
		for (Iterator i = save.getAPIList().iterator(); i.hasNext();) {
			APICall api = (APICall) i.next();
			APIManager.getInstance().invokeAPI(getEnvironment(request), api.getApiElement(),
					api.getMergedInput(request, posted), api.getTemplate(), request, false, false);
		}
	}
}
