/*
 * Starts a desktop configuration client from the command line, then checks that its own version
 * agrees with the server it connects to. main parses dash-prefixed arguments into the shared
 * static _options map, which must be filled before readFromOptions is used. It then applies any
 * requested SSL overrides, picks a ConfigClient variant and hands it to startup. startup prompts
 * for login, optionally tests the HTTPS handshake, opens the main form and finally runs the
 * version pipeline. That pipeline reads the bundled version text, checks it against a stored
 * SHA-256 digest, fetches the server version once and compares base, fix-pack and build. The two
 * nested Ant tasks produce, at build time, a version string and a digest file in the format the
 * integrity check compares against.
 */
package com.pelmevel.app.config;

import com.ibm.icu.util.UResourceBundle;
import com.pelmevel.ycp.common.VersionManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.util.YFCCommon;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Serves both as the default ConfigClient and as the home of static helpers that the other client
 * variants receive as a parameter. Per-instance state is the connection URL, context root, process
 * type and lazily filled version and help values.
 */
public class StandaloneConfigClient extends YantraConfigApplet implements
		ConfigClient {

	/**
	 * Key used both to ask getParameter for the about-box text and to load it into the main form
	 * after startup.
	 */
	static final String VERSION_DESCRIPTIONS = "VersionDescriptions";

	/**
	 * Option names read from _options; values "y" or "true" enable the two SSL overrides, while
	 * "n" or "false" skip the HTTPS test.
	 */
	private static final String TEST_SSL_CONNECTION = "TestSSLConnection";
	private static final String BYPASS_HOST_VERIFICATION = "BypassHostVerification";
	private static final String DISABLE_SSL_VERIFICATION = "DisableSSLVerification";

	/**
	 * Prefix attribute that selects the core module's entry among the server's Version elements.
	 */
	private static final String YSC_MODULE = "ysc";

	private static final String ONLINE_HELP_FALLBACK_URL = "https://www.ibm.com/support/knowledgecenter/SS6PEW?lang=en_US";

	/**
	 * Plain serialVersionUID value for the serialization contract inherited from the applet base
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Set once in the static block; the client and server patterns differ only in how a hotfix
	 * suffix is written.
	 */
	private static Pattern BASE_VERSION_PATTERN_CLIENT;

	private static Pattern BASE_VERSION_PATTERN_SERVER;

	static {
		BASE_VERSION_PATTERN_CLIENT = Pattern
				.compile("((\\d+\\.\\d+(\\.\\d+))(\\.\\d+)?(\\-))?(\\d+\\.\\d+(\\.\\d+)?)(\\.(\\d+))?(\\s*HF(\\d+))?\\s*\\(\\s*(Build\\s+)?(.*)\\s*\\).*");

		// for server, HF is represented as -HFxyz and not HFxyz thus the
		// difference in pattern
		BASE_VERSION_PATTERN_SERVER = Pattern
				.compile("((\\d+\\.\\d+(\\.\\d+))(\\.\\d+)?(\\-))?(\\d+\\.\\d+(\\.\\d+)?)(\\.(\\d+))?(\\-HF(\\d+))?\\s*\\(\\s*(Build\\s+)?(.*)\\s*\\).*");
	}

	/**
	 * Filled once by main. Keys lack their leading dash, and flag options with no value map to
	 * null. Reading it before main runs throws NullPointerException.
	 */
	static Map<String, String> _options;

	/**
	 * Installs a process-wide default SSL socket factory whose trust manager accepts every
	 * certificate chain, then also turns off host name checks. It affects only HttpsURLConnection
	 * instances created after this call.
	 */
	private static void disableSslVerification() {
		System.out.println("disabling ssl verification");
		try {

			// Create a trust manager that does not validate certificate chains
			TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
				// Returning null and the empty check methods below make every chain pass without
				// any issuer list.
				public java.security.cert.X509Certificate[] getAcceptedIssuers() {
					return null;
				}

				public void checkClientTrusted(
						java.security.cert.X509Certificate[] certs,
						String authType) {
				}

				public void checkServerTrusted(
						java.security.cert.X509Certificate[] certs,
						String authType) {
				}
			} };

			// Install the all-trusting trust manager
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, new java.security.SecureRandom());
			// Installed as the JVM-wide default, so it affects all later HTTPS connections in the
			// process, not just those made by this client.
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());

		} catch (NoSuchAlgorithmException e) {
			// Algorithm or init failures are only printed, and the host name bypass below still
			// runs.
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		// override host verification
		bypassHostNameVerificationForSSL();

	}

	/**
	 * Replaces the default HttpsURLConnection host name verifier with one that accepts any host.
	 */
	private static void bypassHostNameVerificationForSSL() {
		System.out.println("bypassing host name verification");
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});
	}

	/*
	 * first strip any leading or trailing spaces then strip leading/trailing
	 * quotes then unescape internal quotes also
	 */
	private static String sanitizeArgValue(String argVal) {

		// A null or empty value is returned unchanged.
		if (!YFCCommon.isVoid(argVal)) {
			argVal = argVal.trim();

			// Requiring a length above 1 keeps a lone quote character from being stripped.
			// Example: the input  "a\"b"  trims to "a\"b", loses its outer quotes to become a\"b,
			// and is unescaped to a"b.
			if (argVal.startsWith("\"") && argVal.endsWith("\"")
					&& argVal.length() > 1) {
				argVal = argVal.substring(1);
				if (argVal.endsWith("\"")) {
					argVal = argVal.substring(0, argVal.length() - 1);
				}
			}

			// on windows command line arguments, internal quotes are escaped
			// like \" try to unescape them
			argVal = argVal.replace("\\\"", "\"");
		}

		return argVal;

	}

	public static void main(String[] args) {

		// first try to process command line parameters
		// arguments start with '-' and if they have values then next argument
		// will be the value and will not start with '-' else next argument will
		// start with '-' and the current option has no argument i.e flag
		Map<String, String> options = new HashMap<String, String>();
		String currentArg, nextArg;
		for (int i = 0; i < args.length; i++) {
			currentArg = args[i];
			// Looks ahead one argument so a following non-dash token can be taken as this option's
			// value.
			nextArg = ((i + 1) < args.length ? args[i + 1] : null);

			// stop at the first non-option argument
			if (!currentArg.startsWith("-")) {
				// Everything from the first token that does not start with a dash onward is
				// ignored.
				break;
			}

			// A value that itself begins with "-" cannot be passed, because it is taken as the
			// next option. A repeated option overwrites the earlier value in the map.
			if ((nextArg != null && !nextArg.startsWith("-"))) {
				options.put(currentArg.substring(1),
						sanitizeArgValue(nextArg));
				// Skips the value token that was just consumed.
				i++;
			} else {
				options.put(currentArg.substring(1), null);
			}
		}
		_options = options;

		// handle SSL related options before any connection is made
		// like disabling SSL trust of server or bypassing host verification
		if ("y".equalsIgnoreCase(options.get(DISABLE_SSL_VERIFICATION))
				|| "true".equalsIgnoreCase(options.get(DISABLE_SSL_VERIFICATION))) {
			// Disabling verification already includes the host name bypass, so the else branch
			// runs only when just the bypass is asked for.
			disableSslVerification();
		} else if ("y".equalsIgnoreCase(options.get(BYPASS_HOST_VERIFICATION))
				|| "true".equalsIgnoreCase(options.get(BYPASS_HOST_VERIFICATION))) {
			bypassHostNameVerificationForSSL();
		}

		ConfigClient client = null;
		// The "mode" option picks the client variant; any other value, or none, uses this class.
		if ("SMC".equalsIgnoreCase(options.get("mode"))) {
			client = new SMCConfigClient();
		} else if ("YCD".equalsIgnoreCase(options.get("mode"))) {
			client = new YCDConfigClient();
		} else {
			client = new StandaloneConfigClient();
		}

		// if running in webstart, then we need to now set the appropriate
		// system properties
		if (Boolean.getBoolean("jnlp.WebstartAppManager")) {
			// initialize static webstart related system params
			WebstartConfigClient.setSystemProperties();
			// Wraps the chosen client only after the static system properties have been set.
			client = new WebstartConfigClient(client);
			WebstartConfigClient.handleJNLPFileDeletion();
		}

		startup(client);

	}

	/**
	 * Returns true only when the error is an SSLHandshakeException caused by a
	 * CertificateException and the user presses OK. Any other exception, a null exception or a
	 * cancel gives false with no dialog shown.
	 */
	static boolean handleSSLErrorPrompt(Exception e, BundleInfo bundleInfo) {

		// check to see if the exception requires SSL prompt
		if (e != null && (e instanceof SSLHandshakeException)
				&& e.getCause() != null
				&& (e.getCause() instanceof CertificateException)) {
			System.out.println("SSL handshake error:" + e.getMessage());

			// The bundle is used only for the dialog title, which falls back to the literal key
			// "Error_Dialog" when the bundle lacks it.
			UResourceBundle bndle = UResourceBundle.getBundleInstance(
					bundleInfo.mainModeYcpApiBundle, Locale.getDefault(),
					Thread.currentThread().getContextClassLoader());

			// put up a prompt to see what user wants to do
			int pwd = JOptionPane
					.showOptionDialog(
							null,
							"There was a problem validating the server security certificate.\n\n\n "
									+ "Do you still want to continue with this untrusted certificate?",
							getString(bndle, "Error_Dialog"),
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.ERROR_MESSAGE, null, null, null);
			if (pwd == JOptionPane.OK_OPTION) {
				// if user tells to continue anyways even with the error
				return true;
			}
		}

		return false;

	}

	/**
	 * A null or empty option value falls back to defaultValue.
	 */
	static String readFromOptions(String name, String defaultValue) {
		String val = readFromOptions(name);
		if (YFCCommon.isVoid(val)) {
			return defaultValue;
		} else {
			return val;
		}
	}

	static String readFromOptions(String name) {
		return _options.get(name);
	}

	/**
	 * The order matters: the client version must be read before the integrity check and the
	 * comparison, and the server version is fetched (once) before comparing. Every failure here is
	 * a RuntimeException, which startup catches and turns into exit code 1.
	 */
	static void _processVersions(ConfigClient client) {

		getClientVersion(client);

		checkClientVersionIntegrity();

		getServerVersion(client);

		// Only the value "Y", in any case, skips validation; in that case a warning dialog is
		// shown instead.
		if (!"Y".equalsIgnoreCase(readFromOptions("SkipVersionValidation"))) {
			detectVersionMismatch(client);
		} else {
			promptSkipValidaionWarning(client);
		}

	}

	/**
	 * Runs the whole interactive start-up; any Throwable after the login prompt ends the process
	 * with exit code 1.
	 */
	private static void startup(ConfigClient client) {

		String url = readFromOptions("URL");
		String userId = readFromOptions("U");
		String password = readFromOptions("P");
		String contextRoot = readFromOptions("CR");

		// Defaults are stored on the client before the prompt so they appear prefilled in it.
		if (YFCCommon.isVoid(url)) {
			System.out.println("Url is blank, defaulting to http://localhost:9080");
			url = "http://localhost:9080";
		}

		if (YFCCommon.isVoid(contextRoot)) {
			System.out.println("ContextRoot is blank, defaulting to /smcfs");
			contextRoot = "/smcfs";
		}
		client.setaUrl(url);
		client.setProcessTypeId(readFromOptions("ProcessType"));
		client.setContextRoot(contextRoot);

		System.out.println("Starting " + client.name() + "...");

		// set main mode properties
		BundleInfo bundleInfo = new BundleInfo();
		// Bundle locations come from the client's getParameter, so each subclass can supply its
		// own.
		bundleInfo.mainModeModuleBundlePath = client
				.getParameter(BundleInfo.MAIN_MODE_MODULE_BUNDLE_PATH);
		bundleInfo.mainModeYcpApiBundle = client
				.getParameter(BundleInfo.MAIN_MODE_YCP_API_BUNDLE);
		bundleInfo.mainModeExtnBundle = client.getParameter(BundleInfo.MAIN_MODE_EXTN_BUNDLE);
		bundleInfo.mainModeClassLoader = client.getBundleClassLoader();

		// always prompt the user for login, prefilled with any provided values
		String[] creds = client.intialLoginPrompt(userId, password, bundleInfo);

		// if the return value is null, this means user cancelled login prompt
		if (creds == null) {
			// Cancelling login simply returns without exiting explicitly.
			return;
		}

		try {

			// Values edited in the login dialog replace the command-line URL and context root.
			client.setaUrl(creds[2]);
			client.setContextRoot(creds[3]);

			// Main mode is set before the SSL test, so the form and bundles exist when a
			// certificate prompt is shown.
			client.setMainMode_Wrap(creds[0], creds[1], bundleInfo);

			// The test runs only for https URLs and only when TestSSLConnection is not "n" or
			// "false".
			if (("n".equalsIgnoreCase(readFromOptions(TEST_SSL_CONNECTION)) || "false"
					.equalsIgnoreCase(readFromOptions(TEST_SSL_CONNECTION)))
					|| !client.getaUrl().toLowerCase().startsWith("https")) {
				// ignore testing for SSL connection
			} else {
				// test for SSL connection
				try {
					client.testServerSSLConnection();
				} catch (Exception e) {
					// If the user declines, the handshake error is dropped and start-up continues,
					// so later HTTPS calls will fail on their own.
					if (handleSSLErrorPrompt(e, bundleInfo)) {
						// if user tells to continue anyways even with the error
						disableSslVerification();
					}

				}
			}

			// if we are unable to authenticate session (resume/login) then we
			// bail
			client.handleSessionAuth();

			client.showMenu();

			client.resetTitleWithUser();

			// processVersions runs only after the form is visible, so its dialogs have a parent
			// window.
			if (!client.getErrorDuringLoad_Wrap()) {

				client.getMainForm_Wrap().setVisible(true);
				client.processVersions();

				// load version descriptions so that they can be accessed from
				// About menu
				client.loadVersionDescriptions(client
						.getParameter(VERSION_DESCRIPTIONS));

			} else {
				// exit incomplete or failed startup
				System.exit(1);
			}

		} catch (Throwable e) {

			// catch literally anything
			e.printStackTrace();
			System.exit(1);
		}

	}

	/**
	 * Stores just the first line of the bundled version resource as the client version text; a
	 * missing resource or read error becomes a RuntimeException.
	 */
	private static void getClientVersion(ConfigClient client) {

		InputStream is = null;

		try {

			// get the client version from a text file embedded with jars
			// content would be like 9.0.0.1 (Build 20140828)
			is = YantraConfigApplet.class
					.getResourceAsStream("/com/ibm/configurator/version.txt");

			if (is == null)
				throw new RuntimeException("Could not find client version.");

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			client.setClientVersionText(reader.readLine());
		} catch (IOException e) {
			throw new RuntimeException("Could not find client version.", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {

				}
			}
		}

	}

	/**
	 * Digests the whole bundled version text with getChecksumForInputSteam and compares the result
	 * with the first line of info.version, after trimming. Any missing resource, empty digest line
	 * or mismatch throws RuntimeException.
	 */
	private static void checkClientVersionIntegrity() {

		InputStream is = null, versionStream = null;
		BufferedReader reader = null;
		try {

			versionStream = YantraConfigApplet.class
					.getResourceAsStream("/com/ibm/configurator/version.txt");
			is = YantraConfigApplet.class
					.getResourceAsStream("/com/ibm/configurator/info.version");
			if (is == null) {
				throw new RuntimeException("info.version not found.");
			}

			if (versionStream == null) {
				throw new RuntimeException(
						"version txt not found during integrity check.");
			}

			reader = new BufferedReader(new InputStreamReader(is));

			// the expected checksum of version.txt is stored in info.version
			String checksum = reader.readLine();

			if (YFCCommon.isVoid(checksum)) {
				throw new RuntimeException("info.version is empty.");
			}

			// Uses the same hex formatting as GenerateCheckSum, so a digest written by that task
			// compares equal.
			String newchecksum = getChecksumForInputSteam(versionStream);

			if (checksum.trim().equals(newchecksum)) {
				System.out.println("client version integrity check succeeded.");
			} else {
				throw new RuntimeException("client version integrity check failed.");
			}

		} catch (IOException e) {
			throw new RuntimeException("Could not check integrity of client version", e);
		} finally {
			if (versionStream != null) {
				try {
					versionStream.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {

				}
			}
		}

	}

	/**
	 * Feeds the stream in 2048-byte chunks into SHA-256 and returns the digest as hex. Each byte
	 * becomes one or two digits (0x0a gives "a", 0xff gives "ff"), so the length ranges from 32 to
	 * 64 characters. The stream is read to its end but left open for the caller to close.
	 */
	private static String getChecksumForInputSteam(InputStream stream) {
		try {

			java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
			// input stream wrapper
			byte[] buf = new byte[2048];
			int read = 0;
			while ((read = stream.read(buf)) != -1) {
				md.update(buf, 0, read);
			}

			byte[] mdBytes = md.digest();
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < mdBytes.length; i++) {
				sb.append(Integer.toHexString(mdBytes[i] & 0xff));
			}
			return sb.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Shown when SkipVersionValidation is "Y"; it only warns and returns.
	 */
	private static void promptSkipValidaionWarning(ConfigClient client) {

		System.out.println("WARNING : SkipVersionValidation is Y.");
		JOptionPane
				.showMessageDialog(
						client.getMainForm_Wrap(),
						"Client-Server version validation is disabled. It is recommended to have it enabled.",
						YantraConfigMain.getString("Warning"),
						JOptionPane.WARNING_MESSAGE);

	}

	/**
	 * Compares the client version with the first server Version element whose Prefix is the core
	 * module. A different comparable base shows an error dialog and throws. A different fix pack,
	 * or else a different build, is only printed.
	 */
	private static void detectVersionMismatch(ConfigClient client) {

		// get YSC client version parsed
		Version clientVersion = parseBaseVersion(
				client.getClientVersionText(), true);

		// If no matching element exists, this empty text makes parseBaseVersion throw "Invalid
		// version:".
		String serverVersionText = "";
		// get server version from document
		YFCNodeList<YFCElement> versions = client.getServerVersionXML()
				.getElementsByTagName("Version");
		for (YFCElement ele : versions) {
			if (YSC_MODULE.equals(ele.getAttribute("Prefix"))) {
				serverVersionText = ele.getAttribute("Version", "");
				break;
			}
		}
		Version serverVersion = parseBaseVersion(serverVersionText, false);

		System.out.println("client version:" + client.getClientVersionText() + " / server version :" + serverVersionText);

		// exit if base versions do not match
		if (!clientVersion.comparableBase.equals(serverVersion.comparableBase)) {

			String message = "Client (" + clientVersion.base + ") and Server ("
					+ serverVersion.base + ") base versions do not match";
			System.err.println(message);
			JOptionPane.showMessageDialog(client.getMainForm_Wrap(), message,
					YantraConfigMain.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			throw new RuntimeException(message);
		} else {
			System.out.println("client and server base versions match.");
		}

		// The build difference is printed only when the fix packs match; when both differ, only
		// the fix-pack note appears.
		if (!clientVersion.fp.equals(serverVersion.fp)) {
			// put up a note that fix pack levels and builds are different
			System.out
					.println("Note: client (FP-" + clientVersion.fp
							+ ",Build-" + clientVersion.build
							+ ") and server (FP-" + serverVersion.fp
							+ ",Build-" + serverVersion.build
							+ ") FP versions are different. "
							+ "It is recommended that they be same.");
		} else if (!clientVersion.build.equals(serverVersion.build)) {
			System.out.println("Note: client (Build-" + clientVersion.build
					+ ") and server (Build-" + serverVersion.build
					+ ") builds are different.");
		}

	}

	/**
	 * @param versionTxt
	 *            version text to parse
	 * @param forclient
	 *            true : client version, false: server version
	 */
	private static Version parseBaseVersion(String versionTxt,
			boolean forclient) {
		// Chooses a pattern by origin because the client writes a hotfix as " HF3" and the server
		// as "-HF3". For example, client "9.5 HF3 (Build 42)" gives fix pack "3" through the
		// hotfix branch below.
		Pattern pattern = null;
		if (forclient) {
			pattern = BASE_VERSION_PATTERN_CLIENT;
		} else {
			pattern = BASE_VERSION_PATTERN_SERVER;
		}
		Matcher matcher = null;
		boolean match = false;
		String base = null;
		String fp = null;
		String build = null;
		if (pattern != null) {
			matcher = pattern.matcher(versionTxt.trim());
			match = (matcher != null && matcher.matches());
		}
		if (match) {
			base = matcher.group(6);
			fp = matcher.group(9);
			String hf = matcher.group(11);
			if (YFCCommon.isVoid(fp) && YFCCommon.isVoid(hf)) {
				fp = "0";
			} else if (YFCCommon.isVoid(fp)) {
				fp = hf;
			} else if (!YFCCommon.isVoid(hf)) {
				throw new RuntimeException("Invalid version:"
						+ versionTxt.trim());
			}
			// The build is the last group, the text inside the parentheses after an optional
			// "Build " word.
			build = matcher.group(matcher.groupCount());
		}

		if ((match) && (!YFCCommon.isVoid(base)) && (!YFCCommon.isVoid(fp))
				&& (!YFCCommon.isVoid(build))) {
			return new Version(base, fp, build);
		}
		// A text that does not match, or any empty part, throws, so callers never receive a
		// partial Version.
		throw new RuntimeException("Invalid version:" + versionTxt.trim());
	}

	static void _testSSLConnection(ConfigClient client) throws Exception {
		OutputStream os = null;
		try {
			URLConnection connection = new URL(client.getaUrl()
					+ client.getContextRoot()).openConnection();
			// get output stream may throw SSL exception
			connection.setDoOutput(true);
			os = connection.getOutputStream();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * fetch server version if not already fetched
	 */
	static void getServerVersion(ConfigClient client) {

		// The document is cached on the client, so the server is asked only once per client
		// object.
		if (client.getServerVersionXML() == null) {

			YFCDocument aDoc = YFCDocument.createDocument();
			client.setServerVersionXML(client.post("getServerVersionInfo", aDoc));

		}
	}

	/**
	 * Builds a four-row form (login ID, password, URL, context root) prefilled from the arguments
	 * and the client. It returns the entered values in that order, or null if the dialog is not
	 * confirmed with OK.
	 */
	static String[] _intialLoginPrompt(String preuser, String prepass,
			ConfigClient client, BundleInfo bundleInfo) {
		YFCFrame mainFrame = client.getMainForm_Wrap();

		UResourceBundle ycpBundle = UResourceBundle.getBundleInstance(bundleInfo.mainModeYcpApiBundle, Locale
				.getDefault(), Thread.currentThread().getContextClassLoader());
		UResourceBundle moduleBundle = UResourceBundle.getBundleInstance(bundleInfo.mainModeModuleBundlePath
				+ "yscpapibundle",
				Locale.getDefault(), Thread.currentThread()
						.getContextClassLoader());

		JPanel jPanel = new JPanel();
		JLabel jLb0 = new JLabel();
		jLb0.setText(getLoginPromptBundleString(moduleBundle, ycpBundle,
				"Login_ID"));
		JTextField user = new JTextField();
		if (!YFCCommon.isVoid(preuser)) {
			user.setText(preuser);
		}
		JLabel jLb1 = new JLabel();
		jLb1.setText(getLoginPromptBundleString(moduleBundle, ycpBundle,
				"Password"));
		JPasswordField oPwd = new JPasswordField();
		if (!YFCCommon.isVoid(prepass)) {
			oPwd.setText(prepass);
		}
		JLabel jLb2 = new JLabel();
		jLb2.setText(getLoginPromptBundleString(moduleBundle, ycpBundle, "URL"));
		JTextField url = new JTextField();
		if (!YFCCommon.isVoid(client.getaUrl())) {
			url.setText(client.getaUrl());
		} else {
			// This placeholder is returned as typed if the user leaves it, and it then becomes the
			// client URL.
			url.setText("http://<ip>:<port> or https://<ip>:<port>");
		}
		JLabel jLb3 = new JLabel();
		jLb3.setText(getLoginPromptBundleString(ycpBundle, moduleBundle,
				"Context"));
		JTextField contextRoot = new JTextField();
		if (!YFCCommon.isVoid(client.getContextRoot())) {
			contextRoot.setText(client.getContextRoot());
		} else {
			contextRoot.setText("/smcfs");
		}
		jPanel.add(jLb0);
		jPanel.add(user);
		jPanel.add(jLb1);
		jPanel.add(oPwd);
		jPanel.add(jLb2);
		jPanel.add(url);
		jPanel.add(jLb3);
		jPanel.add(contextRoot);
		// Eight components in four rows give two columns, so each row pairs a label with its
		// field.
		jPanel.setLayout(new GridLayout(4, 4));
		String userid = null;
		String password = null;
		Component dialogParent = (Component) mainFrame;
		int pwd = JOptionPane.showOptionDialog(dialogParent, jPanel,
				getString(ycpBundle, "Login"), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, null, null);
		// Closing the window returns CLOSED_OPTION rather than OK, so it is treated like cancel.
		if (pwd == JOptionPane.OK_OPTION) {
			password = new String(oPwd.getPassword());
			userid = new String(user.getText());
			return new String[] { userid, password, url.getText(),
					contextRoot.getText() };
		}
		return null;

	}

	/**
	 * Looks up a shared title prefix key and then the message key, each first in bundle and then
	 * in backupBundle. The result is "prefix message". A missing prefix falls back to the key
	 * itself, and a missing message falls back to the raw message key.
	 */
	private static String getLoginPromptBundleString(UResourceBundle bundle,
			UResourceBundle backupBundle, String message) {

		String prefix = "Sterling_Supply_Chain_Applications_Console";
		String localizedPrefix = prefix;
		try {
			localizedPrefix = (String) bundle.getObject(prefix);
		} catch (Exception e) {
			try {
				localizedPrefix = (String) backupBundle.getObject(prefix);
			} catch (Exception e1) {
				// unable to find prefix from both bundles, using default prefix
			}
		}

		String ret = null;
		try {
			ret = localizedPrefix + " " + (String) bundle.getObject(message);
		} catch (Exception e) {
			try {
				ret = localizedPrefix + " "
						+ (String) backupBundle.getObject(message);
			} catch (Exception e1) {
				// unable to find the message in both bundles, so construct with
				// message appended to localized prefix
			}
		}

		if (ret == null)
			ret = localizedPrefix + " " + message;
		return ret;

	}

	/**
	 * Returns the bundle's text for the key, or the key itself when the lookup fails or yields
	 * null.
	 */
	private static String getString(UResourceBundle bundle, String message) {

		String ret = null;
		try {
			ret = (String) bundle.getObject(message);
		} catch (Exception e) {
			// unable to find the message within the bundle, going to default to
			// message
		}

		if (ret == null)
			ret = message;
		return ret;

	}

	/**
	 * Empty strings here count as void to YFCCommon.isVoid, so the login prompt shows its defaults
	 * for them.
	 */
	private String aUrl = "";
	private String processTypeId = "";
	private String contextRoot = "";
	private YFCDocument serverVersionXML;
	private String aboutBoxText;
	private String clientVersionText;
	/**
	 * Lazily set by getParameter("OnlineHelpPath"); a void value makes the next call ask the
	 * server again.
	 */
	private String onlineHelpFromServer;

	StandaloneConfigClient(String url, String processTypeId,
			String contextPath) {

		aUrl = url;
		this.processTypeId = processTypeId;
		this.contextRoot = contextPath;
	}

	StandaloneConfigClient() {
	}

	/*
	 * @InheritDoc
	 */
	public URL getDocumentBase() {

		try {
			return new URL(aUrl);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Null being returned.... ");
			return null;
		}

	}

	/**
	 * test connection to back end server
	 * 
	 * @throws Exception
	 */
	public void testServerSSLConnection() throws Exception {
		_testSSLConnection(this);
	}

	public void resetTitleWithUser() {
		getMainForm().resetTitleWithUser();
	}

	public String getParameter(String name) {

		// Each key resolves in one of three ways: a fixed answer, an option that can be overridden
		// by a default, or per-instance state. Unknown keys return null.
		if (name.equals("type")) {

			return "application/x-java-applet;jpi-version=1.4.2_03";

		} else if ("Name".equals(name)) {

			return readFromOptions(name, "Config");

		} else if ("Application".equals(name)) {

			return readFromOptions(name, "YFSSYS00002");

		} else if ("ModuleResourceBundles".equals(name)) {

			return readFromOptions(name, "yscpapibundle,ycpapibundle");

		} else if (BundleInfo.MAIN_MODE_MODULE_BUNDLE_PATH.equals(name)) {

			return "resources/";

		} else if (BundleInfo.MAIN_MODE_YCP_API_BUNDLE.equals(name)) {

			return "resources/ycpapibundle";

		} else if (BundleInfo.MAIN_MODE_EXTN_BUNDLE.equals(name)) {

			return "resources/extn/extnbundle";

		} else if ("ModuleIconJars".equals(name)) {

			return readFromOptions(name, "smcfsiconsbe.jar,smcfsicons.jar,scecoreicons.jar");

		} else if ("OnlineHelpPath".equals(name)) {

			// Fetched from the server on first use and reused afterwards, unless the server gave
			// an empty path.
			if (YFCCommon.isVoid(onlineHelpFromServer)) {
				onlineHelpFromServer = fetchOnlineHelpPathFromServer(this);
			}

			return onlineHelpFromServer;

		} else if (VERSION_DESCRIPTIONS.equals(name)) {

			// generate about box text, based on server version info
			// needs to be lazy evaluated as user might authenticate at a later
			// stage
			if (YFCCommon.isVoid(aboutBoxText)) {
				aboutBoxText = buildAboutBoxText(this);
			}
			return aboutBoxText;

		} else if ("ProcessTypeKey".equals(name)) {

			return processTypeId;

		} else if ("CallingOrganizationCode".equals(name)) {

			return readFromOptions(name, "DEFAULT");

		} else if ("ContextPath".equals(name)) {

			return contextRoot;

		} else if ("IsPCADeveloperMode".equals(name)) {

			return readFromOptions(name);

		} else if ("ReLoginNotSupported".equals(name)) {

			return readFromOptions(name);

		}

		return null;

	}

	void setUrl(String url) {
		aUrl = url;
	}

	/*
	 * called when try to fetch online help path from server if cannot fetch due
	 * to some reason, a default is respected and returned
	 */
	static String fetchOnlineHelpPathFromServer(ConfigClient client) {

		YFCDocument ret = null;
		try {

			ret = client.post("getServerOnlineHelpPath", YFCDocument.createDocument());

		} catch (Exception e) {

			e.printStackTrace();

		}

		// either the server returned default or some web address
		if (ret != null) {

			return ret.getDocumentElement()
					.getAttribute("OnlineHelpPath");

		}

		// error occured while contacting server for online help path - use
		// default to IBM Kc page
		return ONLINE_HELP_FALLBACK_URL;

	}

	static String buildAboutBoxText(ConfigClient client) {

		if (client.getServerVersionXML() == null) {
			return "";
		}

		StringBuffer buf = new StringBuffer();
		buf.append("CLIENT DETAILS:$");
		buf.append(client.getClientVersionText());

		buf.append("$$SERVER DETAILS:$");

		// go through serverversion document and extract YSC version
		YFCNodeList<YFCElement> versions = client.getServerVersionXML()
				.getElementsByTagName("Version");

		for (YFCElement ele : versions) {

			String ver = ele.getAttribute("Version");
			String prefix = ele.getAttribute("Prefix");

			// get YSC module and it's composite versions
			if (YSC_MODULE.equals(prefix) && !YFCCommon.isVoid(ver)) {

				buf.append(ver + "$");

			}

		}

		return buf.toString();
	}

	/**
	 * Ant task that stores the core module's runtime version string into the project property
	 * named by outproperty. A lookup error or an empty result fails the build with
	 * RuntimeException.
	 */
	public static class GenerateClientVersionText extends Task {

		public String outproperty;

		public String getOutproperty() {
			return outproperty;
		}

		public void setOutproperty(String outproperty) {
			this.outproperty = outproperty;
		}

		public void execute() throws BuildException {
			String clientVersion;
			try {
				clientVersion = VersionManager
						.getVersionInfoFromProperties(YSC_MODULE);
				System.out.println("fetched client version:" + clientVersion);
			} catch (Exception e) {
				throw new RuntimeException(
						"Could not get version information from runtime", e);
			}

			if (YFCCommon.isVoid(clientVersion)) {
				throw new RuntimeException(
						"Could not get version information from runtime");
			}

			getProject().setProperty(getOutproperty(), clientVersion);
		}

	}

	/**
	 * Ant task that writes the hex SHA-256 of filePath into the output file, replacing its
	 * contents. The format comes from getChecksumForInputSteam, as used by
	 * checkClientVersionIntegrity.
	 */
	public static class GenerateCheckSum extends Task {

		public String filePath;
		public String output;

		public void execute() throws BuildException {
			generateCheckSum(new File(filePath));
		}

		private void generateCheckSum(File f) {
			FileInputStream fileInputStream = null;
			String cksum;
			Writer writer = null;
			try {
				fileInputStream = new FileInputStream(f);
				cksum = getChecksumForInputSteam(fileInputStream);
				writer = new FileWriter(new File(output));
				writer.write(cksum);
				writer.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} finally {
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {

					}

				}
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {

					}
				}
			}

		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public String getOutput() {
			return output;
		}

		public void setOutput(String output) {
			this.output = output;
		}

	}

	/**
	 * Holds the parsed parts of a version; base equality is judged on comparableBase, while base
	 * is kept for messages.
	 */
	private static class Version {

		private String base;
		private String fp;
		private String build;
		private String comparableBase;

		private Version(String base, String fp, String build) {
			this.base = base;
			this.fp = fp;
			this.build = build;

			// ensure that base versions like 9.5.0 and 9.5 are treated as
			// identical
			comparableBase = this.base;

			// Only a third component of exactly 0 is dropped: "9.5.0" becomes "9.5" and "10.0.0"
			// becomes "10.0", while "9.5.1" stays as it is.
			if (this.base.trim().matches("\\d+\\.\\d+\\.0")) {
				comparableBase = this.base.trim().substring(0,
						this.base.trim().lastIndexOf(".0"));
			}
		}

	}

	/**
	 * Carries the bundle paths and class loader that startup gathers from the client and passes
	 * into main mode and the prompts.
	 */
	static class BundleInfo {

		static final String MAIN_MODE_EXTN_BUNDLE = "MainModeExtnBundle";
		static final String MAIN_MODE_YCP_API_BUNDLE = "MainModeYcpApiBundle";
		static final String MAIN_MODE_MODULE_BUNDLE_PATH = "MainModeModuleBundlePath";

		String mainModeModuleBundlePath;
		String mainModeYcpApiBundle;
		String mainModeExtnBundle;
		/**
		 * Defaults to the loader of the thread that builds the object; startup replaces it with
		 * the client's getBundleClassLoader.
		 */
		ClassLoader mainModeClassLoader = Thread.currentThread().getContextClassLoader();

	}

	public String getaUrl() {
		return aUrl;
	}

	public void setaUrl(String aUrl) {
		this.aUrl = aUrl;
	}

	public String getProcessTypeId() {
		return processTypeId;
	}

	public void setProcessTypeId(String processTypeId) {
		this.processTypeId = processTypeId;
	}

	public String getContextRoot() {
		return contextRoot;
	}

	public void setContextRoot(String contextRoot) {
		this.contextRoot = contextRoot;
	}

	public YFCDocument getServerVersionXML() {
		return serverVersionXML;
	}

	public void setServerVersionXML(YFCDocument serverVersionXML) {
		this.serverVersionXML = serverVersionXML;
	}

	public String getAboutBoxText() {
		return aboutBoxText;
	}

	public void setAboutBoxText(String aboutBoxText) {
		this.aboutBoxText = aboutBoxText;
	}

	public String getClientVersionText() {
		return clientVersionText;
	}

	public void setClientVersionText(String clientVersionText) {
		this.clientVersionText = clientVersionText;
	}

	public void loadVersionDescriptions(String param) {
		getMainForm().loadVersionDescriptions(param);
	}

	/**
	 * Every server call goes through the main form, addressed to the fixed servlet class name with
	 * the given method name.
	 */
	public YFCDocument post(String methodName, YFCDocument doc) {
		return getMainForm().post("com.pelmevel.app.config.YantraConfigServlet",
				methodName, doc);
	}

	public YantraConfigMain getMainForm_Wrap() {
		return getMainForm();
	}

	public boolean getErrorDuringLoad_Wrap() {
		return getErrorDuringLoad();
	}

	/**
	 * Sets the inherited mainMode flag and forwards the credentials and bundle settings to
	 * YantraConfigMain in one call.
	 */
	public void setMainMode_Wrap(String user, String pass, BundleInfo bundleInfo) {

		mainMode = true;
		YantraConfigMain.setMainMode(true, user, pass, true, bundleInfo.mainModeModuleBundlePath, bundleInfo.mainModeYcpApiBundle,
				bundleInfo.mainModeExtnBundle, bundleInfo.mainModeClassLoader);

	}

	public String name() {
		return "Application Manager";
	}

	@Override
	public void processVersions() {
		_processVersions(this);
	}

	@Override
	public void handleSessionAuth() {
		// do nothing for standalone client
	}

	@Override
	public String[] intialLoginPrompt(String preuser, String prepass, BundleInfo bundleInfo) {
		return _intialLoginPrompt(preuser, prepass, this, bundleInfo);
	}

	@Override
	public ClassLoader getBundleClassLoader() {
		return Thread.currentThread().getContextClassLoader();
	}

}
