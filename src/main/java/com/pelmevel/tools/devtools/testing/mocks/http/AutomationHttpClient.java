/*
 * Stands in for an Apache HttpClient without making network calls. Each execute overload passes
 * its request to handleRequest, which writes the request line, headers and body as a new YFSExport
 * record through the held YCPContext. It then returns a fixed 200 response with no entity. The
 * ResponseHandler overloads hand that canned response to the caller's handler and return the
 * handler's result. The target host and any HttpContext passed in are ignored.
 */
package com.pelmevel.tools.devtools.testing.mocks.http;

import com.pelmevel.shared.dbclasses.YFSExportDBHome;
import com.pelmevel.shared.dbi.YFSExport;
import com.pelmevel.tools.ant.TestingContext;
import com.pelmevel.ycp.core.YCPContext;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class AutomationHttpClient implements HttpClient {
    
    private YCPContext ctx;
    
    public AutomationHttpClient(YCPContext ctx) {
        // A null context falls back to the YCPContext of the TestingContext instance obtained with
        // these arguments, so the field is set before any request is recorded.
        this.ctx = ((ctx != null) ? ctx : TestingContext.getInstance("ADCRestAdapter", "ADCRestAdapter", false).getYCPContext());
    }
    
    public AutomationHttpClient() {
        // Uses the TestingContext fallback context for recording.
        this(null);
    }
    
    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException,
                                                               ClientProtocolException {
        // All four HttpResponse overloads take this same path, whatever host or HttpContext they
        // are given.
        return handleRequest(request);
    }

    @Override
    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException,
                                                                                    ClientProtocolException {
        return handleRequest(request);
    }

    @Override
    public HttpResponse execute(HttpHost host, HttpRequest request) throws IOException,
                                                                           ClientProtocolException {
        return handleRequest(request);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException,
                                                                                                      ClientProtocolException {
        // All four handler overloads record the request and return whatever the handler makes of
        // the canned 200 response.
        return handleRequest(request, responseHandler);
    }

    @Override
    public HttpResponse execute(HttpHost host, HttpRequest request, HttpContext context) throws IOException,
                                                                                                ClientProtocolException {
        return handleRequest(request);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context) throws IOException,
                                                                                                                            ClientProtocolException {
        return handleRequest(request, responseHandler);
    }

    @Override
    public <T> T execute(HttpHost host, HttpRequest request, ResponseHandler<? extends T> responseHandler) throws IOException,
                                                                                                                  ClientProtocolException {
        return handleRequest(request, responseHandler);
    }

    @Override
    public <T> T execute(HttpHost host, HttpRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context) throws IOException,
                                                                                                                                       ClientProtocolException {
        return handleRequest(request, responseHandler);
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return null;
    }

    @Override
    public HttpParams getParams() {
        return null;
    }
    
    private <T> HttpResponse handleRequest(HttpRequest request) throws ParseException, 
                                                                       IOException {
        // The record is inserted before the response is built, so an exception from the insert
        // means the caller gets no response.
        persistToDB(request);
        return generateResponse(request);
    }
    
    private <T> T handleRequest(HttpRequest request, 
                                ResponseHandler<? extends T> responseHandler) throws ParseException, 
                                                                                     IOException {
        HttpResponse response = handleRequest(request);
        // A null handler still causes the request to be recorded, but the caller gets null instead
        // of the response.
        return (null == responseHandler) ? null : responseHandler.handleResponse(response);
    }
    
    private void persistToDB(HttpRequest request) throws ParseException,
                                                         IOException {
        YFSExportDBHome.getInstance();
        YFSExport oDB = YFSExport.newInstance(ctx);

        /*
         * save the info
         */
        oDB.setUserReference(request.getRequestLine().toString());
        // Headers are joined in request order as name=value pairs separated by commas; for
        // example, Accept: json and Host: h gives "Accept=json,Host=h". Names and values are
        // written as they are, without escaping.
        StringBuilder headerBuilder = new StringBuilder();
        boolean first = true;
        for (Header header : request.getAllHeaders()) {
            // The flag leaves out the separator before the first pair, so the string has no
            // leading comma; a request with no headers stores an empty string.
            String separator = ( (first) ? "" : "," );
            first = false;
            headerBuilder.append(separator + header.getName() + "=" + header.getValue());
        }
        oDB.setFlowName(headerBuilder.toString());
        // The body text, or null when there is no body, goes into the message field, and then the
        // row is inserted.
        oDB.setMessage(getPayloadString(request));
        oDB.insert();
    }
    
    private HttpResponse generateResponse(HttpRequest request) {
        // The response carries only a status line, HTTP/1.1 200 with this reason phrase, and no
        // entity, so a handler calling getEntity on it receives null.
        return new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1,
                                                         200,
                                                         "ADCRestAdapater"));
    }
    
    private String getPayloadString(HttpRequest request) throws ParseException, 
                                                                IOException {
        // Only entity-enclosing requests such as POST or PUT can carry a body; any other request,
        // and one whose entity is null, stores a null message.
        if (request instanceof HttpEntityEnclosingRequest) {
            if (((HttpEntityEnclosingRequest) request).getEntity() == null) {
                return null;
            }
            // EntityUtils.toString reads the whole entity into a String, using the entity's
            // charset or the library default. After that, a non-repeatable entity cannot be read
            // again by the caller.
            String ret = EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity());
            // consume makes sure the entity's content stream is fully read and released after the
            // text has been taken.
            EntityUtils.consume(((HttpEntityEnclosingRequest) request).getEntity());
            return ret;
        }

        return null;
    }

}
