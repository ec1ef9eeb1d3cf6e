/*
 * A stateless FactResolver singleton in which every resolve method has an empty body. Callers get
 * nothing appended to the given FactAppender, whatever API, entity, servlet or lookup they pass.
 */
package com.obbenor.woodstock.util.frame.colony.util;

import com.obbenor.woodstock.util.frame.colony.FactAppender;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.lang.reflect.Method;

import org.w3c.dom.Document;

public class SingleSchemaFactResolver implements FactResolver {
    /**
     * Created eagerly at class load, so getInstance always returns this one shared object.
     */
    private static SingleSchemaFactResolver instance = new SingleSchemaFactResolver();

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private SingleSchemaFactResolver() {
    }    
    
    public static SingleSchemaFactResolver getInstance() {
        return instance;
    }
    
    public void resolveFactsForApi(FactAppender factSet, String apiName, Method method, Object [] params) {
    }
    
    public void resolveFactsForApi(FactAppender factSet, String apiName, Document inDoc) {
    }
    
    public void resolveFactsForApi(FactAppender factSet, String apiName, YFCDocument inDoc) {
    }

    public void resolveFactsForEntity(FactAppender factSet, String entityName, Object bean) {
    }

    public void resolveFactsForEntity(FactAppender factSet, String entityName, YFCElement elem) {
    }

    public void resolveFactsForServlet(FactAppender factSet, Class<?> servletClass,
                                       String methodName, YFCDocument input) {
    }

    /**
     * The lookup and obj are ignored too; nothing is read from them.
     */
    public void resolveFacts(FactAppender factSet, String name, Object obj, XMLFactLookup lookup) {
    }

}
