/*
 * Resolves the key used to check a JWT signature by treating the header's "kid" as a certificate
 * alias. It looks the alias up first in the truststore named by the ycp.jwt.auth system
 * properties, then in the JVM truststore named by javax.net.ssl, and returns that certificate's
 * public key. Keys that are found are kept in a static map shared by every instance, keyed by
 * alias and endpoint, with no expiry. A missing certificate or a store that will not load is
 * raised as PLTJWTKeyLoadException rather than returned as null.
 */
package com.ibm.sterling.afc.jwt.auth.verify.key;

import com.ibm.sterling.afc.jwt.auth.EndpointConfig;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the public certificate based on kid, from the truststore.
 *
 */
public class TruststoreSigningKeyLoader extends EndpointEnabledKeyLoader {
	
	private static YFCLogCategory _cat = YFCLogCategory.instance(TruststoreSigningKeyLoader.class);
	
	/**
	 * Static, so every loader shares it, and entries are only ever added. Two threads that miss at
	 * the same moment may both read the truststore and both put the same alias.
	 */
	private static Map<String, PublicKey> keycache = new ConcurrentHashMap<>();
	

	@Override
	public Key loadKeyForVerification(String issuer, Map<String,Object> headerParams, EndpointConfig endpoint) {
		// The kid is used directly as the truststore alias; the issuer argument plays no part in
		// choosing the key.
		String kid = (String) headerParams.get("kid");
		return getPublicKey(kid, headerParams, endpoint);
	}

	private PublicKey getPublicKey(String alias, Map<String,Object> claimsMap, EndpointConfig endpoint) {
		if(_cat.isDebugEnabled()) {
			_cat.debug("alias to get public key:" + alias);
		}
		
		/*
		 * only the public key is cached, keyed by alias and endpoint;
		 * the truststore path and password are not stored.
		 * 
		 * using simple concurrency, without any expiration mechanism
		 */
		String cacheKey = alias + "_" + endpoint.getEndpoint();
		// For example, kid "k1" at endpoint "/api" gives cache key "k1_/api"; the same kid at
		// another endpoint is loaded and cached separately.
		PublicKey pubKey = keycache.get(cacheKey);
		if(YFCCommon.isVoid(pubKey)) {
			pubKey = loadPublicKeyFromTruststore(alias);
			// A missing certificate throws further down rather than returning null, so this check
			// only keeps a null key from a found certificate out of the cache.
			if(!YFCCommon.isVoid(pubKey)) {
				//cache only valid values.
				keycache.put(cacheKey, pubKey);
			}
		}
		
		if(_cat.isDebugEnabled()) {
			_cat.debug("using public key object for alias:" + alias + ", endpoint:" + endpoint.getEndpoint() 
			+ "as:" + pubKey);
		}
		
		return pubKey;
	}
	
	/*
	 * read from ycp.jwt.auth.trustStore, ycp.jwt.auth.trustStorePassword
	 */
	private TrustStore getJwtTrustStore() {
		
		String trustStore = System.getProperty("ycp.jwt.auth.trustStore");
		String pass = System.getProperty("ycp.jwt.auth.trustStorePassword");
		
		if(_cat.isDebugEnabled()) {
			_cat.debug("read jwt truststore system property:ycp.jwt.auth.trustStore as:" + trustStore);
		}
		
		if(_cat.isDebugEnabled() && YFCCommon.isVoid(pass)) {
			_cat.debug("jwt trustore password is null or blank");
		}
		
		if(!YFCCommon.isVoid(trustStore) && !YFCCommon.isVoid(pass)) {
			if(_cat.isDebugEnabled()) {
				_cat.debug("Using jwt truststore location as:" + trustStore);
			}
			TrustStore ts = new TrustStore(new File(trustStore), pass);
			// A configured path that is not an existing file throws here, which stops the search
			// before the Java truststore is ever tried.
			ts.validate();
			return ts;
		}

		// Null means the path or password property is unset or blank; the caller then gets no
		// certificate and falls back to the Java truststore.
		return null;
	}

	/*
	 * read from javax.net.ssl.trustStore, javax.net.ssl.trustStorePassword
	 * 
	 */
	private TrustStore getJavaTrustStore() {
		String trustStore = System.getProperty("javax.net.ssl.trustStore");
		String pass = System.getProperty("javax.net.ssl.trustStorePassword");
		
		if(_cat.isDebugEnabled()) {
			_cat.debug("read java truststore system property:javax.net.ssl.trustStore as:" + trustStore);
		}
		
		if(_cat.isDebugEnabled() && YFCCommon.isVoid(pass)) {
			_cat.debug("java trustore password is null or blank");
		}

		if(!YFCCommon.isVoid(trustStore) && !YFCCommon.isVoid(pass)) {
			if(_cat.isDebugEnabled()) {
				_cat.debug("Using java truststore location as:" + trustStore);
			}
			TrustStore ts = new TrustStore(new File(trustStore), pass);
			ts.validate();
			return ts;
		}

		// If both stores return null, getCertificateForAlias reports the alias as not found.
		return null;
	 }

	private Certificate getCertiFromTrustStore(TrustStore ts, String alias) {
		
		if(YFCCommon.isVoid(ts)) return null;
		
		InputStream fis = null;
		try {
			// The file is reopened and the keystore reparsed on every cache miss.
			fis = new FileInputStream(ts.location);

			KeyStore keystore = KeyStore.getInstance("JKS");
			keystore.load(fis, ts.password.toCharArray());

			// Returns null when the alias is absent, which the caller treats as "try the next
			// store".
			return keystore.getCertificate(alias);
			
		} catch (Exception e) {
			// Any load failure, such as an unreadable file, a wrong password or a non-JKS format,
			// ends the whole lookup instead of falling through to the next store.
			throw new PLTJWTKeyLoadException("Error loading public certificate from truststore:"+ ts.location
					+ ", with alias:" + alias, e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// Do Nothing
				}
			}
		}
	}
	
	private Certificate getCertificateForAlias(String alias) {
		if(_cat.isDebugEnabled()) {
			_cat.debug("finding public certificate for alias:" + alias);
		}
		
		Certificate certi = getCertiFromTrustStore(getJwtTrustStore(), alias);
		
		if(YFCCommon.isVoid(certi)) {
			// Reached only when the JWT store is unconfigured or lacks the alias.
			certi = getCertiFromTrustStore(getJavaTrustStore(), alias);
		}
		
		if(YFCCommon.isVoid(certi)) {
			throw new PLTJWTKeyLoadException("Could not find public certificate for alias:" + alias);
		}
		
		if(_cat.isVerboseEnabled()) {
			_cat.verbose("Found public certificate:" + certi + ", for alias:" + alias);
		}
		
		return certi;
	}
	
	private PublicKey loadPublicKeyFromTruststore(String alias) {
		Certificate certi = getCertificateForAlias(alias);
		return certi.getPublicKey();
	}

	private static class TrustStore {
		File location;
		String password;
		
		TrustStore(File location, String password) {
			this.location = location;
			this.password = password;
		}
		
		void validate() {
			if(location == null || !location.isFile() || !location.exists()) {
				throw new PLTJWTKeyLoadException("trust store location should be a valid file:" + location);
			}
			if(YFCCommon.isVoid(password)) {
				throw new PLTJWTKeyLoadException("trust store password should not be null or blank.");
			}
		}
		
		@Override
		public String toString() {
			return location.toString();
		}
	}
}
