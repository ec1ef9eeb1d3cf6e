/*
 * Turns an API name into a reflective call: the repository supplies class and method, the
 * two-argument overload is tried before the one-argument one, and failures thrown inside the
 * method are unwrapped before reaching the caller.
 */
package com.pelmevel.integration.adapter;

import com.pelmevel.interop.services.IntegrationFlow;
import com.pelmevel.interop.services.api.ApiRepository;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.w3c.dom.Document;

/**
 * Calls the implementation method the repository gives for the API name on a new instance of its
 * class: (env, Document) when the class has it, else (Document). A void API returns an
 * "ApiSuccess" document.
 */
public class DefaultIntegrationFlow implements IntegrationFlow {

    private final ApiRepository repo;

    public DefaultIntegrationFlow(ApiRepository repo) {
        this.repo = repo;
    }

    public Document invoke(YFSEnvironment env, String apiName, Document inDoc) {
        Class<?> cls = repo.resolveClassName(apiName);
        String methodName = repo.resolveMethodName(apiName);
        Method m;
        Object[] args;
        try {
            m = cls.getMethod(methodName, YFSEnvironment.class, Document.class);
            args = new Object[] {env, inDoc};
        } catch (NoSuchMethodException e) {
            try {
                m = cls.getMethod(methodName, Document.class);
                args = new Object[] {inDoc};
            } catch (NoSuchMethodException ee) {
                // Reached only when neither overload exists; the exception carries the (env,
                // Document) lookup failure, not the second one.
                throw new YFCException(e, "NoSuchMethod");
            }
        }
        Object ret;
        try {
            // Static methods are called without an instance; otherwise a fresh instance from the
            // no-argument constructor serves each call, so no state carries between calls.
            ret = m.invoke(java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null
                    : cls.getDeclaredConstructor().newInstance(), args);
        } catch (InvocationTargetException e) {
            // Runtime exceptions and errors from the method are rethrown as they are; checked
            // exceptions are wrapped in YFCException.
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new YFCException((Exception) t);
        } catch (ReflectiveOperationException e) {
            throw new YFCException(e);
        }
        // A void method yields null from invoke, so a fixed document is returned instead.
        if (m.getReturnType() == Void.TYPE) {
            return YFCDocument.createDocument("ApiSuccess").getDocument();
        }
        return (Document) ret;
    }
}
