/*
 * Declares the backend calls an action of the rich client can reach. YRCServlet.run matches the
 * action's name against these methods and calls those whose first parameter is YRCContext: with
 * the context alone, or with the input XML too. When no name matches, it calls executeCommand.
 */
package com.pelmevel.ycp.rcp.backend;

import com.pelmevel.yfc.dom.YFCDocument;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What the backend servlet of the rich client runs: an action of the client names one of these
 * methods (YRCServlet); authenticate is the default login.
 */
public interface IYRCServlet {

	YFCDocument getUserElement(YRCContext context);

	YFCDocument getUserLocale(YRCContext context);

	YFCDocument getDataTypesXML(YRCContext context);

	YFCDocument getDataTypeValidationsXML(YRCContext context);

	YFCDocument getDataTypesMapXML(YRCContext context);

	YFCDocument getUserDBLocalizedStrings(YRCContext context);

	YFCDocument getDisplayDoubleQuantity(YRCContext context);

	YFCDocument getSystemLocale(YRCContext context);

	YFCDocument getSytemProperties(YRCContext context);

	/**
	 * Serves any action that no other method here is named after. The context's command carries
	 * the server API or service name that newContext set.
	 */
	YFCDocument executeCommand(YRCContext ctx, YFCDocument input);

	YFCDocument getUserHierarchy(YRCContext context, YFCDocument inputXml);

	YFCDocument getCurrencyList(YRCContext context, YFCDocument inputXml);

	YFCDocument getMenuHierarchyForUser(YRCContext context, YFCDocument inputXml);

	YFCDocument getResourcesForUser(YRCContext context, YFCDocument inputXml);

	YFCDocument executeMultiAPICommand(YRCContext context, YFCDocument inputXml);

	YFCDocument postUserActivityData(YRCContext context, YFCDocument inputXml);

	/**
	 * Takes the request rather than a YRCContext, so the name-based dispatch never selects it;
	 * only the login action calls it. A result whose root is Errors means the login failed.
	 */
	YFCDocument authenticate(HttpServletRequest req, HttpServletResponse res);
}
