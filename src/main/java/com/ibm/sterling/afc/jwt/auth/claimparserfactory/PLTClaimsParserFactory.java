package com.ibm.sterling.afc.jwt.auth.claimparserfactory;

import com.ibm.sterling.afc.jwt.auth.EndpointConfig;
import com.ibm.sterling.afc.jwt.auth.PLTJWT;
import com.ibm.sterling.afc.jwt.auth.PLTJWTConstants;
import com.ibm.sterling.afc.jwt.auth.PLTJWTUtil;
import com.ibm.sterling.afc.jwt.auth.claimparser.IPLTJWTClaimsParser;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

/**
 * 
 * This factory is used to parse the JWT token and gather user credentials
 * Implement {@link PLTClaimsParserFactory} using "yfs.jwt.claimparser.factory.class" property to provide a custom way of parsing
 * JWT tokens. The {@link IPLTJWTClaimsParser} returned by the custom factory is
 * then used for parsing JWT.
 * 
 * If custom property is not found, then a default implementation will be used.
 */
public abstract class PLTClaimsParserFactory implements
		PLTJWTConstants {

	private static YFCLogCategory _cat = YFCLogCategory.instance(PLTClaimsParserFactory.class);
	
	/**
	 * Read once at class load, so a later change to the property does not change the chosen
	 * factory.
	 */
	private static final String claimParserFactoryClass =  PLTJWTUtil.
			readProperty("yfs.jwt.claimparser.factory.class");
	
	private static PLTClaimsParserFactory _instance;
	static {
		// This must stay below the claimParserFactoryClass declaration. Static initializers run in
		// text order, so init would otherwise see the field as null.
		init();
	}
	
	protected PLTClaimsParserFactory() {
		
	}
	
	private static void init() {
		if(!YFCCommon.isVoid(claimParserFactoryClass)) {		
		Class<?> claimsParserFactClazz;
		try {
			claimsParserFactClazz = Class.forName(
					claimParserFactoryClass.trim());
			
			if(claimsParserFactClazz != null) {
				// An unknown class, a class without an accessible no-arg constructor, or a class
				// that is not a PLTClaimsParserFactory is logged at debug level only. The code
				// then falls through to the default factory.
				_instance = (PLTClaimsParserFactory) claimsParserFactClazz.newInstance();
				if(_cat.isDebugEnabled())
					_cat.debug("Found custom claim parser factory registered." + _instance);
				return;
			}
		} catch (Exception e) {
			if(_cat.isDebugEnabled())
				_cat.debug("Could not read custom claim parser factory class." + e);
		}
		}
		
		_instance = new DefaultClaimsParserFactory();
		
		if(_cat.isDebugEnabled())
			_cat.debug("Will use default claim parser factory " + _instance);
		
	}
	

	/**
	 * Returns the custom or default factory that init assigned when the class was loaded.
	 */
	public static PLTClaimsParserFactory getInstance() {
			return _instance;
	}
	
	/**
	 * 
	 * @return "parser" using which JWT can be parsed to get user credentials
	 */
	public abstract IPLTJWTClaimsParser getClaimParser(PLTJWT.PLTJWTPayload claims,EndpointConfig endpoint);
	
}
