package com.pelmevel.interop.client;

import com.pelmevel.interop.services.httpclient.HttpsParameters;
import com.pelmevel.interop.services.httpclient.OutboundHttpsClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTP client over SSL: connections come from an OutboundHttpsClient built with the
 * trust/key store settings.
 */
public class InteropHttpsClient extends InteropHttpClient {

    private final OutboundHttpsClient https;

    public InteropHttpsClient(String url, HttpsParameters params, YIFClientProperties props) {
        super(url, props, null);
        https = new OutboundHttpsClient(this.url, params);
    }

    protected HttpURLConnection openConnection() throws IOException {
        return https.createConnection(new URL(url));
    }
}
