package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.process;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Turns a REQ into an HTTP request, sends it, and maps the raw response to a RES. IOException
 * becomes RequestInvocationException; exceptions of type E from either transformer pass through
 * unwrapped.
 */
public class RequestInvocationHandler<REQ extends Request, RES extends Response, E extends RuntimeException>
	implements Function<REQ, RES, RequestInvocationHandler.RequestInvocationException>
{
	private final HttpClientWrapper clientWrapper;

	private final Function<? super REQ, ? extends HttpUriRequest, ? extends E> requestTransformer;

	private final Function<? super HttpResponse, ? extends RES, ? extends E> responseTransformer;
	
	private static final YFCLogCategory _cat = YFCLogCategory.instance(RequestInvocationHandler.class);

	/**
	 * Instantiates a new Request invocation handler.
	 *
	 * @param clientWrapper        the client wrapper
	 * @param requestTransformer   the request transformer
	 * @param responseTransformer  the response transformer
	 */
	public RequestInvocationHandler(HttpClientWrapper clientWrapper,
									Function<? super REQ, ? extends HttpUriRequest, ? extends E> requestTransformer, Function<? super HttpResponse, ? extends RES, ? extends E> responseTransformer)
	{
		this.clientWrapper = clientWrapper;
		this.requestTransformer = requestTransformer;
		this.responseTransformer = responseTransformer;

	}

	@Override
	public RES execute(REQ input)
	{
		// try-with-resources closes the raw response right after the response transformer returns.
		// The transformer must read whatever it needs from the entity before returning, and RES
		// must not keep the stream.
		try (CloseableHttpResponse rawResponse = getClient().execute(getRequestTransformer().execute(input), input))
		{
			RES resp =  getResponseTransformer().execute(rawResponse);
			if(_cat.isVerboseEnabled())
			{
				// resp may be null and is then logged as "null".
				String message = "received response:" + resp;
				/*
				 * the response body of an OAuth request is not logged
				 */
				if (!Request.OAUTHREQ.equals(input.getType()))
					message += ", with body:" + (resp!=null ? resp.getBody() : null); 
				_cat.verbose(message);
			}
			return resp;
		}
		catch (IOException ex)
		{
			String body = (input!=null ? input.getBody() : null);
			_cat.error("Request invocation failed for:" + input + ", with body:"+ body, ex);
			// Also catches an IOException thrown while closing the response after a successful
			// transform. The original message and cause are kept.
			throw new RequestInvocationException(ex, ex.getMessage());
		}
	}

	@Override
	public String toString()
	{
		return "Underlying Client Invocation";
	}

	/**
	 * Unchecked, so it can serve as the exception type parameter of Function, and callers are not
	 * forced to catch it.
	 */
	public static class RequestInvocationException extends RuntimeException
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Instantiates a new Request invocation exception.
		 *
		 * @param ex      the ex
		 * @param message the message
		 */
		public RequestInvocationException(Exception ex, String message)
		{
			super(message, ex);
		}
	}

	/**
	 * Gets client.
	 *
	 * @return the client
	 */
	protected HttpClientWrapper getClient()
	{
		return this.clientWrapper;
	}

	/**
	 * Gets the request transformer
	 * @return request transformer
	 */
	protected Function<? super REQ, ? extends HttpUriRequest, ? extends E> getRequestTransformer() {
		return requestTransformer;
	}

	/**
	 * Gets the response transformer
	 * @return response transformer
	 */
	protected Function<? super HttpResponse, ? extends RES, ? extends E> getResponseTransformer() {
		return responseTransformer;
	}

}
