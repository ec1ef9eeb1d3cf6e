/*
 * Finds a private key by alias in a JKS keystore and caches it per alias in a static map shared by
 * all callers. On a cache miss it tries the keystore named by the ycp.jwt.auth properties, then
 * the one named by the javax.net.ssl properties, stopping at the first that yields a key. Each
 * keystore's own password is reused as the key password. If neither yields a key, it throws
 * PLTJWTKeyLoadException.
 */
package com.ibm.sterling.afc.jwt.auth.verify.key;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keystore based private key loader
 * 
 */

public class KeyStorePrivateKeyLoader {

    private static YFCLogCategory _cat = YFCLogCategory.instance(KeyStorePrivateKeyLoader.class);

    // static cache for private keys so that we dont do file IO for each call.
    private static Map<String, PrivateKey> keycache = new ConcurrentHashMap<String, PrivateKey>();

    private KeyStorePrivateKeyLoader() {
    }

    /**
     * Returns null, so the caller moves on, when either property is void; but if both are set and
     * the file is missing or not a regular file, validate throws and the fallback keystore is
     * never tried.
     */
    private static KeyStoreHolder getJwtKeyStore() {
        String keyStore = System.getProperty("ycp.jwt.auth.keyStore");
        String pass = System.getProperty("ycp.jwt.auth.keyStorePassword");

        if (_cat.isDebugEnabled()) {
            _cat.debug("read jwt keystore system property:" + "ycp.jwt.auth.keyStore" + " as:" + keyStore);
        }
        if (_cat.isDebugEnabled() && YFCCommon.isVoid(pass)) {
            _cat.debug("jwt keystore password is null or blank");
        }

        if (YFCCommon.isVoid(keyStore) || YFCCommon.isVoid(pass)) {
            return null;
        }

        if (_cat.isDebugEnabled()) {
            _cat.debug("Using jwt keystore location as:" + keyStore);
        }

        KeyStoreHolder ks = new KeyStoreHolder(new File(keyStore), pass);
        ks.validate();

        return ks;
    }

    private static KeyStoreHolder getJavaKeyStore() {
        String keyStore = System.getProperty("javax.net.ssl.keyStore");
        String pass = System.getProperty("javax.net.ssl.keyStorePassword");

        if (_cat.isDebugEnabled()) {
            _cat.debug("read java keystore system property:" + "javax.net.ssl.keyStore" + " as:" + keyStore);
        }
        if (_cat.isDebugEnabled() && YFCCommon.isVoid(pass)) {
            _cat.debug("java keystore password is null or blank");
        }

        if (YFCCommon.isVoid(keyStore) || YFCCommon.isVoid(pass)) {
            return null;
        }

        if (_cat.isDebugEnabled()) {
            _cat.debug("Using java keystore location as:" + keyStore);
        }

        KeyStoreHolder ks = new KeyStoreHolder(new File(keyStore), pass);
        ks.validate();

        return ks;
    }

    /**
     * KeyStore.getKey returns null for an alias not in the store, which lets getKeyForAlias fall
     * back; any failure to open, load or recover the key is wrapped in PLTJWTKeyLoadException.
     */
    private static Key getKeyFromKeyStore(KeyStoreHolder ks, String alias, String pkpwd) {
        if (YFCCommon.isVoid(ks)) {
            return null;
        }

        InputStream fis = null;
        try {
            fis = new FileInputStream(ks.location);

            // The store type is fixed to JKS whatever the file holds.
            KeyStore keystore = KeyStore.getInstance("JKS");
            keystore.load(fis, ks.password.toCharArray());

            return keystore.getKey(alias, pkpwd.toCharArray());
        } catch (Exception e) {
            throw new PLTJWTKeyLoadException("Error loading private key from keystore:" + ks.location + ", with alias:" + alias, e);
        } finally {
            // Close errors are ignored so they do not replace the returned key or the load error.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * A found key is never removed from the cache here; the cast throws ClassCastException if the
     * alias holds a key that is not a PrivateKey. Two concurrent misses for one alias may both
     * load it, and the later put replaces the earlier.
     */
    public static PrivateKey getPrivateKey(String alias) {

        // first look for value in cache.
        PrivateKey key = keycache.get(alias);

        if (YFCCommon.isVoid(key)) {
            // do an expensive load from key store
            key = (PrivateKey) KeyStorePrivateKeyLoader.getKeyForAlias(alias);
            if (!YFCCommon.isVoid(key)) {
                keycache.put(alias, key);
            }
        }

        return key;
    }

    private static Key getKeyForAlias(String alias) {

        if (_cat.isDebugEnabled()) {
            _cat.debug("finding private key for alias:" + alias);
        }

        // Example: with only javax.net.ssl.keyStore and its password set, the first call gets a
        // null holder and returns null, so the Java keystore is searched.
        Key key = KeyStorePrivateKeyLoader.getKeyFromKeyStore(KeyStorePrivateKeyLoader.getJwtKeyStore(), alias, System.getProperty("ycp.jwt.auth.keyStorePassword"));
        if (YFCCommon.isVoid(key)) {
            key = KeyStorePrivateKeyLoader.getKeyFromKeyStore(KeyStorePrivateKeyLoader.getJavaKeyStore(), alias, System.getProperty("javax.net.ssl.keyStorePassword"));
        }

        if (YFCCommon.isVoid(key)) {
            throw new PLTJWTKeyLoadException("Could not find private key for alias:" + alias);
        } else {
            if (_cat.isVerboseEnabled()) {
                _cat.verbose("Found private key for alias:" + alias);
            }
            return key;
        }
    }

    private static class KeyStoreHolder {

        File location;
        String password;

        KeyStoreHolder(File location, String password) {
            this.location = location;
            this.password = password;
        }

        void validate() {
            if (location == null || !location.isFile() || !location.exists()) {
                throw new PLTJWTKeyLoadException("key store location should be a valid file:" + location);
            }

            if (YFCCommon.isVoid(password)) {
                throw new PLTJWTKeyLoadException("key store password should not be null or blank.");
            }
        }

        @Override
        public String toString() {
            // Prints only the location, keeping the password out of messages.
            return this.location.toString();
        }

    }
}
