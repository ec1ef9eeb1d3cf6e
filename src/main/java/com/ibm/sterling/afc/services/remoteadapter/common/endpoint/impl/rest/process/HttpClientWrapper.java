package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.process;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Times every call and reports it to the StatisticsHandler, whether the call returns or throws.
 * statsHandler must not be null, since it is used in the finally block.
 */
public class HttpClientWrapper
{
	private final CloseableHttpClient client;
	
	private final StatisticsHandler statsHandler;
	
	private static final YFCLogCategory _cat = YFCLogCategory.instance(HttpClientWrapper.class);
	
	/**
	 * Instantiates a new Http client wrapper.
	 *
	 * @param client the client
	 * @param statsHandler statistics handler
	 */
	public HttpClientWrapper(CloseableHttpClient client , StatisticsHandler statsHandler)
	{
		this.client = client;
		this.statsHandler = statsHandler;
	}

	/**
	 * Execute http uri request.
	 *
	 * @param input the input
	 * @param req the originating request, used for logging and statistics
	 * @return the http response
	 * @throws IOException exception that can be thrown during the request execution
	 */
	public CloseableHttpResponse execute(HttpUriRequest input, Request req) throws IOException
	{
		_cat.beginTimer("httpExecute");
		CloseableHttpResponse rawResponse = null;
		if(_cat.isVerboseEnabled())
		{
			// req may be null. It is used only for logging and statistics and is null-checked at
			// each use.
			_cat.verbose("making raw http call for request:" + req + ", with body:" + (req!=null ? req.getBody() : null));
		}
		long startTime = System.currentTimeMillis();
		try
		{
			rawResponse = getClient().execute(input);
		}
		finally
		{
			// Elapsed wall-clock milliseconds, measured in finally so that a call that throws is
			// timed too.
			long endtime = System.currentTimeMillis()-startTime;
			_cat.endTimer("httpExecute");
			// After an IOException rawResponse is still null, so status -1 is reported. The
			// exception propagates once the statistics are sent.
			this.statsHandler.executeAfterInvocation(new DefaultTimedResponse(endtime, req!=null ? req.getURI() : null, req!=null ? req.getMethod() : null,
					(rawResponse!=null && rawResponse.getStatusLine()!=null) ?
					rawResponse.getStatusLine().getStatusCode() : -1));
		}
		// The caller owns the response and must close it.
		return rawResponse;
	}

	/**
	 * Gets client.
	 *
	 * @return the client
	 */
	public CloseableHttpClient getClient()
	{
		return this.client;
	}

}
