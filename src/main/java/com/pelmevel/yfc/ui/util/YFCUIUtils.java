/*
 * Static helpers for a Swing client that talks XML over HTTP. They cover error dialogs, reflective
 * calls run on the event dispatch thread, icon loading from jars, localized validation messages,
 * cookie setup and the post call that sends a YFCDocument to a server URL and returns the reply.
 * post shares static state with the setters and cookie helpers: the context path used to rewrite
 * request paths, the locale code, the session cookie kept in main mode, and the CSRF header name
 * and value. handleCsrf seeds that header pair from applet parameters, and any response that
 * carries both token headers replaces it. A reply is either XML (optionally zipped), nothing, a
 * login-timeout flag, or a serialized exception that post filters by class and rethrows. Message
 * text comes from getString, which uses the frame's resource bundle once the frame is initialized.
 */
package com.pelmevel.yfc.ui.util;

import com.ibm.sterling.G11N;
import com.pelmevel.ycp.common.YLoginFailedException;
import com.pelmevel.ycp.ui.screens.util.YCPUISystem;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.ui.YFCPanelContainer;
import com.pelmevel.yfc.ui.exui.YFCXUIUtils;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataTypeRepository;
import com.pelmevel.yfc.util.YFCException;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class YFCUIUtils {

	/**
	 * Compile-time switch; when true, post writes the request through readDocumentForTestingMode
	 * instead of serializeDocument.
	 */
	private static final boolean TEST_RECORDING_MODE = false;
	/**
	 * Main mode turns on session cookie capture and sending in post, and the .local suffix in
	 * getDomainName.
	 */
	private static boolean _mainMode = false;
	/**
	 * When set to something other than /yantra, post rewrites request paths that start with
	 * /yantra/ onto this path.
	 */
	private static String contextPath = null;
	/**
	 * Sent as the YFC-LocaleCode header on each post while non-empty.
	 */
	private static String localeCode = null;

	public static void setLocaleCode(String lc) {
		localeCode = lc;
	}

	public static void showErrorDialog(Component c, Throwable t) {
		String errorCode = null;
		String errorMessage = null;
		if (t instanceof YFCException) {
			YFCException yex = (YFCException) t;
			// A YFCException supplies its own error code and its ErrorRelatedMoreInfo attribute;
			// any other throwable shows its class name and message, so a throwable without a
			// message displays the text null.
			errorCode = yex.getLastErrorCode();
			errorMessage = yex.getAttribute("ErrorRelatedMoreInfo");
		} else {
			errorCode = t.getClass().getName();
			errorMessage = t.getMessage();
		}
		// The message dialog is modal, so the stack trace is printed only after the user dismisses
		// it.
		JOptionPane.showMessageDialog(c, errorCode + ":" + errorMessage, "Sterling Error", JOptionPane.ERROR_MESSAGE);
		t.printStackTrace();

	}

	/**
	 * Carries a reflective call onto the event dispatch thread and keeps its result or failure in
	 * fields, so the caller can read them after invokeAndWait returns.
	 */
	static class SwingThreadRunnable implements Runnable {

		Method method = null;
		Object instance = null;
		Object[] arguments = null;
		Object run = null;

		/**
		 * Holds the failure of the invoked method itself, or any reflection failure; it stays null
		 * on success.
		 */
		Throwable exception;
		Object retVal = null;

		SwingThreadRunnable(Method m, Object inst, Object[] args) {
			method = m;
			instance = inst;
			arguments = args;
		}

		public void run() {
			try {
				retVal = method.invoke(instance, arguments);
			} catch (InvocationTargetException ex) {
				// The wrapper from Method.invoke is removed, so the caller sees the exception the
				// target method threw.
				exception = ex.getTargetException();
			} catch (Exception ex) {
				exception = ex;
			}
		}

	}

	/**
	 * Looks up a public method by name and invokes it on the event dispatch thread, blocking until
	 * it finishes and returning its result; when instance is a Class, the lookup is done on that
	 * class.
	 */
	public static Object invokeInEventThread(Object instance, String methodName, Object[] args) {
		// A null args array leaves the parameter types null, which getMethod treats as a lookup
		// for a no-argument method.
		Class[] ptypes = null;
		if (args != null) {
			ptypes = new Class[args.length];
			for (int i = 0; i < ptypes.length; i++) {
				// Parameter types come from the runtime classes of the arguments, so a null
				// element throws here. An Integer argument matches only a method declared with an
				// Integer parameter, not one declared with int.
				ptypes[i] = args[i].getClass();
			}
		}

		Class oclass = ((instance instanceof Class) ? (Class) instance : instance.getClass());
		Method m = null;

		try {
			m = oclass.getMethod(methodName, ptypes);

		} catch (NoSuchMethodException ex) {
			throw new YFCException(ex);

		}
		SwingThreadRunnable r = new SwingThreadRunnable(m, instance, args);

		// Already on the dispatch thread the call runs inline, because invokeAndWait refuses to be
		// called from that thread.
		if (EventQueue.isDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception ex) {

				throw new YFCException(ex);
			}
		}
		// An Error from the call is rethrown unchanged; any other failure is wrapped in a
		// YFCException.
		if (r.exception instanceof Error) {
			throw (Error) r.exception;
		}
		if (r.exception != null) {
			throw new YFCException((Exception) r.exception);
		}
		return r.retVal;
	}

	public static JarFile getJarFileForURL(URL url) throws IOException, MalformedURLException {
		String urlText = url.toString();

		// Wraps the URL in jar syntax, e.g. file:/lib/a.jar becomes jar:file:/lib/a.jar!/, so the
		// connection can hand back the JarFile.
		URL jarURL = new URL("jar:" + urlText + "!/");
		JarURLConnection jarConnection = (JarURLConnection) jarURL.openConnection();

		if (jarConnection == null) {
			return null;
		}
		return jarConnection.getJarFile();
	}

	public static Icon getIcon(JarFile jarFile, String imageName) throws IOException {
		ZipEntry ze = jarFile.getEntry(imageName);
		if (ze == null) {
			// An entry name with a leading slash is retried once without it, so /img/a.gif is
			// looked up again as img/a.gif; a name that is still missing yields null.
			if (imageName.startsWith("/")) {
				imageName = imageName.substring(1);
				return getIcon(jarFile, imageName);
			} else {
				return null;
			}
		}

		InputStream in = jarFile.getInputStream(ze);
		// The entry is copied in 500-byte chunks into memory, and the icon is built from the
		// complete byte array.
		byte buf[] = new byte[500];
		ByteArrayOutputStream bout = new ByteArrayOutputStream(500);
		int bread = 0;

		try {
			while ((bread = in.read(buf)) != -1) {
				bout.write(buf, 0, bread);
			}
		} finally {
			in.close();
		}
		bout.close();
		buf = bout.toByteArray();

		return new ImageIcon(buf);
	}

	public static char getKey(String text) {
		// Returns the first character of the text, so the text must not be empty.
		return text.charAt(0);
	}

	public static String getInputErrorMessage(YFCDataTypeRepository.DataType dataType, String componentLabel) {

		String errorPrefix = null;

		if (dataType == null) {
			errorPrefix = "NONE";
		} else {
			errorPrefix = dataType.getType();
		}
		// The resource key is built from the data type, e.g. NUMBER_ErrorMessage, or
		// NONE_ErrorMessage when no type is given.
		String errorMsg = errorPrefix + "_ErrorMessage";

		try {
			// For a numeric type the key gains _between and is filled with the label plus the
			// type's minimum and maximum, both localized by the type's convertor.
			if (dataType != null && dataType.isNumeric()) {
				YFCDataTypeConvertor.Convertor c = YFCDataTypeConvertor.getInstance().getConvertor(dataType);
				errorMsg = errorMsg + "_between";

				errorMsg = getFormattedString(errorMsg, new String[] { componentLabel,
						c.getLocalizedFromNative(new Double(dataType.getMinValue()), null),
						c.getLocalizedFromNative(dataType.getMaxDecimalValue(), null) });

			} else {
				errorMsg = getFormattedString(errorMsg, componentLabel);
			}
		} catch (Exception ex) {
			// If formatting fails, the unformatted key built so far is returned as the message.
			ex.printStackTrace();
		}
		return errorMsg;
	}

	public static String getMandatoryErrorMessage(String componentLabel) {

		return getFormattedString("Mandatory_ErrorMessage", componentLabel);

	}

	public static boolean numberOK(String textEntered, YFCDataTypeRepository.DataType dataType) {
		// Empty input counts as valid, which leaves the mandatory check to
		// getMandatoryErrorMessage callers.
		if (YFCObject.isVoid(textEntered))
			return true;
		YFCDataTypeConvertor.Convertor c = YFCDataTypeConvertor.getInstance().getConvertor(dataType);
		String xml = c.convertToXML(textEntered, null);
		// The text goes through the convertor's XML form to obtain a Number. The bounds are
		// widened by one, so with minimum 0 and maximum 99 the values -0.5 and 99.5 pass, while -1
		// and 100 fail.
		Number b = (Number) c.getNativeFromXML(xml, null);
		return b != null && b.doubleValue() < dataType.getMaxValue() + 1 && b.doubleValue() > dataType.getMinValue()
				- 1;
	}

	/**
	 * Sets the document of a {@link JTextComponent} to an instance of the
	 * {@link YFCFixedLengthDocument} class, limited to the size of the data type
	 * that corresponds to dataTypeName, if that data type is a string type.
	 *
	 * @param tc
	 *            a reference to the {@link JTextComponent} to be constrained.
	 * @param dataTypeName
	 *            the name of the DB data type used by the
	 *            {@link YFCDataTypeRepository}.
	 */
	public static void setTextComponentMaxLength(JTextComponent tc, String dataTypeName) {
		if (YFCObject.isVoid(dataTypeName)) {
			return;
		}
		YFCDataTypeRepository.DataType dataType = YFCDataTypeRepository.getInstance().getDBDataType(dataTypeName);
		// An unknown data type name or a non-string type leaves the component's document
		// unchanged.
		if (null == dataType || !isStringDataType(dataType)) {
			return;
		}
		YFCFixedLengthDocument lengthDoc = new YFCFixedLengthDocument();
		lengthDoc.setMaxLength(dataType.getSize());
		// Replacing the document swaps the text model, so text held by the old document is not
		// carried over.
		tc.setDocument(lengthDoc);
	}

	/**
	 * @param dataType
	 *            the DataType to check.
	 * @return true if and only if type is a string type.
	 */
	public static boolean isStringDataType(YFCDataTypeRepository.DataType dataType) {
		String dbType = dataType.getType();
		// The listed database types are mapped to STRING before the test. The mapping is
		// case-sensitive, so varchar2 in lower case does not match, while a type already named
		// string in any case does.
		if ("VARCHAR2".equals(dbType) || "CHAR".equals(dbType)
				|| "CLOB".equals(dbType) || "VARCHAR".equals(dbType)
				|| "NVARCHAR".equals(dbType) || "NCHAR".equals(dbType)) {
			dbType = "STRING";
		}
		if ("STRING".equalsIgnoreCase(dbType)) {
			return true;
		}
		return false;
	}

	public static YFCPanel getParentYFCPanel(Component comp) {
		if (comp == null) {
			return null;
		}
		// Walks up the parent chain and returns the nearest YFCPanel that is not also a
		// YFCPanelContainer; null is returned when the top is reached without one.
		if (comp instanceof YFCPanel && (!(comp instanceof YFCPanelContainer))) {
			return (YFCPanel) comp;
		}
		return getParentYFCPanel(comp.getParent());
	}

	public static String getString(String bundleKey) {
		// Use YFCFrame's resource bundle if YFCFrame is already initialized
		if (YFCFrame.isYFCFrameInitialized()) {
			return YFCFrame.getString(bundleKey);
		}

		// Otherwise use the resource bundle of YFCXUIUtils
		else {
			return YFCXUIUtils.getInstance().getString(bundleKey);
		}
	}

	public static String getFormattedString(String msgKey, Object[] args) {
		// The bundle text is a MessageFormat pattern whose placeholders {0}, {1} and so on take
		// args in order.
		return com.ibm.icu.text.MessageFormat.format(getString(msgKey), args);
	}

	public static String getFormattedString(String msgKey, String arg0) {
		return getFormattedString(msgKey, new String[] { arg0 });
	}

	public static String getFormattedString(String msgKey, String arg0, String arg1) {
		return getFormattedString(msgKey, new String[] { arg0, arg1 });
	}

	public static YFCDocument post(String aUrl, String methodName, YFCDocument doc, URL baseURL, boolean isCompressedData)
			throws Exception {
		// Sends no YFC-UserName header.
		return post(aUrl, methodName, doc, baseURL, isCompressedData, null);
	}

	/**
	 * Session cookie, and the name and value of the CSRF header, shared by every post call.
	 */
	private static String cookie = null;
	private static String csrfToken = null;
	private static String csrfValue = null;
	private static final boolean debugContextPath = false;

	public static YFCDocument post(String aUrl, //
			String methodName, //
			YFCDocument doc, //
			URL baseURL, //
			boolean isCompressedData, //
			String userName //
	) throws Exception {

		if (contextPath != null && aUrl.startsWith("/yantra/")
				&& !"/yantra".equals(contextPath)) {
			// With context path /shop, a request for /yantra/api/call becomes /shop/api/call.
			aUrl = contextPath + aUrl.substring("/yantra".length());
		}

		URL urlYFSAPI = null;
		boolean isFileURL = false;
		// For a file base the request path is appended to the base path, no body is written, and
		// the file's content is read as the reply.
		if ("file".equalsIgnoreCase(baseURL.getProtocol())) {
			urlYFSAPI = new URL("file", "", baseURL.getPath() + aUrl);
			isFileURL = true;
		} else {
			urlYFSAPI = new URL(baseURL, aUrl);
		}

		URLConnection connection = urlYFSAPI.openConnection();

		// The CSRF header is added only once both its name and value are known, from an applet
		// parameter or an earlier response.
		if (!YFCCommon.isVoid(csrfToken) && !YFCCommon.isVoid(csrfValue)) {
			connection.setRequestProperty(csrfToken, csrfValue);
		}

		// In main mode the captured session cookie goes out with each request.
		if (_mainMode && cookie != null)
			connection.setRequestProperty("Cookie", cookie);

		// All request properties must be set here, before serializeDocument opens the output
		// stream; after that the connection refuses new headers.
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestProperty("Content-Type", "text/yfc");
		connection.setRequestProperty("YFC-MethodName", methodName);

		if (!YFCCommon.isVoid(localeCode)) {
			connection.setRequestProperty("YFC-LocaleCode", localeCode);
		}

		if (!YFCCommon.isVoid(userName)) {
			connection.setRequestProperty("YFC-UserName", userName);
		}

		if (connection instanceof HttpURLConnection) {
			((HttpURLConnection) connection).setRequestMethod("POST");
		}
		if (TEST_RECORDING_MODE) {
			readDocumentForTestingMode(doc, connection, methodName);
		} else if (doc != null && !isFileURL) {
			serializeDocument(doc, connection, isCompressedData);
		}

		if (_mainMode && cookie == null) {
			// Reading a response header sends the request and waits for the reply, which is why
			// this comes after the body is written. Only the first Set-Cookie is kept, and only
			// while no cookie is stored yet.
			cookie = connection.getHeaderField("Set-Cookie");
			if (cookie != null) {
				int index = cookie.indexOf(";");
				if (index >= 0) {
					// Attributes after the first semicolon are cut off, so JSESSIONID=abc; Path=/
					// is stored as JSESSIONID=abc. A value with no semicolon is kept as a whole
					// but not registered with the cookie manager.
					cookie = cookie.substring(0, index);
					registerCookieInCookieManager(new URL(baseURL.getProtocol(), baseURL.getHost(), baseURL.getPort(),
							YFCUIUtils.getContextPath()), cookie, "/");
				}
			}
		}
		// Cross-Site Request Forgery token sent by the server
		String csrfkey = connection.getHeaderField("sc_csrf_token_name");
		String csrfval = connection.getHeaderField("sc_csrf_token_value");
		// A new token pair from the server replaces the stored one, but only when both headers are
		// present.
		if (!YFCCommon.isVoid(csrfkey) && !YFCCommon.isVoid(csrfval)) {
			csrfToken = csrfkey;
			csrfValue = csrfval;
		}

		String hasError = connection.getHeaderField("YFC-HasError");
		String hasData = connection.getHeaderField("YFC-SentData");
		// A missing header parses as false.
		boolean loginTimeout = Boolean.valueOf(connection.getHeaderField("YFC-LoginTimeout"));
		boolean errorFlag = YFCCommon.isVoid(hasError)?false:Boolean.valueOf(hasError).booleanValue();

		// A login timeout is reported before any error or data in the reply is looked at.
		if (loginTimeout) {
			throw new YLoginFailedException();
		}

		if (!errorFlag) {
			// Without the YFC-SentData header set to true, a successful call returns null and the
			// body is not read.
			if (!"true".equals(hasData) && !isFileURL)
				return null;

			try {
				return readDocument(connection);
			} catch (SAXParseException saxEx) {
				// A body that does not parse as XML is reported as a connection failure.
				throw new ConnectException("Return value of post was not an XML");
			}
		} else {
			// The server sends the serialized exception
			InputStream inputStream = connection.getInputStream();
			ObjectInputStream oin = new ObjectInputStream(inputStream);
			// The class filter must be set before readObject, so each class in the stream is
			// checked as it is read.
			oin.setObjectInputFilter(YFCUIUtils::filterSentException);

			// The deserialized object is thrown as the result of the call.
			throw (Exception) oin.readObject();
		}

	}

	/**
	 * Admits what YFSServlet writes as the error of a call: the exception with its causes, stack traces and
	 * suppressed exceptions, and the attribute map of a YFCException; any other class is refused.
	 */
	private static ObjectInputFilter.Status filterSentException(ObjectInputFilter.FilterInfo info) {
		// Classes inside arrays are checked by their element type, so String[][] is judged as
		// String.
		Class<?> c = info.serialClass();
		while (c != null && c.isArray())
			c = c.getComponentType();
		// A callback with no class, such as a depth or reference-count check, is left to other
		// filters.
		if (c == null)
			return ObjectInputFilter.Status.UNDECIDED;
		// Admitted: primitives, any Throwable, the java.lang package (strings, boxed values, stack
		// trace elements), HashMap and its entries, ArrayList and the class of the shared empty
		// list.
		return c.isPrimitive() || Throwable.class.isAssignableFrom(c) || "java.lang".equals(c.getPackageName())
				|| c == HashMap.class || c == Map.Entry.class || c == ArrayList.class || c == Collections.emptyList().getClass()
				? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED;
	}

	protected static YFCDocument readDocument(URLConnection connection) throws IOException, SAXException {
		String isCompressed = connection.getHeaderField("YFC-IsCompressed");
		// A zipped reply is read from its first entry only, matching the single entry that
		// serializeDocument writes.
		if ("true".equals(isCompressed)) {
			ZipInputStream in = new ZipInputStream(connection.getInputStream());
			in.getNextEntry();
			YFCDocument doc = YFCDocument.parse(in);
			in.close();
			return doc;
		}
		return YFCDocument.parse(connection.getInputStream());

	}

	protected static void serializeDocument(YFCDocument doc, URLConnection connection, boolean isCompressedData)
			throws IOException {
		// Plain mode writes the serialized XML straight to the request body and closes it.
		if (!isCompressedData) {

			doc.serialize(connection.getOutputStream());
			connection.getOutputStream().flush();
			connection.getOutputStream().close();
		} else {
			// The header has to be set before the output stream is opened, so the server knows to
			// unzip the body.
			connection.setRequestProperty("YFC-IsCompressed", "true");

			ZipOutputStream out = new ZipOutputStream(connection.getOutputStream());
			// The document travels as a single zip entry named YFCData.xml.
			ZipEntry entry = new ZipEntry("YFCData.xml");
			out.putNextEntry(entry);
			doc.serialize(out);
			out.closeEntry();
			out.flush();
			out.close();
		}
	}

	// ONLY for testing mode
	private static void readDocumentForTestingMode(YFCDocument doc, URLConnection connection, String methodName)
			throws IOException {
		if (!YFCObject.isVoid(doc)) {
			YFCElement elem = doc.getDocumentElement();
			if (!YFCObject.isVoid(elem)) {
				// The method name is stamped on the root element, and the body is sent as
				// XMLInput= followed by the document's XML.
				elem.setAttribute("YFC-MethodName", methodName);
				Writer out = new OutputStreamWriter(connection.getOutputStream());

				out.write("XMLInput");
				out.write('=');
				doc.serialize(out);
				out.flush();
				out.close();
			} else {
				doc.serialize(connection.getOutputStream());
			}
		} else {
			doc.serialize(connection.getOutputStream());
		}
	}

	public static void setMainMode(boolean flag) {
		_mainMode = flag;
	}

	/**
	 * A cookie set here is sent by post in main mode, and while one is held post captures no new
	 * one.
	 */
	public static void setCookie(String aCookie) {
		cookie = aCookie;
	}

	public static boolean isMainMode() {
		return _mainMode;
	}

	public static void setContextPath(String path) {
		contextPath = path;
	}

	public static String getContextPath() {
		return contextPath;
	}

	public static void noop() {
	}

	private static String getDomainName(URI uri) {
		String domain = uri == null ? null : uri.getHost();
		String ret = domain != null && domain.startsWith("www.") ? domain.substring(4) : domain;
		if (isMainMode() && ret != null && !ret.contains(".")) {
			ret += ".local";
		}
		return ret;
	}
	
	/**
	 * Builds cookies from the numbered applet parameters CookieName1, CookieValue1, CookiePath1
	 * and CookieVersion1, then CookieName2 and so on, and installs them as the default cookie
	 * handler before reading the CSRF parameters.
	 */
	public static void handleCookies(Applet applet) {
		
		YCPUISystem.trace("Inside handleCookies method.");
		
		boolean hasCookies = true;
		int i = 1;

		URL url = applet.getDocumentBase();
		URI uri = null;
		try {
			int port = url.getPort();
			if (port == -1) { //If port is not specified in URL, then url.getPort() returns -1.
				// The cookie URI is the document base's scheme, host and port, if any, followed by
				// the ContextPath applet parameter.
				uri = new URI(url.getProtocol() + "://" + url.getHost() + applet.getParameter("ContextPath"));
			} else {
				uri = new URI(url.getProtocol() + "://" + url.getHost() + ":" + port
						+ applet.getParameter("ContextPath"));
			}
		} catch (URISyntaxException e) {
			G11N.printString("resources/afc", "Exception occured while handling cookies." );
			System.err.println(e);
		}

		if (uri == null) {
			// invalid codebase url or application name, abort handling of
			// cookies.
			return;
		}
		CookieManager cm = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
		CookieStore cs = cm.getCookieStore();
		
		// When set, all cookies are given version 0 (netscape style)
		boolean forceCookieVersionZero =  "true".equalsIgnoreCase(applet.getParameter("ForceCookieVersionZero"));
			
		while (hasCookies) {
			java.lang.String cookieName = applet.getParameter("CookieName" + i);
			java.lang.String cookieValue = applet.getParameter("CookieValue" + i);
			java.lang.String cookiePath = applet.getParameter("CookiePath" + i);
			java.lang.String cookieVersion = applet.getParameter("CookieVersion" + i);

			int cookieVersionInt = -1;
			// A version that does not parse is ignored and leaves the cookie's default version.
			if (!YFCCommon.isVoid(cookieVersion)) {
				try {
					cookieVersionInt = Integer.parseInt(cookieVersion);
				} catch (Exception e) {
				}
			}

			// Stop at the first missing cookie name
			if (cookieName == null) {
				hasCookies = false;
				continue;
			}

			i++;
			HttpCookie httpCookie = new HttpCookie(cookieName, cookieValue);
			httpCookie.setPath(cookiePath);
			httpCookie.setDomain(getDomainName(uri));
			
			// ForceCookieVersionZero takes precedence over any CookieVersion parameter.
			if(forceCookieVersionZero) {
				httpCookie.setVersion(0);
			} else if (cookieVersionInt > -1) {
				httpCookie.setVersion(cookieVersionInt);
			}

			cs.add(uri, httpCookie);
		}
		// The default handler is replaced only when at least one cookie was read; i starts at 1
		// and counts each cookie.
		if (i > 1) {
			CookieHandler.setDefault(cm);
		}

		handleCsrf(applet);
	}

	/**
	 * Parses a Set-Cookie value and adds its cookies to the default CookieManager, creating one if
	 * the default handler is something else; any cookie without a path or domain gets the default
	 * path or the URL's host.
	 */
	private static void registerCookieInCookieManager(URL url, String setCookieHeaderValue, String defaultPath) {
		URI uri = null;
		if (url != null) {
			try {
				uri = url.toURI();
			} catch (URISyntaxException e) {
			}
		}
		List<HttpCookie> cookies = null;
		if (!YFCCommon.isVoid(setCookieHeaderValue)) {
			cookies = HttpCookie.parse(setCookieHeaderValue);
		}

		CookieManager cm = null;
		CookieHandler defaultHander = CookieHandler.getDefault();
		if (defaultHander != null && defaultHander instanceof CookieManager) {
			cm = (CookieManager) defaultHander;
		} else {
			cm = new CookieManager();
		}
		
		// For adding the cookie if the cookie domain is different than the requested URL's domain
		cm.setCookiePolicy(new CookiePolicy() {

			// Cookies the original-server policy refuses are still accepted when their domain
			// attribute equals the request host after trimming.
			public boolean shouldAccept(URI uri, HttpCookie cookie) {
				boolean ret = CookiePolicy.ACCEPT_ORIGINAL_SERVER.shouldAccept(uri, cookie);

				if (!ret) {
					String domain = cookie.getDomain();// domain attribute value received in the cookie
					String host = uri.getHost();// domain name of the host

					ret = !YFCCommon.isVoid(domain) && !YFCCommon.isVoid(host) && host.trim().equals(domain.trim());
				}
				return ret;
			}
			
		});

		if (cookies != null) {
			for (HttpCookie ck : cookies) {
				if (YFCCommon.isVoid(ck.getPath()) && !YFCCommon.isVoid(defaultPath)) {
					ck.setPath(defaultPath);
				}
				if (YFCCommon.isVoid(ck.getDomain())) {
					ck.setDomain(getDomainName(uri));
				}
				cm.getCookieStore().add(uri, ck);
			}

			// The manager becomes the JVM-wide default only when the header value yielded cookies.
			CookieHandler.setDefault(cm);
		}
	}
	
	
	
	/**
	 * Opens the URL in the system browser through Desktop. Where browsing is unsupported, macOS
	 * falls back to the open command; other systems return false.
	 */
	public static boolean openURLInBrowser(String url){
		
		/* Check if desktop is supported */
		try {
			if(Desktop.isDesktopSupported() 
			&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return true;
			}
			else {// Fallback for Mac
				try {
					String osname = System.getProperty("os.name");
					if(osname != null && osname.toLowerCase().contains("mac")) {
						Process p = Runtime.getRuntime().exec(new String[]{"open", url});
						// The command's exit status is awaited, and any value other than zero
						// reports failure.
						if((p!=null) && (p.waitFor() != 0)) {
							//failed to open browser
							return false;
						}
						return true;
					}
					return false;
				} catch (IllegalStateException ils) {}
				catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return false;
		}
		// Reached only when the fallback threw IllegalStateException, which still counts as
		// success.
		return true;
	}

	
	/**
	 * Reads the CSRF token name and value from the applet parameters.
	 */

	private static void handleCsrf(Applet applet) {
		String tokenName = applet.getParameter("sc_csrf_token_name");
		String tokenVal = applet.getParameter("sc_csrf_token_value");

		// Both parameters must be present to replace the CSRF header used by post.
		if (!YFCCommon.isVoid(tokenName) && !YFCCommon.isVoid(tokenVal)) {
			csrfToken = tokenName;
			csrfValue = tokenVal;
		}
	}
}
