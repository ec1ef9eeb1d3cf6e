/*
 * Decides once, when the class loads, whether API calls must be authenticated. If they must, it
 * logs an environment stub in through the local API before the stub is used. The static block
 * reads the yfs.authenticate.api property into a flag. authenticateEnvironment returns early when
 * that flag is off or the stub is already marked authenticated. Otherwise it sends the stub's user
 * id and password as a Login document and stores the returned UserToken on the stub.
 */
package com.pelmevel.interop.services.security;

import com.pelmevel.interop.client.InteropEnvStub;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientCreationException;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public class YIFAuthenticationHook {

	private static final String YFS_AUTHENTICATE_API = "yfs.authenticate.api";

	/**
	 * Stays false when the property is empty or unset.
	 */
	private static boolean authenticationRequired = false;

	static {
		if (!YFCCommon.isVoid(YFSSystem.getProperty(YFS_AUTHENTICATE_API))) {
			String authenticateProp = YFSSystem
					.getProperty(YFS_AUTHENTICATE_API);
			// Because && binds tighter than ||, any non-empty value other than N or false (in any
			// case) turns authentication on. For example "yes" gives true, while "n" leaves it
			// false.
			if (authenticateProp.equalsIgnoreCase("Y")
					|| authenticateProp.equalsIgnoreCase("true")
					|| !authenticateProp.equalsIgnoreCase("N")
					&& !authenticateProp.equalsIgnoreCase("false"))
				authenticationRequired = true;
		}
	}

	public static boolean getAuthenticationRequired() {

		return authenticationRequired;

	}

	public static void authenticateEnvironment(InteropEnvStub envStub)
			throws YFSException, RemoteException {

		if (authenticationRequired == false)
			return;

		if (envStub.getAuthenticated() == true)
			return;

		try {

			YIFApi api = YIFClientFactory.getInstance().getLocalApi();

			YFCDocument loginDoc = YFCDocument.createDocument("Login");

			loginDoc.getDocumentElement().setAttribute("LoginID",
					envStub.getUserId());
			loginDoc.getDocumentElement().setAttribute("Password",
					envStub.getPassword());

			// The stub itself is passed as the environment of the login call, so login runs under
			// the same stub it is authenticating.
			Document loginReturn = api.login(envStub, loginDoc.getDocument());

			envStub.setTokenID(loginReturn.getDocumentElement().getAttribute(
					"UserToken"));
			// The flag is set only after the token is stored, so a failed login leaves the stub
			// unauthenticated and the next call tries again.
			envStub.setAuthenticated(true);
		} catch (YIFClientCreationException e) {

			throw new YFCException(e);

		}

	}
}
