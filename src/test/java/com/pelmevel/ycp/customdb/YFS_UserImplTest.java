/*
 * Checks password handling of YFS_UserImpl without a database. readXML of a Password attribute
 * stores a value other than the plain text, together with a salt and a last-changed date.
 * isValidLogin compares a plain password against the stored one, and an inactive flag blocks the
 * login.
 */
package com.pelmevel.ycp.customdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.junit.jupiter.api.Test;

/** Password storage and the login check of a user held in memory. */
class YFS_UserImplTest {

	/**
	 * A User element with the fixed login jdoe and the given Password attribute.
	 */
	private static YFCElement user(String password) {
		YFCElement e = YFCDocument.createDocument("User").getDocumentElement();
		e.setAttribute("Loginid", "jdoe");
		e.setAttribute("Password", password);
		return e;
	}

	@Test
	void passwordIsStoredHashedAndChecked() {
		YFS_UserImpl u = new YFS_UserImpl();
		u.readXML(user("s3cret"));
		// The stored value differs from the plain text, and the check is case-sensitive: S3cret
		// and the empty string are both refused.
		assertNotEquals("s3cret", u.getPassword());
		assertNotNull(u.getPwdlastchangedonDate());
		assertTrue(u.isValidLogin(null, "s3cret", null));
		assertFalse(u.isValidLogin(null, "S3cret", null));
		assertFalse(u.isValidLogin(null, "", null));
	}

	@Test
	void rereadingTheStoredHashKeepsThePassword() {
		YFS_UserImpl u = new YFS_UserImpl();
		u.readXML(user("s3cret"));
		String hash = u.getPassword(), salt = u.getSalt();
		// Once the record is no longer new, reading back the stored value as Password leaves both
		// the value and the salt unchanged, so the original password still logs in.
		u.setNewRecord(false);
		u.readXML(user(hash));
		assertEquals(hash, u.getPassword());
		assertEquals(salt, u.getSalt());
		assertTrue(u.isValidLogin(null, "s3cret", null));
	}

	@Test
	void inactiveUserCannotLogIn() {
		YFS_UserImpl u = new YFS_UserImpl();
		u.readXML(user("s3cret"));
		// With Activateflag set to N, even the right password is refused.
		u.setActivateflag("N");
		assertFalse(u.isValidLogin(null, "s3cret", null));
	}
}
