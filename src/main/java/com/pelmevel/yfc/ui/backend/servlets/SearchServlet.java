/*
 * Builds the search page for an entity and forwards to /yfc/search.jsp. It loads the search views
 * the console application returns, sorts them, picks the current view, and keeps only the views in
 * that view's group. It then puts the criteria, output-node data, search types and saved searches
 * into request attributes. API failures from the additional calls or from loading saved searches
 * are stored as YFC_EXCEPTIONXML rather than stopping the request. A null view list, or an empty
 * one, ends in an Access denied exception.
 */
package com.pelmevel.yfc.ui.backend.servlets;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.backend.YFCContextParams;
import com.pelmevel.yfc.ui.backend.util.APIManager;
import com.pelmevel.yfc.ui.backend.util.UIApplication;
import com.pelmevel.yfc.ui.backend.util.Util;
import com.pelmevel.yfc.ui.backend.util.View;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCI18NUtils;
import com.pelmevel.yfc.util.YFCLocale;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Prepares the search views, search criteria and saved searches of an entity
 * and forwards to the search page.
 */
public class SearchServlet extends BaseServlet {

	@Override
	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		YFCElement root = getRequestDOM(request, false);
		String entity = getEntity(request, root);

		List searchViews = UIApplication.getInstance(YFCContextParams.getInstance(request).getConsoleApplicationId()).getSearchViews(request, entity);
		YFCElement searchXML = null;

		// A null list is treated as access denied for the entity; an empty list fails later,
		// inside getCurrentView.
		if (searchViews == null) {
			YFCException ex = new YFCException("Access denied.");
			ex.setAttribute("Entity", entity);
			throw ex;
		}

		// sort list of search views
		searchViews = sort(searchViews);

		// Picked from the sorted list before the group filter, because that filter needs the
		// current view to know which group to keep.
		View currentView = getCurrentView(searchViews, request);

		// select all views that belong to the same group as the current view
		searchViews = Util.getInstance().selectViewsInGroup(searchViews, currentView);
		
		// Detail views get the first child of the posted yfcSearchCriteria element, with its max
		// record count rewritten; other views get their output-node element, taken from an
		// existing request attribute or else from the posted DOM.
		if (currentView.hasShowDetail() ) {
			request.setAttribute("yfcShowDetail", "Y");
			if (root != null) {
				searchXML = root.getChildElement("yfcSearchCriteria");
				if (searchXML != null) {
					YFCElement searchCrit = searchXML.getFirstChildElement();
					if (searchCrit != null) {
						setMaxRecordsInSearchCriteria(request, searchCrit);
						request.setAttribute("yfcSearchCriteria", searchCrit);
					}
				}
			}
		}
		else {
			String cvon = currentView.getOutputNode();
			searchXML = (YFCElement) request.getAttribute(cvon);
			if (searchXML == null && root != null) {
				searchXML = root.getChildElement(currentView.getOutputNode());
				request.setAttribute(cvon, searchXML);
			}
		}

		YFCElement searchData = (root != null) ? root.getChildElement("SearchData") : null;
		if (searchData != null) {
			request.setAttribute("SearchData", searchData);
		}
		 
		try {
			callAdditionalAPIs(request, currentView);
		}
		catch (APIManager.XMLExceptionWrapper ex) {
			request.setAttribute("YFC_EXCEPTIONXML", Util.getInstance().getSecureException(request, ex));
		}
			
		processSearchTypes(request, entity);

		request.setAttribute("YFC_SEARCH_VIEWS", searchViews);
		request.setAttribute("YFC_CURRENT_SEARCH_VIEW", currentView);
		request.setAttribute("CurrentView", currentView);

		loadSavedSearchList(request, entity);

		// The forward to the JSP happens only when not in servlet 2.2 mode.
		if (!isServlet2_2Mode()) {
			callJSP(request, response, "/yfc/search.jsp");
		}
	}

	/**
	 * SavedSearchList is set only when the getSavedSearchList result has at least one child; an
	 * empty or null result is just logged.
	 */
	private void loadSavedSearchList(HttpServletRequest request,  String entity) {
		try {
			YFCElement sse = invokeSearchAPI(request, "getSavedSearchList", entity, null, null, null);
			if ((sse != null) && sse.getChildren().hasNext()) {
				request.setAttribute("SavedSearchList", sse);
			}
			else {
				debug("No saved searches for: " + entity);
			}
		} catch (APIManager.XMLExceptionWrapper ex) {
			request.setAttribute("YFC_EXCEPTIONXML", Util.getInstance().getSecureException(request, ex));
		} 
	}

	private void processSearchTypes(HttpServletRequest request, String entity) {
		YFCElement e = UIApplication.getInstance(YFCContextParams.getInstance(request).getConsoleApplicationId()).getSearchTypes(request, entity);
		if (e != null && e.getChildren().hasNext()) {
			request.setAttribute("SearchTypes", e);
		} 
	}

	/**
	 * Resolution order is SwitchToViewID, then CurrentSearchView, each matched against view IDs.
	 * If neither is set or matches, the first view of the group named by the yfcSearchViewGroupId
	 * parameter is used. E.g. with SwitchToViewID=V2 and CurrentSearchView=V1, view V2 is
	 * returned. With no views at all, Access denied is thrown.
	 */
	private View getCurrentView(List views, HttpServletRequest request) {
		String currentView = getAttribute(request, "SwitchToViewID");
		if (YFCCommon.isVoid(currentView)) {
			currentView = getAttribute(request, "CurrentSearchView");
		}

		debug("currentView is " + currentView);

		if (!YFCCommon.isVoid(currentView)) {
			Iterator i = views.iterator();
			while (i.hasNext()) {
				View v = (View) i.next();
				if (v.getID().equals(currentView)) {
					return v;
				}
			}
		}

		if (views.size() > 0) {
			return getFirstViewFromGroup(views, request.getParameter("yfcSearchViewGroupId"));
		}

		YFCException ex = new YFCException("Access denied.");
		ex.setAttribute("Current Search View", currentView);
		throw ex;
	}

	public String getServletInfo() {
		return "Home Page Servlet";
	}

	/**
	 * The raw value from getMaxRecords is adjusted by fixMaxRecords, parsed as an integer using
	 * the session locale, and formatted again with a null locale before it is written into the
	 * criteria element.
	 */
	private void setMaxRecordsInSearchCriteria(HttpServletRequest request, YFCElement inputXML) {	
	    String maxRecords = getMaxRecords(request);
	    maxRecords = fixMaxRecords(maxRecords);
	    YFCLocale locale = UIApplication.getInstance(YFCContextParams.getInstance(request).getConsoleApplicationId()).getLocale(request.getSession());
	    int dValue = YFCI18NUtils.getDeFormattedInt(locale, maxRecords);
	    // reformat the user's locale value without a locale
	    maxRecords = YFCI18NUtils.getFormattedInt(null, dValue);
	    
		if (inputXML != null) {
			setMaxRecords(maxRecords, inputXML);
		}			    	    	    	    
	}
}
