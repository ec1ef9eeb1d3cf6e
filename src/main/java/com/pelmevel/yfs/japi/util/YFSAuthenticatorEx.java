package com.pelmevel.yfs.japi.util;

import com.pelmevel.yfc.dom.YFCElement;

import java.util.Map;

/**
 * An external authenticator (property yfs.security.authenticator) that gets the login element
 * (Loginid, Password) and the stored user as XML, and throws when the login is refused. The
 * entries of the returned map, when not null, are added to the login output.
 */
public interface YFSAuthenticatorEx {
	Map authenticate(YFCElement loginElement, YFCElement userElement) throws Exception;
}
