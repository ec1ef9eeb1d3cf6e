/*
 * Routes dynamic proxy calls to an InteropLocalClient by reflection. A public method of the client
 * with the same name and parameter types is called directly. Otherwise, an (env, document-or-null)
 * call runs the API named after the method, and anything else throws
 * UnsupportedOperationException.
 */
package com.pelmevel.interop.client;

import com.pelmevel.yfs.japi.YFSEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.w3c.dom.Document;

/**
 * Hands proxy calls to an InteropLocalClient: methods the client has are called on it; any other
 * (env, inDoc) method is invoked as the API of that name.
 */
public class InteropLocalClientAdapter implements ClientAPICallHandler.APIClient {

    private final InteropLocalClient client;
    private final YIFClientProperties props;

    public InteropLocalClientAdapter(InteropLocalClient client, YIFClientProperties props) {
        this.client = client;
        this.props = props;
    }

    public String getProperty(String property) {
        return props == null ? null : props.getProperty(property);
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Object methods are answered by this adapter, not forwarded to the client.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        Method target;
        try {
            target = client.getClass().getMethod(method.getName(), method.getParameterTypes());
        } catch (NoSuchMethodException e) {
            if (args != null && args.length == 2 && args[0] instanceof YFSEnvironment
                    && (args[1] == null || args[1] instanceof Document)) {
                return client.invoke((YFSEnvironment) args[0], method.getName(), (Document) args[1]);
            }
            throw new UnsupportedOperationException(method.getName());
        }
        try {
            return target.invoke(client, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper, so callers see the client's own YFSException or
            // other error.
            throw e.getCause();
        }
    }
}
