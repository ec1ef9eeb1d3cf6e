/*
 * Replaces the static screen definitions with a small Screens document before each test and clears
 * them after it, so every lookup reads only that document. The checks cover form lookup by tag
 * name, the values read from a form element and its enclosing Entity, and the permanent-record
 * check. They also cover how getFilterData fills an output element from static, dynamic and
 * remove-empty settings, plus three YCPDomUtils helpers.
 */
package com.pelmevel.ycp.ui.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.ycp.common.YCPDomUtils;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The screen definitions the configurator's forms are looked up in, and the input a screen builds from them. */
class YCPUIScreenManagerTest {

	@BeforeEach
	void screens() {
		// One Entity holds forms YCPPM001 and YCPPM002 as child elements named by the form; the
		// primary key attribute sits on the Entity, not on the form.
		YCPUIScreenManager.screens = YFCDocument.getDocumentFor(
				"<Screens><Entity EntityName='Organization' PrimaryKeyAttributeName='OrganizationKey'>"
						+ "<YCPPM001 TableName='YFS_ORGANIZATION' SectionName='Org'>"
						+ "<ConfigurationAttributes><App ApplicationCode='oms' PermissionId='P1' IsPrimary='Y'/></ConfigurationAttributes>"
						+ "<Subscription FullListChildTag='User' PermanentAttribute='IsSystem'/>"
						+ "</YCPPM001><YCPPM002 RuleName='RULE'/></Entity></Screens>");
	}

	@AfterEach
	void clear() {
		// Resetting the static field keeps this document from leaking into other tests in the same
		// JVM.
		YCPUIScreenManager.screens = null;
	}

	@Test
	void formLookup() {
		assertTrue(YCPUIScreenManager.doesFormExist("YCPPM001"));
		assertFalse(YCPUIScreenManager.doesFormExist("YCPPM999"));
		// A null name gives false rather than an exception.
		assertFalse(YCPUIScreenManager.doesFormExist(null));
		YCPUIScreenManager m = new YCPUIScreenManager("YCPPM001");
		assertEquals("YFS_ORGANIZATION", m.getScreenTableName());
		assertEquals("Org", m.getScreenSectionName());
		// YCPPM001 has no RuleName attribute, so the rule name is null, while YCPPM002 has one.
		assertNull(m.getScreenRuleName());
		assertEquals("OrganizationKey", m.getPrimaryKeyAttribute());
		assertEquals("P1", m.getConfigurationAttributes().getChildElement("App").getAttribute("PermissionId"));
		assertEquals("User", m.getSubscriptionFullListChildTag());
		assertEquals("RULE", new YCPUIScreenManager("YCPPM002").getScreenRuleName());
		// Unlike doesFormExist, which answers false, constructing a manager for an unknown form
		// throws YFCException.
		assertThrows(YFCException.class, () -> new YCPUIScreenManager("YCPPM999"));
	}

	@Test
	void permanentRecord() {
		YCPUIScreenManager m = new YCPUIScreenManager("YCPPM001");
		YFCElement user = YFCDocument.getDocumentFor("<User IsSystem='Y'/>").getDocumentElement();
		// The Subscription's PermanentAttribute names IsSystem, so Y makes the record permanent
		// and N does not. YCPPM002 has no Subscription and gives false even for the same record.
		assertTrue(m.isRecordPermanent(user));
		user.setAttribute("IsSystem", "N");
		assertFalse(m.isRecordPermanent(user));
		assertFalse(new YCPUIScreenManager("YCPPM002").isRecordPermanent(user));
	}

	@Test
	void filterDataTakesDynamicValuesByPathAndDropsEmptyNodes() {
		// Static values are copied as given. '@NodeKey' reads from the source element itself, and
		// 'xml:/Input/Org@Code' walks from the root Input to its Org child, giving O1. 'Nope@X'
		// matches nothing, so no attribute is written, and the empty OrgRoleList is dropped.
		YFCElement node = YFCDocument.getDocumentFor("<Table><StaticAttributes Status='A'><OrgRoleList/></StaticAttributes>"
				+ "<DynamicAttributes NodeKey='@NodeKey' Org='xml:/Input/Org@Code' Missing='Nope@X'/>"
				+ "<RemoveEmptyNodes><R NodeToBeRemoved='OrgRoleList'/></RemoveEmptyNodes></Table>").getDocumentElement();
		YFCElement from = YFCDocument.getDocumentFor("<Input NodeKey='N1'><Org Code='O1'/></Input>").getDocumentElement();
		YFCElement out = YFCDocument.createDocument("Out").getDocumentElement();
		new YCPUIScreenManager("YCPPM001").getFilterData(from, out, node);
		assertEquals("A", out.getAttribute("Status"));
		assertEquals("N1", out.getAttribute("NodeKey"));
		assertEquals("O1", out.getAttribute("Org"));
		assertFalse(out.hasAttribute("Missing"));
		assertNull(out.getChildElement("OrgRoleList"));
	}

	@Test
	void domUtils() {
		YFCElement rules = YFCDocument.getDocumentFor("<RulesList><Rules RuleSetFieldName='A' RuleSetValue='1'/>"
				+ "<Rules RuleSetFieldName='B'/><Rules RuleSetValue='x'/></RulesList>").getDocumentElement();
		// Each Rules element becomes an attribute on rules, named by RuleSetFieldName and valued
		// by RuleSetValue. A gets 1, and B, which has no value, is still added with an empty
		// value.
		YCPDomUtils.convertElementsIntoAttributes(rules, rules, "RuleSetFieldName", false, "RuleSetValue", false);
		assertEquals("1", rules.getAttribute("A"));
		assertEquals("", rules.getAttribute("B"));
		assertTrue(rules.hasAttribute("B"));

		YFCElement theme = YFCDocument.getDocumentFor("<Themes><Theme><Font Name='a' FontSize='1'/><Font Name='b' FontSize='2'/>"
				+ "<Color Name='b'/></Theme></Themes>").getDocumentElement();
		// Searches Font elements only, so Color Name='b' is passed over and the second Font, with
		// FontSize 2, is returned.
		assertEquals("2", YCPDomUtils.getMatchingElement(theme, "Name", "b", "Font").getAttribute("FontSize"));
		assertNull(YCPDomUtils.getMatchingElement(theme, "Name", "c", "Font"));
		// A path with no @attribute part gives null.
		assertNull(YCPDomUtils.getAttributeFromPath(theme, "Theme/Font"));
	}
}
