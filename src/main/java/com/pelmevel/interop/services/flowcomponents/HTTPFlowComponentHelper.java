/*
 * Copies the attributes of a property element onto an HTTPFlowComponent, setting its URL and
 * filling its HTTPS parameters. The component's init must still run afterwards, because that is
 * where the URL is checked and the client is built from these settings.
 */
package com.pelmevel.interop.services.flowcomponents;

import com.pelmevel.interop.services.httpclient.HttpsParameters;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

/**
 * Configures an HTTP component from a property element: URL, and for https URLs TrustStore,
 * TrustStoreType, TrustStorePassword, KeyStore, KeyStoreType, KeyStorePassword, HostNameVerifier
 * and the Y/N flags DisableTrustStore, DisableKeyStore, DisableHostnameVerification.
 */
public class HTTPFlowComponentHelper {

	public static void initHTTPFlowComponent(HTTPFlowComponent comp, YFCElement propElem) {
		// A missing element fails before anything is set, so the component is left unchanged.
		if (propElem == null) {
			throw new YFCException("No properties given for the HTTP component");
		}
		comp.setURL(propElem.getAttribute("URL"));
		// This is the component's own parameters object, so each setter below changes the
		// component in place.
		HttpsParameters p = comp.getHttpsParameters();
		p.setTrustStore(propElem.getAttribute("TrustStore"));
		// When the attribute is absent, the type defaults to JKS; the key store type below does
		// the same.
		p.setTrustStoreType(propElem.getAttribute("TrustStoreType", "JKS"));
		p.setTrustStorePassword(propElem.getAttribute("TrustStorePassword"));
		p.setKeyStore(propElem.getAttribute("KeyStore"));
		p.setKeyStoreType(propElem.getAttribute("KeyStoreType", "JKS"));
		p.setKeyStorePassword(propElem.getAttribute("KeyStorePassword"));
		p.setHostNameVerifier(propElem.getAttribute("HostNameVerifier"));
		// Each of the three flags is off unless the attribute says otherwise.
		p.setDisableTrustStore(propElem.getBooleanAttribute("DisableTrustStore", false));
		p.setDisableKeyStore(propElem.getBooleanAttribute("DisableKeyStore", false));
		p.setDisableHostnameVerification(propElem.getBooleanAttribute("DisableHostnameVerification", false));
	}
}
