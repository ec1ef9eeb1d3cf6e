/*
 * Holds a decoded JWT as two maps, header and claims, with typed getters for the standard fields.
 * PLTJWT itself reports isVerified as false; only the VerifiedPLTJWT subclass reports true, so
 * callers tell checked tokens apart by which class built them. Header and payload objects can be
 * created only here, and they keep the passed maps without copying them.
 */
package com.ibm.sterling.afc.jwt.auth;

import com.pelmevel.yfc.util.YFCCommon;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class PLTJWT {

	private PLTJWTPayload _jwtClaimsObj = null;
	private PLTJWTHeader _jwtHeaderObj = null;
	
	public PLTJWT(final Map<String, Object> jwtHeaders, final Map<String, Object> jwtClaimsMap) {
		this._jwtHeaderObj = new PLTJWTHeader(jwtHeaders);
		this._jwtClaimsObj = new PLTJWTPayload(jwtClaimsMap);
	}

	public boolean isVerified() {
		return false;
	}
	
    public String toString() {
		return "PLTJWT:<Verified:" + isVerified() + ", Header:" + getJWTHeader() + ", Payload:" + getJWTBody() + ">";    	
    }
	
	public PLTJWTPayload getJWTBody() {
		return this._jwtClaimsObj;
	}

	public PLTJWTHeader getJWTHeader() {
		return this._jwtHeaderObj;
	}
		
	public static class VerifiedPLTJWT extends PLTJWT {
		
		public VerifiedPLTJWT(Map<String, Object> jwtHeaders, Map<String, Object> jwtClaimsMap) {
			super(jwtHeaders, jwtClaimsMap);
		}
		
    	public boolean isVerified() {
    		return true;
    	}
					
	}
	
	public static class PLTJWTHeader  {
		
		private Map<String, Object> jwtHeaders; 

		private PLTJWTHeader(final Map<String, Object> jwtHeaders) {
			this.jwtHeaders = jwtHeaders;
		}
		
		/**
		 * Read-only view over the stored map, so changes made through the original map reference
		 * still show through.
		 */
		public Map<String, Object> getMap() {
			return Collections.unmodifiableMap(this.jwtHeaders);
		}
		
		public Object get(final String param) {
			return this.jwtHeaders.get(param);
		}
		
		public String getAlgorithm() {
			// Casts to String, so a non-string alg value throws ClassCastException.
			return (String)this.jwtHeaders.get(PLTJWTConstants.HEADER_ALGORITHM);
		}

		public String getKeyId() {
			return (String)this.jwtHeaders.get(PLTJWTConstants.HEADER_KEYID);
		}

	    public String toString() {
	    	return this.jwtHeaders.toString();
	    }
		
	}
	
	public static class PLTJWTPayload  {
		
		private Map<String, Object> jwtClaims; 

		private PLTJWTPayload(final Map<String, Object> jwtClaims) {
			this.jwtClaims = jwtClaims;
		}
		
		public Object get(final String claim) {
			return this.jwtClaims.get(claim);
		}
		
		public Map<String, Object> getMap() {
			return Collections.unmodifiableMap(this.jwtClaims);
		}
		

		public String getIssuer() {
			return (String)this.jwtClaims.get(PLTJWTConstants.CLAIM_ISSUER);
		}

		public String getSubject() {
			return (String)this.jwtClaims.get(PLTJWTConstants.CLAIM_SUBJECT);
		}

		/**
		 * Expects a single string audience; any other stored type throws ClassCastException.
		 */
		public String getAudience() {
			return (String)this.jwtClaims.get(PLTJWTConstants.CLAIM_AUDIENCE);
		}

		/**
		 * The claim must be a Long or absent, since an Integer value throws ClassCastException.
		 * The number is read as seconds since the epoch.
		 */
		public Date getExpiration() {
			final Long exp = (Long)this.jwtClaims.get(PLTJWTConstants.CLAIM_EXPIRATION);
			return YFCCommon.isVoid(exp) ? null : new Date(exp * 1000L);
		}
	
		public Date getIssuedAt() {
			// Same conversion as getExpiration: an iat of 1000 seconds becomes a Date at 1000000
			// milliseconds, and an absent claim gives null.
			final Long iat = (Long)this.jwtClaims.get(PLTJWTConstants.CLAIM_ISSUEDAT);
			return YFCCommon.isVoid(iat) ? null : new Date(iat * 1000L);
		}
	
		
	    public String toString() {
	    	return this.jwtClaims.toString();
	    }
		
	}
}
