package com.obbenor.woodstock.util.frame.colony.util;

import com.obbenor.woodstock.util.frame.colony.FactAppender;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.lang.reflect.Method;

import org.w3c.dom.Document;

/**
 * Adds to a FactAppender the facts (ColonyId, TableType, ...) that an API call, an entity record,
 * a servlet call or a named object tells, so the statements that follow go to the right pool.
 */
public interface FactResolver {
	public void resolveFactsForApi(FactAppender factSet, String apiName, Method method, Object[] params);

	public void resolveFactsForApi(FactAppender factSet, String apiName, Document inDoc);

	public void resolveFactsForApi(FactAppender factSet, String apiName, YFCDocument inDoc);

	public void resolveFactsForEntity(FactAppender factSet, String entityName, Object bean);

	public void resolveFactsForEntity(FactAppender factSet, String entityName, YFCElement elem);

	public void resolveFactsForServlet(FactAppender factSet, Class<?> servletClass, String methodName, YFCDocument input);

	public void resolveFacts(FactAppender factSet, String name, Object obj, XMLFactLookup lookup);
}
