/*
 * Registers one class, through configuration properties, as the implementation of six user exits.
 * It then drives password change and reset, access-token creation and the life of an alert through
 * the local API, to check that each exit is called and its answer used. setUp runs once and
 * creates the organization UEORG, which the test user belongs to; all tests share the environment.
 */
package com.pelmevel.ycp.japi.ue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/** The user exits set in the properties are called by the APIs their interfaces name, and their answers are used. */
class UserExitLocalTest {

	/** One class for every exit: a password holding "123" is refused, ConfirmPassword must match. */
	public static class Exits implements YCPAccessTokenGenerationUE, YCPBeforeCreateExceptionUE, YCPCheckPasswordsMatchUE,
			YCPExceptionChangeNotificationUE, YCPGeneratePasswordUE, YCPValidateChangedPasswordUE {
		/**
		 * Status values passed to the change-notification exit, in the order of the calls; the
		 * list is static, so it persists across tests.
		 */
		static final List<String> notified = new CopyOnWriteArrayList<String>();

		private static Document doc(String xml) {
			return YFCDocument.getDocumentFor(xml).getDocument();
		}

		private static YFCElement root(Document d) {
			return YFCDocument.getDocumentFor(d).getDocumentElement();
		}

		/**
		 * The token is built from the UserName of the input.
		 */
		public Document createAccessToken(YFSEnvironment env, Document in) {
			return doc("<AccessToken GeneratedToken='token-of-" + root(in).getAttribute("UserName") + "'/>");
		}

		/**
		 * Changes the input in place and returns it, so the Description set here is the one stored
		 * with the alert.
		 */
		public Document beforeCreateException(YFSEnvironment env, Document in) {
			root(in).setAttribute("Description", "from the user exit");
			return in;
		}

		/**
		 * Status is the text true or false, taken from String.equals of NewPassword and
		 * ConfirmPassword.
		 */
		public Document checkPasswordsMatch(YFSEnvironment env, Document in) {
			YFCElement u = root(in);
			return doc("<PasswordMatchResponse Status='" + u.getAttribute("NewPassword").equals(u.getAttribute("ConfirmPassword")) + "'/>");
		}

		public void exceptionChangeNotification(YFSEnvironment env, Document in) {
			notified.add(root(in).getAttribute("Status"));
		}

		/**
		 * The password is Made4 followed by the LoginID, so Made4ueuser for ueuser.
		 */
		public Document generatePassword(YFSEnvironment env, Document in) {
			return doc("<User NewPassword='Made4" + root(in).getAttribute("LoginID") + "'/>");
		}

		/**
		 * Any NewPassword containing 123 gives Status false; the description no 123 is sent with
		 * every answer.
		 */
		public Document validateChangedPassword(YFSEnvironment env, Document in) {
			boolean ok = !root(in).getAttribute("NewPassword").contains("123");
			return doc("<UserAuth Status='" + ok + "' ErrorDescription='no 123'/>");
		}
	}

	private static YIFApi api;
	private static YFSEnvironment env;

	@BeforeAll
	static void setUp() throws Exception {
		DerbySchema.ensure();
		// Each exit property is set to this class's name before the API is created.
		for (String ue : new String[] { "ycp.ue.generateAccessToken.class", "ycp.ue.checkPasswordsMatch.class",
				"ycp.ue.validateChangedPassword.class", "ycp.ue.generatePassword.class", "ycp.ue.beforeCreateException.class",
				"ycp.ue.exceptionChangeNotification.class" }) {
			YFCConfigurator.getInstance().setProperty(ue, Exits.class.getName());
		}
		api = YIFClientFactory.getInstance().getLocalApi();
		env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='UserExitLocalTest'/>").getDocument());
		call("createOrganizationHierarchy", "<Organization OrganizationCode='UEORG'><CorporatePersonInfo City='Dallas'/></Organization>");
	}

	private static YFCElement call(String apiName, String xml) throws Exception {
		Document out = api.invoke(env, apiName, YFCDocument.parse(xml).getDocument());
		// An API that returns no document gives null here.
		return out == null ? null : YFCDocument.getDocumentFor(out).getDocumentElement();
	}

	/**
	 * Returns the text of the exception the call must throw, so a test can see which exit refused
	 * it.
	 */
	private static String refused(String apiName, String xml) {
		return assertThrows(Exception.class, () -> call(apiName, xml)).toString();
	}

	@Test
	void passwordChangeIsJudgedByTheExitsAndResetGivesTheGeneratedPassword() throws Exception {
		call("createUserHierarchy", "<User Loginid='ueuser' Password='First1pw' Username='UE' OrganizationKey='UEORG'/>");
		String change = "<User LoginID='ueuser' OldPassword='First1pw' NewPassword='";
		// A confirm password that does not match gives an error naming the exit's property, and a
		// password holding 123 gives the exit's description. The accepted change then logs in with
		// the new password.
		assertTrue(refused("changePassword", change + "Second2pw' ConfirmPassword='Other3pw'/>").contains("ycp.ue.checkPasswordsMatch.class"));
		assertTrue(refused("changePassword", change + "Pass123pw' ConfirmPassword='Pass123pw'/>").contains("no 123"));
		call("changePassword", change + "Second2pw' ConfirmPassword='Second2pw'/>");
		assertEquals("ueuser", call("login", "<Login LoginID='ueuser' Password='Second2pw'/>").getAttribute("LoginID"));

		// The reset returns the password the exit made up, and that password then logs in.
		YFCElement reset = call("requestPasswordReset", "<User LoginID='ueuser'/>");
		assertEquals("Made4ueuser", reset.getAttribute("NewPassword"), reset.toString());
		assertEquals("ueuser", call("login", "<Login LoginID='ueuser' Password='Made4ueuser'/>").getAttribute("LoginID"));
	}

	@Test
	void accessTokenIsTheOneTheExitGeneratesForItsUser() throws Exception {
		// The input's UserId comes back from the exit as token-of-ueowner, so the API passes it to
		// the exit as UserName and returns GeneratedToken as TokenValue.
		assertEquals("token-of-ueowner", call("createAccessToken", "<AccessToken UserId='ueowner'/>").getAttribute("TokenValue"));
	}

	@Test
	void alertIsCompletedBeforeCreationAndItsStatusChangeIsNotified() throws Exception {
		// The input has no Description, so the stored one must come from the exit.
		YFCElement alert = call("createException", "<Inbox ExceptionType='UELATE'/>");
		assertEquals("from the user exit", alert.getAttribute("Description"), alert.toString());
		String key = "InboxKey='" + alert.getAttribute("InboxKey") + "'";
		// The three calls that follow (assign, resolve, and change to CLOSED) yield exactly two
		// notifications: WIP first, then CLOSED.
		call("assignException", "<Inbox " + key + " AssignedToUserKey='ueclerk'/>");
		call("resolveException", "<Inbox " + key + "/>");
		call("changeException", "<Inbox " + key + " Status='CLOSED'/>");
		assertEquals("[WIP, CLOSED]", Exits.notified.toString());
	}
}
