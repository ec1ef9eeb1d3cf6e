/*
 * Abstract factory for API clients and out-of-band blob transfer. getInstance lazily creates one
 * YIFClientFactoryImpl under the class lock and returns that same object on every later call. The
 * overloads without a protocol name leave the protocol choice to the implementation, and
 * getLocalApi asks for the in-JVM client.
 */
package com.pelmevel.interop.japi;

import com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable;
import com.pelmevel.interop.client.YIFClientFactoryImpl;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point for API clients: getInstance() gives the one factory of this JVM.
 */
public abstract class YIFClientFactory {

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static YIFClientFactory instance;

    public static synchronized YIFClientFactory getInstance() {
        if (instance == null) {
            instance = new YIFClientFactoryImpl();
        }
        return instance;
    }

    public abstract YIFApi getApi() throws YIFClientCreationException;

    public abstract YIFApi getApi(String protocolName) throws YIFClientCreationException;

    public abstract YIFApi getApi(String protocolName, Map overrideParams) throws YIFClientCreationException;

    public abstract YIFApi getLocalApi() throws YIFClientCreationException;

    public abstract InputStream getOutOfBandBlob(String token, int source, HashMap userProps, JDBCBlobTable table)
            throws YIFClientCreationException;

    public abstract InputStream getOutOfBandBlob(String token, int source, String protocolName, HashMap userProps,
            JDBCBlobTable table) throws YIFClientCreationException;

    public abstract String setOutOfBandBlob(InputStream is, int target, HashMap userProps, JDBCBlobTable table,
            String dataKey) throws YIFClientCreationException;

    public abstract String setOutOfBandBlob(InputStream is, int target, String protocolName, HashMap userProps,
            JDBCBlobTable table, String dataKey) throws YIFClientCreationException;
}
