/*
 * Shared string constants: standard JWT claim and header names, RSA signature algorithm names,
 * property names for trust stores and key stores, and PEM public key markers. JWTIssuerConfig
 * implements this interface so it can use them unqualified.
 */
package com.ibm.sterling.afc.jwt.auth;

public interface PLTJWTConstants {

	public static final String CLAIM_ISSUER = "iss";
	public static final String CLAIM_SUBJECT = "sub";
	public static final String CLAIM_AUDIENCE = "aud";
	public static final String CLAIM_EXPIRATION = "exp";
	public static final String CLAIM_ISSUEDAT = "iat";

	public static final String HEADER_ALGORITHM = "alg";
	public static final String HEADER_KEYID = "kid";
	
	public static final String RSA = "RSA";
	public static final String ALG_RSA_256 = "RS256";
	public static final String ALG_RSA_384 = "RS384";
	public static final String ALG_RSA_512 = "RS512";
	
	public static final String JWT_TRUST_STORE = "ycp.jwt.auth.trustStore";
	public static final String JWT_TRUST_STORE_PASS = "ycp.jwt.auth.trustStorePassword";
	/**
	 * Standard JSSE system property names, listed alongside the ycp.jwt.auth ones.
	 */
	public static final String JAVA_TRUST_STORE = "javax.net.ssl.trustStore";
	public static final String JAVA_TRUST_STORE_PASS = "javax.net.ssl.trustStorePassword";
	
	public static final String JWT_KEY_STORE = "ycp.jwt.auth.keyStore";
	public static final String JWT_KEY_STORE_PASS = "ycp.jwt.auth.keyStorePassword";
	public static final String JAVA_KEY_STORE = "javax.net.ssl.keyStore";
	public static final String JAVA_KEY_STORE_PASS = "javax.net.ssl.keyStorePassword";

	public static final String KEYSTORE_TYPE_JKS = "JKS";

	public static final String COMMA_STR = ",";
	public static final String COLON_STR = ":";
	/**
	 * PEM markers that enclose a base64-encoded public key.
	 */
	public static final String BEGIN_PUBKEY = "-----BEGIN PUBLIC KEY-----";
	public static final String END_PUBKEY = "-----END PUBLIC KEY-----";

}
