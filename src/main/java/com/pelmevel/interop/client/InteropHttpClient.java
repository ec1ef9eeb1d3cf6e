/*
 * Sends API and flow calls, made through a dynamic proxy, to a remote servlet over HTTP and reads
 * back the XML reply. invoke sorts proxy calls by method name and argument shape. call then builds
 * a URL-encoded form and posts it: the environment's user and program ids, the stub password when
 * there is one, the flow flag, the API name and the serialized input. The endpoint URL is fixed at
 * construction and subclasses change only how the connection is opened. Blob transfer always
 * throws.
 */
package com.pelmevel.interop.client;

import com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Posts each API or flow call as a form to the interop HTTP servlet ("yif.httpapi.url") and reads
 * the XML reply: an "Errors" root becomes a YFSException, "ApiSuccess" means no output.
 */
public class InteropHttpClient implements ClientAPICallHandler.APIClient {

    /**
     * Used only when neither the constructor argument, the override map nor the properties give a
     * non-void yif.httpapi.url.
     */
    public static final String DEFAULT_URL = "http://localhost:8080/yantra/interop/InteropHttpServlet";

    protected final YIFClientProperties props;
    protected final String url;

    public InteropHttpClient(YIFClientProperties props, Map overrideParams) {
        this(null, props, overrideParams);
    }

    /**
     * Each later source is consulted only while url is still void, so the earliest non-void source
     * wins; for example, a constructor url plus a props value keeps the constructor url.
     */
    protected InteropHttpClient(String url, YIFClientProperties props, Map overrideParams) {
        this.props = props;
        if (YFCCommon.isVoid(url) && overrideParams != null) {
            url = (String) overrideParams.get("yif.httpapi.url");
        }
        if (YFCCommon.isVoid(url) && props != null) {
            url = props.getProperty("yif.httpapi.url");
        }
        this.url = YFCCommon.isVoid(url) ? DEFAULT_URL : url;
    }

    public String getProperty(String property) {
        return props == null ? null : props.getProperty(property);
    }

    /**
     * Overridden by the HTTPS subclass; each call opens a fresh connection, so none is reused
     * between API calls.
     */
    protected HttpURLConnection openConnection() throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        // equals, hashCode and toString are answered by this handler itself rather than posted as
        // API calls.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        if ("createEnvironment".equals(name)) {
            // No remote call is made here: the environment is a local stub built from the
            // document, and its fields are sent with each later call.
            return new InteropEnvStub((Document) args[0]);
        }
        if ("releaseEnvironment".equals(name)) {
            return null;
        }
        // Matches invoke and executeFlow with three arguments (env, name, input); the boolean
        // tells the servlet whether to run a flow.
        if (("invoke".equals(name) || "executeFlow".equals(name)) && args.length == 3) {
            return call((YFSEnvironment) args[0], (String) args[1], (Document) args[2], "executeFlow".equals(name));
        }
        // Any other method taking (env, document-or-null) becomes the API named after the method,
        // so a proxy call getOrderList(env, doc) posts InteropApiName=getOrderList.
        if (args != null && args.length == 2 && args[0] instanceof YFSEnvironment
                && (args[1] == null || args[1] instanceof Document)) {
            return call((YFSEnvironment) args[0], name, (Document) args[1], false);
        }
        throw new UnsupportedOperationException(name);
    }

    private Document call(YFSEnvironment env, String apiName, Document inDoc, boolean isFlow) throws YFSException {
        // Only a stub carries a password; other environments send the user and program id alone.
        InteropEnvStub stub = env instanceof InteropEnvStub ? (InteropEnvStub) env : null;
        Map<String, String> form = new HashMap<String, String>();
        form.put("YFSEnvironment.userId", env.getUserId());
        form.put("YFSEnvironment.progId", env.getProgId());
        if (stub != null) {
            form.put("YFSEnvironment.password", stub.getPassword());
        }
        form.put("IsFlow", isFlow ? "Y" : "N");
        form.put("InteropApiName", apiName);
        try {
            // A null input document is sent as an empty InteropApiData value rather than left out.
            form.put("InteropApiData", inDoc == null ? "" : YFCDocument.getDocumentFor(inDoc).serializeToString());
            HttpURLConnection conn = openConnection();
            YFCDocument reply;
            try {
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                Writer out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                try {
                    boolean first = true;
                    // HashMap order is unspecified, so the field order in the body can vary.
                    // Entries with null values, such as a null userId, are skipped entirely, and
                    // '&' is written only between pairs that were actually written.
                    for (Map.Entry<String, String> e : form.entrySet()) {
                        if (e.getValue() == null) {
                            continue;
                        }
                        if (!first) {
                            out.write('&');
                        }
                        first = false;
                        out.write(URLEncoder.encode(e.getKey(), "UTF-8") + "=" + URLEncoder.encode(e.getValue(), "UTF-8"));
                    }
                } finally {
                    out.close();
                }
                // The whole reply is parsed and the stream closed before the connection is
                // disconnected in the outer finally.
                InputStream is = conn.getInputStream();
                try {
                    reply = YFCDocument.parse(is);
                } finally {
                    is.close();
                }
            } finally {
                conn.disconnect();
            }
            YFCElement root = reply.getDocumentElement();
            // An Errors root carries the server-side failure, which is rethrown with the reply XML
            // as its message.
            if ("Errors".equals(root.getTagName())) {
                throw new YFSException(reply.getString());
            }
            // ApiSuccess is the servlet's marker for a null output, so it maps back to null here.
            return "ApiSuccess".equals(root.getTagName()) ? null : reply.getDocument();
        } catch (YFSException e) {
            throw e;
        } catch (Exception e) {
            throw new YFSException(new YFCException(e).getXMLErrorBuf());
        }
    }

    /** The interop servlet takes API calls only; blobs travel over the LOCAL protocol. */
    public InputStream getData(String token, int source, HashMap userProps, JDBCBlobTable table) throws YFSException {
        throw new YFSException(new YFCException("Blob transfer is not served by " + url + "; use the LOCAL protocol").getXMLErrorBuf());
    }

    /** The interop servlet takes API calls only; blobs travel over the LOCAL protocol. */
    public String setData(InputStream is, int target, HashMap userProps, JDBCBlobTable table, String dataKey) throws YFSException {
        throw new YFSException(new YFCException("Blob transfer is not served by " + url + "; use the LOCAL protocol").getXMLErrorBuf());
    }
}
