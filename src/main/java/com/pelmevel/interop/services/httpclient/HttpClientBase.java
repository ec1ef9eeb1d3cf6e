package com.pelmevel.interop.services.httpclient;

import com.obbenor.woodstock.util.Base64;
import com.pelmevel.interop.client.ClientAPICallHandler;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Base for clients that POST to one of several URLs with failover, carry cookies through
 * HttpState, and optionally send basic authentication. Subclasses supply the URL list and the
 * credentials.
 */
public abstract class HttpClientBase implements HttpConnectionSource {
	private static final YFCLogCategory cat = YFCLogCategory
			.instance(HttpClientBase.class);

	protected HttpClientBase() {
	}

	/**
	 * This always throws, because addresses come only from getURLs. Being final, it cannot be
	 * overridden to return a single URL.
	 */
	final protected URL getURL() {
		throw new UnsupportedOperationException();
	}

	/**
	 * URLs are tried in list order from a rotating start position, and the list must not be empty.
	 */
	@Override
	abstract public List<URL> getURLs();

	/**
	 * If this method returns a non-null value and #getPassword() returns a
	 * non-null then basic authentication using the userid/password will be
	 * done.
	 *
	 * @return Userid to perform basic authentication with.
	 */
	protected abstract String getUserId();

	/**
	 * @return password to use for basic authentication.
	 */
	protected abstract String getPassword();

	/**
	 * There is one handler per client, so the round-robin position is shared by every request made
	 * through this instance.
	 */
	private HttpConnectionHandler connHandler = new HttpConnectionHandler(this);

	/**
	 * The callback runs before each connect attempt, so headers are set again for every URL tried
	 * during failover.
	 */
	public final HttpURLConnection createConnection(
			HttpConnectionHandler.PreConnectCallback callback) throws IOException {
		return connHandler.createNextConnection(callback);
	}

	/**
	 * This is the default way of opening a URL. It only opens the connection, and the handler
	 * connects it after the callback has set the headers.
	 */
	public HttpURLConnection createConnection(URL url) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}

	/**
	 * Executes a POST request using the specified parameters. This method
	 * creates a new HTTP state object to parse/store cookies when READING from
	 * the connection and adding cookie when WRITING to the connection.
	 * </p>
	 *
	 * @param postData
	 *            Data to be posted
	 * @return The response document
	 * @throws IOException
	 *             When any communication error occurs
	 * @throws SAXException
	 *             When the response could not be parsed
	 * @throws YFSException
	 *             When the response is an error document
	 */
	public YFCDocument executePost(NameValuePair[] postData)
			throws IOException, SAXException, YFSException {
		// A fresh state means cookies received in this reply are not kept for later calls.
		return executePost(new HttpState(), postData);
	}

	/**
	 * Executes a POST request using the specified parameters. This method uses
	 * the given HTTP state object to parse/store cookies when READING from the
	 * connection and adding cookie when WRITING to the connection.
	 * </p>
	 *
	 * @param state
	 *            State consisting of cookies etc.
	 * @param postData
	 *            Data to be posted
	 * @return The response document
	 * @throws IOException
	 *             When any communication error occurs
	 * @throws SAXException
	 *             When the response could not be parsed
	 * @throws YFSException
	 *             When the response is an error document
	 */
	public YFCDocument executePost(HttpState state, NameValuePair[] postData)
			throws IOException, SAXException, YFSException {
		try {
			// Token timeout checking is off on this path, so the catch only satisfies the checked
			// exception signature.
			return executePost(state, postData, false);
		} catch (ClientAPICallHandler.TokenTimeoutException e) {
			throw new YFSException(new YFCException(e).getXMLErrorBuf());
		}
	}

	/**
	 * Executes a POST request using the specified parameters. This method uses
	 * the given HTTP state object to parse/store cookies when READING from the
	 * connection and adding cookie when WRITING to the connection.
	 * </p>
	 *
	 * @param state
	 *            State consisting of cookies etc.
	 * @param postData
	 *            Data to be posted
	 * @param checkForTokenTimeout
	 *            Whether to check for possible Yantra Token Timeout
	 * @return The response document
	 * @throws IOException
	 *             When any communication error occurs
	 * @throws SAXException
	 *             When the response could not be parsed
	 * @throws YFSException
	 *             When the response is an error document
	 * @throws ClientAPICallHandler.TokenTimeoutException
	 *             When Yantra Token Timeout has occurred
	 */
	public YFCDocument executePost(final HttpState state,
			final NameValuePair[] postData, boolean checkForTokenTimeout)
			throws IOException, SAXException, YFSException,
			ClientAPICallHandler.TokenTimeoutException {
		HttpURLConnection conn = null;
		try {
			// Create
			conn = this.createConnection(new HttpConnectionHandler.PreConnectCallback() {
				@Override
				public void preConnect(URL url, HttpURLConnection conn)
						throws IOException {
					// Every header must be set here, before connect, because HttpURLConnection
					// rejects request properties once it is connected.
					addCookieRequestHeader(state, conn);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");

					// Both credentials must be non-null, otherwise no Authorization header is
					// sent. The header value is "Basic " followed by the Base64 form of
					// "userid:password" in the platform default charset.
					if (getUserId() != null && getPassword() != null) {
						// Basic authentication
						String encodedCred = new String(Base64
								.encode((getUserId() + ":" + getPassword())
										.getBytes()));
						conn.setRequestProperty("Authorization", "Basic "
								+ encodedCred);
					}
					addContentLengthRequestHeader(conn, postData);
				}
			});
			// Write
			writeRequestBody(conn, postData);
			// Read
			readCookiesFromResponse(state, conn);
			// Cookies were stored before the body is read, so they are kept even when
			// getInputStream throws IOException for a 4xx or 5xx status.
			YFCDocument replyDoc = readResponseDocument(conn);
			return handleResponseDocument(replyDoc);
		} catch (IOException e) {
			// conn is null when no URL could be connected, so there is no response to inspect. A
			// 403 is reported as a token timeout only when the check is requested, and every other
			// failure is rethrown unchanged.
			if (checkForTokenTimeout && conn != null
					&& conn.getResponseCode() == 403) {
				/*
				 * A 403 most probably means that the token has timed out.
				 */
				throw new ClientAPICallHandler.TokenTimeoutException(new YFSException(
						new YFCException(e).getXMLErrorBuf()));
			}
			throw e;
		}
	}

	/**
	 * Executes a POST request using the specified parameters. This method uses
	 * the given HTTP state object to parse/store cookies when READING from the
	 * connection and adding cookie when WRITING to the connection.
	 * </p>
	 *
	 * @param state
	 *            State consisting of cookies etc.
	 * @param postData
	 *            Data to be posted
	 * @return The response document
	 * @throws IOException
	 *             When any communication error occurs
	 * @throws SAXException
	 *             When the response could not be parsed
	 * @throws YFSException
	 *             When the response is an error document
	 */
	public YFCDocument executePost(HttpState state, YFCDocument postData)
			throws IOException, SAXException, YFSException {
		// The document is sent as its XML string with the application/xml content type.
		return executePost(state, postData.getString());
	}

	/**
	 * Executes a POST request using the specified String data, sent as XML
	 * text rather than name-value pairs.
	 * </p>
	 *
	 * @param state
	 *            State consisting of cookies etc.
	 * @param sPostData
	 *            Data to be posted (as string)
	 * @return The response document
	 * @throws IOException
	 *             When any communication error occurs
	 * @throws SAXException
	 *             When the response could not be parsed
	 * @throws YFSException
	 *             When the response is an error document
	 */
	public YFCDocument executePost(final HttpState state,
			final String sPostData) throws IOException, SAXException,
			YFSException {
		HttpURLConnection conn = null;
		// On this path there is no 403 check, so IOExceptions propagate unchanged.
		conn = createConnection(new HttpConnectionHandler.PreConnectCallback() {
			@Override
			public void preConnect(URL url, HttpURLConnection conn)
					throws IOException {
				addCookieRequestHeader(state, conn);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/xml");
				if (getUserId() != null && getPassword() != null) {
					// Basic authentication
					String encodedCred = new String(Base64
							.encode((getUserId() + ":" + getPassword())
									.getBytes()));
					conn.setRequestProperty("Authorization", "Basic "
							+ encodedCred);
				}
				addContentLengthRequestHeader(conn, sPostData);
			}
		});
		writeRequestBody(conn, sPostData);
		readCookiesFromResponse(state, conn);
		YFCDocument replyDoc = readResponseDocument(conn);
		return handleResponseDocument(replyDoc);
	}

	/**
	 * Execute a protocol specific connection (e.g. SOAP).
	 *
	 * @param state
	 *            Cookies to use/gather
	 * @param callback
	 *            Protocol callback
	 * @return Protocol object
	 * @throws IOException
	 */
	public Object executePost(final HttpState state,
			final ProtocolCallback callback) throws IOException,
			ClientAPICallHandler.TokenTimeoutException {
		HttpURLConnection conn = null;
		try {
			// Create
			conn = createConnection(new HttpConnectionHandler.PreConnectCallback() {
				@Override
				public void preConnect(URL url, HttpURLConnection conn)
						throws IOException {
					addCookieRequestHeader(state, conn);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type",
							callback.getContentType());

					if (getUserId() != null && getPassword() != null) {
						// Basic authentication
						String encodedCred = new String(Base64
								.encode((getUserId() + ":" + getPassword())
										.getBytes()));
						conn.setRequestProperty("Authorization", "Basic "
								+ encodedCred);
					}
				}
			});
			// Write
			callback.writeRequest(conn);
			// Read
			readCookiesFromResponse(state, conn);
			// The callback owns the request and response bodies, and only headers and cookies are
			// handled here.
			return callback.readResponse(conn);
		} catch (IOException e) {
			// Unlike the form POST, this 403 check always applies.
			if (conn != null && conn.getResponseCode() == 403) {
				/*
				 * A 403 most probably means that the token has timed out.
				 */
				throw new ClientAPICallHandler.TokenTimeoutException(new YFSException(
						new YFCException(e).getXMLErrorBuf()));
			}
			throw e;
		}
	}

	/**
	 * An Errors root becomes a YFSException carrying the whole error XML, and an ApiSuccess root
	 * yields null. Any other document is returned unchanged. replyDoc must be non-null.
	 */
	public YFCDocument handleResponseDocument(YFCDocument replyDoc)
			throws YFSException, IOException {
		YFCElement root = replyDoc.getDocumentElement();
		if (root.getTagName().equals("Errors")) {
			cat.error("Received an error xml");
			throw new YFSException(root.getString());
		} else if (root.getTagName().equals("ApiSuccess")) {
			cat.debug("Api has succeeded , but returned a null document");
			return null;
		}
		return replyDoc;
	}

	/**
	 * Add cookie information to the request. This allows us to send JSESSIONID
	 * cookies back to the server.
	 *
	 *
	 * @param state
	 *            State object to pick cookies from
	 * @param conn
	 *            Connection on which the cookies are to be added
	 */
	protected void addCookieRequestHeader(HttpState state,
			HttpURLConnection conn) {
		// Cookies are matched against the host of the connected URL with path "/". When the helper
		// gives no header, the request goes out without cookies.
		Header cookieHeader = Cookie.createCookieHeader(conn.getURL().getHost(),
				"/", state.getCookies());
		if (null == cookieHeader) {
			cat.debug("Did not retrieve cookie");
			return;
		}
		cat.debug("Adding cookie: " + cookieHeader.getName().toLowerCase());
		conn.setRequestProperty(cookieHeader.getName(), cookieHeader.getValue());
	}

	/**
	 * Hook to add the "Content-Length" header. The default implementation adds
	 * nothing.
	 *
	 * @param conn
	 *            Connection
	 * @param postData
	 *            Post data
	 */
	protected void addContentLengthRequestHeader(HttpURLConnection conn,
			NameValuePair[] postData) {
	}

	/**
	 * Hook to add the "Content-Length" header. The default implementation adds
	 * nothing.
	 *
	 * @param conn
	 *            Connection
	 * @param postData
	 *            Post data
	 */
	protected void addContentLengthRequestHeader(HttpURLConnection conn,
			String postData) {
	}

	/**
	 * Attempt to write the given post data to the connection as a body
	 *
	 * @param conn
	 *            Connection to write to
	 * @param postData
	 *            Data to be written as form encoded
	 * @throws IOException
	 *             When any IO errors occur re. writing the data
	 */
	protected void writeRequestBody(HttpURLConnection conn,
			NameValuePair[] postData) throws IOException {
		// Each pair is written as name=value& through URLEncoder, so the body ends with a trailing
		// &. For example, a=1 and b="x y" give a=1&b=x+y&.
		Writer out = new OutputStreamWriter(conn.getOutputStream());
		for (int i = 0; i < postData.length; i++) {
			out.write(URLEncoder.encode(postData[i].getName()));
			out.write('=');
			out.write(URLEncoder.encode(postData[i].getValue()));
			out.write('&');
		}
		out.flush();
		// Closing the writer closes the connection's output stream, which ends the request body
		// before the response is read.
		out.close();
	}

	/**
	 * Attempt to write the given string data to the connection as a body.
	 *
	 * @param conn
	 *            Connection to write to
	 * @param postData
	 *            Data to be written as string
	 * @throws IOException
	 *             When any IO errors occur re. writing the data
	 */
	protected void writeRequestBody(HttpURLConnection conn, String postData)
			throws IOException {
		// The string is written as is, through the platform default charset, with no escaping.
		Writer out = new OutputStreamWriter(conn.getOutputStream());
		out.write(postData);
		out.flush();
		out.close();
	}

	/**
	 * If we have a cookie, add it to the state object. The JDK doesn't
	 * actually read cookies for us thus we do that work here.
	 *
	 * @param state
	 *            HTTP state
	 * @param conn
	 *            Connection to read the cookie from
	 */
	protected void readCookiesFromResponse(HttpState state,
			HttpURLConnection conn) {
		cat.debug("Set-Cookie2 field present: "
				+ (conn.getHeaderField("set-cookie2") != null));
		cat.debug("Set-Cookie field present: " + (conn.getHeaderField("set-cookie") != null));

		// set-cookie2 takes precedence, and set-cookie is used only when no set-cookie2 header
		// exists. getHeaderField returns only the last value of a repeated header.
		Header setCookieHeader = ((null != conn.getHeaderField("set-cookie2")) ? new Header(
				"set-cookie2", conn.getHeaderField("set-cookie2"))
				: (null == conn.getHeaderField("set-cookie")) ? null
						: new Header("set-cookie", conn
								.getHeaderField("set-cookie")));
		if (setCookieHeader != null) {
			try {
				cat.debug("Found cookies");
				Cookie[] cookies = Cookie.parse(conn.getURL().getHost(), conn
						.getURL().getPort(), "/", setCookieHeader);
				state.addCookies(cookies);
			} catch (Exception e) {
				cat.error("Error while reading cookie from response", e);
			}
		} else {
			cat.debug("No cookies found");
		}
	}

	/**
	 * Read the input from the connection as an XML document.
	 *
	 * @param conn
	 *            Connection to take XML from
	 * @return XML document
	 * @throws IOException
	 *             When connection IO errors occur
	 * @throws SAXException
	 *             When the xml is invalid and thus can't be parsed
	 */
	public YFCDocument readResponseDocument(HttpURLConnection conn)
			throws SAXException, IOException {
		// parse the response XML document
		InputStream is = conn.getInputStream();
		YFCDocument replyDoc;
		try {
			replyDoc = YFCDocument.parse(is);
		} catch (SAXException e) {
			is.close();
			throw e;
		}
		// Serialising the whole reply is costly, so it happens only when debug logging is on.
		if (cat.isDebugEnabled()) {
			cat.debug("replyDoc is " + replyDoc.getString());
		}

		// clean up
		is.close();

		return replyDoc;
	}

	/**
	 * Lets a caller own the body format. executePost only connects, sets headers and collects
	 * cookies.
	 */
	public interface ProtocolCallback {
		String getContentType();

		void writeRequest(HttpURLConnection connection) throws IOException;

		Object readResponse(HttpURLConnection connection) throws IOException;
	}
}
