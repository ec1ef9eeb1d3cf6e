/*
 * Builds one SSL context when the client is constructed and gives its socket factory to every
 * HTTPS connection the client opens. The constructor parses the URL list, then picks trust
 * managers and key managers from the HttpsParameters. They are either loaded from store files or
 * left null so the JSSE defaults apply, and the store locations can also be published as
 * javax.net.ssl system properties. createConnection reads the shared context and the parameters'
 * hostname verifier on each call. The user id and password are plain fields that the base class
 * reads through the overridden getters.
 */
package com.pelmevel.interop.services.httpclient;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class OutboundHttpsClient extends OutboundHttpClient {

	/** LOG CATEGORY */
	private static YFCLogCategory cat = YFCLogCategory
	.instance(OutboundHttpClient.class.getName());

	/**
	 * Filled once by the constructor and exposed only through the read-only view returned by
	 * getURLs.
	 */
	private List<URL> _urlList = new ArrayList<URL>();
	private final HttpsParameters _params;

	private String userId = null;

	private String password = null;

	private SSLContext context;

	@Override
	public List<URL> getURLs() {
		// Callers get an unmodifiable view, so the list can only change inside this class.
		return Collections.unmodifiableList(_urlList);
	}

	/**
	 * @param urls
	 *            comma or space separated list of urls
	 * @param params
	 *            the SSL settings
	 */
	public OutboundHttpsClient(String urls, HttpsParameters params) {
		_params = params;
		try {
			// A local that shadows the field, so the field is assigned only after init succeeds
			// and a failed constructor never leaves a half-built context behind.
			SSLContext context = SSLContext.getInstance("SSL");
			TrustManager[] trustManagers = null;

			StringTokenizer tkr = new StringTokenizer(urls, ", ");
			while (tkr.hasMoreTokens()) {
				String url = tkr.nextToken();
				if (!YFCCommon.isVoid(url)) {
					// The URL is parsed with no context URL and with the parameters' stream
					// handler, which is what later opens the connection.
					_urlList.add(new URL(null, url, _params.getURLStreamHandler()));
				}
			}
			// A string holding only delimiters, or an empty one, leaves the list empty and is
			// rejected here; the catch below then rewraps it as a YFCException.
			if (_urlList.isEmpty()) {
				throw new IllegalArgumentException("Required url");
			}

			if (_params.disableTrustStore()) {
				// The factory is initialised with a null KeyStore, which the JSSE treats as the
				// platform's default trust material.
				trustManagers = getTrustAllManager();
			} else {
				if (YFCCommon.isVoid(_params.getTrustStorePassword())) {
					throw new YFCException("YIFHTTP004", "Trust store password is void");
				}
				if (YFCCommon.isVoid(_params.getTrustStore())) {
					throw new YFCException("YIFHTTP005", "Trust store is void");
				}
				String password = _params.getTrustStorePassword();
				String fileName = _params.getTrustStore();
				// The store is loaded even when the system-property branch below discards the
				// result, so the file, password and type must still be valid or construction
				// fails.
				trustManagers = loadTrustStore(fileName, password);

				if (_params.isSetSystemTruststore()) {
					System.getProperties().put("javax.net.ssl.trustStore",
							_params.getTrustStore());
					System.getProperties().put("javax.net.ssl.trustStorePassword",
							_params.getTrustStorePassword());
					//We reset trustManagers
					trustManagers = null;
				}
			}

			KeyManager[] keyManagers = null;
			if (_params.disableKeyStore()) {
				// No key managers means the context offers no client certificate during the
				// handshake.
				keyManagers = null;
			} else {
				if (YFCCommon.isVoid(_params.getKeyStore())) {
					throw new YFCException("YIFHTTP006", "Key Store is void");
				}
				if (YFCCommon.isVoid(_params.getKeyStorePassword())) {
					throw new YFCException("YIFHTTP007", "Key Store Password is void");
				}
				String password = _params.getKeyStorePassword();
				String fileName = _params.getKeyStore();
				// In this mode loadKeyStore is never called, so the key store file is only
				// validated by whatever later reads the system properties.
				if(_params.isSetSystemKeystore()){
					System.getProperties().put("javax.net.ssl.keyStore",
							_params.getKeyStore());
					System.getProperties().put("javax.net.ssl.keyStorePassword",
							_params.getKeyStorePassword());
					//Reset keyManagers
					keyManagers = null;
				}

				else
					keyManagers = loadKeyStore(fileName, password);

			}
			context.init(keyManagers, trustManagers, null);
			this.context = context;
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	private TrustManager[] loadTrustStore(String fileName, String password)
			throws KeyStoreException, FileNotFoundException, IOException,
			NoSuchAlgorithmException, CertificateException {
		if (YFCCommon.isVoid(_params.getTrustStoreType())) {
			throw new YFCException("YIFHTTP003", "Trust store type is void");
		}
		KeyStore trustStore = KeyStore.getInstance(_params
				.getTrustStoreType());
		char[] trustStorePassword = password.toCharArray();
		// A missing file surfaces as FileNotFoundException, and the finally block closes the
		// stream even when load rejects the password or format.
		FileInputStream fis = new FileInputStream(fileName);
		try {
			trustStore.load(fis, trustStorePassword);
		} finally {
			fis.close();
		}

		String trustManagerAlg = _params.getTrustManagerAlgorithm();
		if (YFCCommon.isVoid(trustManagerAlg)) {
			// An unset algorithm falls back to the JSSE default, so only the store type is
			// mandatory.
			trustManagerAlg = TrustManagerFactory.getDefaultAlgorithm();
		}
		TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(trustManagerAlg);
		trustManagerFactory.init(trustStore);
		TrustManager[] trustManagers = trustManagerFactory
				.getTrustManagers();
		return trustManagers;
	}

	private KeyManager[] loadKeyStore(String fileName, String password)
			throws KeyStoreException, FileNotFoundException, IOException,
			NoSuchAlgorithmException, CertificateException,
			UnrecoverableKeyException {
		if (YFCCommon.isVoid(_params.getKeyStoreType())) {
			throw new YFCException("YIFHTTP003", "Key store type is void");
		}
		KeyStore keyStore = KeyStore.getInstance(_params
				.getKeyStoreType());
		char[] trustStorePassword = password.toCharArray();
		FileInputStream fis = new FileInputStream(fileName);
		try {
			keyStore.load(fis, trustStorePassword);
		} finally {
			fis.close();
		}

		String keyManagerAlg = _params.getKeyManagerAlgorithm();
		if (YFCCommon.isVoid(keyManagerAlg)) {
			keyManagerAlg = KeyManagerFactory.getDefaultAlgorithm();
		}
		KeyManagerFactory keyManagerFactory = KeyManagerFactory
				.getInstance(keyManagerAlg);
		// The store password is also used to unlock the private key entries, so keys protected by
		// a different password cause an UnrecoverableKeyException.
		keyManagerFactory.init(keyStore, password.toCharArray());
		return keyManagerFactory.getKeyManagers();
	}


	@Override
	public HttpURLConnection createConnection(URL url) throws IOException {
		HostnameVerifier verifier = _params.getHostNameVerifier();
		// An explicitly configured verifier always wins. Without one, the default verifier is set
		// only when verification is disabled; otherwise the connection keeps the verifier it was
		// created with.
		if (verifier == null && _params.disableHostnameVerification()) {
			verifier = HttpsURLConnection.getDefaultHostnameVerifier();
		}

		// The URL must open an HttpsURLConnection, or this cast throws ClassCastException.
		HttpsURLConnection urlc = (HttpsURLConnection) 	url.openConnection();

		// Every connection shares the one socket factory built in the constructor.
		urlc.setSSLSocketFactory(context.getSocketFactory());
		if (verifier != null) {
			urlc.setHostnameVerifier(verifier);
		}
		return urlc;


	}



	private TrustManager[] getTrustAllManager() {
		try {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			return trustManagerFactory.getTrustManagers();
		} catch (NoSuchAlgorithmException e) {
			throw new YFCException(e);
		} catch (KeyStoreException e) {
			throw new YFCException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.pelmevel.interop.services.httpclient.OutboundHttpClient#getUserId()
	 */
	@Override
	protected String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            The userId to set.
	 */
	protected void setUserId(String userId) {
		this.userId = userId;
	}

	/* (non-Javadoc)
	 * @see com.pelmevel.interop.services.httpclient.OutboundHttpClient#getPassword()
	 */
	@Override
	protected String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            The password to set.
	 */
	protected void setPassword(String password) {
		this.password = password;
	}


}
