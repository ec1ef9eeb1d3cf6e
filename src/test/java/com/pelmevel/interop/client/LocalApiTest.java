/*
 * Calls APIs by name through the local client, using one environment created before all tests. It
 * checks four things: a registered API answers, and a common code can be created, listed and
 * deleted. It also checks that an unknown API is refused with its name, and that a failing API
 * leaves an alert row in the inbox tables. A last test builds its own factory from properties
 * naming another default protocol, and checks that the AUTO client still runs the API in process.
 */
package com.pelmevel.interop.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

/** APIs through the local API client, as the programs call them: the module config maps a name to its implementation. */
class LocalApiTest {

	private static YIFApi api;
	private static YFSEnvironment env;

	@BeforeAll
	static void setUp() throws Exception {
		// Called before the client is built, since every test here reaches the database through
		// the APIs.
		DerbySchema.ensure();
		api = YIFClientFactory.getInstance().getLocalApi();
		env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='LocalApiTest'/>").getDocument());
	}

	@Test
	void registeredApiRunsThroughItsImplementation() throws Exception {
		YFCDocument out = YFCDocument.getDocumentFor(api.invoke(env, "getServerList", YFCDocument.parse("<Server/>").getDocument()));
		assertEquals("Servers", out.getDocumentElement().getNodeName());
	}

	@Test
	void commonCodeCreatedListedAndDeleted() throws Exception {
		YFCDocument made = YFCDocument.getDocumentFor(api.invoke(env, "manageCommonCode",
				YFCDocument.parse("<CommonCode CodeType='LOCALAPI' CodeValue='A' OrganizationCode='DEFAULT'/>").getDocument()));
		String key = made.getDocumentElement().getAttribute("CommonCodeKey");
		assertTrue(key.trim().length() > 0, made.toString());
		YFCDocument list = YFCDocument.getDocumentFor(api.invoke(env, "getCommonCodeList",
				YFCDocument.parse("<CommonCode CodeType='LOCALAPI'/>").getDocument()));
		// Exactly one LOCALAPI code is expected. The test deletes its own record and checks for
		// zero, so a rerun starts from the same state.
		assertEquals(1, list.getDocumentElement().getChildren("CommonCode").getTotalCount(), list.toString());
		api.invoke(env, "manageCommonCode", YFCDocument.parse("<CommonCode Action='Delete' CommonCodeKey='" + key + "'/>").getDocument());
		list = YFCDocument.getDocumentFor(api.invoke(env, "getCommonCodeList", YFCDocument.parse("<CommonCode CodeType='LOCALAPI'/>").getDocument()));
		assertEquals(0, list.getDocumentElement().getChildren("CommonCode").getTotalCount(), list.toString());
	}

	@Test
	void unknownApiIsRefusedWithItsName() {
		YFSException e = assertThrows(YFSException.class,
				() -> api.invoke(env, "noSuchApi", YFCDocument.parse("<X/>").getDocument()));
		assertTrue(e.getMessage().contains("YCP0229") && e.getMessage().contains("noSuchApi"), e.getMessage());
	}

	@Test
	void failedApiRaisesAnAlertWithItsName() throws Exception {
		// Deleting a key that does not exist must fail. Any exception type is accepted, since only
		// the alert it leaves is checked.
		assertThrows(Exception.class, () -> api.invoke(env, "manageCommonCode",
				YFCDocument.parse("<CommonCode Action='Delete' CommonCodeKey='NOSUCHKEY'/>").getDocument()));
		// A separate context reads the inbox directly. The join keeps only alerts with an ApiName
		// reference, and the first such row is checked.
		com.pelmevel.ycp.core.YCPContext ctx = new com.pelmevel.ycp.core.YCPContext("admin", "LocalApiTest");
		try (java.sql.ResultSet rs = ctx.getConnection().createStatement().executeQuery(
				"SELECT I.EXCEPTION_TYPE, R.VALUE FROM YFS_INBOX I JOIN YFS_INBOX_REFERENCES R ON R.INBOX_KEY = I.INBOX_KEY"
						+ " WHERE R.NAME = 'ApiName'")) {
			assertTrue(rs.next(), "no alert was raised");
			// Values are trimmed before comparing, so padding stored in the columns does not
			// affect the result.
			assertEquals("UIEXCEPTION", rs.getString(1).trim());
			assertEquals("manageCommonCode", rs.getString(2).trim());
		} finally {
			// Closed in finally so the connection is released even when an assertion fails.
			ctx.close();
		}
	}

	@Test
	void autoClientWithAnotherDefaultProtocolRunsLocally() throws Exception {
		Properties p = new Properties();
		// REMOTE is set as the default protocol. The AUTO client must still answer locally,
		// because no remote server exists in this test.
		p.setProperty("yif.apifactory.protocol", "REMOTE");
		// A fresh factory built from these properties keeps the setting out of the shared
		// singleton that the other tests use.
		YIFApi auto = new YIFClientFactoryImpl(new YIFClientProperties(p)).getApi("AUTO");
		YFCDocument out = YFCDocument.getDocumentFor(auto.invoke(env, "getServerList", YFCDocument.parse("<Server/>").getDocument()));
		assertEquals("Servers", out.getDocumentElement().getNodeName());
	}
}
