/*
 * Stamps a client-credentials token request. It adds the grant_type parameter and sends the client
 * ID and secret either as an HTTP Basic Authorization header or as masked form parameters, chosen
 * by encodeCredentials. Each value is read from a Property inside perform. When any of the three
 * required values is null, perform throws before it touches the request. refresh leaves the
 * stamper as it is.
 */
package com.ibm.sterling.afc.services.remoteadapter.oauth.component.preprocess.impl;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.pair.KVPair;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.property.Property;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.property.impl.FixedProperty;
import com.ibm.sterling.afc.services.remoteadapter.oauth.component.postprocess.OAuthResponse;
import com.ibm.sterling.afc.services.remoteadapter.oauth.component.preprocess.OAuthRequestStamper;
import com.pelmevel.yfc.log.YFCLogCategory;

import javax.xml.bind.DatatypeConverter;

public class ApplicationOAuthRequestStamper implements OAuthRequestStamper<Request, ApplicationOAuthRequestStamper.OAuthRequestInformationInvalidException>{
	public static class OAuthRequestInformationInvalidException extends RuntimeException {

		private static final long serialVersionUID = 1L;
		public OAuthRequestInformationInvalidException(String message) {
			super(message);
		}
		
	}

	private static final YFCLogCategory _cat = YFCLogCategory.instance(ApplicationOAuthRequestStamper.class);
	
	public ApplicationOAuthRequestStamper(Property<String, ? extends RuntimeException> clientId,
							              Property<String, ? extends RuntimeException> clientSecret,
							              Property<Boolean, ? extends RuntimeException> encodeCredentials) {
		// The public form fixes the grant type to client_credentials; the protected constructor
		// lets subclasses supply a different grant type.
		this(new FixedProperty<String, OAuthRequestInformationInvalidException>("client_credentials"), 
			 clientId, 
			 clientSecret, 
			 encodeCredentials);
	}
	
	protected ApplicationOAuthRequestStamper(Property<String, ? extends RuntimeException> grantType,
			                              Property<String, ? extends RuntimeException> clientId,
						                  Property<String, ? extends RuntimeException> clientSecret,
						                  Property<Boolean, ? extends RuntimeException> encodeCredentials) {
		
		this.grantType = grantType;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.encodeCredentials = encodeCredentials;
	}
	
	@Override
	public void perform(Request input) {
		// All three checks run before any change, so a rejected request is left unmodified; their
		// order decides which message appears when several values are unset.
		if (clientId.getValue() == null) {
			throw new OAuthRequestInformationInvalidException("OAuth Client ID Unset");
		} else if (clientSecret.getValue() == null) {
			throw new OAuthRequestInformationInvalidException("OAuth Client Secret Unset");
		} else if (grantType.getValue() == null) {
			throw new OAuthRequestInformationInvalidException("OAuth Grant Type Unset");
		}
		
		// Read once here so that the branch below tests a single value.
		final Boolean shouldEncodeCredentials = encodeCredentials.getValue();
		input.getParameters().add(new KVPair<>("grant_type", grantType.getValue()));
		// An unset flag counts as true, so Basic authentication is the default.
		if (shouldEncodeCredentials == null || shouldEncodeCredentials) {
            // Base64 of id:secret, taken from the bytes in the platform default charset; for ID
            // app and secret pw the header becomes Basic YXBwOnB3.
            final String encodedCredentials = 
                                            DatatypeConverter.printBase64Binary(
                                                    (clientId.getValue() + ":" + clientSecret.getValue()).getBytes());

            input.getHeaders().add(new KVPair<>("Authorization", 
                                                       "Basic " + new String(encodedCredentials),
                                                       KVPair.Sensitivity.FULLY_MASK));
		} else {
            // The ID is marked for partial masking and the secret for full masking.
            input.getParameters().add(new KVPair<>("client_id", clientId.getValue(), KVPair.Sensitivity.PARTIALLY_MASK));
            input.getParameters().add(new KVPair<>("client_secret", clientSecret.getValue(), KVPair.Sensitivity.FULLY_MASK));
		}
		
		if (_cat.isDebugEnabled()) {
			_cat.debug("OAuth Request to fetch token:" + input);
		}
	}

	@Override
	public ApplicationOAuthRequestStamper refresh(OAuthResponse response) {
		return this;
	}

	@Override
	public String toString() {
		return "OAuth Request Attribute Stamper";
	}
	
	private final Property<String, ? extends RuntimeException> grantType;
	private final Property<String, ? extends RuntimeException> clientId;
	private final Property<String, ? extends RuntimeException> clientSecret;
	private final Property<Boolean, ? extends RuntimeException> encodeCredentials;
}
