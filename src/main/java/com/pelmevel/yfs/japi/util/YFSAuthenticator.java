package com.pelmevel.yfs.japi.util;

import java.util.Map;

/**
 * An external authenticator named by the property yfs.security.authenticator: checks the login id
 * and password and throws when they are refused (YFSUseInternalAuthException to have the internal
 * check decide). The entries of the returned map, when not null, are added to the login output.
 */
public interface YFSAuthenticator {
	Map authenticate(String loginId, String password) throws Exception;
}
