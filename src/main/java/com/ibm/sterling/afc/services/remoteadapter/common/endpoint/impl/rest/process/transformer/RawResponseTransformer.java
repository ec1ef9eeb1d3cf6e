/*
 * Converts an Apache HttpClient response into a DefaultResponse that holds the status code, every
 * header as a name/value pair and the whole body read into a String. Headers are copied before the
 * body is read, and the body is only read when an entity is present; otherwise the response
 * carries a null body. Reading and decoding errors are rethrown as the nested unchecked exception,
 * so callers need no checked-exception handling.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.process.transformer;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.info.impl.DefaultResponse;
import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.pair.KVPair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class RawResponseTransformer implements Function<HttpResponse, Response, RawResponseTransformer.RawResponseTransformationException>{

	@Override
	public Response execute(HttpResponse input) {
		//Get status code
		int statusCode = input.getStatusLine().getStatusCode();
		
		//Collects the response headers
		List<KVPair<String, String>> responseHeaders = new ArrayList<>();
		
		//Response entity content
		String entity = null;
		
		//This can be null
		if(input.getAllHeaders()!=null){
			// Each header becomes its own pair in the order the response lists them, so repeated
			// names such as several Set-Cookie headers stay as separate entries.
			for(Header header : input.getAllHeaders()){
				responseHeaders.add(new KVPair<String,String>(header.getName(), header.getValue()));
			}
		}
		
		//This can be null
		if(input.getEntity() != null){
			// Try-with-resources closes the content stream and the buffer even when a read fails.
			try (InputStream contentStream = input.getEntity().getContent()){
				try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
				    // The body is copied in chunks of up to 2048 bytes; a 5000-byte body, for
				    // example, could arrive as reads of 2048, 2048 and 904 bytes, then -1 ends the
				    // loop.
				    byte[] buf = new byte[2048];
				    int len;
				    while ((len=contentStream.read(buf))!=-1) {
				        stream.write(buf, 0, len);
				    }
				    // The body is decoded with the charset named in the response headers, or with the
				    // platform default charset when none is named.
				    String charsetName = EntityUtils.getContentCharSet(input.getEntity());
				    // An unknown charset name makes toString throw UnsupportedEncodingException,
				    // which is an IOException and so is wrapped by the catch below.
				    entity = charsetName != null ? stream.toString(charsetName) : stream.toString();
				}
				
			} catch (UnsupportedOperationException | IOException ex) {
				// The original exception is kept as the cause; UnsupportedOperationException comes
				// from an entity whose content cannot be given as a stream.
				throw new RawResponseTransformationException(ex, "Response Body Parsing Failed for Input");
			}
		}
		
		//Construct the default response
		return new DefaultResponse(statusCode, responseHeaders, entity);
	}
	
	@Override
	public String toString() {
		return "Raw Response to Response Transformer";
	}

	public static class RawResponseTransformationException extends RuntimeException{

		private static final long serialVersionUID = 1L;
		
		public RawResponseTransformationException(String message){
			super(message);
		}
		
		public RawResponseTransformationException(Exception ex, String message){
			super(message, ex);
		}
	}
}
