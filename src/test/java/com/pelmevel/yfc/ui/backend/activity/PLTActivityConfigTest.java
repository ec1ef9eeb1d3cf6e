/*
 * Tests the activity config manager through its shared singleton. Before each test the manager is
 * cleared and given fixed metadata: the events login and logout, and one listener, audit,
 * associated only with login. Each test then builds configs fluently and passes them to addConfig,
 * which checks every event and listener pair against that metadata. Server associations refer to
 * configs by id, and they block removal of those configs unless removal is forced.
 */
package com.pelmevel.yfc.ui.backend.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.obbenor.baseutil.SCXmlUtil;

/** Activity configs checked against the event and listener metadata of the manager. */
class PLTActivityConfigTest {

	/**
	 * The same instance serves every test, so state would leak between tests without clearAll in
	 * both the setup and the teardown.
	 */
	private final PLTActivityConfigManager manager = PLTActivityConfigManager.getInstance();

	@BeforeEach
	void metadata() {
		// Clearing first means addEvent and addListener start from empty metadata, not from what
		// an earlier test or class left behind.
		manager.clearAll();
		// Only the login to audit association exists, so audit on logout must be rejected in
		// configIsCheckedAgainstTheMetadata.
		manager.getConfigMetadata().addEvent(new PLTActivityEventDefinition("login", "User login"))
				.addEvent(new PLTActivityEventDefinition("logout", "User logout"))
				.addListener(new PLTActivityEventListenerDefinition("audit", "com.example.Audit", "Audit trail"))
				.associate("login", "audit");
	}

	@AfterEach
	void clear() {
		manager.clearAll();
	}

	@Test
	void deepXmlCarriesTheListenerDefinitions() {
		PLTActivityConfig config = new PLTActivityConfig().setId("c1").setName("Config").addEventListener("login", "audit");
		// The config itself holds only the ids login and audit. The description and class checked
		// below come from the manager's metadata, so the config is registered before getXML(true)
		// is called.
		manager.addConfig(config);
		Element el = config.getXML(true);
		Element event = SCXmlUtil.getChildElement(el, "Event");
		assertEquals("User login", event.getAttribute("description"));
		Element listener = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(event, "Listeners"), "Listener");
		assertEquals("Listener", listener.getTagName());
		assertEquals("com.example.Audit", listener.getAttribute("class"));
	}

	@Test
	void configIsCheckedAgainstTheMetadata() {
		// Here the event exists but audit is not associated with it, which gives the specific
		// error code. An event that is not defined at all, as in the second case, is rejected too,
		// and its code is not checked.
		PLTActivityTrackingConfigException notApplicable = assertThrows(PLTActivityTrackingConfigException.class,
				() -> manager.addConfig(new PLTActivityConfig().setId("c2").setName("C").addEventListener("logout", "audit")));
		assertEquals("activity_event_listener_not_applicable_for_event", notApplicable.getLastErrorCode());
		assertThrows(PLTActivityTrackingConfigException.class,
				() -> manager.addConfig(new PLTActivityConfig().setId("c3").setName("C").addEventListener("nosuch", "audit")));
		// A rejected config is not stored under its id.
		assertTrue(!manager.hasConfig("c2") && !manager.hasConfig("c3"));
	}

	@Test
	void serverAssociationNeedsAKnownConfigAndBlocksItsRemoval() {
		assertThrows(PLTActivityTrackingConfigException.class,
				() -> manager.addServerConfigAssociation(new PLTServerConfigAssociation("srv", "missing")));
		manager.addConfig(new PLTActivityConfig().setId("c1").setName("Config"));
		manager.addServerConfigAssociation(new PLTServerConfigAssociation("srv", "c1"));
		assertTrue(manager.hasAssociatedConfigs("srv"));
		// Plain removal fails while srv still refers to c1. The forced call that follows removes
		// both the config and the association.
		assertThrows(PLTActivityTrackingConfigException.class, () -> manager.removeConfig("c1"));
		manager.removeConfig("c1", true);
		assertTrue(!manager.hasConfig("c1") && !manager.hasAssociatedConfigs("srv"));
	}
}
