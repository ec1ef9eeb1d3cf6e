/*
 * Default claims-parser factory: it reads the issuer from the token payload and returns the parser
 * instance configured for that issuer and endpoint. Both the issuer and the chosen parser are
 * logged at debug level.
 */
package com.ibm.sterling.afc.jwt.auth.claimparserfactory;

import com.ibm.sterling.afc.jwt.auth.EndpointConfig;
import com.ibm.sterling.afc.jwt.auth.JWTIssuerConfig;
import com.ibm.sterling.afc.jwt.auth.PLTJWT;
import com.ibm.sterling.afc.jwt.auth.claimparser.IPLTJWTClaimsParser;
import com.pelmevel.yfc.log.YFCLogCategory;

public class DefaultClaimsParserFactory extends PLTClaimsParserFactory {

	private static YFCLogCategory _cat = YFCLogCategory
			.instance(DefaultClaimsParserFactory.class);

	/**
	 * The constructor is package-private, so only code in this package, such as the base factory's
	 * fallback in init, can create it.
	 */
	DefaultClaimsParserFactory() {
	}

	@Override
	public IPLTJWTClaimsParser getClaimParser(PLTJWT.PLTJWTPayload claims,
			EndpointConfig endpoint) {
	    String issuer = claims.getIssuer();
	    if (_cat.isDebugEnabled())
			_cat.debug("Found issuer in claims:[" + issuer + "]");
	    
	    IPLTJWTClaimsParser claimParser = JWTIssuerConfig.getConfig(issuer, endpoint).getClaimParserInstance();
	    
	    if (_cat.isDebugEnabled())
	    _cat.debug("Using claim parser:" + claimParser + ", for issuer:"
				+ issuer);
	    
	    return claimParser;
	}

}
