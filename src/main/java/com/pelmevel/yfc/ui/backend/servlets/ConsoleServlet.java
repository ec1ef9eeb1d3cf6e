/*
 * Handles console page requests and assembles a page in stages. It takes the entity and action
 * from the servlet path and runs the filter manager. It then sets the content type and caching
 * headers and builds a "Contents" XML tree whose LeftPane and CenterPane elements name the JSP for
 * each pane. Depending on the action, it calls wizard, action, search, list and detail
 * sub-servlets in that fixed order, each of which may change what later stages do. It finally
 * forwards to a container JSP. A sub-servlet exception is stored in the session cache and
 * redirected to an error page, and a request flag then suppresses the container.
 */
package com.pelmevel.yfc.ui.backend.servlets;

import com.obbenor.security.dv.web.SCUIRequestValidationException;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.ui.backend.YFCContextParams;
import com.pelmevel.yfc.ui.backend.YFCFilterManager;
import com.pelmevel.yfc.ui.backend.util.APIManager;
import com.pelmevel.yfc.ui.backend.util.UIApplication;
import com.pelmevel.yfc.ui.backend.util.Util;
import com.pelmevel.yfc.ui.backend.util.YFCUISessionCache;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConsoleServlet extends BaseServlet {
	/**
	 * Used only in handleException, and only when debug logging is enabled.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(ConsoleServlet.class.getName());

	/**
	 * Reads the property from the configurator singleton on every call; nothing is cached here.
	 */
	private String getYfcProperty(String prop) {
		YFCConfigurator c = YFCConfigurator.getInstance();
		return c.getProperty(prop);
	}
	
	/**
	 * Processes requests for both HTTP <code>GET</code> and <code>POST</code> methods.
	 * @param request servlet request
	 * @param response servlet response
	 */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		debug("J2EE 1.2 Console Servlet");
		
		// This is here so that Entity and Action are set
		calculateEntityAndAction(request);
		// If a filter returns false, the request ends here: no content type, caching headers,
		// login or logout happen for it.
		YFCFilterManager fm = YFCFilterManager.getInstance(getServletContext());
		if(!fm.processRequest(request, response)) {
			return;
		}
		// Ajax and exui requests, marked by the YFC-Exui header or the SCAjaxCall parameter set to
		// "Y", always get text/xml. Other requests can choose their type through the ContentType
		// parameter, or else get text/html, in both cases with the default encoding.
		if(!("Y".equals(request.getHeader("YFC-Exui")) || "Y".equals(request.getParameter("SCAjaxCall")))){
			if (request.getParameter("ContentType") != null) {
				response.setContentType(request.getParameter("ContentType"));
			} else {
				response.setContentType("text/html; charset="+APIManager.getInstance().getDefaultEncoding());
			}
		}	else {
			response.setContentType("text/xml; charset="+APIManager.getInstance().getDefaultEncoding());
		}
		
		String disableCaching=getYfcProperty("yfs.disable.webpages.caching");
		// A mode of "none", in any case, selects the plain JSP pages throughout; any other value,
		// including null, selects the "_mb" variants.
		String browserMode=getYfcProperty("sc.console.mode");
		
		if("Y".equalsIgnoreCase(disableCaching)) { 
			response.addHeader("Cache-Control", "no-cache"); 
			response.addHeader("Cache-Control", "no-store"); 
			response.addHeader("Cache-Control", "private");
			response.addHeader("Expires", "0"); 
			response.addHeader("pragma", "no-cache"); 
		}
		
		// Panes are added on demand with getChildElement(name, true). The root is published as the
		// "Contents" attribute only if no sub-servlet failed.
		YFCDocument doc = YFCDocument.createDocument("Contents");
		YFCElement root = doc.getDocumentElement();
		boolean searchNeeded = false;
		boolean wizardNeeded = false;

		boolean listNeeded = false;
		boolean detailNeeded = false;
		boolean actionNeeded = false;
		boolean PocketPCScreen = false;
		boolean exuiApplet = false;
		String containerUrl ="";

	    // For an unknown entity, processInvalidParams rewrites Entity to "home" and Action to
	    // "detail" and records error XML, then the lookup is repeated with the new entity.
	    UIApplication.Entity en = UIApplication.getInstance(YFCContextParams.getInstance(request).getConsoleApplicationId()).getEntity((String)request.getAttribute("Entity"));
	    if (en == null) {
	    	processInvalidParams(request,"Entity");
	        en = UIApplication.getInstance(YFCContextParams.getInstance(request).getConsoleApplicationId()).getEntity((String)request.getAttribute("Entity"));
	    }
	    // Read after the possible rewrite, so an unknown entity ends up on the detail action.
	    String action = (String)request.getAttribute("Action");
	    String entity = (String)request.getAttribute("Entity");

	    if("ppc".equals(action)) {
	        setPocketPcViewID(request);
	    }
		//Get the special attributes to see if any attrs need to be searched
		//or displayed in a special way.
	    YFCElement e =
	        UIApplication.getInstance(YFCContextParams.getInstance(request).getConsoleApplicationId()).getSpecialAttributes(entity);
	    if (e != null) {
	        request.setAttribute("CurrentEntity", e);
	    }
	    request.setAttribute("EntityName", en.getName());
	    // Login is skipped when either timeout attribute is "Y", but the finally block still calls
	    // logout.
	    if (!("Y".equals(request.getAttribute("YFCExuiTimeOut")) || "Y".equals(request.getAttribute("SCAjaxTimeOut")))){
				login(request);
	    }
		try {
			// A request attribute takes precedence over the request parameter of the same name.
			String showDetail = (String)request.getAttribute("yfcShowDetail");
			if (YFCCommon.isVoid(showDetail)) {
				showDetail = request.getParameter("yfcShowDetail");
			}
			String extraParam = null;
			// Maps the action to the stages to run. For example, "list" runs search and list, and
			// "detail" with yfcShowDetail=Y also runs search. An unrecognised action sets no
			// stage, so only the container is rendered.
			if ("list".equals(action)) {
				listNeeded = true;
				searchNeeded = true;
			} else if ("search".equals(action)) {
				searchNeeded = true;
			} else if ("detail".equals(action)) {
				detailNeeded = true;
				if ("Y".equals(showDetail)) {
					searchNeeded = true;
				}
			} else if ("modify".equals(action)) {
				detailNeeded = true;
				// Later appended to the container URL as a query string.
				extraParam = "Mode=Modify";
			} else if ("ppc".equals(action)) {
			    detailNeeded = true;
			    PocketPCScreen = true;
			    // Prevent caching of pocket PC pages
			    response.setHeader("Cache-Control", "no-cache, post-check=0, pre-check=0");
			    response.setHeader("Pragma", "no-cache");
			    response.setHeader("Expires", "Thu, 01 Dec 1994 16:00:00 GMT");
			} else if("exui".equals(action)) {
		    	 if(!"Y".equals(request.getAttribute("YFCExuiTimeOut"))){
		    		 detailNeeded = true;
		    	 }
		    	 exuiApplet = true;
			} else if ("action".equals(action)) {
				actionNeeded = true;
				
				String screenType = request.getParameter("ScreenType");
				// A missing ScreenType means detail; a value other than "detail" or "list" adds no
				// pane.
				screenType = screenType == null ? "detail" : screenType;
				if ("detail".equals(screenType)) {
					detailNeeded = true;
				} else if ("list".equals(screenType)) {
					listNeeded = true;
				}
			} else if ("wizard".equals(action)) {
				wizardNeeded = true;
			}

			// Cleared before any sub-servlet runs, because handleException sets it to "Y" and the
			// final check relies on it.
			request.removeAttribute("YFC_CALL_SERVLET_EXCEPTION");
			if (wizardNeeded) {
				YFCElement pane = root.getChildElement("CenterPane", true);
				// The wizard servlet can ask for a following detail screen through the screenType
				// attribute, which turns on the detail stage below.
				callServlet(request, response, new WizardServlet());
				pane.setAttribute("Page", "/yfc/wizard_mb.jsp");
				//if the next page is a detail screen
				if("detail".equals(request.getAttribute("screenType"))) {
				    detailNeeded = true;
				}
			}
			if (actionNeeded) {
				callServlet(request, response, new ActionServlet());
			}
			if (searchNeeded) {
				callServlet(request, response, new SearchServlet());
				YFCElement leftPane = root.getChildElement("LeftPane", true);
				if("none".equalsIgnoreCase(browserMode)) {
					leftPane.setAttribute("Page", "/yfc/search.jsp");
				} else {
					leftPane.setAttribute("Page", "/yfc/search_mb.jsp");
				}
			}
			if (listNeeded) {
				callServlet(request, response, new ListServlet());
				YFCElement pane = root.getChildElement("CenterPane", true);
				// When ListServlet sets this to "Y", the detail stage runs instead and the search
				// pane is removed, so the detail is shown alone. Otherwise the list page fills the
				// centre pane and the detail stage is cancelled, even if an earlier stage asked
				// for it.
				String openDetailForSingleRec = (String) request.getAttribute("OpenDetailForSingleRecord");

				if("Y".equals(openDetailForSingleRec)){
				    detailNeeded = true;
				    YFCElement leftPane = root.getChildElement("LeftPane");
				    if(null!=leftPane) {
				        root.removeChild(leftPane);
				    }
				}else{
					if("none".equalsIgnoreCase(browserMode)) {
						pane.setAttribute("Page", "/yfc/list.jsp");
					} else {
						pane.setAttribute("Page", "/yfc/list_mb.jsp");
					}
					detailNeeded = false;
				}
			}
			if (detailNeeded) {
				callServlet(request, response, new DetailServlet());
				YFCElement pane = root.getChildElement("CenterPane", true);
				if("none".equalsIgnoreCase(browserMode)) {
					pane.setAttribute("Page", "/yfc/detail.jsp");
				} else {
					pane.setAttribute("Page", "/yfc/detail_mb.jsp");
				}
			}
			// Locale or theme changes are applied after all panes are built.
			String change = request.getParameter("ChangeAction");
			if (change != null) {
				processChangeAction(request, change);
			}
			// When a sub-servlet failed, handleException has already sent a redirect, so no
			// container is rendered.
			if (!"Y".equals(request.getAttribute("YFC_CALL_SERVLET_EXCEPTION"))) {
				request.setAttribute("Contents", root);


				// Order of precedence: the browser mode picks the base page, pocket PC overrides
				// it, exui overrides that, extraParam is appended, and SCAjaxCall replaces
				// everything, dropping the query. For example, "modify" in mode "none" gives
				// "/yfc/container.jsp?Mode=Modify".
				if("none".equalsIgnoreCase(browserMode)) {
					containerUrl = "/yfc/container.jsp";
				} else {
					containerUrl = "/yfc/container_mb.jsp";
				}
				if (PocketPCScreen) {
				    containerUrl = "/yfc/pocketpc.jsp";
				}
				

				APIManager.getInstance().initMobileEnvironment(getEnvironment(request));
				
				if(exuiApplet){
					containerUrl="/yfc/exui.jsp";	
				}
				if(!YFCObject.isVoid(extraParam)) {
					containerUrl = containerUrl + "?" + extraParam;
				}
				if("Y".equals(request.getParameter("SCAjaxCall"))) {
					containerUrl = "/ajax/scajax.jsp";
				}

				//A filter can set this attribute to skip the container jsp
				String skipContainerJsp = (String) request.getAttribute("YFC_SKIP_CONTAINER_JSP");
				if(!"Y".equals(skipContainerJsp)) {
					debug("containerUrl:" + containerUrl);
					callJSP(request, response, containerUrl);
				}
			}
		} finally {
			// Runs on every path past the filter check, including exceptions and requests where
			// login was skipped.
			logout(request);
		}
	}

	public String getServletInfo() {
		return "Home Page Servlet";
	}

	/**
	 * The ID parameter carries the new locale or theme identifier; any other ChangeAction value is
	 * only logged.
	 */
	private void processChangeAction(HttpServletRequest request, String change) {
		String id = request.getParameter("ID");
		if ("Locale".equals(change)) {
			debug("Changing locale to: " + id);
			UIApplication.getInstance(YFCContextParams.getInstance(request).getConsoleApplicationId()).changeSessionLocale(request.getSession(), id, getServletContext());
		} else if ("Theme".equals(change)) {
			debug("Changing theme to: " + id);
			UIApplication.getInstance(YFCContextParams.getInstance(request).getConsoleApplicationId()).changeSessionTheme(request.getSession(), id, getServletContext());
		} else {
			debug("Error", "Invalid value for ChangeAction parameter: " + change);
		}
	}

	/**
	 * Keeps only the last path segment and splits it on '.' (and '/'). For example, "/order.list"
	 * gives Entity "order" and Action "list", and "/a.b.c" gives "a" and "b". "/home" sets only
	 * Entity, leaving Action null.
	 */
	public  void calculateEntityAndAction(HttpServletRequest request) {
		String path = request.getServletPath();
		debug("ServletPath is [" + path + "]");
		int lastIndex = path.lastIndexOf('/');
		path = lastIndex == -1 ? path : path.substring(lastIndex+1);
		StringTokenizer tok = new StringTokenizer(path,"/.");
		String entity = null;
		String action = null;
		if (tok.hasMoreTokens()) {
			request.setAttribute("Entity", tok.nextToken());
		}
		if (tok.hasMoreTokens()) {
			request.setAttribute("Action", tok.nextToken());
		}
		debug("Action is [" + request.getAttribute("Action") + "]");
		debug("Entity is [" + request.getAttribute("Entity") + "]");
	}

	/**
	 * Creates a fresh servlet instance on each call and initialises it with this servlet's config.
	 * YFC and request-validation exceptions become an error redirect; any other exception
	 * propagates to the caller.
	 */
	private void callServlet(HttpServletRequest request, HttpServletResponse response, BaseServlet servlet)
	throws ServletException, IOException {
		servlet.init(getServletConfig());
		servlet.setServlet2_2Mode(true);
		try {
			servlet.processRequest(request, response);
		} catch (YFCException ex) {
			handleException(request, response, ex);
		} catch(SCUIRequestValidationException rvex)
		{
			handleException(request, response, rvex);
		}
	}

	/**
	 * Logs at error level, but only when debug is enabled, then converts the exception and handles
	 * it like a YFCException.
	 */
	private void handleException(HttpServletRequest request, HttpServletResponse response, SCUIRequestValidationException rvex) throws IOException {
		if(cat.isDebugEnabled())
			cat.error("Request validation exception occurred: "+rvex.getLogMessage());
		
		handleException(request,response, convertValidationExceptionToYFCException(rvex, request));
	}
	
	private void handleException(HttpServletRequest request, HttpServletResponse response, YFCException ex) throws IOException {
		String action = (String)request.getAttribute("Action");
		// The exception is kept in YFCUISessionCache under the error id

		String sErrorId = Util.getInstance().getNoUiLoginToken(request.getSession()) + System.currentTimeMillis();
		// The error id joins the session's no-UI login token with the current time in
		// milliseconds. The error page receives this id in the ErrorId parameter, and the Popup
		// parameter (default "N") is passed along.
		YFCUISessionCache.getInstance().setAttribute(request, sErrorId, ex);

		String sPopup = "N";

		if (request.getParameter("Popup") != null)
			sPopup=request.getParameter("Popup");

		if("ppc".equals(action)) {
			response.sendRedirect(request.getContextPath() + "/mobile/ppcerror.jsp?ErrorId="+sErrorId + "&Popup="+sPopup);
		} else {
			String browserMode=getYfcProperty("sc.console.mode");
			if("none".equalsIgnoreCase(browserMode)) {
				response.sendRedirect(request.getContextPath() + "/common/yfcerror.jsp?ErrorId="+sErrorId+ "&Popup="+sPopup);
			} else {
				response.sendRedirect(request.getContextPath() + "/common/yfcerror_mb.jsp?ErrorId="+sErrorId+ "&Popup="+sPopup);
			}
		}
		// Set after the redirect so that processRequest skips the container JSP.
		request.setAttribute("YFC_CALL_SERVLET_EXCEPTION", "Y");
	}
	private void processInvalidParams(HttpServletRequest request, String sInvalidParam) {
		// Builds the error XML from a YFCException whose message names the invalid parameter, then
		// points the request at the home entity's detail screen.
		APIManager.XMLExceptionWrapper xmlex = new APIManager.XMLExceptionWrapper(new YFCException("ErrorCode", sInvalidParam +" specified does not exist").getXML().getDocumentElement());
		request.setAttribute("YFC_EXCEPTIONXML", xmlex.getXML());
		request.setAttribute("Entity", "home");
		request.setAttribute("Action", "detail");
	}
	private void setPocketPcViewID(HttpServletRequest request) {
	    Enumeration e = request.getParameterNames();
	    while(e.hasMoreElements()) {
	        String actionButton = (String) e.nextElement();
	        // Only names longer than seven characters can carry a view id after "Action_". For
	        // example, "Action_Summary" stores "Summary". If several such names match, the last
	        // one in enumeration order wins.
	        if(actionButton.length() > 7) {
	            String actionPrefix = actionButton.substring(0,7);
	            if("Action_".equals(actionPrefix)) {
	                String detailViewId = actionButton.substring(7);
	                request.setAttribute("CurrentDetailViewID", detailViewId);
	            }
	        }
	    }
	}

}
