package com.pelmevel.ycp.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.YFSEnvironment;

/** The platform APIs of YCPApiImpl through the local API client on embedded Derby. */
class YCPApiLocalTest {

	private static YIFApi api;
	private static YFSEnvironment env;

	@BeforeAll
	static void setUp() throws Exception {
		DerbySchema.ensure();
		api = YIFClientFactory.getInstance().getLocalApi();
		env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='YCPApiLocalTest'/>").getDocument());
	}

	private static YFCElement call(String apiName, String xml) throws Exception {
		org.w3c.dom.Document out = api.invoke(env, apiName, YFCDocument.parse(xml).getDocument());
		return out == null ? null : YFCDocument.getDocumentFor(out).getDocumentElement();
	}

	/** The error of a refused call, as its XML text. */
	private static String refused(String apiName, String xml) {
		return assertThrows(Exception.class, () -> call(apiName, xml)).toString();
	}

	private static void createOrg(String code) throws Exception {
		call("createOrganizationHierarchy", "<Organization OrganizationCode='" + code + "' OrganizationName='Org " + code
				+ "'><CorporatePersonInfo FirstName='A' City='Dallas'/></Organization>");
	}

	@Test
	void createdOrganizationIsListedAndOneWithoutCorporateAddressIsRefused() throws Exception {
		createOrg("B2ORG");
		YFCElement list = call("getOrganizationList", "<Organization OrganizationCode='B2ORG'/>");
		assertEquals(1, list.getChildren("Organization").getTotalCount(), list.toString());
		assertEquals("Org B2ORG", list.getChildElement("Organization").getAttribute("OrganizationName"));
		assertTrue(list.getChildElement("Organization").getAttribute("CorporateAddressKey").trim().length() > 0, list.toString());

		assertTrue(refused("createOrganizationHierarchy", "<Organization OrganizationCode='B2NOADDR'/>").contains("YCP0201"));
		assertTrue(refused("createOrganizationHierarchy",
				"<Organization OrganizationCode='B2SELF' InheritConfigFromEnterprise='B2SELF'><CorporatePersonInfo City='X'/></Organization>")
				.contains("YCP0255"));
	}

	@Test
	void createdUserLogsInWithItsPasswordOnly() throws Exception {
		createOrg("B3ORG");
		YFCElement user = call("createUserHierarchy", "<User Loginid='b3user' Password='Secret1x' Username='B3' OrganizationKey='B3ORG'/>");
		assertFalse(user.hasAttribute("Password"), user.toString());

		YFCElement login = call("login", "<Login LoginID='b3user' Password='Secret1x'/>");
		assertEquals("b3user", login.getAttribute("LoginID"), login.toString());
		assertTrue(login.getAttribute("UserToken").trim().length() > 0, login.toString());

		assertTrue(refused("login", "<Login LoginID='b3user' Password='wrong'/>").contains("YCP0084"));
		assertTrue(refused("login", "<Login LoginID='nosuchuser' Password='Secret1x'/>").contains("YCP0084"));
	}

	@Test
	void changedPasswordReplacesTheOldOneAndWrongOrSameOldPasswordIsRefused() throws Exception {
		createOrg("B5ORG");
		call("createUserHierarchy", "<User Loginid='b5user' Password='First1pw' Username='B5' OrganizationKey='B5ORG'/>");

		assertTrue(refused("changePassword", "<User LoginID='b5user' OldPassword='nope' NewPassword='Second2pw'/>").contains("YCP0057"));
		assertTrue(refused("changePassword", "<User LoginID='b5user' OldPassword='First1pw' NewPassword='First1pw'/>").contains("YCP0058"));

		call("changePassword", "<User LoginID='b5user' OldPassword='First1pw' NewPassword='Second2pw'/>");
		assertEquals("b5user", call("login", "<Login LoginID='b5user' Password='Second2pw'/>").getAttribute("LoginID"));
		assertTrue(refused("login", "<Login LoginID='b5user' Password='First1pw'/>").contains("YCP0084"));
	}

	@Test
	void createdCalendarIsReadBack() throws Exception {
		createOrg("B8ORG");
		YFCElement made = call("createCalendar", "<Calendar CalendarId='B8CAL' OrganizationCode='B8ORG' CalendarDescription='Work days'/>");
		assertTrue(made.getAttribute("CalendarKey").trim().length() > 0, made.toString());
		YFCElement read = call("getCalendarDetails", "<Calendar CalendarId='B8CAL' OrganizationCode='B8ORG'/>");
		assertEquals(made.getAttribute("CalendarKey"), read.getAttribute("CalendarKey"), read.toString());
		assertEquals("B8ORG", read.getAttribute("OrganizationCode"));
	}

	@Test
	void pipelineIsNotDeterminedFromAWrongInput() {
		assertTrue(refused("determinePipeline", "<Pipeline ProcessType='ORDER'/>").contains("YFS10363"));
		assertTrue(refused("determinePipeline", "<DeterminePipelineInput><ConditionVariables/></DeterminePipelineInput>").contains("YFS10364"));
	}

	@Test
	void teamMemberIsAuthorizedForTheTeamDocumentTypesOnly() throws Exception {
		createOrg("TMORG");
		call("createUserHierarchy", "<User Loginid='tmuser' Password='Team1pwd' Username='TM' OrganizationKey='TMORG'/>");
		YFCElement team = call("manageTeam", "<Team TeamId='T1' OrganizationCode='TMORG' Description='Orders'>"
				+ "<TeamDocTypeList><TeamDocType DocumentType='0001'/></TeamDocTypeList>"
				+ "<TeamMemberList><TeamMember Loginid='tmuser'/></TeamMemberList></Team>");
		assertEquals("tmuser", team.getChildElement("TeamMemberList").getChildElement("TeamMember").getAttribute("Loginid"), team.toString());
		YFCElement list = call("getTeamList", "<Team OrganizationCode='TMORG'/>");
		assertEquals(1, list.getChildren().getTotalCount(), list.toString());

		call("authorizeUser", "<User Loginid='tmuser' DocumentType='0001'/>");
		assertTrue(refused("authorizeUser", "<User Loginid='tmuser' DocumentType='0005'/>").contains("DATA_SECURITY_NOT_AUTHORIZED"));
	}

	@Test
	void ruleOfAnEnabledPasswordPolicyRefusesAShortPassword() throws Exception {
		createOrg("B5RULE");
		call("managePasswordPolicy", "<PasswordPolicy PasswordPolicyKey='B5POL' Name='Strict' OrganizationCode='B5RULE' Status='1'/>");
		call("managePasswordRuleDefn", "<PasswordRuleDefn PasswordRuleDefnKey='B5DEF' Name='Length' Type='PASSWORD' OrganizationCode='B5RULE'/>");
		call("managePasswordRuleCfg", "<PasswordRuleCfg PasswordPolicyKey='B5POL' PasswordRuleDefnKey='B5DEF'"
				+ " Params='&lt;ParamList&gt;&lt;Param Name=&quot;MinLength&quot; Value=&quot;12&quot;/&gt;&lt;/ParamList&gt;'/>");
		call("createUserHierarchy", "<User Loginid='b5rule' Password='Long1password' Username='R' OrganizationKey='B5RULE' PwdPolicyKey='B5POL'/>");

		assertTrue(refused("changePassword", "<User LoginID='b5rule' OldPassword='Long1password' NewPassword='Short1pw'/>").contains("YCP0059"));
		call("changePassword", "<User LoginID='b5rule' OldPassword='Long1password' NewPassword='Longer2password'/>");
	}
}
