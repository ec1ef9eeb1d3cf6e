/*
 * Acts as a proxy invocation handler that forwards calls to a bean looked up over JNDI. getBean
 * does the lookup once, under the object lock, and caches the result for later calls. invoke runs
 * Object methods on the handler itself and maps every other call onto the bean's public method
 * with the same name and parameter types.
 */
package com.pelmevel.interop.client;

import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Calls the API bean found over JNDI: the name comes from "yif.ejb.jndiname" (else the default of
 * the client kind), the naming context from "java.naming.*" properties. Each proxy call runs the
 * bean method of the same name and parameter types; without a container the lookup fails with a
 * YFSException.
 */
public class InteropEJBClient implements ClientAPICallHandler.APIClient {

    private final YIFClientProperties props;
    private final String defaultName;
    private Object bean;

    public InteropEJBClient(YIFClientProperties props) {
        this(props, "InteropDOMApi");
    }

    protected InteropEJBClient(YIFClientProperties props, String defaultName) {
        this.props = props;
        this.defaultName = defaultName;
    }

    public String getProperty(String property) {
        return props == null ? null : props.getProperty(property);
    }

    /**
     * A failed lookup leaves bean null, so the next call tries the lookup again.
     */
    private synchronized Object getBean() throws YFSException {
        if (bean == null) {
            String name = getProperty("yif.ejb.jndiname");
            if (YFCCommon.isVoid(name)) {
                name = defaultName;
            }
            Hashtable<String, String> env = new Hashtable<String, String>();
            // Only these four naming keys are copied, and only when set; for anything missing,
            // InitialContext falls back to its usual sources such as system properties.
            String[] keys = { Context.INITIAL_CONTEXT_FACTORY, Context.PROVIDER_URL, Context.SECURITY_PRINCIPAL, Context.SECURITY_CREDENTIALS };
            for (String key : keys) {
                String value = getProperty(key);
                if (!YFCCommon.isVoid(value)) {
                    env.put(key, value);
                }
            }
            try {
                bean = new InitialContext(env).lookup(name);
            } catch (NamingException e) {
                throw new YFSException(new YFCException(e).getXMLErrorBuf());
            }
        }
        return bean;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // equals, hashCode and toString run on this handler, so they need no bean and never
        // trigger a lookup.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        Object target = getBean();
        Method m;
        try {
            m = target.getClass().getMethod(method.getName(), method.getParameterTypes());
        } catch (NoSuchMethodException e) {
            throw new YFSException(new YFCException(e).getXMLErrorBuf());
        }
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            // The bean's own exception is rethrown unwrapped, so callers see what the bean threw
            // rather than a reflection wrapper.
            throw e.getCause();
        }
    }
}
