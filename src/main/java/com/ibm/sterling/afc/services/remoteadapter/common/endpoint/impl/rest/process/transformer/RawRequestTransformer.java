package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.process.transformer;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.pair.KVPair;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Turns a Request into an Apache HttpClient request. Every failure is raised as the unchecked
 * RawRequestGenerationException, so execute declares no checked exception.
 */
public class RawRequestTransformer implements Function<Request, HttpUriRequest, RawRequestTransformer.RawRequestGenerationException>{
	
	private static final YFCLogCategory _cat = YFCLogCategory.instance(RawRequestTransformer.class);

	@Override
	public HttpUriRequest execute(Request input) {
		//Method and URI are mandatory
		if(input.getMethod() == null){
			_cat.error("Request method missing in input:" + input);
			throw new RawRequestGenerationException("Request method missing in input");
		}
		if(input.getURI() == null){
			_cat.error("Request URL missing in input:" + input);
			throw new RawRequestGenerationException("Request URL missing in input");
		}
		// Method and URI are checked first because the builder needs both. A null in either
		// rejects the input before any builder work is done.
		RequestBuilder builder = RequestBuilder.create(input.getMethod())
				 					  		   .setUri(input.getURI());
		
		//Add the headers
		if(input.getHeaders() != null){
			for(KVPair<String, String> header : input.getHeaders()){
				//We need to throw exception at runtime if key or value is null
				if(header.getKey() != null && header.getValue() != null){
					// addHeader appends rather than replaces, so a repeated key yields several
					// headers with that name.
					builder = builder.addHeader(header.getKey(), header.getValue());
				}else{
					_cat.error("Header key or value is null in input:" + input);
					// One bad pair aborts the whole conversion, and no partly built request is
					// returned.
					throw new RawRequestGenerationException("Header key or value is null");
				}
			}
		}
		
		
		//Add the Query Parameters
		if(input.getParameters() != null){
			for(KVPair<String, String> parameter :	input.getParameters()){
				//We need to throw exception at runtime if key or value is null
				if(parameter.getKey() != null && parameter.getValue() != null){
					// Parameters are also added, not replaced, so every pair with a repeated key
					// is kept.
					builder = builder.addParameter(parameter.getKey(), parameter.getValue());
				}else{
					_cat.error("Parameter key or value is null in input:" + input);
					throw new RawRequestGenerationException("Parameter key or value is null");
				}
			}
		}
		
		//Add the body 
		if(input.getBody() != null){
			try {
				// The StringEntity encodes the body in the charset that the request's Content-Type
				// header names, else as UTF-8. An unsupported charset exception is wrapped in the
				// runtime exception.
				Header contentType = builder.getFirstHeader("Content-Type");
				Charset charset = contentType != null ? ContentType.parse(contentType.getValue()).getCharset() : null;
				builder = builder.setEntity(new StringEntity(input.getBody(), charset != null ? charset : StandardCharsets.UTF_8));
			} catch (UnsupportedCharsetException ex) {
				_cat.error("Body Tranformation Failed For Input:" + input + " for body:" + input.getBody(), ex);
				throw new RawRequestGenerationException(ex, ex.getMessage());
			} 
			
		}
		
		//Build the request
		HttpUriRequest rawRequest  = builder.build();

		//Return the output
		return rawRequest;
	}
	


	@Override
	public String toString() {
		return "Request to Raw Request Transformer";
	}

	public static class RawRequestGenerationException extends RuntimeException{

		private static final long serialVersionUID = 1L;
		
		public RawRequestGenerationException(Exception ex, String message){
			super(message, ex);
		}
		
		public RawRequestGenerationException(String message){
			super(message);
		}
	}

}
