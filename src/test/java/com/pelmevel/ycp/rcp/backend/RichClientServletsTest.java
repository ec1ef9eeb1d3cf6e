/*
 * Starts the web application under src/main/webapp in an embedded Jetty server on a free port,
 * then exercises its servlets over HTTP. Setup first uses the local API to create the organization
 * RCPORG, two user groups and a user rcpuser who belongs only to the first group, and it sets the
 * upload directory and a 100-byte size limit. Sessions are carried by the default CookieHandler,
 * so after login later requests reuse its cookie. Helpers post XML with the rich client's action
 * and command type headers and parse the XML reply.
 */
package com.pelmevel.ycp.rcp.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * The rich client's servlets in the web application (its web.xml) in Jetty: the backend servlet runs a command's API
 * after the session's login, the SSO servlet logs in the user of the sign-on layer, a file posted to the upload path
 * comes back from the download path, and the authentication servlet answers a user's groups; a header name outside the
 * rich client's validation rules is refused, and a web-start jar needs a session's user or a one-time access token.
 */
class RichClientServletsTest {

	private static Server server;
	private static String base;

	@BeforeAll
	static void start() throws Exception {
		DerbySchema.ensure();
		// Uploads go to a new temporary directory; the 100-byte limit is the one the upload test
		// crosses with 101 bytes.
		YFCConfigurator.getInstance().setProperty("sc.file.upload.dir", Files.createTempDirectory("upload").toString());
		YFCConfigurator.getInstance().setProperty("sc.file.upload.max.size", "100");
		YIFApi api = YIFClientFactory.getInstance().getLocalApi();
		YFSEnvironment env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='RichClientServletsTest'/>").getDocument());
		api.invoke(env, "createOrganizationHierarchy", YFCDocument.parse(
				"<Organization OrganizationCode='RCPORG' OrganizationName='Rich'><CorporatePersonInfo City='Dallas'/></Organization>").getDocument());
		// Only RCPMEMBER's key is kept because the user joins that group alone; RCPOTHER exists so
		// the authentication test can show that groups the user lacks are not listed.
		String group = YFCDocument.getDocumentFor(api.invoke(env, "manageUserGroup", YFCDocument.parse(
				"<UserGroup UsergroupId='RCPMEMBER' UsergroupName='Members'/>").getDocument())).getDocumentElement().getAttribute("UsergroupKey");
		api.invoke(env, "manageUserGroup", YFCDocument.parse("<UserGroup UsergroupId='RCPOTHER' UsergroupName='Others'/>").getDocument());
		api.invoke(env, "createUserHierarchy", YFCDocument.parse("<User Loginid='rcpuser' Password='Right1pw' Username='R' "
				+ "OrganizationKey='RCPORG'><UserGroupLists><UserGroupList UsergroupKey='" + group + "'/></UserGroupLists></User>").getDocument());
		// Port 0 lets the system pick a free port, which is read back from the connector after
		// start.
		server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/yantra");
		// Parent loader first, so the servlets load the same classes as the test and see the
		// configuration and data that setup wrote.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/yantra/";
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/** Each test starts without a session. */
	@BeforeEach
	void newCookies() {
		// Replaces the process-wide handler that HttpURLConnection uses to keep cookies.
		CookieHandler.setDefault(new CookieManager());
	}

	private static HttpURLConnection post(String path, String action, String contentType, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// The action header names the API to run, such as getOrganizationList, and the command
		// type marks the request as an API call.
		c.setRequestProperty("com.pelmevel.rcp.yrc-actionname", action);
		c.setRequestProperty("com.pelmevel.rcp.yrc-commandtype", "API");
		c.setRequestProperty("Content-Type", contentType);
		c.getOutputStream().write(body);
		return c;
	}

	private static YFCElement rcp(String path, String action, String xml) throws Exception {
		return read(post(path, action, "text/xml", xml.getBytes("UTF-8")));
	}

	private static YFCElement read(HttpURLConnection c) throws Exception {
		// HttpURLConnection throws here on an error status, so any reply parsed by this method
		// came back with a success status.
		try (InputStream in = c.getInputStream()) {
			return YFCDocument.parse(in).getDocumentElement();
		}
	}

	private static YFCElement login(String password) throws Exception {
		// The password is URL-encoded into the form body; the user id is always rcpuser.
		String form = "UserId=rcpuser&Password=" + URLEncoder.encode(password, "UTF-8");
		return read(post("RcpServlet", "login", "application/x-www-form-urlencoded", form.getBytes("UTF-8")));
	}

	private static String errorCode(YFCElement errors) {
		// An error reply holds Error children; this reads the code of the first one.
		return errors.getChildElement("Error").getAttribute("ErrorCode");
	}

	@Test
	void commandRunsItsApiAfterTheLogin() throws Exception {
		// Before login there is no session, so the command is refused with InvalidSession.
		assertEquals("InvalidSession", errorCode(rcp("RcpServlet", "getOrganizationList", "<Organization/>")));
		// A wrong password is refused with YCP0084 and opens no session.
		assertEquals("YCP0084", errorCode(login("Wrong1pw")));
		YFCElement user = login("Right1pw");
		assertEquals("rcpuser", user.getAttribute("Loginid"), user.toString());
		// The user element returned by login must carry neither the password nor its salt.
		assertNull(user.getAttribute("Password"));
		assertNull(user.getAttribute("Salt"));
		YFCElement list = rcp("RcpServlet", "getOrganizationList", "<Organization OrganizationCode='RCPORG'/>");
		assertEquals("Rich", list.getChildElement("Organization").getAttribute("OrganizationName"), list.toString());
		// Once the user is logged in, an unknown action name gives YCP0229.
		assertEquals("YCP0229", errorCode(rcp("RcpServlet", "noSuchApi", "<X/>")));
	}

	@Test
	void headerNameOutsideTheServletsRuleIsRefused() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + "RcpServlet").openConnection();
		c.setRequestProperty("com.pelmevel.rcp.yrc-actionname", "getUserElement");
		// The header name contains ! and #, and the request is refused with status 400.
		c.setRequestProperty("Bad!Name#1", "x");
		assertEquals(400, c.getResponseCode());
	}

	@Test
	void jarPassesOnAnAccessTokenOnce() throws Exception {
		// With no session and no token, the jar is refused with 403.
		assertEquals(403, ((HttpURLConnection) new URL(base + "client.jar").openConnection()).getResponseCode());
		YIFApi api = YIFClientFactory.getInstance().getLocalApi();
		YFSEnvironment env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='RichClientServletsTest'/>").getDocument());
		// The token is made for rcpuser through the local API, running as admin.
		String token = YFCDocument.getDocumentFor(api.invoke(env, "createAccessToken", YFCDocument.parse("<AccessToken UserId='rcpuser'/>")
				.getDocument())).getDocumentElement().getAttribute("TokenValue");
		// past the token filter: the web application has no such jar
		assertEquals(404, ((HttpURLConnection) new URL(base + "client.jar?token=" + token).openConnection()).getResponseCode());
		// The same token is refused on its second use.
		assertEquals(403, ((HttpURLConnection) new URL(base + "client.jar?token=" + token).openConnection()).getResponseCode());
	}

	private static YFCElement sso(String credentials, String action, String xml) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + "RcpSSOServlet").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("com.pelmevel.rcp.yrc-actionname", action);
		c.setRequestProperty("com.pelmevel.rcp.yrc-commandtype", "API");
		c.setRequestProperty("Content-Type", "text/xml");
		if (credentials != null)
			c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
		c.getOutputStream().write(xml.getBytes("UTF-8"));
		return read(c);
	}

	@Test
	void ssoServletLogsInTheUserOfTheSignOnLayer() throws Exception {
		// Without the sign-on layer's user the servlet falls back to the password login, which has none.
		assertEquals("Errors", sso("rcpuser:Wrong1pw", "login", "<X/>").getNodeName());
		// The right password logs the user in through the fallback, and the reply is the user
		// element.
		assertEquals("rcpuser", sso("rcpuser:Right1pw", "login", "<X/>").getAttribute("Loginid"));
		YFCElement list = sso("rcpuser:Right1pw", "getOrganizationList", "<Organization OrganizationCode='RCPORG'/>");
		assertEquals("Rich", list.getChildElement("Organization").getAttribute("OrganizationName"), list.toString());
		// A request without it ends the session.
		assertEquals("InvalidSession", errorCode(sso(null, "getOrganizationList", "<Organization/>")));
		// Once the session has ended, sending the credentials again does not restore it.
		assertEquals("InvalidSession", errorCode(sso("rcpuser:Right1pw", "getOrganizationList", "<Organization/>")));
	}

	private static HttpURLConnection upload(String fileName, byte[] content) throws Exception {
		// Multipart boundary: each part starts with -- plus the boundary, and the body ends with
		// the boundary followed by --.
		String b = "----rcptest";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(content);
		body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		return post("FileUploadServlet", null, "multipart/form-data; boundary=" + b, body.toByteArray());
	}

	@Test
	void uploadedFileComesBackFromTheDownload() throws Exception {
		login("Right1pw");
		HttpURLConnection up = upload("note.txt", "hello file".getBytes("UTF-8"));
		// The upload servlet reports its outcome in the plt_file_upload_response header as well as
		// in the XML body.
		assertEquals("success", up.getHeaderField("plt_file_upload_response"));
		YFCElement stored = read(up).getChildElement("FileAttachment");
		// The FileLocation returned by the upload is recorded as a FileAttachment through the
		// entities path, which yields the key that the download looks up.
		HttpURLConnection create = (HttpURLConnection) new URL(base + "entities/FileAttachment/create").openConnection();
		create.setRequestMethod("POST");
		create.setDoOutput(true);
		create.setRequestProperty("YFC-MethodName", "create");
		create.getOutputStream().write(("<FileAttachment FileName='note.txt' FileLocation='"
				+ stored.getAttribute("FileLocation") + "'/>").getBytes("UTF-8"));
		String key = read(create).getAttribute("FileAttachmentKey");
		// The download input is an XML FileAttachment passed URL-encoded in the query string.
		HttpURLConnection down = (HttpURLConnection) new URL(base + "FileDownloadServlet?FileDownloadInput="
				+ URLEncoder.encode("<FileAttachment FileAttachmentKey='" + key + "'/>", "UTF-8")).openConnection();
		// The file comes back as an attachment under its uploaded name.
		assertEquals("attachment; filename=\"note.txt\"", down.getHeaderField("Content-Disposition"));
		try (InputStream in = down.getInputStream()) {
			assertEquals("hello file", new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	void uploadRefusesATypeNotAllowedAFileTooLargeAndNoSession() throws Exception {
		// Before login the upload is refused with PLTF006.
		assertEquals("PLTF006", errorCode(read(upload("note.txt", new byte[1]))));
		login("Right1pw");
		HttpURLConnection type = upload("tool.exe", new byte[1]);
		assertEquals("failure", type.getHeaderField("plt_file_upload_response"));
		// A file name ending in .exe is refused with PLTF011, and the header reports failure.
		assertEquals("PLTF011", errorCode(read(type)));
		// 101 bytes exceeds the 100-byte limit set in start, which gives PLTF009.
		assertEquals("PLTF009", errorCode(read(upload("big.txt", new byte[101]))));
	}

	@Test
	void userLocaleIsTheLocaleOfItsCode() throws Exception {
		YCPContext ctx = new YCPContext("admin", "RichClientServletsTest");
		try {
			for (String code : new String[] { "zz_B22A", "zz_B22B" })
				YCPEntityApi.getInstance().invoke(ctx, "manageLocale", YFCDocument.parse("<Locale LocaleCode='" + code + "'/>"));
			// Committed so that the servlet's own requests can see both locales.
			ctx.commit();
		} finally {
			ctx.close();
		}
		login("Right1pw");
		// The request names zz_B22B out of the two locales, and the answer must be that one, not
		// the other.
		assertEquals("zz_B22B", rcp("RcpServlet", "getUserLocale", "<Locale Localecode='zz_B22B'/>").getAttribute("LocaleCode"));
	}

	private static YFCElement authenticate(String password) throws Exception {
		// The action, the user and the URL-encoded password travel as query parameters on a GET.
		return read((HttpURLConnection) new URL(base + "YantraAuthenticationServlet?Action=Authenticate&UserID=rcpuser&Password="
				+ URLEncoder.encode(password, "UTF-8")).openConnection());
	}

	@Test
	void authenticationServletAnswersTheUsersOwnGroups() throws Exception {
		YFCElement auth = authenticate("Right1pw");
		assertEquals("true", auth.getAttribute("Authenticated"), auth.toString());
		// Exactly one Group, since the user belongs only to RCPMEMBER and RCPOTHER must not be
		// listed.
		assertEquals(1, auth.getChildren("Group").getTotalCount(), auth.toString());
		assertEquals("Members", auth.getChildElement("Group").getAttribute("GroupID"));
		YFCElement refused = authenticate("Wrong1pw");
		// A wrong password gives Authenticated false and Exception true, and the reply still came
		// with a success status, since read was able to parse it.
		assertFalse(refused.getBooleanAttribute("Authenticated"), refused.toString());
		assertEquals("true", refused.getAttribute("Exception"));
	}
}
