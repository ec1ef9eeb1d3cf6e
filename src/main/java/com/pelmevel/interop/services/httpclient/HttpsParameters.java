/*
 * Holds HTTPS settings as plain properties: trust and key store locations, types, passwords and
 * manager algorithms, on/off flags, and class names of a hostname verifier and a URL stream
 * handler. Store locations pass through YFCVariableResolver when set, while every other value is
 * stored as given. The two class-name properties are turned into new objects by reflection each
 * time their getters run.
 */
package com.pelmevel.interop.services.httpclient;

import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCVariableResolver;

import java.net.URLStreamHandler;

import javax.net.ssl.HostnameVerifier;

public class HttpsParameters {
	/**
	 * Both store types start as JKS and change only through their setters.
	 */
	private String _trustStoreType = "JKS";
	private String _trustStore;
	private String _trustStorePassword;
	private String _keyStoreType = "JKS";
	private String _keyStore;
	private String _keyStorePassword;
	/**
	 * The algorithms and class names stay null until set.
	 */
	private String trustManagerAlgorithm = null;
	private String keyManagerAlgorithm = null;
	private String hostNameVerifier = null;
	private String urlStreamHandler = null;
	/**
	 * Every flag starts false.
	 */
	private boolean disableHostnameVerification = false;
	private boolean disableTrustStore = false;
	private boolean disableKeyStore = false;
	private boolean setSystemKeystore = false;
	private boolean setSystemTruststore = false;

	public void setTrustStore(String trustStore) {
		// Resolved once here, so getTrustStore returns the resolved text rather than the
		// configured one.
		this._trustStore = YFCVariableResolver.getResolvedString(trustStore);
	}

	public String getTrustStore() {
		return _trustStore;
	}

	public void setTrustStoreType(String trustStoreType) {
		this._trustStoreType = trustStoreType;
	}

	public String getTrustStoreType() {
		return _trustStoreType;
	}

	public void setTrustStorePassword(String trustStorePassword) {
		this._trustStorePassword = trustStorePassword;
	}

	public String getTrustStorePassword() {
		return _trustStorePassword;
	}

	public void setKeyStoreType(String keyStoreType) {
		_keyStoreType = keyStoreType;
	}

	public String getKeyStoreType() {
		return _keyStoreType;
	}

	public void setKeyStore(String keyStore) {
		this._keyStore = YFCVariableResolver.getResolvedString(keyStore);
	}

	public String getKeyStore() {
		return _keyStore;
	}

	public void setKeyStorePassword(String keyStorePassword) {
		this._keyStorePassword = keyStorePassword;
	}

	public String getKeyStorePassword() {
		return _keyStorePassword;
	}

	/**
	 * Reads the flag; this getter is named without the is prefix, unlike isSetSystemKeystore.
	 */
	public boolean disableHostnameVerification() {
		return disableHostnameVerification;
	}

	public void setDisableHostnameVerification(boolean ignoreHostnameVerification) {
		this.disableHostnameVerification = ignoreHostnameVerification;
	}

	public boolean disableTrustStore() {
		return disableTrustStore;
	}

	public void setDisableTrustStore(boolean disableTrustStore) {
		this.disableTrustStore = disableTrustStore;
	}

	public boolean disableKeyStore() {
		return disableKeyStore;
	}

	public void setDisableKeyStore(boolean disableKeyStore) {
		this.disableKeyStore = disableKeyStore;
	}

	public HostnameVerifier getHostNameVerifier() {
		// No class configured means null rather than a default verifier.
		if (hostNameVerifier == null) {
			return null;
		}
		try {
			// A new instance comes from the class's no-argument constructor on every call, so
			// callers never share a verifier.
			return (HostnameVerifier) Class.forName(hostNameVerifier)
					.newInstance();
		} catch (Exception e) {
			// A missing class, a failing constructor or a class that is not a HostnameVerifier all
			// end here, rethrown unchecked as YFCException.
			throw new YFCException(e);
		}
	}

	public void setHostNameVerifier(String className) {
		this.hostNameVerifier = className;
	}

	public String getTrustManagerAlgorithm() {
		return trustManagerAlgorithm;
	}

	public void setTrustManagerAlgorithm(String trustManagerAlgorithm) {
		this.trustManagerAlgorithm = trustManagerAlgorithm;
	}

	public String getKeyManagerAlgorithm() {
		return keyManagerAlgorithm;
	}

	public void setKeyManagerAlgorithm(String keyManagerAlgorithm) {
		this.keyManagerAlgorithm = keyManagerAlgorithm;
	}

	public boolean isSetSystemKeystore() {
		return setSystemKeystore;
	}

	public void setSetSystemKeystore(boolean setSystemKeystore) {
		this.setSystemKeystore = setSystemKeystore;
	}

	public boolean isSetSystemTruststore() {
		return setSystemTruststore;
	}

	public void setSetSystemTruststore(boolean setSystemTruststore) {
		this.setSystemTruststore = setSystemTruststore;
	}

	public void setURLStreamHandler(String className) {
		this.urlStreamHandler = className;
	}

	public URLStreamHandler getURLStreamHandler() {
		if (urlStreamHandler == null) {
			return null;
		}
		try {
			// Built the same way as the hostname verifier: a new object per call, with any failure
			// wrapped in YFCException.
			return (URLStreamHandler) Class.forName(urlStreamHandler)
					.newInstance();
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}
}
