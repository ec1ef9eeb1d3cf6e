package com.pelmevel.app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.pelmevel.ycp.common.VersionManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.mdm.ModuleManager;

/**
 * The configurator's version check, as it runs after the login: the shipped version file is intact (its checksum is
 * the info.version the build writes) and its base version is the one the server answers for its module ysc.
 */
class StandaloneConfigClientTest {

	@Test
	void shippedClientVersionIsIntactAndMatchesTheServers() {
		StandaloneConfigClient._options = new HashMap<String, String>();
		VersionManager.addModuleVersion(ModuleManager.getInstance().getModule("ysc"));
		final YFCDocument serverVersions = YFCDocument.getDocumentFor(VersionManager.getVersionsXML().getString());
		final String[] clientVersion = new String[1];
		ConfigClient client = (ConfigClient) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ConfigClient.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getServerVersionXML":
						return serverVersions;
					case "setClientVersionText":
						clientVersion[0] = (String) args[0];
						return null;
					case "getClientVersionText":
						return clientVersion[0];
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});

		// throws when the file is changed, info.version is missing or the base versions differ
		StandaloneConfigClient._processVersions(client);
		assertEquals(serverVersions.getDocumentElement().getChildElement("Version").getAttribute("Version"), clientVersion[0]);
	}
}
