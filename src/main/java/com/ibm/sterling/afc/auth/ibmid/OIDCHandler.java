package com.ibm.sterling.afc.auth.ibmid;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handler for the OIDC Authentication mechanism.
 * The job of this Interface is to return a unique ID that the Sterling Platform
 * can use to identify the user
 *
 */

public interface OIDCHandler {
	/**
	 * Implementations return identity attributes keyed by name; IBMIDBlueIdImpl keys them by its
	 * configured claim names.
	 */
	public HashMap<String,String> getUniqueID(HttpServletRequest req, HttpServletResponse res) throws Exception;
	public void logout(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
